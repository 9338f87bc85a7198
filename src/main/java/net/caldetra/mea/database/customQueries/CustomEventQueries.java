package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;

/**
 * Queries for custom events.
 */

public class CustomEventQueries extends BaseQueries {

    //Singleton Interface
    private static CustomEventQueries instance = null;

    //Database
    private CustomEventDao customEventDao;

    //Logging Tag
    private static final String TAG = CustomEventQueries.class.getSimpleName();

    /**
     * Created on first call and shared afterwards.
     */
    public static CustomEventQueries getInstance() {
        if (instance == null) {
            instance = new CustomEventQueries();
        }
        return instance;
    }

    private CustomEventQueries() {
        // The DAO is taken once from the session inherited from BaseQueries.
        customEventDao = mDaoSession.getCustomEventDao();
    }

    /**
     * Get CustomEvent Object for current convention
     *
     * @param id event id
     * @return matching event or null
     */
    public CustomEvent getCustomEvent(long id) {
        // Uses the current convention id from the preferences as a string.
        return getCustomEvent(id, mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * get CustomEvent Object for any given Convention
     *
     * @param id event id
     * @param conventionId convention to search in
     * @return matching event or null
     */
    public CustomEvent getCustomEvent(long id, String conventionId) {
        // Both id and convention must match. Returns null when nothing matches, and throws if
        // several rows do.
        return customEventDao.queryBuilder()
                .where(CustomEventDao.Properties.Id.eq(id), CustomEventDao.Properties.Convention_id.eq(conventionId))
                .build()
                .unique();
    }
}
