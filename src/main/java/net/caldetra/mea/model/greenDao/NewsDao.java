/*
 * Maps News entities to and from the news table for greenDAO's AbstractDao. Writes go through
 * bindValues, which places each field at a 1-based statement index one above its Properties
 * ordinal. Reads go through readEntity, which takes the same columns from a cursor starting at an
 * offset. attachEntity hands the session to each loaded News so its relation and active-entity
 * methods work. The deep-query methods join the convention table in one SELECT and build each News
 * together with its Convention, relying on the session passed to the second constructor.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "news".
*/
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "news";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 give each column's position in createTable and in cursor reads; only Id
         * is marked as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property PhotoPath = new Property(3, String.class, "photoPath", false, "PHOTO_PATH");
        public final static Property ThumbnailPath = new Property(4, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Unix_ts = new Property(5, Long.class, "unix_ts", false, "UNIX_TS");
        public final static Property IsRead = new Property(6, Boolean.class, "isRead", false, "IS_READ");
        public final static Property IsSticky = new Property(7, Boolean.class, "isSticky", false, "IS_STICKY");
        public final static Property NeedSync = new Property(8, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the second constructor; the first leaves it null. attachEntity, getSelectDeep
     * and loadCurrentDeep all use it.
     */
    private DaoSession daoSession;

    public NewsDao(DaoConfig config) {
        super(config);
    }

    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"news\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TEXT\" TEXT," + // 2: text
                "\"PHOTO_PATH\" TEXT," + // 3: photoPath
                "\"THUMBNAIL_PATH\" TEXT," + // 4: thumbnailPath
                "\"UNIX_TS\" INTEGER," + // 5: unix_ts
                "\"IS_READ\" INTEGER," + // 6: isRead
                "\"IS_STICKY\" INTEGER," + // 7: isSticky
                "\"NEED_SYNC\" INTEGER," + // 8: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"news\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, News entity) {
        // Clearing first means any field skipped below because it is null binds as SQL NULL, not
        // as a value left from an earlier entity bound to the same statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(4, photoPath);
        }

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(5, thumbnailPath);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(6, unix_ts);
        }

        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Booleans are stored as integers: true binds 1, false binds 0.
            stmt.bindLong(7, isRead ? 1L: 0L);
        }

        Boolean isSticky = entity.getIsSticky();
        if (isSticky != null) {
            stmt.bindLong(8, isSticky ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(9, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, News entity) {
        // Same bindings as the DatabaseStatement overload above, for a raw SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(4, photoPath);
        }

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(5, thumbnailPath);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(6, unix_ts);
        }

        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(7, isRead ? 1L: 0L);
        }

        Boolean isSticky = entity.getIsSticky();
        if (isSticky != null) {
            stmt.bindLong(8, isSticky ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(9, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void attachEntity(News entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity gets this DAO's session and can resolve
        // getConvention and call delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id with no null check, since the ID column is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so a NULL becomes a Java null rather
        // than whatever getString, getLong or getShort would return for it.
        News entity = new News( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photoPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnailPath
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // unix_ts
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isRead
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSticky
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // needSync
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnix_ts(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        // Any non-zero stored value reads as true. For example, 1 or 2 gives true, 0 gives false
        // and NULL gives null.
        entity.setIsRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsSticky(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setNeedSync(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(News entity, long rowId) {
        // Writes the row id SQLite assigned back onto the entity, so after an insert getId matches
        // the stored row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(News entity) {
        if(entity != null) {
            // Boxes the primitive id, so the key of any non-null News is never null; only a null
            // entity yields null.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(News entity) {
        // Every call throws. A News always carries a key value because its id is a primitive long.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Cached text of the joined SELECT, built on the first getSelectDeep call and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // News columns come first under alias T, then all Convention columns under T0. In each
            // result row, the Convention part therefore starts right after the last News column.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM news T");
            // LEFT JOIN keeps news rows whose convention_id is NULL or matches no convention row;
            // their T0 columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"ID\"");
            // The trailing space lets queryDeep append a clause such as WHERE T."IS_READ"=?
            // directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected News loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the News from column 0 of the current row. Its ten columns set the offset where
        // the Convention columns begin, which here is 10.
        News entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id from the loaded convention and marks it
        // resolved, so a later getConvention does not query again.
        entity.setConvention(convention);

        return entity;
    }

    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<News> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<News> list = new ArrayList<News>(count);

        // An empty cursor fails moveToFirst, so an empty list is returned without touching the
        // identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and sized for count rows,
                // which is why each loadCurrentDeep call below passes lock as false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // The cursor stays open here; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }

    protected List<News> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<News> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined SELECT, and selectionArg fills its ?
        // placeholders. Columns present in both tables, such as ID, need the T or T0 prefix, e.g.
        // WHERE T."CONVENTION_ID"=?.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
