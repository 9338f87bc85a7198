/*
 * Reads and changes exhibitors in the local greenDAO database, mainly the favorite flag and its
 * pending-sync flag. Rows with needSync at 1 are split by favorite value into added and removed
 * favorites for upload. updateMyExhibitor applies the server's favorite list after clearing the
 * current convention's flags. getExhibitorForDash builds the dashboard selection, and the reset
 * methods clear flags through raw UPDATE statements. A single shared instance is created lazily by
 * getsInstance, and its constructor fills the static DAO field.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class ExhibitorQueries extends BaseQueries{

    private static ExhibitorQueries sInstance;
    private static ExhibitorDao sExhibitorDao;
    private static  String sTag = "ExhibitorQueries";


    /**
     * Creates the instance on first call; the check has no locking.
     */
    public static ExhibitorQueries getsInstance(){
        if (null == sInstance) {
            sInstance = new ExhibitorQueries();
        }
        return sInstance;
    }

    private ExhibitorQueries(){
        super();
        sExhibitorDao = mDaoSession.getExhibitorDao();
    }

    /**
     * Conditions added by separate where calls are combined with AND, so withPicture and withFavs
     * together select favorite exhibitors that have a picture, all within the current convention.
     */
    public DashExhibitorData getExhibitorForDash(int limit, String column, boolean withFavs, boolean withPicture){
        QueryBuilder<Exhibitor> dashExQuery = sExhibitorDao.queryBuilder();
        dashExQuery.where(ExhibitorDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
        int remainingCount = 0;

        if (withPicture) {
            // Excludes null, the empty string and the literal text "null" as picture links.
            dashExQuery.where(ExhibitorDao.Properties.Picturelink.isNotNull(),
                    ExhibitorDao.Properties.Picturelink.notEq(""),
                    ExhibitorDao.Properties.Picturelink.notEq("null"));
        }

        if (withFavs) {
            dashExQuery.where(ExhibitorDao.Properties.Favorite.eq(true));
        }

        int selectedSize = dashExQuery.list().size();

        // A limit of 0 or less returns every match. When matches exceed the limit, remainingCount
        // is the full match count: 12 matches with limit 5 give 5 rows and remainingCount 12,
        // while 4 matches give 4 rows and 0.
        if(limit > 0){
            if(selectedSize > limit) {
                remainingCount = dashExQuery.list().size() < 0 ? 0 : dashExQuery.list().size();
            }
            dashExQuery.limit(limit);
        }

        // "name" sorts case-insensitively by lower(name); any other value gives random order, so
        // repeated calls with a limit may return different rows.
        switch (column) {
            case "name":
                dashExQuery.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")");
                break;
            default:
                dashExQuery.orderRaw("RANDOM()");
                break;
        }

        return new DashExhibitorData(dashExQuery.list(), remainingCount);
    }

    /**
     * Non-static inner class, so creating one needs an ExhibitorQueries instance.
     */
    public class DashExhibitorData {
        public List<Exhibitor> exhibitorList;
        public int remainingCount;
        public DashExhibitorData(List<Exhibitor> list, int remains) {
            this.remainingCount = remains;
            this.exhibitorList = list;
        }
    }

    public int deleteExhibitorsByConventionIds(List<Long> conventionIds) {
        String tag = sTag.concat(" Delete");
        int returnCode = -1;
        QueryBuilder<Exhibitor> exhibitorQueryBuilder = sExhibitorDao.queryBuilder();

        // match any of the given conventions
        if (!conventionIds.isEmpty()) {
            exhibitorQueryBuilder.where(ExhibitorDao.Properties.Convention_id.in(conventionIds));
        }

        // An empty id list adds no condition, so the delete removes the exhibitors of every
        // convention.
        DeleteQuery<Exhibitor> deleteQuery = exhibitorQueryBuilder.buildDelete();

        // Returns 0 when the delete ran and -1 when it threw; the exception is only logged.
        try{
            deleteQuery.executeDeleteWithoutDetachingEntities();
            returnCode = 0;
        }catch (Exception e){
            Log.d(tag, e.toString());
        }
        return returnCode;
    }

    /**
     * Returns the ids of exhibitors in the given convention that are favorites and still flagged
     * for sync; an empty result gives an empty list.
     */
    public List<Long> getAddedExhibitorFavs(String current_convention_str) {
        String a = "1";
        String b = "1";
        String conventionId = current_convention_str;
        String[] args = {a, b, conventionId};

        ArrayList<Long> res = new ArrayList<>();
        Cursor c;
        String select = "SELECT " + ExhibitorDao.Properties.Id.columnName
                +  " FROM exhibitors WHERE "
                + ExhibitorDao.Properties.Favorite.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.NeedSync.columnName + " =?";

        select += " AND " + ExhibitorDao.Properties.Convention_id.columnName + " =?";

        c = mDaoSession.getDatabase().rawQuery(select, args);

        if (c != null && c.moveToFirst()) {
            do {
                res.add(c.getLong(0));
            }while (c.moveToNext());
        }
        if ( c != null && !c.isClosed() ) {
            c.close();
        }

        return res;
    }

    /**
     * Same query as getAddedExhibitorFavs but with favorite 0, giving the unsynced removals.
     */
    public List<Long> getRemovedExhibitorFavs(String current_convention_str) {
        String a = "0";
        String b = "1";
        String conventionId = current_convention_str;
        String[] args = {a, b, conventionId};

        ArrayList<Long> res = new ArrayList<>();
        Cursor c;
        String select = "SELECT " + ExhibitorDao.Properties.Id.columnName
                +  " FROM exhibitors WHERE "
                + ExhibitorDao.Properties.Favorite.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.NeedSync.columnName + " =?"
                + " AND " + ExhibitorDao.Properties.Convention_id.columnName + " =?";

        c = mDaoSession.getDatabase().rawQuery(select, args);

        if (c != null && c.moveToFirst()) {
            do {
                res.add(c.getLong(0));
            }while (c.moveToNext());
        }
        if ( c != null && !c.isClosed() ) {
            c.close();
        }

        return res;
    }

    public void updateMyExhibitor(List<String> updateList, long conventionId) {
        // Clears favorite and needSync for the convention from GlobalPreferences, not for the
        // conventionId argument; a null or empty list therefore leaves no favorites there.
        resetMyExhibitorFavs();

        if (!(updateList == null || updateList.isEmpty())) {

            ExhibitorDao exhibitorDao = mDaoSession.getExhibitorDao();
            List<Exhibitor> updateExhibitorList = new ArrayList<>();
            Exhibitor updateExhibitor;

            for(String current : updateList) {
                // Ids not found in the given convention are skipped without error.
                updateExhibitor = exhibitorDao.queryBuilder()
                        .where(ExhibitorDao.Properties.Id.eq(current), ExhibitorDao.Properties.Convention_id.eq(conventionId)).unique();


                if(updateExhibitor != null) {
                    // needSync false marks the server state as applied, so these rows appear in
                    // neither the added nor the removed list.
                    updateExhibitor.setNeedSync(false);
                    updateExhibitor.setFavorite(true);
                    updateExhibitorList.add(updateExhibitor);
                }
            }

            if(!updateExhibitorList.isEmpty()) {
                exhibitorDao.updateInTx(updateExhibitorList);
            }
        }
    }

    public void resetMyExhibitorFavs() {
        String a = "0";
        String b = "0";
        String current_convention_str = GlobalPreferences.getInstance().getCurrentConventionString();
        String[] args = {a, b, current_convention_str};

        Cursor c;
        // Clears both flags for every exhibitor of the current convention, discarding any unsynced
        // favorite changes there.
        String update = "UPDATE exhibitors SET "
                + ExhibitorDao.Properties.NeedSync.columnName + "=?,"
                + ExhibitorDao.Properties.Favorite.columnName + "=?"
                + " WHERE " + ExhibitorDao.Properties.Convention_id.columnName + "=?";

        c = mDaoSession.getDatabase().rawQuery(update, args);

        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {
                // step through the cursor so the statement runs
            }
        }
        if ( c != null && !c.isClosed() ) {
            c.close();
        }
    }

    public void resetAllMyExhibitorFavs() {
        String a = "0";
        String b = "0";
        String[] args = {a, b};

        Cursor c;
        // No WHERE clause, so exhibitors of every convention are cleared.
        String update = "UPDATE exhibitors SET "
                + ExhibitorDao.Properties.NeedSync.columnName + "=?,"
                + ExhibitorDao.Properties.Favorite.columnName + "=?";

        c = mDaoSession.getDatabase().rawQuery(update, args);

        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {
                // step through the cursor so the statement runs
            }
        }
        if ( c != null && !c.isClosed() ) {
            c.close();
        }
        // Drops cached Exhibitor entities so later loads read the cleared flags instead of stale
        // in-memory copies.
        sExhibitorDao.detachAll();
    }
}
