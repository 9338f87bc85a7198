/*
 * Writes a product's distance for a beacon region, rounded to two decimals, through a single
 * shared instance that takes the product DAO from the base class's session. The update returns
 * true only when at least one row's stored distance actually changed.
 */
package net.caldetra.mea.database.customQueries;

import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import net.caldetra.mea.model.greenDao.ProductDao;

public class ProductQueries extends BaseQueries{

    private static final String TAG = ProductQueries.class.getSimpleName();
    private ProductDao productDao;
    private static ProductQueries instance;

    public static ProductQueries getInstance(){
        if (instance == null){
            instance = new ProductQueries();
        }
        return instance;
    }

    private ProductQueries(){
        super();
        productDao = mDaoSession.getProductDao();
    }

    public boolean updateProductDistanceOnBeaconRegion(long beaconRegionId, Float newDistance){
        boolean edited = false;
        if (newDistance != null) {
            // The value is rounded half-up to two places before it is used anywhere, so the SET
            // and the comparison see the same number: 2.718f becomes 2.72.
            BigDecimal bd = new BigDecimal(newDistance);
            newDistance = bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        String[] params = new String[]{String.valueOf(newDistance), String.valueOf(beaconRegionId), String.valueOf(newDistance)};
        String[] paramsNull = new String[]{String.valueOf(beaconRegionId)};

        String selectQuery = "UPDATE PRODUCT SET "  + ProductDao.Properties.Distance.columnName + (newDistance != null ? " =? " : " = NULL ")
                + " WHERE "  + ProductDao.Properties.ProductRegionID.columnName + " =? ";
        // With a value, rows already holding it are skipped, so calling again with 2.72 updates
        // nothing and returns false. A null distance clears every product row in the region.
        if (newDistance != null){
            selectQuery += " AND (" + ProductDao.Properties.Distance.columnName + " !=? OR " + ProductDao.Properties.Distance.columnName + " IS NULL)";
        }
        SQLiteStatement statement = (SQLiteStatement) mDaoSession.getDatabase().compileStatement(selectQuery).getRawStatement();
        statement.bindAllArgsAsStrings(newDistance != null ? params : paramsNull);
        // executeUpdateDelete returns the number of affected rows, and the statement is closed
        // once it has run.
        edited = statement.executeUpdateDelete() > 0;
        statement.close();
        return edited;
    }
}
