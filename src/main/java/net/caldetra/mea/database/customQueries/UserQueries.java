/*
 * Keeps the signed-in user's own data in the local greenDAO database: custom events, planner and
 * booking flags on blocks, and the sync state of each. The update methods first wipe the relevant
 * rows or flags and then write the server's list, so each list replaces the previous state rather
 * than merging with it. Planner blocks carry two flags, InPlaner and NeedPlannerSync. The getters
 * read pending changes back by selecting rows with NeedPlannerSync set, split by the InPlaner
 * value into added and removed ids. Raw SQL UPDATEs bypass the DAO cache, so each reset detaches
 * cached blocks afterwards, and deleteAllUserData chains these resets with the other query classes
 * and GlobalPreferences.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserQueries extends BaseQueries {

    private static final String TAG = UserQueries.class.getSimpleName();
    private static UserQueries sInstance;


    /**
     * Returns the shared instance, creating it on the first call; the constructor is private, so
     * this is the only way to obtain one.
     */
    public static UserQueries getInstance(){

        if(sInstance == null){
            sInstance = new UserQueries();
        }
        return sInstance;
    }

    private UserQueries() {
        super();
    }

    //region Custom Events
    public void updateCustomEvents(List<CustomEvent> updateList, long convention_id) {
        // Replaces the convention's custom events with updateList, turning each incoming event
        // into a stored row whose date and Unix start and end are derived from its day.
        CustomEventDao customEventDao = mDaoSession.getCustomEventDao();
        QueryBuilder<CustomEvent> deleteQuery = customEventDao.queryBuilder();

        // The delete covers every row of this convention plus rows marked deleted or temporary in
        // any convention. Entities stay attached, which is why load below can still hand back a
        // cached instance.
        deleteQuery.whereOr(CustomEventDao.Properties.Convention_id.eq(convention_id), CustomEventDao.Properties.Deleted.eq(1), CustomEventDao.Properties.IsTemp.eq(1)).buildDelete().executeDeleteWithoutDetachingEntities();

        // A null or empty list leaves the convention with no custom events after the delete.
        if (updateList != null && !updateList.isEmpty()) {
            List<CustomEvent> importList = new ArrayList<>();
            for (CustomEvent current : updateList) {
                //create or update the record
                CustomEvent customEvent = customEventDao.load(current.getId());
                // Without a cached instance a new entity is built; its id is copied from the
                // incoming event below, so insertOrReplace keys it on that id.
                if (customEvent == null) {
                    customEvent = new CustomEvent();
                }

                // The calendar date comes from the event's day row and anchors both timestamps.
                String dayDate = DayQueries.getInstance().getDay(current.getDayId()).getDay_date();

                customEvent.setId(current.getId());
                customEvent.setDeleted(false);
                customEvent.setTitle(current.getTitle());
                customEvent.setDescription(current.getDescription());
                customEvent.setStart(current.getStart());
                customEvent.setEnd(current.getEnd());

                // -1 marks a timestamp that could not be parsed.
                long startUnix = -1;
                long endUnix = -1;

                try {
                    // An empty end means the event runs to the end of its day, so the day date
                    // plus 24:00:00 is parsed with the first format; otherwise the stored end time
                    // is appended to the date and parsed with the second format.
                    if (!Utils.hasContent(customEvent.getEnd())) {
                        endUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(dayDate + " 24:00:00").getTime();
                    } else {
                        endUnix = Format.ORIGIN_DATE_TIME_FORMAT2.parse(dayDate + " " + current.getEnd()).getTime();
                    }
                    // End is parsed before start, so if the end fails both stay -1. A valid end
                    // with an unparseable start stores endUnix set and startUnix -1.
                    startUnix = Format.ORIGIN_DATE_TIME_FORMAT2.parse(dayDate + " " + current.getStart()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                customEvent.setStartUnix(startUnix);
                customEvent.setEndUnix(endUnix);

                customEvent.setStart(current.getStart());
                customEvent.setEnd(current.getEnd());
                customEvent.setDate(dayDate);
                customEvent.setModifiedUnixTs(current.getModifiedUnixTs());
                customEvent.setDayId(current.getDayId());
                customEvent.setConvention_id(convention_id);
                // Imported rows are neither temporary nor flagged for sync, so getCustomEvents,
                // which selects NeedSync rows, does not return them.
                customEvent.setIsTemp(false);
                customEvent.setNeedSync(false);

                importList.add(customEvent);
            }
            // All rows are written in one transaction, replacing any row with the same id.
            customEventDao.insertOrReplaceInTx(importList);
        }
    }

    //endregion


    //region ##############===MyPlanner===##############

    public void resetMyPlannerBlocks() {
        // Clears InPlaner and NeedPlannerSync on every block of the convention held in global
        // preferences.
        String sql = "UPDATE " + "blocks" + " SET " + BlockDao.Properties.InPlaner.columnName + "=?," + BlockDao.Properties.NeedPlannerSync.columnName + "=? WHERE " + BlockDao.Properties.Convention_id.columnName + "=?";
        Cursor c = mDaoSession.getDatabase().rawQuery(sql, new String[]{"0", "0", mGlobalPrefs.getCurrentConventionString()});
        if (c != null) {
            // rawQuery only prepares the statement; moving the cursor makes SQLite step it, which
            // is when the UPDATE runs. An UPDATE yields no rows, so the loop body is empty.
            if (c.moveToFirst()) {
                do {

                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        // cached blocks would keep the flags the UPDATE has just cleared
        mDaoSession.getBlockDao().detachAll();
    }

    public void updateMyPlanner(List<String> updateList, long convention_id) {
        // Events linked to blocks currently in the planner are collected and their IsInPlanner
        // flag cleared before the reset. After resetMyPlannerBlocks the InPlaner query would match
        // nothing, so this order matters.
        List<Event> clearedEvents = new ArrayList<>();
        for (Block plannerBlock : mDaoSession.getBlockDao().queryBuilder().where(BlockDao.Properties.InPlaner.eq(true),
                BlockDao.Properties.Convention_id.eq(convention_id)).list()) {
            Event plannerEvent = plannerBlock.getEvent();
            if (plannerEvent != null) {
                plannerEvent.setIsInPlanner(false);
                clearedEvents.add(plannerEvent);
            }
        }
        if (!clearedEvents.isEmpty()) {
            mDaoSession.getEventDao().updateInTx(clearedEvents);
        }
        // Resets the convention taken from global preferences; the convention_id argument is used
        // only by the queries around this call.
        resetMyPlannerBlocks();

        if (updateList != null && !updateList.isEmpty()) {
            BlockDao blockDao = mDaoSession.getBlockDao();

            List<Block> updateListBlocks = new ArrayList<>();
            List<Event> updateListEvents = new ArrayList<>();

            // Each entry is a block id as a string; ids without a block in this convention are
            // skipped.
            for (String current : updateList) {
                //mark the block as added to the planner
                Block updateBlock = blockDao.queryBuilder().where(BlockDao.Properties.Id.eq(current),
                        BlockDao.Properties.Convention_id.eq(convention_id))
                        .unique();
                if (updateBlock != null) {
                    // InPlaner true with NeedPlannerSync false keeps the block out of
                    // getAddedMyPlanerBlocks, which only selects blocks with the sync flag set.
                    updateBlock.setNeedPlannerSync(false);
                    updateBlock.setInPlaner(true);

                    Event event = updateBlock.getEvent();

                    if(event != null){
                        event.setIsInPlanner(true);
                        updateListEvents.add(event);
                    }

                    updateListBlocks.add(updateBlock);
                }
            }

            if(!updateListEvents.isEmpty()){
                mDaoSession.getEventDao().updateInTx(updateListEvents);
            }

            if(!updateListBlocks.isEmpty()){
                mDaoSession.getBlockDao().updateInTx(updateListBlocks);
            }
        }
    }

    //endregion

    //region ##############===Bookings===##############

    public void resetBookings() {
        // Clears IsBooked on every block of the convention held in global preferences. As in
        // resetMyPlannerBlocks, moving the cursor is what runs the UPDATE, and detachAll drops
        // cached blocks that still hold the old flag.
        String sql = "UPDATE " + "blocks" + " SET " +
                BlockDao.Properties.IsBooked.columnName + "=? WHERE " +
                BlockDao.Properties.Convention_id.columnName + "=?";
        Cursor c = mDaoSession.getDatabase().rawQuery(sql, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});
        if (c != null) {
            if (c.moveToFirst()) {
                do {

                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        mDaoSession.getBlockDao().detachAll();
    }

    public void updateBookings(List<String> updateList, long convention_id) {
        // Bookings are replaced wholesale: all flags are cleared first, then only blocks whose ids
        // are in updateList and that belong to convention_id are marked booked. Unknown ids are
        // ignored, and a null or empty list leaves nothing booked.
        resetBookings();

        if (updateList != null && !updateList.isEmpty()) {
            BlockDao blockDao = mDaoSession.getBlockDao();

            List<Block> updateListBlocks = new ArrayList<>();

            for (String current : updateList) {
                Block updateBlock = blockDao.queryBuilder().where(BlockDao.Properties.Id.eq(current),
                        BlockDao.Properties.Convention_id.eq(convention_id))
                        .unique();
                if (updateBlock != null) {
                    updateBlock.setIsBooked(true);
                    updateListBlocks.add(updateBlock);
                }
            }

            if(!updateListBlocks.isEmpty()){
                mDaoSession.getBlockDao().updateInTx(updateListBlocks);
            }
        }
    }

    //endregion



    //region
    public void resetAllMyPlannerBlocks() {
        // Same reset as resetMyPlannerBlocks but with no WHERE clause, so blocks of every
        // convention lose both planner flags.
        String sql = "UPDATE " + "blocks" + " SET " + BlockDao.Properties.InPlaner.columnName + "=?," + BlockDao.Properties.NeedPlannerSync.columnName + "=?";
        Cursor c = mDaoSession.getDatabase().rawQuery(sql, new String[]{"0", "0"});
        if (c != null) {
            if (c.moveToFirst()) {
                do {

                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        mDaoSession.getBlockDao().detachAll();
    }

    public List<Long> getAddedMyPlanerBlocks(String convention_id) {
        // Parameters fill InPlaner, NeedPlannerSync and convention in that order, so 1 and 1
        // select blocks in the planner whose NeedPlannerSync flag is set.
        String[] params = new String[]{"1", "1", convention_id};
        List<Long> res = new ArrayList<>();

        String queryAddedMyPlaner = "SELECT " + BlockDao.Properties.Id.columnName + " FROM " + "blocks" + " WHERE " + BlockDao.Properties.InPlaner.columnName + " =? AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =?";
        queryAddedMyPlaner += " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor c = mDaoSession.getDatabase().rawQuery(queryAddedMyPlaner, params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Column 0 is the only selected column, the block id.
                    res.add(c.getLong(0));
                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return res;
    }

    public List<Long> getRemovedMyPlanerBlocks(String convention_id) {
        // 0 and 1 select blocks out of the planner that still have NeedPlannerSync set, the
        // counterpart of getAddedMyPlanerBlocks.
        String[] params = new String[]{"0", "1", convention_id};
        List<Long> res = new ArrayList<>();

        String queryRemovedMyPlaner = "SELECT " + BlockDao.Properties.Id.columnName + " FROM " + "blocks" + " WHERE " + BlockDao.Properties.InPlaner.columnName + " =? AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =? AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor c = mDaoSession.getDatabase().rawQuery(queryRemovedMyPlaner, params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    res.add(c.getLong(0));
                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return res;
    }

    public List<CustomEvent> getCustomEvents(String convention_id) {
        // Deleted 0 and NeedSync 1 select live custom events of the convention that are flagged
        // for sync; each id is then loaded as a full entity.
        String[] params = new String[]{"0", "1", convention_id};
        List<CustomEvent> res = new ArrayList<>();

        String queryAddedMyPlaner = "SELECT " + CustomEventDao.Properties.Id.columnName + " FROM " + "CUSTOM_EVENT" + " WHERE " + CustomEventDao.Properties.Deleted.columnName + " =? AND " + CustomEventDao.Properties.NeedSync.columnName + " =? ";
        queryAddedMyPlaner += " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor c = mDaoSession.getDatabase().rawQuery(queryAddedMyPlaner, params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // load goes through the DAO and its identity scope, so an entity already
                    // cached is returned as that same instance.
                    res.add(mDaoSession.getCustomEventDao().load(c.getLong(0)));

                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return res;
    }

    public List<CustomEvent> getDeletedCustomEvents(String convention_id) {
        // Only the Deleted flag and the convention filter apply here, so deleted events are
        // returned whether or not they are flagged for sync.
        String[] params = new String[]{"1", convention_id};
        List<CustomEvent> res = new ArrayList<>();

        String queryAddedMyPlaner = "SELECT " + CustomEventDao.Properties.Id.columnName + " FROM " + "CUSTOM_EVENT" + " WHERE " + CustomEventDao.Properties.Deleted.columnName + " =?";
        queryAddedMyPlaner += " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor c = DatabaseController.getDaoSession().getDatabase().rawQuery(queryAddedMyPlaner, params);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    res.add(mDaoSession.getCustomEventDao().load(c.getLong(0)));
                } while (c.moveToNext());
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return res;
    }


    public void deleteAllCustomEvents() {
        mDaoSession.getCustomEventDao().deleteAll();
    }

    public void deleteAllUserData() {
        // Resets planner flags for all conventions and deletes every custom event, then clears the
        // user's data kept by the other query classes.
        UserQueries.getInstance().resetAllMyPlannerBlocks();
        UserQueries.getInstance().deleteAllCustomEvents();
        ExhibitorQueries.getsInstance().resetAllMyExhibitorFavs();
        new PersonQueries().resetMyPersonFavs();
        NoteQueries.getInstance().resetAllMyNotes();
        LocationsQueries.getInstance().resetAllMyLocationVisits();
        QuizQueries.getInstance().resetAllQuizUserdata();
        ReminderQueries.getInstance().deleteRemindersForCurrentUser();

        // Finally the stored versions, notification timestamps and user-data sync state in
        // GlobalPreferences are reset.
        GlobalPreferences.getInstance().resetAllVersions();
        GlobalPreferences.getInstance().resetAllNotificationTimestamps();
        GlobalPreferences.getInstance().resetUserDataSync();
    }

    //endregion

    @Override
    public List<Long> getUserGroupsLong() {
        return super.getUserGroupsLong();
    }

    @Override
    public List<String> getUserGroupsString() {
        return super.getUserGroupsString();
    }

    public String getUserGroupsAsString() {
        // Delegates to the base class's group list in its query-ready form.
        return getUserGroupsForQueries();
    }



}
