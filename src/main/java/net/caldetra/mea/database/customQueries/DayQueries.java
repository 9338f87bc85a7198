/*
 * Reads the Day rows of the current convention, taken from the shared preferences, through
 * greenDAO queries or raw SQL on the days table. Today is formatted with Format.DAY_FORMAT and
 * compared with the stored day date as text, which separates today from following and earlier
 * days. Results come back as entities or ids, mostly ordered by day date. Several methods catch
 * database errors and return what they have collected so far, or null.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

public class DayQueries extends BaseQueries {

    /**
     * Created on the first getInstance call, which is also when the DAO field below is bound from
     * the inherited session.
     */
    private static DayQueries sInstance;

    private static final String TAG = DayQueries.class.getSimpleName();

    private DayDao mDayDao = mDaoSession.getDayDao();

    public static DayQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DayQueries();
        }
        return sInstance;
    }

    private DayQueries() {

    }

    //    returns the ids of all days from current convention
    public List<Long> getDayIdList() {
        // The raw SQL binds the current convention id as a string parameter and orders the ids by
        // day date; no rows gives an empty list.
        List<Long> res = new ArrayList<>();
        String select = " SELECT " + DayDao.Properties.Id.columnName +
                " FROM days" +
                " WHERE " + DayDao.Properties.Convention_id.columnName + " =?" +
                " ORDER BY " + DayDao.Properties.Day_date.columnName + " ASC";
        Cursor cursor = mDaoSession.getDatabase()
                .rawQuery(select, new String[]{mGlobalPrefs.getCurrentConventionString()});
        if ((cursor != null) && (!cursor.isClosed())) {
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Returns all days of the current convention as entities, oldest date first.
     */
    public List<Day> getDayList() {
        return mDayDao.queryBuilder()
                .where(DayDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()))
                .orderAsc(DayDao.Properties.Day_date)
                .list();
    }

    public List<Day> getDayList(List<Long> dayIds) {
        // Without a current convention there is nothing to match, so an empty list is returned
        // before any query runs.
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            return new ArrayList<>();
        }

        return mDayDao.queryBuilder()
                .where(DayDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()),
                        DayDao.Properties.Id.in(dayIds)
                )
                .orderAsc(DayDao.Properties.Day_date)
                .list();
    }

    public Day getCurrentDay() {
        Day currentDay = null;
        try {
            // Matches the day whose stored date text equals today's formatted date; no match gives
            // null, and any exception is logged and also gives null.
            currentDay = mDayDao.queryBuilder().where(DayDao.Properties.Day_date.eq(Format.DAY_FORMAT.format(new Date())), DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())).limit(1).unique();
        } catch (Exception e) {
            Log.e(TAG, "error while select current day from db");
        }

        return currentDay;
    }

    public Day getDay(long id) {
        return mDayDao.queryBuilder()
                .where(DayDao.Properties.Convention_id.eq( mGlobalPrefs.getCurrentConventionString()),
                        DayDao.Properties.Id.eq(id))
                .build()
                .unique();
    }

    /**
     * Ids of days dated today or later are read by raw SQL in date order, and each is then loaded
     * as an entity by primary key. If a failure occurs part way, the days already collected are
     * returned.
     */
    public List<Day> getCurrentAndFollowingDays() {
        List<Day> result = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), Format.DAY_FORMAT.format(new Date())};
        String selCFD = "SELECT " + DayDao.Properties.Id.columnName + "," +
                DayDao.Properties.Day_date.columnName +
                " FROM days" +
                " WHERE " + DayDao.Properties.Convention_id.columnName + " =?" +
                " AND " + DayDao.Properties.Day_date.columnName + " >= ?" +
                " ORDER BY " + DayDao.Properties.Day_date.columnName;

    try {
        Cursor cursor = mDaoSession.getDatabase().rawQuery(selCFD, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(mDayDao.load(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }catch(Exception e){
        Log.e(TAG,"error while select current and following days from db");
    }
        return result;
}

    /**
     * Unlike getCurrentAndFollowingDays, this excludes today with a strict >, returns ids only and
     * has no ORDER BY, so the order is whatever SQLite yields.
     */
    public List<Long> getFollowingDays() {
        List<Long> result = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), Format.DAY_FORMAT.format(new Date())};
        String selCFD = "SELECT " + DayDao.Properties.Id.columnName +
                " FROM days" +
                " WHERE " + DayDao.Properties.Convention_id.columnName + " =?" +
                " AND " + DayDao.Properties.Day_date.columnName + " > ? ";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(selCFD, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while select current and following days from db");
        }
        return result;
    }

    /**
     * True only when the id belongs to a day of the current convention; a day of another
     * convention counts as absent.
     */
    public boolean dayExists(long dayId) {
         return mDayDao.queryBuilder()
                .where(DayDao.Properties.Id.eq(dayId),
                        DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .unique() != null;
    }
}
