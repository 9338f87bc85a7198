package net.caldetra.mea.controll;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the greenDAO sessions of the main database (mea-db) and the marketplace database
 * (mea-market-db), and is the base of the JSON import classes.
 */
public class DatabaseController {

    private static final String TAG = "DatabaseController";

    public static DaoSession mDaoSession;
    public static net.caldetra.mea.model.marketDao.DaoSession marketDbSession;

    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();

    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

    public static net.caldetra.mea.model.marketDao.DaoSession getMarketDbSession() {
        return marketDbSession;
    }

    /**
     * Opens a new session on AppSettings.db. Query singletons keep the DAOs of the session that
     * was current when they were created.
     */
    public static void renewSession() {
        mDaoSession = new DaoMaster(AppSettings.db).newSession();
    }

    public static void renewMarketSession() {
        marketDbSession = new net.caldetra.mea.model.marketDao.DaoMaster(AppSettings.marketDb).newSession();
    }

    /**
     * Makes the rows of one convention in the dao's table equal to the array: one entity is built
     * per JSON object by objectInsert, which also appends the entity's key to the key list. A row
     * whose stored version is equal according to comparable is not written again (null comparable:
     * every row is written). Stored rows of the convention whose key is missing from the array are
     * deleted.
     */
    protected <T> void insertJSONArray(JSONArray jsonArray, AbstractDao<T, Long> dao, ObjectInsert<T> objectInsert,
                                       Comparable<T> comparable, Long conventionId) {
        Property conventionProperty = null;
        for (Property property : dao.getProperties()) {
            if (property.name.equals("convention_id")) {
                conventionProperty = property;
            }
        }

        Set<Long> storedKeys = new HashSet<>();
        if (conventionProperty != null) {
            Cursor cursor = dao.getDatabase().rawQuery("SELECT " + dao.getPkProperty().columnName + " FROM \"" + dao.getTablename() + "\""
                    + " WHERE " + conventionProperty.columnName + " =?", new String[]{String.valueOf(conventionId)});
            while (cursor.moveToNext()) {
                storedKeys.add(cursor.getLong(0));
            }
            cursor.close();
        }

        List<Long> newPkList = new ArrayList<>();
        List<T> changed = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dataObject = jsonArray.optJSONObject(i);
            if (dataObject == null) {
                continue;
            }
            try {
                T entity = objectInsert.insert(newPkList, dataObject);
                Long key = newPkList.get(newPkList.size() - 1);
                T stored = comparable != null && storedKeys.contains(key) ? dao.load(key) : null;
                if (stored == null || !comparable.equals(entity, stored)) {
                    changed.add(entity);
                }
            } catch (JSONException e) {
                Log.e(TAG, "skipped " + dao.getTablename() + " entry: " + e.getMessage());
            }
        }

        storedKeys.removeAll(newPkList);
        if (!storedKeys.isEmpty()) {
            dao.deleteByKeyInTx(storedKeys);
        }
        if (!changed.isEmpty()) {
            dao.insertOrReplaceInTx(changed);
        }
    }

    /**
     * Builds one entity from a JSON object and appends its primary key to newPkList.
     */
    public interface ObjectInsert<T> {
        T insert(List<Long> newPkList, JSONObject dataObject) throws JSONException;
    }

    /**
     * Tells whether a freshly parsed entity equals its stored version, so it need not be written.
     */
    public interface Comparable<T> {
        boolean equals(T newEntity, T oldEntity);
    }
}
