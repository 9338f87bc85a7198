package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.CustomEventDao;

/**
 * Counts for the "planner" entry of the side menu.
 */
public class MyPlanerQueries extends BaseQueries {

    private static MyPlanerQueries sInstance;
    private static final String TAG = "MyPlanerQueries";

    public static MyPlanerQueries getInstance() {
        if (sInstance == null) {
            sInstance = new MyPlanerQueries();
        }
        return sInstance;
    }

    private MyPlanerQueries() {
        super();
    }

    /**
     * Blocks of the current convention in the planner that the user's groups may see, plus the
     * user's own appointments that are neither deleted nor temporary.
     */
    public int getMyPlanerCount() {
        long customEvents = mDaoSession.getCustomEventDao().queryBuilder()
                .where(CustomEventDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()))
                .whereOr(CustomEventDao.Properties.Deleted.isNull(), CustomEventDao.Properties.Deleted.eq(false))
                .whereOr(CustomEventDao.Properties.IsTemp.isNull(), CustomEventDao.Properties.IsTemp.eq(false))
                .count();
        return BlockQueries.getInstance().getMyPlaner().size() + (int) customEvents;
    }
}
