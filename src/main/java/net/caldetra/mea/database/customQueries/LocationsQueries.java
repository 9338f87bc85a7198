package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;

/**
 * A collection of custom query methods for locations.
 *
 */
@SuppressWarnings("unused")
public class LocationsQueries extends BaseQueries {

    /**
     * Shared DAO, assigned when the singleton is constructed.
     */
    private static LocationsQueries sInstance;
    private static LocationsDao sLocationsDao;
    private static final String TAG = "NewsQueries";


    public static LocationsQueries getInstance() {
        if (sInstance == null) {
            sInstance = new LocationsQueries();
        }
        return sInstance;
    }

    private LocationsQueries() {
        sLocationsDao = mDaoSession.getLocationsDao();
    }

    /**
     * Update the list of visited locations by their id with a new timestamp.
     *
     * @param locationIds visited location ids to update
     * @param conventionId conventionId to limit the update query
     */
    public void updateMyLocationVisits(List<String> locationIds, long conventionId) {
        // All visits of the convention are cleared first, so afterwards only the ids passed here
        // carry a timestamp. A null or empty list just clears them.
        resetMyLocationVisits(conventionId);
        if (locationIds != null && !locationIds.isEmpty()) {
            final List<Locations> updateLocationList = new ArrayList<>();
            for (String locationId : locationIds) {
                final Locations loc = sLocationsDao.queryBuilder().where(
                        LocationsDao.Properties.Id.eq(locationId),
                        LocationsDao.Properties.Convention_id.eq(conventionId)).unique();
                if (loc != null) {
                    // Stored as whole seconds since the epoch, not milliseconds.
                    loc.setVisited_ts(System.currentTimeMillis() / 1000);
                    updateLocationList.add(loc);
                }
            }
            if (!updateLocationList.isEmpty()) {
                // All found rows are written in one transaction. Ids with no matching row in this
                // convention are skipped.
                sLocationsDao.updateInTx(updateLocationList);
            }
        }
    }

    /**
     * Reset all visited timestamps to null and mark the entries as not needing sync.
     *
     * @param conventionId conventionId to limit the update query
     */
    public void resetMyLocationVisits(long conventionId) {
        String sqlInsert = "UPDATE LOCATIONS SET " +
                LocationsDao.Properties.Visited_ts.columnName + "=null,"+
                LocationsDao.Properties.NeedSync.columnName + "=? WHERE "+
                LocationsDao.Properties.Convention_id.columnName + "=?";

        // The UPDATE goes through rawQuery, and SQLite runs it only when the cursor is first
        // stepped. The moveToFirst below is what executes the statement, so removing it would
        // leave the rows unchanged.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, new String[]{ "0",
                String.valueOf(conventionId)});
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
                //DO NOTHING
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Reset all visited timestamps for all conventions to null and mark the entries
     * as not needing sync.
     */
    public void resetAllMyLocationVisits() {
        String sqlInsert = "UPDATE LOCATIONS SET " +
                LocationsDao.Properties.Visited_ts.columnName + "=null,"+
                LocationsDao.Properties.NeedSync.columnName + "=?";

        // Same lazy execution as resetMyLocationVisits, but with no convention filter: it touches
        // every location row.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, new String[]{ "0"});
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
                //DO NOTHING
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sLocationsDao.detachAll();
    }
}
