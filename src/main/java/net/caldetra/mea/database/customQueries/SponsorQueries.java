/*
 * Singleton that lists sponsors by category for the current convention, reading the convention id
 * from mGlobalPrefs on each call. The static DAO is set by the private constructor, which
 * getInstance runs on first use.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorDao;

/**
 * Sponsor logos of the current convention.
 */
public class SponsorQueries extends BaseQueries {

    private static SponsorQueries sInstance;
    private static SponsorDao sSponsorDao;
    private static final String TAG = "SponsorQueries";

    public static SponsorQueries getInstance() {
        if (sInstance == null) {
            sInstance = new SponsorQueries();
        }
        return sInstance;
    }

    private SponsorQueries() {
        super();
        sSponsorDao = mDaoSession.getSponsorDao();
    }

    /**
     * Sponsors of one category of the current convention, in display order.
     */
    public List<Sponsor> getSponsorByCategoryId(long categoryId) {
        return sSponsorDao.queryBuilder()
                .where(SponsorDao.Properties.Category_id.eq(categoryId),
                        SponsorDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()))
                .orderAsc(SponsorDao.Properties.Position, SponsorDao.Properties.Id)
                .list();
    }
}
