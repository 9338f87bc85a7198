/*
 * Marks a profile's default schedule blocks as being in the user's planner and stores them. For
 * each default block, it looks up the matching block for the current convention. A missing block
 * is built from the default entry, with start and end times parsed against its day. An existing
 * block gets its planner flags set, and its event is flagged too. The collected blocks and events
 * are written in two transactions after the planner blocks are reset, and the main menu counter is
 * refreshed if that fragment exists.
 */
package net.caldetra.mea.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.model.entity.login.DefaultBlocks;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ScheduleHelper {
    private static final String TAG = ScheduleHelper.class.getSimpleName();

    /**
     * Both DAOs are taken from the shared greenDAO session when the class is loaded, so
     * DatabaseController must have a session ready before this class is first touched.
     */
    private static BlockDao sBlockDao = DatabaseController.getDaoSession().getBlockDao();
    private static EventDao sEventDao = DatabaseController.getDaoSession().getEventDao();

    /**
     * A null loginData does nothing: no reset, no writes and no menu refresh.
     */
    public static void addDefaultToMyPlanner(ProfileResponse loginData){
        if(loginData != null){
            List<DefaultBlocks> defaultBlocks = new ArrayList<>();

            Block block;
            Day day;
            Event event = null;
            List<Block> updateBlocks = new ArrayList<>();
            List<Event> updateEvents = new ArrayList<>();

            for(DefaultBlocks currentDefaultBlock : defaultBlocks){
                // Matches both the block id and the current convention, so a block with the same
                // id in another convention counts as missing; greenDAO's unique() returns null
                // when nothing matches and throws if several rows match.
                block = sBlockDao.queryBuilder().where(BlockDao.Properties.Id.eq(currentDefaultBlock.getBlockId()),
                        BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).unique();
                if(block == null){    // block not in the database yet: create it as a planner block

                    // These stay -1 when a time fails to parse, because the exception is only
                    // printed and the block is still built with them.
                    long startUnix = -1;
                    long endUnix = -1;

                    day = DayQueries.getInstance().getDay(Long.parseLong(currentDefaultBlock.getDayId()));
                    try {
                        // The end is parsed before the start; if the end fails, the start is never
                        // parsed, so both stay -1.
                        if(!Utils.hasContent(currentDefaultBlock.getBlockEnd())){
                            // no end given: the block lasts until the end of the day
                            endUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " " + "24:00:00").getTime();
                        }else {
                            // Each time is joined to the day's date with one space; for example,
                            // an end of 18:30:00 is parsed as the day date, a space and 18:30:00,
                            // giving epoch milliseconds.
                            endUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " " + currentDefaultBlock.getBlockEnd()).getTime();
                        }

                        startUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(day.getDay_date() + " " + currentDefaultBlock.getBlockStart()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Ids are parsed with Long.parseLong, which throws NumberFormatException for a
                    // non-numeric id; the raw start and end strings are kept next to the parsed
                    // epoch values.
                    block = new Block(  Long.parseLong(currentDefaultBlock.getBlockId())
                            ,currentDefaultBlock.getBlockStart()
                            ,currentDefaultBlock.getBlockEnd()
                            ,currentDefaultBlock.getBlockRoom()
                            ,true
                            ,false
                            ,currentDefaultBlock.getBlockParentId()
                            ,currentDefaultBlock.getBlock_room_link()
                            ,"disabled"
                            ,false
                            ,startUnix
                            ,endUnix
                            ,Long.parseLong(currentDefaultBlock.getEventId())
                            ,Long.parseLong(currentDefaultBlock.getDayId())
                            ,GlobalPreferences.getInstance().getCurrentConventionLong());
                }else{
                    // An existing block is reused as it stands apart from these two flags, so its
                    // other stored fields are kept when it is written back.
                    block.setInPlaner(true);
                    block.setNeedPlannerSync(false);
                    if(block.getEvent() != null) {
                        event = block.getEvent();
                        event.setIsInPlanner(true);
                    }
                }
                if(block != null) {
                    updateBlocks.add(block);
                }
                if(event != null) {
                    updateEvents.add(event);
                }
            }
            // Reset MyPlanner Blocks before updating
            UserQueries.getInstance().resetMyPlannerBlocks();
            // insertOrReplaceInTx writes all collected blocks in one transaction, adding new rows
            // and overwriting rows with the same key; it runs after the reset, so these planner
            // flags are what remains.
            sBlockDao.insertOrReplaceInTx(updateBlocks);
            // Events are only updated, not inserted, since each one comes from a block already
            // stored.
            sEventDao.updateInTx(updateEvents);
            // The counter is refreshed only when the fragment has been created, so getInstance is
            // never called without one.
            if(MainMenuFragment.isMainMenuFragmentInitialized()){
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }
}
