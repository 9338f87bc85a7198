package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;

/**
 * Entries of the notification centre. The convention's list is replaced by NotificationRequest;
 * pushes and beacon hints are stored here until then.
 */
public class NotificationQueries extends BaseQueries {

    private static NotificationQueries sInstance;
    private static NotificationsDao sNotificationsDao;
    private static final String TAG = "NotificationQueries";

    public static NotificationQueries getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationQueries();
        }
        return sInstance;
    }

    private NotificationQueries() {
        super();
        sNotificationsDao = mDaoSession.getNotificationsDao();
    }

    /**
     * Stores a received push or beacon hint as an entry of its convention.
     */
    public void insertTempNotification(PushData push) {
        sNotificationsDao.insert(new Notifications(null, push.mNotificationId, push.mReferenceId, push.mTitle, push.mMessage,
                push.mLink, push.mExtraPushDataJson == null ? null : push.mExtraPushDataJson.toString(), push.mType.name(),
                null, push.timeStamp, false, push.mConventionId));
    }

    /**
     * Entries not deleted by the user, of the current convention and app-wide ones (convention -1).
     */
    public int getNotificationCounter() {
        return (int) sNotificationsDao.queryBuilder()
                .whereOr(NotificationsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()),
                        NotificationsDao.Properties.Convention_id.eq(-1L))
                .whereOr(NotificationsDao.Properties.Deleted.isNull(), NotificationsDao.Properties.Deleted.eq(false))
                .count();
    }

    public void deleteNotifications() {
        sNotificationsDao.deleteAll();
    }

    /**
     * Server entries of the current convention that the user deleted locally, to be reported.
     */
    public List<Notifications> getNeedSyncNotifications() {
        return sNotificationsDao.queryBuilder()
                .where(NotificationsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()),
                        NotificationsDao.Properties.Deleted.eq(true),
                        NotificationsDao.Properties.Notification_id.gt(0))
                .list();
    }
}
