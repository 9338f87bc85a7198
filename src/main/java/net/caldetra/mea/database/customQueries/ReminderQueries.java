/*
 * Reads and writes the logged-in user's reminders for a convention through one shared instance.
 * Every getInstance call refreshes the static validity flag and user id, so the class always
 * reflects the most recent call. While the flag is false, lookups return an empty list or null and
 * the bulk delete does nothing. Syncing pulls pending and deleted reminders out, and importing
 * replaces the user's reminders for the current convention.
 */
package net.caldetra.mea.database.customQueries;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class ReminderQueries extends BaseQueries {

    private static final String TAG = ReminderQueries.class.getSimpleName();
    /**
     * Static, so it is shared by every holder of the instance. It is null whenever the flag below
     * is false.
     */
    private static String currentUserId;
    private ReminderDao remindersDao;
    private static ReminderQueries instance;
    private static boolean mDataValid = false;

    public static ReminderQueries getInstance(){
        // The valid flag and the user id are only set here, on each call. A call while logged out,
        // or with no current convention, marks the data invalid and clears the user id.
        if  (SessionController.getInstance().isLoggedIn()
                && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            mDataValid = true;
            currentUserId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
        } else {
            mDataValid = false;
            currentUserId = null;
        }

        if (instance == null){
            instance = new ReminderQueries();
        }
        return instance;
    }

    private ReminderQueries(){
        super();
        remindersDao = mDaoSession.getReminderDao();
    }

    public List<Reminder> getRemindersForSync(String conventionId){
        // The parameters bind in order to the convention and person placeholders. T is the alias
        // the deep query gives the reminder table.
        String[] params = new String[]{conventionId, currentUserId};
        String whereClause = "WHERE T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Deleted.columnName + " =0 "
                + "AND T." + ReminderDao.Properties.NeedSync.columnName + " =1";
        // Returns reminders that are not deleted and still flagged as needing sync.
        return mDataValid ? remindersDao.queryDeep(whereClause, params) : new ArrayList<Reminder>();
    }

    public List<Reminder> getDeletedRemindersSync(String conventionId){
        String[] params = new String[]{conventionId, currentUserId};
        String whereClause = "WHERE T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Deleted.columnName + " =1 "
                + "AND T." + ReminderDao.Properties.NeedSync.columnName + " =1";
        // The counterpart for reminders marked deleted that still need sync.
        return  mDataValid ? remindersDao.queryDeep(whereClause, params) : new ArrayList<Reminder>();
    }

    public void deleteRemindersForCurrentUser(){
        if (mDataValid) {
            // Filters on the current convention from preferences, not on a parameter. Rows are
            // removed from the database, but entities already cached in the session are left
            // attached.
            remindersDao.queryBuilder().where(
                    ReminderDao.Properties.Person_id.eq(currentUserId),
                    ReminderDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                    .buildDelete()
                    .forCurrentThread()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    @WorkerThread
    public void importRemindersFromUserSync(List<Reminder> reminderData){
        // The delete runs first so the imported list replaces the user's reminders. When the flag
        // is false the delete is skipped and the list is still inserted.
        this.deleteRemindersForCurrentUser();
        remindersDao.insertInTx(reminderData);
    }

    public void createOrUpdateReminder(@NonNull Reminder reminder) {
        // Replaces any row with the same key. It does not check the validity flag.
        remindersDao.insertOrReplace(reminder);
    }

    @Nullable
    public Reminder getReminderForBlock(long blockId){
        // Matches only block reminders (no custom event) that are not deleted, for this user and
        // the current convention. The first match is returned, or null when the flag is false or
        // nothing matches.
        String whereClause = "WHERE T." + ReminderDao.Properties.Block_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.CustomEvent_id.columnName + " IS NULL AND "
                + "T." + ReminderDao.Properties.Deleted.columnName + " =0";
        String[] params = new String[]{String.valueOf(blockId), currentUserId, mGlobalPrefs.getCurrentConventionString()};
        if (mDataValid) {
            List<Reminder> reminderList = remindersDao.queryDeep(whereClause, params);
            if (reminderList != null && reminderList.size() > 0) {
                return reminderList.get(0);
            }
        }
        return null;
    }

    @Nullable
    public Reminder getReminderForCustomEvent(long customEventId){
        // Mirror of the block lookup: the custom event id is set and the block id is null.
        String whereClause = "WHERE T." + ReminderDao.Properties.CustomEvent_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Person_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Convention_id.columnName + " =? "
                + "AND T." + ReminderDao.Properties.Block_id.columnName + " IS NULL AND "
                + "T." + ReminderDao.Properties.Deleted.columnName + " =0";

        String[] params = new String[]{String.valueOf(customEventId), currentUserId, mGlobalPrefs.getCurrentConventionString()};
        if (mDataValid) {
            List<Reminder> reminderList = remindersDao.queryDeep(whereClause, params);
            if (reminderList != null && reminderList.size() > 0) {
                return reminderList.get(0);
            }
        }
        return null;
    }
}
