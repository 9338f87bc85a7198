/*
 * Stores and reads the logged-in user's event ratings in the local greenDAO database and marks
 * each local change for upload. The login state is read once in the constructor. Every member that
 * needs a user checks that snapshot and throws IllegalStateException when it was false, even if
 * someone logs in later, so a fresh instance is needed after login. Writes set needSync,
 * getUserEventRatingsForSync collects those rows, and updateUserEventRatingsFromSync replaces the
 * user's rows for the current convention with the server's list.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.EventRatingDao;

public class EventRatingQueries extends BaseQueries {

    private final boolean isLoggedIn;
    private EventRatingDao eventRatingDao;

    private static final String TAG = EventRatingQueries.class.getSimpleName();

    public EventRatingQueries() {
        super();

        isLoggedIn = SessionController.getInstance().isLoggedIn();
        eventRatingDao = mDaoSession.getEventRatingDao();
    }

    public long createUserEventRating(long eventId, int rating) {
        Long entityId = 0l;

        if(isLoggedIn) {
            // Reusing the existing row for this user, event and convention makes insertOrReplace
            // overwrite it, so only one rating per event is kept: rating 2 and then rating 4 leave
            // a single row with rate 4.
            EventRating eventRating = getUserEventRating(eventId);

            if(eventRating == null) {
                eventRating = new EventRating();
            }

            eventRating.setConvention_id(mGlobalPrefs.getCurrentConventionLong());
            eventRating.setUserId(SessionController.getInstance().getLoginData().getProfile().getMemberId());
            eventRating.setRate(rating);
            eventRating.setEventId(eventId);
            // Flags the row so getUserEventRatingsForSync returns it until a sync replaces it.
            eventRating.setNeedSync(true);

            // Returns the row key of the inserted or replaced entity.
            entityId = eventRatingDao.insertOrReplace(eventRating);
        } else {
           throw new IllegalStateException("createUserEventRating - No user is logged in");
        }

        return entityId;
    }

    public EventRating getUserEventRatingById(long eventRatingId) {
        return  eventRatingDao.queryBuilder().where(EventRatingDao.Properties.Id.eq(eventRatingId)).unique();
    }

    public EventRating getUserEventRating(long eventId) {
        if(isLoggedIn) {
            return getUserEventRating(
                    SessionController.getInstance().getLoginData().getProfile().getMemberId(),
                    eventId,
                    mGlobalPrefs.getCurrentConventionString());
        } else {
            throw new IllegalStateException("getUserEventRating - No user is logged in");
        }
    }

    public EventRating getUserEventRating(String personId, long eventId, String conventionId) {
        // unique() returns null when nothing matches and throws when more than one row matches, so
        // at most one rating per user, event and convention is expected.
        return eventRatingDao.queryBuilder().where(
                EventRatingDao.Properties.Convention_id.eq(conventionId),
                EventRatingDao.Properties.EventId.eq(eventId),
                EventRatingDao.Properties.UserId.eq(personId)).unique();
    }

    public List<EventRating> getUserEventRatingsForSync(String conventionId) {
        List<EventRating> ratings;

        if(isLoggedIn) {
            ratings = getUserEventRatingsForSync(SessionController.getInstance().getLoginData().getProfile().getMemberId(), conventionId);
        } else {
            throw new IllegalStateException("getUserEventRatingsForSync - No user is logged in");
        }

        return ratings;
    }

    public List<EventRating> getUserEventRatingsForSync(String personId, String conventionId) {
        return eventRatingDao.queryBuilder().where(
                EventRatingDao.Properties.UserId.eq(personId),
                EventRatingDao.Properties.Convention_id.eq(conventionId),
                EventRatingDao.Properties.NeedSync.eq(true)).list();
    }

    public float getEventRatingOfGuest(long eventId, String conventionId){
        // An event that is missing in that convention gives 0 rather than an error.
        Event event = mDaoSession.getEventDao().queryBuilder().where(EventDao.Properties.Id.eq(eventId),EventDao.Properties.Convention_id.eq(conventionId)).unique();

        if(event == null) {
            return 0f;
        }

        return event.getUserRating();
    }

    public void updateUserEventRatingsFromSync(List<EventRating> eventRatingData) {
        // Deletes first and then inserts in one transaction; if no user is logged in the delete
        // throws and nothing is inserted.
        resetUserEventRatings();
        eventRatingDao.insertOrReplaceInTx(eventRatingData);
    }

    public void resetUserEventRatings() {
        if(isLoggedIn) {
            // Deletes without detaching, so EventRating objects that are already loaded stay in
            // the session cache after their rows are gone.
            eventRatingDao.queryBuilder()
                    .where(EventRatingDao.Properties.UserId.eq(SessionController.getInstance().getLoginData().getProfile().getMemberId()),
                            EventRatingDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            throw new IllegalStateException("resetUserEventRatings - No user is logged in");
        }
    }
}
