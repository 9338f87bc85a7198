package net.caldetra.mea.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.DaoMaster;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Schema upgrades of the main database: tables are recreated in their current form, and the
 * columns that the old and the new table have in common keep their data.
 */
public class MigrationHelper {

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private static MigrationHelper sInstance;

    public static MigrationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MigrationHelper();
        }
        return sInstance;
    }

    private MigrationHelper() {
    }

    /**
     * Recreates the tables of the given DAO classes (duplicates are handled once). Tables that do
     * not exist yet are just created.
     */
    public void migrate(Database db, List<Class<? extends AbstractDao<?, ?>>> daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : new LinkedHashSet<>(daoClasses)) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            boolean backedUp = backupTable(db, daoConfig.tablename);
            try {
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "createTable failed for " + daoConfig.tablename + ": " + e);
                continue;
            }
            if (backedUp) {
                restoreTable(db, daoConfig.tablename, daoConfig.allColumns);
            }
            Log.d(TAG, "migrated " + daoConfig.tablename);
        }
    }

    /**
     * Drops and recreates the whole schema. Only the user's private appointments (CUSTOM_EVENT)
     * are carried over.
     */
    public void dropAllSaveCustomEvents(Database db) {
        boolean backedUp = backupTable(db, CustomEventDao.TABLENAME);
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        if (backedUp) {
            restoreTable(db, CustomEventDao.TABLENAME, new DaoConfig(db, CustomEventDao.class).allColumns);
        }
    }

    /**
     * Copies the table into a temporary table and drops it. Returns false if it did not exist.
     */
    private boolean backupTable(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        if (exists) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
            db.execSQL("CREATE TABLE \"" + table + TEMP_SUFFIX + "\" AS SELECT * FROM \"" + table + "\"");
            db.execSQL("DROP TABLE \"" + table + "\"");
        }
        return exists;
    }

    /**
     * Copies the columns that the temporary table shares with the new table back, then drops the
     * temporary table.
     */
    private void restoreTable(Database db, String table, String[] newColumns) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + TEMP_SUFFIX + "\" LIMIT 0", null);
        List<String> oldColumns = Arrays.asList(cursor.getColumnNames());
        cursor.close();

        List<String> notNull = new ArrayList<>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (info.moveToNext()) {
            if (info.getInt(info.getColumnIndex("notnull")) == 1
                    && info.isNull(info.getColumnIndex("dflt_value"))
                    && info.getInt(info.getColumnIndex("pk")) == 0) {
                notNull.add(info.getString(info.getColumnIndex("name")));
            }
        }
        info.close();

        List<String> common = new ArrayList<>();
        List<String> filled = new ArrayList<>();
        for (String column : newColumns) {
            if (oldColumns.contains(column)) {
                common.add("\"" + column + "\"");
            } else if (notNull.contains(column)) {
                filled.add("\"" + column + "\"");
            }
        }
        if (!common.isEmpty()) {
            List<String> values = new ArrayList<>(common);
            for (String column : filled) {
                common.add(column);
                values.add("0");
            }
            String columns = TextUtils.join(",", common);
            db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + TextUtils.join(",", values) + " FROM \"" + table + TEMP_SUFFIX + "\"");
        }
        db.execSQL("DROP TABLE \"" + table + TEMP_SUFFIX + "\"");
    }
}
