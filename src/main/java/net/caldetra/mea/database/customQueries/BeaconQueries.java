/*
 * Reads beacon regions and the context hints that should fire for a region event. A region is
 * looked up by UUID, minor and major. Its hints are then picked by raw SQL, limited to that
 * region, the enter or leave direction, the current time window and the user's resolved groups.
 * Each row is mapped to a ContextHint by column ordinal. Hints still inside their cooldown are
 * dropped unless the caller asks to ignore cooldown.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;

public class BeaconQueries extends BaseQueries {
    private static final String TAG = BeaconQueries.class.getSimpleName();

    private BeaconRegionDao beaconRegionDao;
    private ContextHintDao contextHintDao;

    private static BeaconQueries instance;

    private BeaconQueries() {
        beaconRegionDao = mDaoSession.getBeaconRegionDao();
        contextHintDao = mDaoSession.getContextHintDao();
    }

    /**
     * Lazily creates one shared instance; the constructor caches the region and hint DAOs from the
     * inherited session.
     */
    public static BeaconQueries getInstance() {
        if (instance == null)
            instance = new BeaconQueries();
        return instance;
    }

    public List<BeaconRegion> getAllRegions() {
        return beaconRegionDao.loadAll();
    }

    /**
     * greenDAO's unique() returns null when no region matches all three keys and throws if more
     * than one does.
     */
    public BeaconRegion getRegion(String uuid, int minor, int major) {
        return beaconRegionDao.queryBuilder()
                .where(BeaconRegionDao.Properties.Uuid.eq(uuid), BeaconRegionDao.Properties.Minor.eq(minor),
                        BeaconRegionDao.Properties.Major.eq(major)).unique();
    }

    /**
     * Applies the cooldown filter, as a real region event would.
     */
    public List<ContextHint> getRegionContextHints(long regionID, BeaconTracking.Type type) {
        return getRegionContextHints(regionID, type, false);
    }

    /**
     * @param ignoreCoolDown also hints still in their cooldown (simulated region events)
     */
    public List<ContextHint> getRegionContextHints(long regionID, BeaconTracking.Type type, boolean ignoreCoolDown) {
        List<ContextHint> contextHints = new ArrayList<>();
        // LEFT OUTER JOIN keeps hints with no group rows, which the IS NULL branch accepts for
        // everyone. DISTINCT collapses duplicates when a hint is linked to several of the user's
        // groups. The group list is spliced into the text, while the four ? placeholders are bound
        // below, in order.
        String SELECT_CONTEXTHINTS = "SELECT DISTINCT CONTEXT_HINT.* "
                + "FROM CONTEXT_HINT"
                + " LEFT OUTER JOIN ContextHint_have_UserGroup"
                + " ON CONTEXT_HINT." + ContextHintDao.Properties.Id.columnName
                + " = ContextHint_have_UserGroup." + ContextHintHaveUserGroupDao.Properties.ContextHint_id.columnName
                + " WHERE CONTEXT_HINT." + ContextHintDao.Properties.RegionID.columnName  + " =? "
                + " AND CONTEXT_HINT." + ContextHintDao.Properties.Exit.columnName + " =? "
                + " AND CONTEXT_HINT." + ContextHintDao.Properties.Start.columnName + " <=? "
                + " AND CONTEXT_HINT." + ContextHintDao.Properties.End.columnName + " >=? "
                + " AND (ContextHint_have_UserGroup." + ContextHintHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ")"
                + " OR ContextHint_have_UserGroup." + ContextHintHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IS NULL" + ")";

        long currentTimeStamp = System.currentTimeMillis();

        // Binds the region ID, the exit flag ("1" for LEAVE, "0" otherwise), and the same
        // timestamp twice, so the hint must have started and not yet ended.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(SELECT_CONTEXTHINTS,
                new String[]{String.valueOf(regionID),
                        type == BeaconTracking.Type.LEAVE? "1" : "0",
                        String.valueOf(currentTimeStamp),
                        String.valueOf(currentTimeStamp)});
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                do {
                    ContextHint contextHint = new ContextHint();
                    contextHint.__setDaoSession(mDaoSession);

                    // Reading by property ordinal relies on CONTEXT_HINT.* returning the table's
                    // columns in the DAO's column order.
                    contextHint.setConvention_id(cursor.getLong(ContextHintDao.Properties.Convention_id.ordinal));
                    contextHint.setId(cursor.getLong(ContextHintDao.Properties.Id.ordinal));
                    contextHint.setCooldown(cursor.getInt(ContextHintDao.Properties.Cooldown.ordinal));
                    contextHint.setStart(cursor.getLong(ContextHintDao.Properties.Start.ordinal));
                    contextHint.setEnd(cursor.getLong(ContextHintDao.Properties.End.ordinal));
                    // Exit and sticky are stored as integers; only 1 counts as true.
                    contextHint.setExit(cursor.getInt(ContextHintDao.Properties.Exit.ordinal) == 1 ? true : false);
                    contextHint.setSticky(cursor.getInt(ContextHintDao.Properties.Sticky.ordinal) == 1 ? true : false);
                    contextHint.setLast_access_ts(cursor.getLong(ContextHintDao.Properties.Last_access_ts.ordinal));
                    contextHint.setRegionID(cursor.getLong(ContextHintDao.Properties.RegionID.ordinal));
                    contextHint.setTarget(cursor.getString(ContextHintDao.Properties.Target.ordinal));
                    contextHint.setTeaser(cursor.getString(ContextHintDao.Properties.Teaser.ordinal));

                    if (ignoreCoolDown || validCoolDown(contextHint)) {
                        contextHints.add(contextHint);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return contextHints;
    }

    /**
     * Valid when the hint was never accessed, has zero cooldown, or its cooldown in seconds has
     * passed since last access. Example: a last access at 1,000,000 ms with cooldown 60 becomes
     * valid once now exceeds 1,060,000 ms; a negative cooldown is never valid.
     */
    private boolean validCoolDown(ContextHint contextHint) {

        long currentTS = System.currentTimeMillis();

        if (contextHint.getLast_access_ts() == null
                || contextHint.getCooldown() == 0
                || (contextHint.getLast_access_ts() != null
                && ((contextHint.getCooldown() >  0 &&
                        (contextHint.getLast_access_ts() + (contextHint.getCooldown() * 1000))
                                < currentTS)))) {

            return true;
        } else {
            return false;
        }


    }
}
