/*
 * Runs news queries against the greenDAO session, mixing NewsDao query builders with raw SQL over
 * the news and News_have_UserGroup tables. The raw selects keep a news row when it has no group
 * link or when it is linked to one of the groups from getUserGroupsForQueries(). They return
 * distinct ids, and each id is then loaded as a full entity with queryDeep. Read state lives in
 * two columns: markNewsAsNeedSyncAndRead sets IsRead and NeedSync to 1 so that getReadNews
 * collects those ids, while markNewsAsRead sets IsRead to 1 and NeedSync to 0. The group filter in
 * getNewsById is switched on by an instance flag that only the three-argument overload sets.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A collection of custom query methods for news.
 *
 */
@SuppressWarnings("unused")
public class NewsQueries extends BaseQueries {

    /**
     * Shared by the two getNewsById overloads. The three-argument form sets it, and the restricted
     * branch resets it to false after its query, so the next two-argument call runs unrestricted
     * again.
     */
    private boolean useGrpRestriction = false;
    private static NewsQueries sInstance;
    /**
     * Static, but assigned when the single instance is constructed.
     */
    private static NewsDao sNewsDao;
    private static final String TAG = "NewsQueries";


    public static NewsQueries getInstance() {
        if (sInstance == null) {
            sInstance = new NewsQueries();
        }
        return sInstance;
    }

    private NewsQueries() {
        sNewsDao = mDaoSession.getNewsDao();
    }

    public News getNewsById(final String newsId, final Long conventionId, boolean useGrpRestriction) {
        // The flag is stored on the instance rather than passed down, so the delegating call below
        // reads it right away.
        this.useGrpRestriction = useGrpRestriction;

        return getNewsById(newsId, conventionId);
    }

    /**
     * Get the news with the provided id from the given convention.
     *
     * @param newsId Unique news id
     * @param conventionId Convention associated with the news
     */
    public News getNewsById(final String newsId, final Long conventionId) {
        News news = null;
        if (!useGrpRestriction) {
            // Unrestricted path: a plain lookup by id and convention, where unique() yields null
            // when nothing matches.
            news = sNewsDao.queryBuilder().where(
                    NewsDao.Properties.Id.eq(newsId),
                    NewsDao.Properties.Convention_id.eq(conventionId)).unique();
        } else {
            // The LEFT JOIN keeps news with no group link (UserGroup_id IS NULL) as well as news
            // linked to a matching group. DISTINCT collapses an item linked to several matching
            // groups into a single id.
            String sqlInsert = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                    " FROM news" +
                    " LEFT JOIN News_have_UserGroup ON news." +
                    NewsDao.Properties.Id.columnName + " = News_have_UserGroup." +
                    NewsHaveUserGroupDao.Properties.News_id.columnName +
                    " WHERE news." + NewsDao.Properties.Id.columnName +
                    " =? AND news." + NewsDao.Properties.Convention_id.columnName +
                    " =? AND (" +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IN (" + getUserGroupsForQueries() + ") OR " +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IS NULL" + " )" + " ORDER BY news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                    "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                    "news." + NewsDao.Properties.Title.columnName + " ASC";

            Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, new String[]{newsId,
                    String.valueOf(conventionId)});
            // Only the first id row is used. queryDeep then loads that id as a full News entity
            // together with its joined relations.
            if (cursor != null && cursor.moveToFirst()) {
                List<News> result = sNewsDao.queryDeep("WHERE T." + NewsDao.Properties.Convention_id.columnName
                        + " =? AND T." + NewsDao.Properties.Id.columnName + " =?", String.valueOf(conventionId),
                        String.valueOf(cursor.getLong(0)));
                news = result.get(0);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The reset happens only in this branch, after the cursor is closed; the unrestricted
            // branch never changes the flag.
            useGrpRestriction = false;
        }
        return news;
    }

    /**
     * Deletes the news of the listed conventions and returns 0 on success, or -1 if the delete
     * throws, in which case the exception is only logged. With an empty list no where clause is
     * added, so the delete covers every news row.
     */
    public int deleteNewsByConventionIds(List<Long> conventionIds) {
        int result = -1;
        QueryBuilder<News> deleteNewsQueryBuilder = sNewsDao.queryBuilder();
        if (!conventionIds.isEmpty()) {
            deleteNewsQueryBuilder.where(
                    NewsDao.Properties.Convention_id.in(conventionIds));
        }
        DeleteQuery<News> bd = deleteNewsQueryBuilder.buildDelete();
        try {
            bd.executeDeleteWithoutDetachingEntities();
            result = 0;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    /**
     * Return a list of news of the current convention visible to the user groups,
     * in the order sticky, timestamp and title.
     *
     * @return All visible news
     */
    public List<News> getNewsList() {
        // Applies the same visibility filter as getNewsById to all news of the current convention.
        // The SQL sorts sticky items first, then by newest Unix_ts, then by title. The loop keeps
        // that order because each id is loaded separately and appended in cursor order.
        List<News> res = new ArrayList<>();
        String sqlInsert = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                " FROM news" +
                " LEFT JOIN News_have_UserGroup ON news." +
                NewsDao.Properties.Id.columnName + " = News_have_UserGroup." +
                NewsHaveUserGroupDao.Properties.News_id.columnName +
                " WHERE news." + NewsDao.Properties.Convention_id.columnName +
                " =? AND (" +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ") OR " +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IS NULL" + " )" + " ORDER BY news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                "news." + NewsDao.Properties.Title.columnName + " ASC";

        // The convention id comes from mGlobalPrefs at call time and is bound to the single
        // placeholder.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, new String[]{mGlobalPrefs.getCurrentConventionString()});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                List<News> result = sNewsDao.queryDeep("WHERE T." + NewsDao.Properties.Convention_id.columnName
                        + " =? AND T." + NewsDao.Properties.Id.columnName + " =?", mGlobalPrefs.getCurrentConventionString(),
                        String.valueOf(cursor.getLong(0)));
                res.add(result.get(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    /**
     * Returns the amount of unread messages in news at active convention and at active usergroups.
     * @return amount of unread messages.
     */
    public int getUnreadMessages(){
        // Counts the distinct visible unread news (IsRead = 0) in the current convention via
        // cursor.getCount(). For example, three unread items that are each linked to two matching
        // groups still count as 3.
        String sqlInsert = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                " FROM news" +
                " LEFT JOIN News_have_UserGroup ON news." +
                NewsDao.Properties.Id.columnName + " = News_have_UserGroup." +
                NewsHaveUserGroupDao.Properties.News_id.columnName +
                " WHERE news." + NewsDao.Properties.IsRead.columnName + " =? AND " +
                "news." + NewsDao.Properties.Convention_id.columnName + " =? AND (" +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ") OR " +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IS NULL" + " )" + " ORDER BY " +
                "news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                "news." + NewsDao.Properties.Title.columnName + " ASC";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert,
                new String[]{"0", mGlobalPrefs.getCurrentConventionString()});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Check for news which are read but need sync, these are the ones we need to sync.
     *
     * @return a list of news ids to sync as read
     */
    public List<Long> getReadNews(String conventionId) {
        // Binds IsRead = 1, then NeedSync = 1, then the convention id, in placeholder order. These
        // are the ids that markNewsAsNeedSyncAndRead flagged as read but not yet synced.
        final String[] selectionArgs = { "1", "1", conventionId };
        ArrayList<Long> res = new ArrayList<>();

        String sqlInsert = "SELECT " + NewsDao.Properties.Id.columnName +
                " FROM news WHERE " +
                NewsDao.Properties.IsRead.columnName + " =? AND " +
                NewsDao.Properties.NeedSync.columnName + " =? AND " +
                NewsDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, selectionArgs);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    /**
     * Initial read state of news based on a last timestamp.
     * @param lastSyncTimeStamp
     */
    public void initialNewsReadStatus(String lastSyncTimeStamp){
        // A null timestamp skips all work.
        if (null != lastSyncTimeStamp){
            // Selects the visible unread news in the current convention whose Unix_ts is below
            // lastSyncTimeStamp.
            String sqlInsert = "SELECT DISTINCT news." + NewsDao.Properties.Id.columnName +
                    " FROM news" +
                    " LEFT JOIN News_have_UserGroup ON news." +
                    NewsDao.Properties.Id.columnName + " = News_have_UserGroup." +
                    NewsHaveUserGroupDao.Properties.News_id.columnName +
                    " WHERE news." + NewsDao. Properties.IsRead.columnName + " =? AND " +
                    "news." + NewsDao. Properties.Unix_ts.columnName + " <? AND " +
                    "news." + NewsDao.Properties.Convention_id.columnName + " =? AND (" +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IN (" + getUserGroupsForQueries() + ") OR " +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IS NULL" + " )";

            Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert,
                    new String[]{"0", lastSyncTimeStamp, mGlobalPrefs.getCurrentConventionString()});
            List<String> newsIds = new ArrayList<>();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    newsIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The found ids are flagged IsRead = 1 and NeedSync = 1, which makes them show up in
            // getReadNews.
            if (newsIds.size() > 0) {
                markNewsAsNeedSyncAndRead(newsIds, mGlobalPrefs.getCurrentConventionString());
            }
        }
    }

    /**
     * Update news as read by a list of ids and mark them as not needing sync.
     *
     * @param newsIds ids to update
     */
    public void markNewsAsRead(List<String> newsIds, long currConventionid) {
        String idString = "";
        List<String> args = new ArrayList<>();
        args.add("0");
        args.add("1");
        args.add(String.valueOf(currConventionid));
        // Adds one placeholder per id and appends each id after the three fixed values. For
        // example, ids ["5","7"] with convention 42 give IN (?,?) and args ["0","1","42","5","7"],
        // which set NeedSync = 0 and IsRead = 1.
        for (String id : newsIds) {
            idString += "?,";
            args.add(id);
        }
        // Drops the trailing comma left by the last placeholder.
        if (idString.endsWith(",")) {
            idString = idString.substring(0, idString.length() - 1);
        }

        String sqlInsert = "UPDATE news SET " +
                NewsDao.Properties.NeedSync.columnName + "=?,"+
                NewsDao.Properties.IsRead.columnName + "=? WHERE "+
                NewsDao.Properties.Convention_id.columnName + "=? AND "+
                NewsDao.Properties.Id.columnName + " IN (" + idString+")";

        // rawQuery only prepares the UPDATE; moving the cursor steps the statement so the change
        // is written, and the cursor is then closed.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, args.toArray(new String[0]));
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
     * Update news entries to need sync and read by a list of ids.
     *
     * @param newsIds to update
     * @param conventionId convention to limit the update to
     */
    public void markNewsAsNeedSyncAndRead(List<String> newsIds, String conventionId) {
        // Builds placeholders the same way as markNewsAsRead, but both fixed values are "1", so
        // NeedSync and IsRead become 1 for the given ids in conventionId.
        String idString = "";
        List<String> args = new ArrayList<>();
        args.add("1");
        args.add("1");
        args.add(conventionId);
        for (String id : newsIds) {
            idString += "?,";
            args.add(id);
        }
        if (idString.endsWith(",")) {
            idString = idString.substring(0, idString.length() - 1);
        }

        String sqlInsert = "UPDATE news SET " +
                NewsDao.Properties.NeedSync.columnName + "=?,"+
                NewsDao.Properties.IsRead.columnName + "=? WHERE "+
                NewsDao.Properties.Convention_id.columnName + "=? AND "+
                NewsDao.Properties.Id.columnName + " IN (" + idString+")";

        // As in markNewsAsRead, moving the cursor is what makes the UPDATE run before the cursor
        // is closed.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlInsert, args.toArray(new String[0]));
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
                //DO NOTHING
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
