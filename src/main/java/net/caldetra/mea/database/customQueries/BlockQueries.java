/*
 * Builds raw SQL over the greenDAO tables to find block, category and custom event ids, then loads
 * the full objects for day views, filtered agendas, search, export and dashboard tiles. Most block
 * queries pass through getBlockSQL, which adds the convention and user-group access rule, and then
 * queryBlockDeep, which turns the selected id column into loaded Block objects. The day, filter
 * and search methods fetch top-level blocks and sub sessions separately, sort each by start time,
 * then place every child right after its parent. BlockFilter turns AgendaFilterHelper filter data
 * into an extra WHERE fragment, using a static sub-session flag that the two-argument overload
 * sets just before it builds the clause. One lazily created instance holds the day join fragment
 * and the block DAO.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;

public class BlockQueries extends BaseQueries {
    /**
     * Chooses the source list in getBlocksForDashboard: one block by id, the current day's blocks,
     * a category's blocks, planner blocks, or all top-level blocks whose event type is 'event'.
     * The tile type also affects the time rule, because current forces "current" and block forces
     * "current+following".
     */
    public enum eScheduleTileType{
        current,
        myPlaner,
        block,
        category,
        all

    }
    private final static String TAG = BlockQueries.class.getSimpleName();

    /**
     * Inner join fragment from blocks to days on Day_id, built once in the constructor and passed
     * as the joins argument of getBlockSQL by the day-id queries. As an inner join it drops blocks
     * whose Day_id has no matching days row, so those blocks never show up in a day view.
     */
    private String mDayJoin;

    private static BlockQueries sInstance;
    private BlockDao mBlockDao;

    /**
     * Lazily creates the single instance on first call. Methods in this class also call
     * getInstance() on themselves, which returns this same object once it exists.
     */
    public static BlockQueries getInstance() {
        if (sInstance == null) {
            sInstance = new BlockQueries();
        }
        return sInstance;
    }

    private BlockQueries() {
        // The fragment starts with a space because getBlockSQL appends joins directly after the
        // user-group join, with no separator of its own.
        this.mDayJoin = " INNER JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName;

        // mDaoSession comes from BaseQueries, so it must be set up before the first getInstance()
        // call builds this object.
        this.mBlockDao = this.mDaoSession.getBlockDao();
    }


    /**
     * Returns the basic query to get block ids
     * @param joins
     * @param where
     * @param order  without ORDER BY clause as String
     * @param optionalConventionId
     * @return
     */
    private String getBlockSQL(String joins,String where,String order, String... optionalConventionId){
        // The convention defaults to the current one from GlobalPreferences. The varargs parameter
        // lets getBlockById query another convention by passing its id as the first element; any
        // further elements are ignored.
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        if(optionalConventionId != null && optionalConventionId.length > 0){
            conventionId = optionalConventionId[0];
        }

        // DISTINCT on the block id matters because the left join yields one row per user-group
        // link, so a block linked to three groups would otherwise appear three times.
        // queryBlockDeep reads only column 0, so this select must keep the id as its first and
        // only column.
        String sqlQuery = "SELECT DISTINCT blocks."+BlockDao.Properties.Id.columnName+" FROM blocks"+
                " LEFT OUTER JOIN Block_have_UserGroup ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.Block_id.columnName;

        // Callers' joins go before WHERE. They must begin with a space and may use table names
        // such as days, events, reminders or BLOCK_CATEGORY, which the where text then refers to.
        sqlQuery+= joins;

        // getBlockSQL adds no placeholders, so the whereArgs that callers pass line up one to one
        // with the ? marks in their own joins and where text.
        sqlQuery += " WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" ="+conventionId;

        // Access rule: a block passes if one of its user-group links is in the list from
        // getUserGroupsForQueries, or if it has no link at all, which gives NULL through the outer
        // join. Example: a block linked to groups 3 and 7 with user groups 3,5 matches on the row
        // for 3 and is kept once because of DISTINCT.
        sqlQuery += " AND (Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IN ("+getUserGroupsForQueries()+") OR Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IS NULL )";

        // The where text is added with AND. Some callers end it with a GROUP BY clause, which
        // still gives valid SQL because ORDER BY is added after it.
        if(!where.isEmpty()){
            sqlQuery+=" AND "+where;
        }

        if(!order.isEmpty())
        {
            sqlQuery+=" ORDER BY "+order ;
        }
        return sqlQuery;
    }

    /**
     * Returns events for the given room
     * @param room
     * @return
     */
    public List<EventData> getEventsByRooms(String room){
        // The room is bound as a parameter and there is no day join, so matching blocks come from
        // every day of the current convention, with their planner flag taken from the stored block
        // field by createEventData.
        String sqlQuery = getBlockSQL("","" +
                BlockDao.Properties.Room.columnName+" =? ","");

        return createEventData(queryBlockDeep(sqlQuery, new String[]{room}));
    }

    /**
     * Returns blocks and custom events of a day, sub sessions follow their parents
     * @param day
     * @param appointmentEnabled
     * @return
     */
    public List<EventData> getEventDataByDay(Day day, boolean appointmentEnabled, boolean subsessions){
        // Each returned list holds an optional null placeholder, then each parent followed by its
        // children, both in start-time order.
        List<EventData> result = new ArrayList<>();

        /**
         * parents first and child separated
         */

        List<EventData> parentList = new ArrayList<>();
        // Only top-level blocks of the day, where Parent_id is NULL or the text "null". Sub
        // sessions are fetched separately below so they can be placed under their parents.
        List<Block> blockList = getInstance().getBlocksByDayId(day.getId());
        for (Block currentBlock : blockList) {

            // The planner flag comes from UserDataHelper here. createEventData and the
            // missing-parent paths take it from the block's stored InPlaner field instead.
            boolean isInPlaner = UserDataHelper.isInPlaner(currentBlock);

            // These anonymous EventData subclasses return null from initSearchTerm. Only the
            // search path returns the real term.
            EventData currentParentEventData = new EventData(day, currentBlock, currentBlock.getEvent(), isInPlaner) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            };

            parentList.add(currentParentEventData);
        }

        // add customEvents for day
        for (CustomEvent currentCustomEvent : getCustomEventsForDay(null, day.getId())) {
            EventData customEventData = new EventData(day, currentCustomEvent) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            };

            parentList.add(customEventData);
        }

        List<EventData> childList = new ArrayList<>();
        // Children are fetched only when sub sessions are requested. With an empty childList each
        // parent is added alone.
        if(subsessions){
            List<Block> allBlocks = getInstance().getAllChildsForDayId(day.getId());
            for(Block currentBlock : allBlocks){
                boolean isInPlaner = UserDataHelper.isInPlaner(currentBlock);

                EventData currentParentEventData = new EventData(day, currentBlock, currentBlock.getEvent(), isInPlaner) {

                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                };
                childList.add(currentParentEventData);
            }
        }


        // sort parents
        if(0 != parentList.size()){
            Collections.sort(parentList, new EventStartTimeComparator());
        }


        // sort childs
        if(0 != childList.size()){
            Collections.sort(childList, new EventStartTimeComparator());
        }


        // create final list
        if(appointmentEnabled){
            // A leading null entry is added when appointments are enabled, so consumers of this
            // list must accept a null first element.
            result.add(null);
        }
        // Children are matched by comparing their Parent_id text with the parent id turned into
        // text. Example: parent id 42 and child Parent_id "42". A child whose parent is not in
        // parentList is not added.
        for(EventData currentParent : parentList){
            result.add(currentParent);
            for(EventData currentChild : childList){
                if(currentChild.mBlock.getParent_id().equals(String.valueOf(currentParent.mBlock.getId()))){
                    result.add(currentChild);
                }
            }
        }

        return result;
    }

    /**
     * query all child blocks by day-id ignoring selected filters from Filterview
     *
     * @param day_id
     * @return list of blocks
     */
    public List<Block> getAllChildsForDayId(long day_id){
        // A NULL Parent_id compared with != gives NULL in SQL, so this keeps only rows with a real
        // parent value other than the text "null".
        String[] whereArgs = {"null", String.valueOf(day_id)};

        String whereClause = "blocks."+BlockDao.Properties.Parent_id.columnName+" !=? AND days."+DayDao.Properties.Id.columnName+" =?";

        String sqlQuery = getBlockSQL(mDayJoin,whereClause, "");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    public List<Block> getAllChildsForBlockId(long block_id){
        String[] whereArgs = {String.valueOf(block_id)};

        // Unlike the day queries, this one has no day join and returns every accessible child of
        // the block, ordered by the Start text ascending.
        String whereClause = "blocks."+BlockDao.Properties.Parent_id.columnName+" =?";

        String sqlQuery = getBlockSQL("",whereClause, "blocks."+BlockDao.Properties.Start.columnName+" ASC ");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    /**
     * Returns blocks without parent for the given day id.
     * The filter lists are ignored here, all blocks of the day are returned.
     *
     * @param day_id
     * @return list of block beans
     */
    public List<Block> getBlocksByDayId(long day_id) {
        String[] whereArgs = {"null", String.valueOf(day_id)};

        // Top-level blocks can store either SQL NULL or the text "null" as Parent_id, so both are
        // tested. The second whereArg binds the day id.
        String whereClause = "(blocks."+BlockDao.Properties.Parent_id.columnName+" IS NULL OR blocks."+BlockDao.Properties.Parent_id.columnName+" =? ) AND days."+DayDao.Properties.Id.columnName+" =?";

        String sqlQuery = getBlockSQL(mDayJoin,whereClause,"");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    /**
     * Query blocks for speaker by speaker id
     * 
     * @param speaker_id
     * @return list of blocks
     */
    public List<Block> getBlocksForSpeaker(String speaker_id){
        // The three arguments fill the placeholders in order: the block convention, the speaker
        // id, and the convention of the speaker link row.
        String[] whereArgs = {mGlobalPrefs.getCurrentConventionString(), speaker_id, mGlobalPrefs.getCurrentConventionString()};

        // This query does not use getBlockSQL. The WHERE tests on events_have_speakers columns
        // drop rows where the left join found no speaker link, so only blocks whose event has this
        // speaker remain.
        String sqlQuery = "SELECT DISTINCT blocks."+BlockDao.Properties.Id.columnName+" FROM blocks LEFT JOIN events ON blocks."+BlockDao.Properties.Event_id.columnName+" = events."+EventDao.Properties.Id.columnName+" LEFT JOIN Block_have_UserGroup ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.Block_id.columnName+" LEFT JOIN events_have_speakers ON events."+EventDao.Properties.Id.columnName+" = events_have_speakers."+EventsHaveSpeakersDao.Properties.Event_id.columnName+" WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" =? AND events_have_speakers."+EventsHaveSpeakersDao.Properties.Speaker_id.columnName+" =? AND events_have_speakers."+EventsHaveSpeakersDao.Properties.Convention_id.columnName+" =?";
        // Repeats the user-group access rule of getBlockSQL, because this statement is written by
        // hand.
        sqlQuery += " AND (Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IN ("+getUserGroupsForQueries();
        sqlQuery += ") OR Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IS NULL )";

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    /**
     * Returns block categories of accessible blocks without parent.
     * @return list of blockCategorie beans
     */
    public  List<BlockCategory> getBlockCategories(){

        // Arguments fill the convention placeholder and the "null" parent value, in that order.
        String[] whereArgs = {mGlobalPrefs.getCurrentConventionString(), "null"};

        // Categories are reached through their block links. Because the WHERE tests block columns,
        // a category with no accessible top-level block in the current convention gives no row and
        // is left out. The result is ordered by category Position.
        String sqlQuery = "SELECT DISTINCT BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" FROM BLOCK_CATEGORY"+
                " LEFT JOIN Block_have_BlockCategory ON BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" = Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName+
                " LEFT JOIN blocks ON Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Block_id.columnName+" = blocks."+BlockDao.Properties.Id.columnName+
                " LEFT JOIN Block_have_UserGroup ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.Block_id.columnName+
                " WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" =? AND (blocks."+BlockDao.Properties.Parent_id.columnName+" IS NULL OR blocks."+BlockDao.Properties.Parent_id.columnName+" =? )";

        sqlQuery += " AND (Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IN ("+getUserGroupsForQueries();
        sqlQuery += ") OR Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IS NULL )";

        sqlQuery += " ORDER BY BLOCK_CATEGORY."+BlockCategoryDao.Properties.Position.columnName+" ASC";

        return queryBlockCategoryDeep(sqlQuery, whereArgs);
    }

    public  List<BlockCategory> getBlockCategoriesPrefiltered(List<Long> categories){
        String[] whereArgs = {mGlobalPrefs.getCurrentConventionString(), "null"};

        String catIn = "";
        // Builds the id list for the IN clause. Example: ids 4 and 9 give "4,9," and the substring
        // step removes the last comma to give "4,9".
        for(Long id : categories){
            catIn += id+",";
        }
        catIn = catIn.substring(0, catIn.length()-1);

        String sqlQuery = "SELECT DISTINCT BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" FROM BLOCK_CATEGORY"+
                " LEFT JOIN Block_have_BlockCategory ON BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" = Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName+
                " LEFT JOIN blocks ON Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Block_id.columnName+" = blocks."+BlockDao.Properties.Id.columnName+
                " LEFT JOIN Block_have_UserGroup ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.Block_id.columnName+
                " WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" =? AND (blocks."+BlockDao.Properties.Parent_id.columnName+" IS NULL OR blocks."+BlockDao.Properties.Parent_id.columnName+" =? )" +
                " AND BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IN ("+catIn+")";

        sqlQuery += " AND (Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IN ("+getUserGroupsForQueries();
        sqlQuery += ") OR Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IS NULL )";

        sqlQuery += " ORDER BY BLOCK_CATEGORY."+BlockCategoryDao.Properties.Position.columnName+" ASC";

        return queryBlockCategoryDeep(sqlQuery, whereArgs);
    }

    /**
     * Returns one block per distinct room, ordered by room
     * @return list of blocks
     */
    public  List<Block> getBlockRooms(){

        // The arguments exclude rooms stored as the text "null" or as an empty string, and IS NOT
        // NULL excludes SQL NULL.
        String[] whereArgs = {"null", ""};

        // GROUP BY room leaves one row per room, and SQLite returns the id from one of that room's
        // rows. Rooms then come out in ascending order through the ORDER BY that getBlockSQL adds
        // after the GROUP BY.
        String whereClause =
                "(blocks."+BlockDao.Properties.Room.columnName+" IS NOT NULL AND blocks."+BlockDao.Properties.Room.columnName+" !=? AND blocks."+BlockDao.Properties.Room.columnName+" !=?" +
                ") GROUP BY blocks."+BlockDao.Properties.Room.columnName;

        String sqlQuery = getBlockSQL("", whereClause, "blocks."+BlockDao.Properties.Room.columnName+" ASC");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    /**
     *
     * @param type
     * @param rule
     * @param blockId
     * @param blockCatId
     * @return
     */
    public List<Block> getBlocksForDashboard(eScheduleTileType type, String rule, long blockId, long blockCatId){
        DayQueries dayQueries = DayQueries.getInstance();
        List<Block> resultList = new ArrayList<>();

        List<Block> blockList = new ArrayList<>();
        // Times are parsed with "HH:mm:ss" only, so every Date below shares the same base date and
        // the comparisons look at time of day alone. The day is checked separately through
        // currentDay and getFollowingDays.
        SimpleDateFormat dateFormat = Format.createSimpleDateFormat("HH:mm:ss");
        String now = Format.createSimpleDateFormat("HH:mm:ss").format(new Date());

        switch (type){
            case block:
                // getBlockById may return null. Null entries are skipped by every rule loop below.
                blockList.add(getBlockById(blockId));
                break;
            case current:
                blockList.addAll(getCurrentBlocks());
                rule = "current";
                break;
            case category:
                blockList.addAll(getBlocksByCategoryId(blockCatId));
                break;
            case myPlaner:
                blockList.addAll(getMyPlaner());
                break;
            case all:
                // Top-level blocks whose event type is 'event', with access checked by
                // getBlockSQL. The ids are read here and each block is reloaded with queryDeep,
                // restricted to the current convention.
                String sqlQuery = " JOIN events ON blocks."+BlockDao.Properties.Event_id.columnName+" = events."+ EventDao.Properties.Id.columnName;
                String rawWhere = "events."+EventDao.Properties.Type.columnName + "='event' AND (blocks."+BlockDao.Properties.Parent_id.columnName+" IS NULL OR blocks."+BlockDao.Properties.Parent_id.columnName+"='null')";

                sqlQuery = getBlockSQL(sqlQuery,rawWhere,"");


                Cursor cursor = null;
                try{
                    cursor = mDaoSession.getDatabase().rawQuery(sqlQuery, new String[]{});
                    if(cursor.moveToFirst()) {
                        do {
                            Block currentBlock = DatabaseController.getDaoSession().getBlockDao().queryDeep("WHERE T." + BlockDao.Properties.Convention_id.columnName + " =? AND T." + BlockDao.Properties.Id.columnName + " =?" ,mGlobalPrefs.getCurrentConventionString(),String.valueOf(cursor.getLong(0))).get(0);

                            blockList.add(currentBlock);

                        } while (cursor.moveToNext());
                    }

                } catch (Exception e)   {
                    Log.e(TAG, "error while selecting blocks by day-id and category-id");
                } finally {
                    if(null != cursor && !cursor.isClosed()){
                        cursor.close();
                    }
                }
                break;
        }

        // Sorting by day date, start, end, event name and room puts blocks in order, which the
        // "next" rule needs because it takes the first qualifying block.
        Collections.sort(blockList, new BlockOrderComparator());

        Day currentDay = DayQueries.getInstance().getCurrentDay();
        // A single-block tile always uses "current+following", whatever rule the caller passed.
        if(type == eScheduleTileType.block){
            rule = "current+following";
        }
        switch (rule){
            // A block counts as running when now is strictly after its start and strictly before
            // its end, and the block is on the current day. A missing end counts as 24:00:00.
            // Example: now 14:30:00, block 14:00:00 to 15:00:00, on the current day, is added; a
            // block starting exactly at 14:30:00 is not.
            case "current":
                for(Block currentBlock : blockList){
                    if(currentBlock != null){
                        try {
                            String endDate = currentBlock.getEnd();
                            Date endDateParsed = null;
                            if(!Utils.hasContent(endDate)){
                                endDateParsed = dateFormat.parse("24:00:00");
                            }else{
                                endDateParsed = dateFormat.parse(endDate);
                            }
                            Date startDateParsed = dateFormat.parse(currentBlock.getStart());
                            Date nowParsed = dateFormat.parse(now);
                            if(nowParsed.after(startDateParsed)
                                    && nowParsed.before(endDateParsed)
                                    && null != currentDay
                                    && currentBlock.getDay().getId() == currentDay.getId()){
                                resultList.add(currentBlock);
                            }
                        } catch (Exception e) {

                        }

                    }
                }
                break;
            // Qualifying blocks start later today or lie on a following day. The first one sets
            // lastDate, and later ones are added only when their start time equals it. Example:
            // the first match starts today at 15:00:00, so a 15:00:00 block tomorrow is also
            // added, but a 15:30:00 block today is not.
            case "next":
                Date lastDate = null;
                for(Block currentBlock : blockList){
                    if(currentBlock != null){
                        try {
                            String startDate = currentBlock.getStart();
                            Date startDateParsed = dateFormat.parse(startDate);
                            Date nowParsed = dateFormat.parse(now);
                            if((null != currentDay
                                    && currentDay.getId() == currentBlock.getDay().getId()
                                    && nowParsed.before(startDateParsed))
                                    || dayQueries.getFollowingDays().contains(currentBlock.getDay().getId())){
                                if(!resultList.isEmpty()){
                                    if(null == lastDate
                                            || startDateParsed.equals(lastDate)){
                                        lastDate = dateFormat.parse(currentBlock.getStart());
                                        resultList.add(currentBlock);
                                    }
                                }else{
                                    lastDate = dateFormat.parse(currentBlock.getStart());
                                    resultList.add(currentBlock);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            // Keeps today's blocks that have not ended yet, with no check on start, plus every
            // block on a following day. A missing end counts as 24:00:00. A parse error skips that
            // block without logging.
            case "current+following":
                for(Block currentBlock : blockList){
                    if(currentBlock != null){
                        try {

                            String endDate = currentBlock.getEnd();
                            Date endDateParsed = null;
                            if(!Utils.hasContent(endDate)){
                                endDateParsed = dateFormat.parse("24:00:00");
                            }else{
                                endDateParsed = dateFormat.parse(endDate);
                            }
                            Date nowParsed = dateFormat.parse(now);
                            if((null != currentDay
                                    && currentBlock.getDay().getId() == currentDay.getId()
                                    && nowParsed.before(endDateParsed))
                                    || dayQueries.getFollowingDays().contains(currentBlock.getDay_id())){
                                resultList.add(currentBlock);

                                // For a block tile the loop stops after the first match. The list
                                // holds one block, so the result is that block or an empty list.
                                if(type == eScheduleTileType.block){
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            default:
                // Any other rule returns the sorted source list without any time filtering.
                Log.e(TAG, "default");
                return blockList;
        }
        return resultList;

    }


    /**
     * Query blocks by CategoryId
     * @param categoryId
     * @return list of blocks
     */
    public  List<Block> getBlocksByCategoryId(long categoryId){

        // The first argument is today's date in Format.DAY_FORMAT, compared with >= against
        // days.Day_date as text, so the result holds blocks from today and later days, with the
        // category's convention taken from the link table.
        String[] whereArgs ={Format.DAY_FORMAT.format(new Date()), mGlobalPrefs.getCurrentConventionString(),String.valueOf(categoryId)};

        String sqlQuery =
                " JOIN Block_have_BlockCategory ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Block_id.columnName+
                        " JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName;

        String where =
                "days."+DayDao.Properties.Day_date.columnName+" >= ? AND Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Convention_id.columnName+" =? AND Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName+" =?";

        sqlQuery = getBlockSQL(sqlQuery,where,"");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    /**
     * Returns list of eventdata for a list of days
     * @param filterList
     * @param days
     * @param isCatPreFiltered
     * @return
     */
    public List<EventData> getExportList(List<AgendaFilterHelper.FilterData> filterList, List<Day> days, boolean isCatPreFiltered)  {
        // Each day is built with appointmentEnabled false, so the export contains no null
        // placeholder entries.
        List<EventData> res = new ArrayList<>();

        for(Day currentDay : days){
            res.addAll(getEventDataByFilter(filterList, currentDay, false, isCatPreFiltered,true));
        }

        return res;
    }

    /**
     * Query blocks fullfiling all filters for given day
     * @param filterList
     * @param day
     * @param appointmentEnabled
     * @return
     */
    public List<EventData> getEventDataByFilter(List<AgendaFilterHelper.FilterData> filterList, Day day, boolean appointmentEnabled, boolean isCatPreFiltered,boolean subSessions){
        List<EventData> result = new ArrayList<>();

        /**
         * parents first and child separated
         */

        List<EventData> parentList = getFilteredBlocks(filterList, day.getId(),false);
        List<EventData> childList = getFilteredBlocks(filterList, day.getId(),true);

        // add customEvents for day if not prefiltered
        if(!isCatPreFiltered){
            for(CustomEvent currentCustomEvent : getCustomEventsForDay(filterList, day.getId())){
                EventData customEventData = new EventData(day,currentCustomEvent) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                };

                parentList.add(customEventData);
            }
        }

        // create final list
        if (appointmentEnabled) {
            result.add(null);
        }

        // show filtered childs even if their parent is not in scope of the filterquery
        // test if the filterquery is set for my planer, reminder or bookings
        boolean showMissingParents = false;
        // Missing parents are added when a GENERAL filter is the planner or reminder filter, or
        // when any filter, whatever its type, has the bookings name. In those cases children can
        // match while their parent does not.
        for (AgendaFilterHelper.FilterData currentFilter : filterList) {
            if (currentFilter.getType().equals(AgendaFilterHelper.eType.GENERAL)
                    && (currentFilter.getName().equals(L.get("features//schedule//label//lbl_my_planner")) || currentFilter.getName().equals(L.get("features//schedule//label//lbl_reminder")))) {
                showMissingParents = true;
                break;
            } else if ((currentFilter.getName().equals(L.get("features//schedule//label//lbl_bookings")))){
                showMissingParents = true;
                break;
            }
        }
        if (showMissingParents){
            List<String> parentIds = new ArrayList<>();
            for(EventData currentParent : parentList){
                parentIds.add(String.valueOf(currentParent.mBlock.getId()));
            }
            // Loads the parent of each child whose parent was not selected, adds it, and records
            // its id so that siblings do not add it twice. Example: children 101 and 102 of parent
            // 40; 101 adds block 40, and 102 then finds "40" in parentIds.
            for(EventData currentChild : childList){
                if(!parentIds.contains(currentChild.mBlock.getParent_id())) {
                    Block missingParent = mBlockDao.load(Long.valueOf(currentChild.mBlock.getParent_id()));
                    EventData missingParentEventData = new EventData(missingParent.getDay(), missingParent, missingParent.getEvent(), missingParent.getInPlaner()) {
                        @Override
                        public String initSearchTerm() {
                            return null;
                        }
                    };
                    parentList.add(missingParentEventData);
                    parentIds.add(String.valueOf(missingParent.getId()));
                }
            }
        }

        // sort parents
        Collections.sort(parentList, new EventStartTimeComparator());
        // sort childs
        Collections.sort(childList, new EventStartTimeComparator());

        // Without the step above, a child whose parent failed the filter would never be added
        // here, because children are added only under a parent in parentList.
        for(EventData currentParent : parentList){
            result.add(currentParent);
            for(EventData currentChild : childList){
                if(currentChild.mBlock.getParent_id().equals(String.valueOf(currentParent.mBlock.getId()))){
                    result.add(currentChild);
                }
            }
        }

        return result;
    }

    /**
     * Query blocks for day fullfiling the filters
     * @param filterList
     * @param day_id
     * @return
     */
    private List<EventData> getFilteredBlocks(List<AgendaFilterHelper.FilterData> filterList, long day_id, boolean subSessions) {

        boolean alarmGeneralFilter = false;

        // categoryWhereIn only decides whether the category joins are added. The actual category
        // and room conditions come from BlockFilter.getWhereClause.
        String categoryWhereIn = "";
        for (AgendaFilterHelper.FilterData currentData : filterList) {

            switch (currentData.getType()) {
                case ROOM:
                    break;

                /* --------------------------------------------------------------------------------------------------- */
                // GENERAL
                /* --------------------------------------------------------------------------------------------------- */

                case GENERAL:
                    if(currentData.getName().equals(L.get("features//schedule//label//lbl_reminder"))){
                        alarmGeneralFilter = true;
                    }

                    // Mirrors BlockFilter, which honors this filter only for sub sessions and then
                    // may add a reminder condition. The reminders join must therefore exist
                    // whenever that condition can appear.
                    if(currentData.getName().equals("excludeNonUserRelevantEvents")){
                        if(subSessions){
                            alarmGeneralFilter = true;
                        }
                    }
                    break;

                /* --------------------------------------------------------------------------------------------------- */
                // CATEGORY
                /* --------------------------------------------------------------------------------------------------- */

                case CATEGORY:
                    categoryWhereIn += "'" + currentData.getId() + "',";
                    break;
            }
        }

        if(!categoryWhereIn.isEmpty()){
            categoryWhereIn = categoryWhereIn.substring(0, categoryWhereIn.length() - 1);
        }

        // Arguments fill the placeholders in order: the day id first, then "null" for the parent
        // test. The fragment from BlockFilter adds no placeholders in between.
        String[] whereArgs = {String.valueOf(day_id), "null"};

        String sqlQuery = " JOIN events ON blocks." + BlockDao.Properties.Event_id.columnName + " = events." + EventDao.Properties.Id.columnName +
                " JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName;

        if (!categoryWhereIn.isEmpty()) {
            sqlQuery += " LEFT OUTER JOIN Block_have_BlockCategory ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName +
                    " LEFT OUTER JOIN BLOCK_CATEGORY ON Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " = BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName;
        }

        if (alarmGeneralFilter) {
            // BlockFilter's reminder condition refers to reminders.Id, so this join is required
            // whenever the reminder filter is active.
            sqlQuery += " LEFT OUTER JOIN reminders ON blocks." + BlockDao.Properties.Id.columnName + " = reminders." + ReminderDao.Properties.Block_id.columnName;
        }


        String whereClause = "days." + DayDao.Properties.Id.columnName + " =?";

        // An empty filter list gives an empty fragment here, so only the day and parent conditions
        // apply.
        whereClause += BlockFilter.getWhereClause(filterList,subSessions);

        if(subSessions){
           whereClause +=" AND blocks." + BlockDao.Properties.Parent_id.columnName + " !=? ";
        }else{
            whereClause += " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR " +
                    "blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";
        }

        // GROUP BY the block id keeps one row per block even when the category or reminder joins
        // produce several rows for it.
        whereClause += " GROUP BY blocks." + BlockDao.Properties.Id.columnName;
        sqlQuery = getBlockSQL(sqlQuery,whereClause, "");

        return createEventData(queryBlockDeep(sqlQuery, whereArgs));
    }


    public List<EventData> getBlocksBySearch(String searchTerm, List<Long> categories,boolean isPlaner, boolean isBooking) {
        List<EventData> result = new ArrayList<>();

        // The term is split on single spaces, so two spaces in a row produce an empty word, which
        // becomes "%%" and matches any non-null text.
        String[] searchterms =  searchTerm.split(" ");
        String[] terms = new String[searchterms.length];
        for(int i=0;i<searchterms.length;i++){

            // quotes are doubled, the terms are put into the sql string
            terms[i] = "%"+searchterms[i].replace("'", "''")+"%";
        }

        // Both search statements use the same arguments: the convention and "null", which the
        // parent statement tests with = and the child statement tests with !=.
        String[] conditionArgs = { mGlobalPrefs.getCurrentConventionString(),"null"};

        String catIn = "";
        if(null != categories && categories.size()>0){
            for(Long id : categories){
                catIn += id+",";
            }
            catIn = catIn.substring(0, catIn.length()-1);
        }

        List<EventData> parentList = new ArrayList<>();
        List<String> parentIdList = new ArrayList<>();
        Cursor cursor = null;
        try{
            // Cursor rows come from SELECT * over the joined tables. Besides the block id in
            // column 0, the code reads further values by fixed column position, so the column
            // order of blocks, events and days must stay as it is for these reads to stay correct.
            cursor = mDaoSession.getDatabase().rawQuery(getSearchBlocksSQLStatement(false,catIn,isPlaner,isBooking,terms), conditionArgs);
            if(cursor.moveToFirst()){
                do{
                    parentIdList.add(String.valueOf(cursor.getLong(0)));
                    EventData blockData = new EventData(mDaoSession.getDayDao().load(cursor.getLong(13)), mDaoSession.getBlockDao().loadDeep(cursor.getLong(0)), mDaoSession.getEventDao().loadDeep(cursor.getLong(15)), Boolean.valueOf(cursor.getString(4))) {
                        @Override
                        public String initSearchTerm() {
                            return searchTerm;
                        }
                    };
                    parentList.add(blockData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e){

        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        // Custom events are searched only by their title and description. The category and planner
        // arguments are not applied to them, and none are added for a bookings search.
        if(!isBooking){
            List<CustomEvent> customEventList = getCustomEventsBySearch(terms);
            for(CustomEvent currentCustomEvent : customEventList){
                EventData customEventData = new EventData(mDaoSession.getDayDao().load(currentCustomEvent.getDayId()),currentCustomEvent) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                };
                parentList.add(customEventData);
            }
        }

        List<EventData> childList = new ArrayList<>();
        try{
            // The same cursor variable is reused; the previous cursor was already closed in the
            // first finally block.
            cursor = mDaoSession.getDatabase().rawQuery(getSearchBlocksSQLStatement(true,catIn,isPlaner,isBooking, terms), conditionArgs);
            if(cursor.moveToFirst()){
                do{
                    EventData blockData = new EventData(mDaoSession.getDayDao().load(cursor.getLong(13)), mDaoSession.getBlockDao().loadDeep(cursor.getLong(0)), mDaoSession.getEventDao().loadDeep(cursor.getLong(12)), Boolean.valueOf(cursor.getString(4))) {
                        @Override
                        public String initSearchTerm() {
                            return searchTerm;
                        }
                    };
                    childList.add(blockData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e){

        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }

        // add the parent block of every child whose parent was not found
        for(EventData currentChild : childList){
            if(!parentIdList.contains(currentChild.mBlock.getParent_id())) {
                Block missingParent = mBlockDao.load(Long.valueOf(currentChild.mBlock.getParent_id()));
                EventData missingParentEventData  = new EventData(missingParent.getDay(), missingParent, missingParent.getEvent(),missingParent.getInPlaner()) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                };
                parentList.add(missingParentEventData);
                parentIdList.add(String.valueOf(missingParent.getId()));
            }
        }

        // Parents include custom events and loaded missing parents, and all are sorted by start
        // time together before the children are placed.
        Collections.sort(parentList, new EventStartTimeComparator());
        Collections.sort(childList, new EventStartTimeComparator());

        for(EventData currentParent : parentList){
            result.add(currentParent);
            for(EventData currentChild : childList){
                if(currentChild.mBlock.getParent_id().equals(String.valueOf(currentParent.mBlock.getId()))){
                    result.add(currentChild);
                }
            }
        }

        return result;
    }

    private String getSearchBlocksSQLStatement(boolean subsession,String catString,boolean isPlaner, boolean isBooking, String[] searchTerms){



        // SELECT DISTINCT * is needed because the caller reads several columns by position. The
        // GROUP BY at the end reduces the speaker and category joins to one row per block.
        String sqlQuery = "SELECT DISTINCT * FROM blocks JOIN events ON blocks."+BlockDao.Properties.Event_id.columnName+" = events."+EventDao.Properties.Id.columnName+
                " JOIN days ON blocks."+BlockDao.Properties.Day_id.columnName+" = days."+DayDao.Properties.Id.columnName;

        // The category joins are added only when a category list is given, because only the
        // category condition below refers to BLOCK_CATEGORY.
        if (!catString.isEmpty()) {
            sqlQuery += " LEFT OUTER JOIN Block_have_BlockCategory ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Block_id.columnName+
                    " LEFT OUTER JOIN BLOCK_CATEGORY ON Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName+" = BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName;
        }

        sqlQuery += " LEFT OUTER JOIN events_have_speakers ON events."+EventDao.Properties.Id.columnName+" = events_have_speakers."+EventsHaveSpeakersDao.Properties.Event_id.columnName+
                " LEFT OUTER JOIN person ON events_have_speakers."+EventsHaveSpeakersDao.Properties.Speaker_id.columnName+" = person."+PersonDao.Properties.ID.columnName+
                " LEFT OUTER JOIN Block_have_UserGroup ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.Block_id.columnName;

        sqlQuery += " WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" =?";

        if(isBooking){
            sqlQuery += " AND (blocks."+BlockDao.Properties.IsBooked.columnName+" =1)";
        }

        if(isPlaner){
            sqlQuery += " AND (blocks."+BlockDao.Properties.InPlaner.columnName+" =1)";
        }

        if (!catString.isEmpty()) {
            // When the list text contains "0", the IN test is grouped with an IS NULL test, so
            // blocks with no category row also pass.
            if(catString.contains("0")){
                sqlQuery += " AND (";
            }else{
                sqlQuery += " AND ";
            }

            sqlQuery += "BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IN ("+catString+")";

            if(catString.contains("0")){
                sqlQuery += " OR BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IS NULL) ";
            }
        }

        sqlQuery += " AND ( Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries()+")";

        sqlQuery += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";


        // Words are joined with AND inside each field and the fields with OR. AND binds tighter
        // than OR, so a block matches when one field holds every word. Example: for words a and b,
        // name holding both matches, but a in the name and b in the description does not.
        sqlQuery += " AND (";

        for(int i=0;i<searchTerms.length;i++){
            sqlQuery += "events."+EventDao.Properties.Name.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                sqlQuery += " AND ";
            }
        }

        sqlQuery += " OR ";

        for(int i=0;i<searchTerms.length;i++){
            sqlQuery += "events."+EventDao.Properties.Desc.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                sqlQuery += " AND ";
            }
        }

        sqlQuery += " OR ";

        for(int i=0;i<searchTerms.length;i++){
            sqlQuery += "person."+PersonDao.Properties.Firstname.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                sqlQuery += " AND ";
            }
        }

        sqlQuery += " OR ";

        for(int i=0;i<searchTerms.length;i++){
            sqlQuery += "person."+PersonDao.Properties.Lastname.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                sqlQuery += " AND ";
            }
        }

        sqlQuery += ")";


        if(subsession){
            sqlQuery +=" AND blocks." + BlockDao.Properties.Parent_id.columnName + " !=? ";
        }else{
            sqlQuery += " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR " +
                    "blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";
        }

        sqlQuery += " GROUP BY blocks."+BlockDao.Properties.Id.columnName;

        return sqlQuery;
    }
    /**
     * query Block by blockId
     * @param blockId
     * @return blockBean of Null
     */
    public Block getBlockById(long blockId){
        // Uses the current convention; the overload below accepts any convention id.
        return getBlockById(blockId,mGlobalPrefs.getCurrentConventionString());
    }

    public Block getBlockById(long blockId, String conventionId){

        String[] whereArgs = {String.valueOf(blockId)};

        String where = "blocks."+BlockDao.Properties.Id.columnName+" =?";

        // Access is checked through getBlockSQL, so a block the user's groups may not see returns
        // null, just like a missing id.
        String sqlQuery = getBlockSQL("", where, "", conventionId);

        List<Block> blockList = queryBlockDeep(sqlQuery, whereArgs);

        return blockList != null && blockList.size() > 0 ? blockList.get(0) : null;
    }


    /**
     * Returns blocks of the current day
     * @return
     */
    public List<Block> getCurrentBlocks(){

        // With no current day the id stays -1, so the query matches only a day with id -1.
        long dayId = -1;

        Day day = DayQueries.getInstance().getCurrentDay();

        if(null != day){
            dayId = day.getId();
        }

        String[] whereArgs ={mGlobalPrefs.getCurrentConventionString(), String.valueOf(dayId)};

        String join = " JOIN days ON blocks."+BlockDao.Properties.Day_id.columnName+" = days."+DayDao.Properties.Id.columnName;

        String where = "days."+DayDao.Properties.Convention_id.columnName+" =? AND days."+DayDao.Properties.Id.columnName+" =?";

        String sqlQuery = getBlockSQL(join, where, "");

        return queryBlockDeep(sqlQuery, whereArgs);
    }

    public List<Block> getMyPlaner(){
        // Planner blocks of the current convention on every day, with no order, since getBlockSQL
        // receives an empty order.
        String[] whereArgs = {"1"};

        String where = "blocks."+BlockDao.Properties.InPlaner.columnName+" =?";

        String sqlQuery = getBlockSQL("",where,"");
        return queryBlockDeep(sqlQuery, whereArgs);
    }

    public List<CustomEvent> getCustomEventsForDay(List<AgendaFilterHelper.FilterData> filterList, long dayId){
        String rawquery = "";

        // Flags are set only by GENERAL filters; room and category filters have no effect on
        // custom events.
        boolean onlyRunning = false;
        boolean onlyMyPlanner = false;
        boolean myPlanerCms = false;
        boolean onlyAlarm = false;
        boolean onlyBooked = false;
        boolean bookedCMS = false;
        if(null != filterList && filterList.size()>0){
            for (AgendaFilterHelper.FilterData currentData : filterList) {
                switch (currentData.getType()) {
                    case ROOM:
                        break;

                    /* --------------------------------------------------------------------------------------------------- */
                    // GENERAL
                    /* --------------------------------------------------------------------------------------------------- */

                    case GENERAL:
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_my_planner"))){
                            onlyMyPlanner = true;
                            myPlanerCms = currentData.isCmsFilter();
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_reminder"))){
                            onlyAlarm = true;
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_currently_running"))){
                            onlyRunning = true;
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_bookings"))){
                            onlyBooked = true;
                            bookedCMS = currentData.isCmsFilter();
                        }
                        break;

                    /* --------------------------------------------------------------------------------------------------- */
                    // CATEGORY
                    /* --------------------------------------------------------------------------------------------------- */

                    case CATEGORY:
                        break;
                }
            }
        }

        ArrayList<CustomEvent> resList = new ArrayList<>();

        // No query runs when the bookings filter is a CMS filter. A user bookings filter also
        // blocks the query unless a user planner, running or reminder filter is also set. Example:
        // user bookings alone gives an empty list; user bookings plus running runs the query.
        if(((!onlyBooked) || ((onlyMyPlanner && !myPlanerCms) || onlyRunning || onlyAlarm)) && !bookedCMS) {
            // Four arguments, because Deleted is tested twice: "0", the day id, the convention,
            // then "0" again.
            String[] args = {"0", String.valueOf(dayId), mGlobalPrefs.getCurrentConventionString(), "0"};
            rawquery = "SELECT CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " FROM CUSTOM_EVENT";

            if (onlyAlarm) {
                rawquery += " LEFT OUTER JOIN reminders ON CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " = reminders." + ReminderDao.Properties.CustomEvent_id.columnName;
            }
            rawquery += " WHERE CUSTOM_EVENT." + CustomEventDao.Properties.Deleted.columnName + " =? AND CUSTOM_EVENT." + CustomEventDao.Properties.DayId.columnName + " =?";
            rawquery += " AND CUSTOM_EVENT." + CustomEventDao.Properties.Convention_id.columnName + " =? " +
                    "AND CUSTOM_EVENT." + CustomEventDao.Properties.Deleted.columnName + "=? ";

            boolean prevFilterUsed = false;
            long current = System.currentTimeMillis();

            // The AND is added in advance and removed below when neither the running nor the
            // reminder condition is written.
            rawquery += " AND ";

            // The running and reminder conditions apply only when no planner filter is set or the
            // planner filter is a CMS one. With a user planner filter, all of the day's custom
            // events are returned.
            if (onlyRunning && (!onlyMyPlanner || myPlanerCms)) {
                // Times are compared with System.currentTimeMillis(), so StartUnix and EndUnix
                // must hold milliseconds for this to match. Running means start <= now < end.
                rawquery += " ((CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " <= " + current + " AND "
                        + "CUSTOM_EVENT." + CustomEventDao.Properties.EndUnix.columnName + " > " + current + ") ";
                prevFilterUsed = true;
            }

            if (onlyAlarm && (!onlyMyPlanner || myPlanerCms)) {
                if (prevFilterUsed) {
                    rawquery += " OR ";
                }

                if (!prevFilterUsed) {
                    rawquery += " ( ";
                }
                // Reminder match means the event starts after now and has at least one reminder
                // row through the outer join.
                rawquery += " (CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " > " + current + " AND reminders." + ReminderDao.Properties.Id.columnName + " IS NOT NULL) ";
                prevFilterUsed = true;
            }


            if (rawquery.endsWith(" AND ")) {
                rawquery = rawquery.substring(0, rawquery.lastIndexOf(" AND "));
            }

            // Closes the group opened by the running or reminder condition. Without it the
            // statement would have an unbalanced parenthesis.
            if (prevFilterUsed) {
                rawquery += ")";
            }
            Cursor cursor = mDaoSession.getDatabase().rawQuery(rawquery, args);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    resList.add(mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resList;
    }

    public List<CustomEvent> getCustomEventsBySearch(String[] searchTerms){
        String rawquery = "";

        // The words arrive already escaped and wrapped in % by getBlocksBySearch. Arguments fill
        // the Deleted value "0" and the convention.
        String[] args = {"0", mGlobalPrefs.getCurrentConventionString()};

        ArrayList<CustomEvent> resList = new ArrayList<>();


        rawquery = "SELECT "+CustomEventDao.Properties.Id.columnName+" FROM CUSTOM_EVENT WHERE "+CustomEventDao.Properties.Deleted.columnName+" =?";
        rawquery += " AND "+ CustomEventDao.Properties.Convention_id.columnName+" =? AND (";

        for(int i=0;i<searchTerms.length;i++){
            // A custom event matches when its title holds every word or its description holds
            // every word, using the same AND-within-OR pattern as the block search.
            rawquery += "CUSTOM_EVENT."+CustomEventDao.Properties.Title.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                rawquery += " AND ";
            }
        }

        rawquery += " OR ";

        for(int i=0;i<searchTerms.length;i++){
            rawquery += "CUSTOM_EVENT."+CustomEventDao.Properties.Description.columnName+" LIKE '"+searchTerms[i]+"'";
            if(i != searchTerms.length-1){
                rawquery += " AND ";
            }
        }

        rawquery += ")";


        Cursor cursor = mDaoSession.getDatabase().rawQuery(rawquery, args);

        if(null != cursor && cursor.moveToFirst()) {
            do {
                resList.add(mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        if(null != cursor && !cursor.isClosed()){
            cursor.close();
        }

        return resList;
    }

    /**
     * Returns all accessible blocks for global filter data, with and without sub sessions
     * @param filterList
     * @return
     */
    public List<Block> getAllAccessibleEventData(List<AgendaFilterHelper.FilterData> filterList){
        List<Block> result = new ArrayList<>();

        // The first call adds no parent condition, and the second keeps only rows with a real
        // parent, so their results are concatenated without removing duplicates.
        result.addAll(getAccessableAllBlocks(filterList,false));
        result.addAll(getAccessableAllBlocks(filterList, true));

        return result;
    }

    /**
     * Returns accessible blocks for global filter data, grouped by day
     * @param filterList
     * @return
     */
    public List<Block> getAccessableAllBlocks(List<AgendaFilterHelper.FilterData> filterList,boolean subSessions){
        String categoryWhereIn = "";


        boolean isReminder = false;
        boolean isExcludeNonUserRelevantEvents = false;
        boolean categoryGeneralFilter = false;

        for (AgendaFilterHelper.FilterData filterData : filterList) {

            switch (filterData.getType()) {
                case ROOM:
                    break;

                /* --------------------------------------------------------------------------------------------------- */
                // GENERAL
                /* --------------------------------------------------------------------------------------------------- */

                case GENERAL:
                    if(filterData.getName().equals(L.get("features//schedule//label//lbl_reminder"))){
                        isReminder = true;
                    }
                    if(filterData.getName().equals("excludeNonUserRelevantEvents")){
                        if(subSessions){
                            isExcludeNonUserRelevantEvents = true;
                        }

                    }
                    break;

                /* --------------------------------------------------------------------------------------------------- */
                // CATEGORY
                /* --------------------------------------------------------------------------------------------------- */

                case CATEGORY:
                    // The uncategorized filter only turns on the category joins. BlockFilter adds
                    // the matching IS NULL test.
                    if (filterData.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                        categoryGeneralFilter = true;
                    } else {
                        categoryWhereIn += "'" + filterData.getName() + "',";
                    }
                    break;
            }
        }

        if(!categoryWhereIn.isEmpty()){
            categoryWhereIn = categoryWhereIn.substring(0, categoryWhereIn.length() - 1);
        }

        // One argument only for sub sessions, matching the single ? added for the parent test.
        String[] whereArgs = {};
        if(subSessions){
            whereArgs = new String[]{"null"};
        }
        String sqlQuery = "SELECT DISTINCT * FROM blocks LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName;

        if(!categoryWhereIn.isEmpty() || categoryGeneralFilter){
            sqlQuery += " LEFT OUTER JOIN Block_have_BlockCategory ON blocks."+BlockDao.Properties.Id.columnName+" = Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.Block_id.columnName+
                    " LEFT OUTER JOIN BLOCK_CATEGORY ON Block_have_BlockCategory."+BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName+" = BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName;
        }


        if (isReminder || isExcludeNonUserRelevantEvents) {
            sqlQuery += " LEFT OUTER JOIN reminders ON blocks." + BlockDao.Properties.Id.columnName + " = reminders." + ReminderDao.Properties.Block_id.columnName;
        }

        // This statement is written by hand rather than with getBlockSQL, so it repeats the
        // convention test and the user-group access rule.
        sqlQuery += " WHERE blocks."+BlockDao.Properties.Convention_id.columnName+" ="+GlobalPreferences.getInstance().getCurrentConventionString() ;

        sqlQuery += " AND (Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IN ("+getUserGroupsForQueries()+")";
        sqlQuery += " OR Block_have_UserGroup."+BlockHaveUserGroupDao.Properties.UserGroup_id.columnName+" IS NULL )";

        if(subSessions){
            sqlQuery +=" AND blocks." + BlockDao.Properties.Parent_id.columnName + " !=? ";
        }


        sqlQuery += BlockFilter.getWhereClause(filterList,subSessions);


        // GROUP BY Day_id gives at most one block per day that has any matching block, not every
        // matching block.
        sqlQuery += " GROUP BY blocks."+BlockDao.Properties.Day_id.columnName;
        return queryBlockDeep(sqlQuery  , whereArgs);
    }

    /**
     * Returns custom events for global filter data, grouped by day
     * @param filterList
     * @return
     */
    public List<CustomEvent> getAllCustomEvents(List<AgendaFilterHelper.FilterData> filterList){
        String rawquery = "";

        String[] args = {"0",mGlobalPrefs.getCurrentConventionString()};
        ArrayList<CustomEvent> resList = new ArrayList<>();

        boolean onlyRunning = false;
        boolean onlyAlarm = false;
        boolean onlyMyPlanner = false;
        boolean onlyBooked = false;

        if(null != filterList && filterList.size()>0){
            for (AgendaFilterHelper.FilterData currentData : filterList) {
                switch (currentData.getType()) {
                    case ROOM:
                        break;

                    /* --------------------------------------------------------------------------------------------------- */
                    // GENERAL
                    /* --------------------------------------------------------------------------------------------------- */

                    case GENERAL:
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_reminder"))){
                            onlyAlarm = true;
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_currently_running"))){
                            onlyRunning = true;
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_my_planner"))){
                            onlyMyPlanner = true;
                        }
                        if(currentData.getName().equals(L.get("features//schedule//label//lbl_bookings"))){
                            onlyBooked = true;
                        }
                        break;

                    /* --------------------------------------------------------------------------------------------------- */
                    // CATEGORY
                    /* --------------------------------------------------------------------------------------------------- */

                    case CATEGORY:
                        break;
                }
            }
        }

        // The query is skipped only when the bookings filter is set without any reminder, running
        // or planner filter. CMS status is not checked here.
        if(!onlyBooked || (onlyAlarm || onlyRunning) || onlyMyPlanner){

            rawquery = "SELECT CUSTOM_EVENT."+ CustomEventDao.Properties.Id.columnName+" FROM CUSTOM_EVENT";


            if(onlyAlarm){
                rawquery += " LEFT OUTER JOIN  reminders ON CUSTOM_EVENT."+CustomEventDao.Properties.Id.columnName+" = reminders."+ReminderDao.Properties.CustomEvent_id.columnName;
            }
            rawquery += " WHERE CUSTOM_EVENT."+CustomEventDao.Properties.Deleted.columnName+" =? AND CUSTOM_EVENT."+CustomEventDao.Properties.Convention_id.columnName+" =?";

            boolean prevFilterUsed = false;
            long current = System.currentTimeMillis();

            rawquery += " AND ";

            if(onlyRunning){
                rawquery += " ((CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " <= " + current + " AND CUSTOM_EVENT." + CustomEventDao.Properties.EndUnix.columnName + " > " + current + ") ";
                prevFilterUsed = true;
            }

            if(onlyAlarm){
                if(prevFilterUsed){
                    rawquery += " OR ";
                }

                if(!prevFilterUsed){
                    rawquery += " ( ";
                }
                rawquery += " (CUSTOM_EVENT."+ CustomEventDao.Properties.StartUnix.columnName+" > "+current+" AND reminders."+ReminderDao.Properties.Id.columnName+" IS NOT NULL) ";
                prevFilterUsed = true;
            }


            if(rawquery.endsWith(" AND ")){
                rawquery = rawquery.substring(0, rawquery.lastIndexOf(" AND "));
            }

            if(prevFilterUsed){
                rawquery += ")";
            }

            // GROUP BY DayId returns at most one custom event per day, like getAccessableAllBlocks
            // does for blocks.
            rawquery += " GROUP BY "+ CustomEventDao.Properties.DayId.columnName;

            Cursor cursor = mDaoSession.getDatabase().rawQuery(rawquery, args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    resList.add(mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return resList;
    }



    /**
     * Executes the sql commands around the blockCategory query
     * @param sqlQuery
     * @param conditions
     * @return
     */
    private List<BlockCategory> queryBlockCategoryDeep(String sqlQuery, String[] conditions){

        List<BlockCategory> result = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = mDaoSession.getDatabase().rawQuery(sqlQuery, conditions);
            if(null != cursor && cursor.moveToFirst()) {
                do {
                    // Each id from column 0 is loaded again with queryDeep, limited to the current
                    // convention; an id that finds nothing is skipped.
                    List<BlockCategory> categoryList = DatabaseController.getDaoSession().getBlockCategoryDao().queryDeep("WHERE T." + BlockCategoryDao.Properties.Convention_id.columnName + " =? AND T." + BlockCategoryDao.Properties.Id.columnName + " =?",mGlobalPrefs.getCurrentConventionString(),String.valueOf(cursor.getLong(0)));

                    if(null != categoryList && categoryList.size()>0){
                        result.add(categoryList.get(0));
                    }

                } while (cursor.moveToNext());
            }
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }

        } catch (Exception e)   {
            Log.e(TAG, "error while selecting blocks by day-id and category-id");
        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Executes the sql command around the block query
     * @param sqlQuery
     * @param conditions
     * @return
     */
    private List<Block> queryBlockDeep(String sqlQuery, String[] conditions){

        List<Block> result = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = mDaoSession.getDatabase().rawQuery(sqlQuery, conditions);
            if(null != cursor && cursor.moveToFirst()) {
                do {
                    // One loadDeep call per row, so results keep the row order of the SQL
                    // statement, including any ORDER BY; ids that load nothing are skipped.
                    Block currentBlock = mBlockDao.loadDeep(cursor.getLong(0));

                    if(null != currentBlock){
                        result.add(currentBlock);
                    }

                } while (cursor.moveToNext());
            }
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }

        } catch (Exception e)   {
            Log.e(TAG, "error while selecting blocks");
        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Creates a list of eventData objects from blocks list
     * @param blocks
     * @return
     */
    private List<EventData> createEventData(List<Block> blocks){
        List<EventData> res = new ArrayList<>();

        for(Block currentBlock : blocks){
            // The planner flag comes from the block's stored InPlaner field, and the search term
            // is null.
            EventData currentData = new EventData(currentBlock.getDay(),currentBlock, currentBlock.getEvent(), currentBlock.getInPlaner()) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            };
            res.add(currentData);
        }

        return res;
    }

    /**
     * Orders blocks by day date, then start text, then end text when both ends have content, then
     * event name ignoring case, then room ignoring case. Example: same day and start 10:00:00,
     * with ends 11:00:00 and 10:30:00, puts the 10:30:00 block first.
     */
    private class BlockOrderComparator implements Comparator<Block> {

        @Override
        public int compare(Block lhs, Block rhs) {

            if (lhs.getDay().getDay_date().compareTo(rhs.getDay().getDay_date()) == 0) {
                if (lhs.getStart().compareTo(rhs.getStart()) == 0) {
                    if (Utils.hasContent(lhs.getEnd()) && Utils.hasContent(rhs.getEnd())) {
                        if (lhs.getEnd().compareTo(rhs.getEnd()) == 0) {
                            if (lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName()) == 0) {
                                return lhs.getRoom().compareToIgnoreCase(rhs.getRoom());
                            } else {
                                return lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName());
                            }
                        } else {
                            return lhs.getEnd().compareTo(rhs.getEnd());
                        }
                    }

                    if (lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName()) == 0) {
                        return lhs.getRoom().compareToIgnoreCase(rhs.getRoom());
                    } else {
                        return lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName());
                    }
                }
                return lhs.getStart().compareTo(rhs.getStart());
            }
            return lhs.getDay().getDay_date().compareTo(rhs.getDay().getDay_date());
        }
    }

    private static class BlockFilter {
        private static final String TAG = BlockFilter.class.getSimpleName();
        private static final String AND = " AND ";
        private static final String OR = " OR ";
        /**
         * Set by the two-argument getWhereClause and read by the one-argument overload. Calling
         * the one-argument version directly uses whatever value the last two-argument call left.
         */
        private static boolean subSessions = false;

        /**
         * Returns where clause for multiple filters for blocks table
         * @param filterList
         * @return
         */
        static String getWhereClause(List<AgendaFilterHelper.FilterData> filterList,boolean isSubSession){
            subSessions = isSubSession;
            return getWhereClause(filterList);
        }
        /**
         * Returns an empty string or a fragment that starts with " AND ". All values are written
         * into the text, so the fragment adds no placeholders to the caller's argument list.
         */
        static String getWhereClause(List<AgendaFilterHelper.FilterData> filterList){

            String categories = "";
            String rooms = "";

            boolean uncategorizeModule = false;
            boolean onlyMyPlaner = false;
            boolean onlyBookings = false;
            boolean onlyCurrently = false;
            boolean onlyAlarm = false;
            boolean myPlanerAsCMS = false;
            boolean bookedAsCMS = false;

            boolean userSpecificMyPlaner = false;
            boolean userSpecificBookings = false;
            boolean userSpecificAlarm = false;
            boolean excludeNonUserRelevantEvents = false;

            boolean prevFilterUsed = false;
            boolean cmsFilterPrevUsed = false;
            long current = System.currentTimeMillis();

            for (AgendaFilterHelper.FilterData filterData : filterList) {
                switch (filterData.getType()) {
                    case GENERAL:
                        if(filterData.getName().equals(L.get("features//schedule//label//lbl_reminder"))){
                            onlyAlarm = true;
                            if(!filterData.isCmsFilter()){
                                userSpecificAlarm = true;
                            }
                        }
                        if(filterData.getName().equals(L.get("features//schedule//label//lbl_currently_running"))){
                            onlyCurrently = true;
                        }
                        if(filterData.getName().equals(L.get("features//schedule//label//lbl_my_planner"))){
                            onlyMyPlaner = true;
                            myPlanerAsCMS = filterData.isCmsFilter();
                            if(!myPlanerAsCMS){
                                userSpecificMyPlaner = true;
                            }
                        }
                        if(filterData.getName().equals(L.get("features//schedule//label//lbl_bookings"))){
                            onlyBookings = true;
                            bookedAsCMS = filterData.isCmsFilter();
                            if(!bookedAsCMS){
                                userSpecificBookings = true;
                            }
                        }
                        if(filterData.getName().equals("excludeNonUserRelevantEvents")){
                            if(subSessions){
                                excludeNonUserRelevantEvents = true;
                            }
                        }
                        break;

                    /* --------------------------------------------------------------------------------------------------- */
                    // CATEGORY
                    /* --------------------------------------------------------------------------------------------------- */

                    case CATEGORY:
                        if (filterData.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                            uncategorizeModule = true;
                        } else {
                            // Category ids and room names are quoted and escaped with
                            // DatabaseUtils.sqlEscapeString before going into the IN lists.
                            // Example: ids 3 and 8 give '3','8'.
                            categories += DatabaseUtils.sqlEscapeString(String.valueOf(filterData.getId())) + ",";
                        }
                        break;
                    case ROOM:
                        rooms += DatabaseUtils.sqlEscapeString(String.valueOf(filterData.getName()))+",";
                        break;
                }
            }

            if(!categories.isEmpty()){
                categories = categories.substring(0, categories.length()-1);
            }

            if(!rooms.isEmpty()){
                rooms = rooms.substring(0,rooms.length()-1);
            }

            // With excludeNonUserRelevantEvents and no CMS filter, all three user conditions are
            // turned on. If any of them was chosen by the user, only the user-chosen ones stay.
            // Example: a user planner filter alone keeps only the planner condition; with none
            // chosen, sub sessions pass when booked, in the planner or with an upcoming reminder.
            if(!bookedAsCMS && !myPlanerAsCMS &&  excludeNonUserRelevantEvents){
                onlyBookings = true;
                onlyMyPlaner = true;
                onlyAlarm = true;


                if(userSpecificBookings){
                    if(!userSpecificMyPlaner){
                        onlyMyPlaner = false;
                    }

                    if(!userSpecificAlarm){
                        onlyAlarm = false;
                    }
                }
                if(userSpecificMyPlaner){
                    if(!userSpecificBookings){
                        onlyBookings = false;
                    }

                    if(!userSpecificAlarm){
                        onlyAlarm = false;
                    }
                }
                if(userSpecificAlarm){
                    if(!userSpecificMyPlaner){
                        onlyMyPlaner = false;
                    }

                    if(!userSpecificBookings){
                        onlyBookings = false;
                    }
                }
            }else if(excludeNonUserRelevantEvents){
                if(!userSpecificBookings){
                    onlyBookings = false;
                }

                if(!userSpecificMyPlaner){
                    onlyMyPlaner = false;
                }

                if(!userSpecificAlarm){
                    onlyAlarm = false;
                }
            }


            String sqlWhereClause = AND;

            // User mode opens one OR group that holds booked and planner tests. Example with both:
            // " AND  ((blocks.IsBooked =1) OR blocks.InPlaner =1 ", and the closing parenthesis is
            // added at the end.
            if(!bookedAsCMS && !myPlanerAsCMS){
                if(onlyBookings || onlyMyPlaner){
                    if(onlyBookings) {
                        sqlWhereClause += " ((blocks." + BlockDao.Properties.IsBooked.columnName + " =1)";
                    }

                    if(onlyBookings && onlyMyPlaner){
                        sqlWhereClause += OR;
                    }

                    if(!onlyBookings){
                        sqlWhereClause+=" ( ";
                    }


                    if(onlyMyPlaner){
                        sqlWhereClause+="blocks."+BlockDao.Properties.InPlaner.columnName+" =1 ";
                    }

                    prevFilterUsed = true;
                }
            }else{
                if(bookedAsCMS){
                    sqlWhereClause += " (blocks."+BlockDao.Properties.IsBooked.columnName+" =1)";
                }

                if(bookedAsCMS && onlyMyPlaner){
                    sqlWhereClause += " AND ( blocks."+BlockDao.Properties.InPlaner.columnName+" =1 ";
                    prevFilterUsed = true;
                }

                if(myPlanerAsCMS){
                    sqlWhereClause+="blocks."+BlockDao.Properties.InPlaner.columnName+" =1 ";
                }

                if(myPlanerAsCMS && onlyBookings){
                    sqlWhereClause += " AND ((blocks."+BlockDao.Properties.IsBooked.columnName+" =1)";
                    prevFilterUsed = true;
                }

                cmsFilterPrevUsed = true;
            }

            // if running
            if(onlyCurrently && !excludeNonUserRelevantEvents){
                if(cmsFilterPrevUsed && !prevFilterUsed){
                    sqlWhereClause += " AND  ( ";
                }

                if(prevFilterUsed){
                    sqlWhereClause += " OR ";
                }

                if(!prevFilterUsed && !cmsFilterPrevUsed){
                    sqlWhereClause += " ( ";
                }
                sqlWhereClause += " (blocks."+ BlockDao.Properties.StartUnix.columnName+" <= "+current+" AND blocks."+ BlockDao.Properties.EndUnix.columnName+" > "+ current +") ";

                // Resetting the CMS flag makes a later reminder condition join this group with OR
                // instead of opening a second group.
                cmsFilterPrevUsed = false;
                prevFilterUsed = true;
            }

            // if reminder
            if(onlyAlarm){
                if(cmsFilterPrevUsed && !prevFilterUsed){
                    sqlWhereClause += " AND  ( ";
                }

                if(prevFilterUsed){
                    sqlWhereClause += " OR ";
                }

                if(!prevFilterUsed && !cmsFilterPrevUsed){
                    sqlWhereClause += " ( ";
                }
                // Refers to reminders.Id, so callers must join the reminders table whenever a
                // reminder filter is active.
                sqlWhereClause += " (blocks."+BlockDao.Properties.StartUnix.columnName+" > "+current+" AND reminders."+ReminderDao.Properties.Id.columnName+" IS NOT NULL) ";
                prevFilterUsed = true;
            }

            // Removes the leading AND when no condition was written. Example: no general filters
            // leave " AND ", which becomes an empty string.
            if(sqlWhereClause.endsWith(" AND ")){
                sqlWhereClause = sqlWhereClause.substring(0, sqlWhereClause.lastIndexOf(" AND "));
            }

            // close the opened filter group
            if(prevFilterUsed){
                sqlWhereClause += ")";
            }

            // Needs the BLOCK_CATEGORY join from the caller. With the uncategorized filter also
            // chosen, blocks without a category pass through the IS NULL branch.
            if(!categories.isEmpty()){
                sqlWhereClause += AND+"(BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IN ("+categories+")";

                if(uncategorizeModule){
                    sqlWhereClause += OR+"BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IS NULL) ";
                }else {
                    sqlWhereClause += ")";
                }
            }else if(uncategorizeModule){
                sqlWhereClause+=AND+"BLOCK_CATEGORY."+BlockCategoryDao.Properties.Id.columnName+" IS NULL";
            }

            // Rooms are tested on the blocks table, so no extra join is needed.
            if(!rooms.isEmpty()){
                sqlWhereClause += AND+"blocks."+BlockDao.Properties.Room.columnName+" IN ("+rooms+")";
            }


            return sqlWhereClause;

        }

    }

}
