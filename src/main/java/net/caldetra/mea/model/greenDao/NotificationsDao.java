/*
 * Maps Notifications objects to and from the NOTIFICATIONS SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it inserts, updates, loads and keys entities. Column
 * positions are fixed by the Properties ordinals. bindValues writes field i to parameter i+1, and
 * readKey and both readEntity methods read field i from cursor column offset+i. The CREATE TABLE
 * column order, the ordinals, the bind indexes and the cursor indexes must therefore change
 * together. Null fields are left unbound and become SQL NULL. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity's id.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "NOTIFICATIONS".
*/
public class NotificationsDao extends AbstractDao<Notifications, Long> {

    /**
     * Table name, quoted inside the generated SQL below.
     */
    public static final String TABLENAME = "NOTIFICATIONS";

    /**
     * Properties of entity Notifications.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set. Every ordinal in this class is that column's
         * position in the table and in cursors read by this DAO.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Notification_id = new Property(1, Long.class, "notification_id", false, "NOTIFICATION_ID");
        public final static Property Reference_id = new Property(2, String.class, "reference_id", false, "REFERENCE_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property Link = new Property(5, String.class, "link", false, "LINK");
        public final static Property Json = new Property(6, String.class, "json", false, "JSON");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Version = new Property(8, String.class, "version", false, "VERSION");
        public final static Property Unix_ts = new Property(9, Long.class, "unix_ts", false, "UNIX_TS");
        /**
         * Boolean property kept in an INTEGER column, converted to and from 1 or 0 by bindValues
         * and readEntity.
         */
        public final static Property Deleted = new Property(10, Boolean.class, "deleted", false, "DELETED");
        public final static Property Convention_id = new Property(11, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NotificationsDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the owning DaoSession to AbstractDao.
     */
    public NotificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "NOTIFICATIONS"
        // (...), so running it against a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, which SQLite treats as the row id. Inserting with ID left
        // unbound therefore makes SQLite choose the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATIONS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTIFICATION_ID\" INTEGER," + // 1: notification_id
                "\"REFERENCE_ID\" TEXT," + // 2: reference_id
                "\"TITLE\" TEXT," + // 3: title
                "\"MESSAGE\" TEXT," + // 4: message
                "\"LINK\" TEXT," + // 5: link
                "\"JSON\" TEXT," + // 6: json
                "\"TYPE\" TEXT," + // 7: type
                "\"VERSION\" TEXT," + // 8: version
                "\"UNIX_TS\" INTEGER," + // 9: unix_ts
                "\"DELETED\" INTEGER," + // 10: deleted
                "\"CONVENTION_ID\" INTEGER);"); // 11: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite rejects the statement when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notifications entity) {
        // Bindings are cleared first because a compiled statement can be reused. Without this, a
        // field that is null below would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, one more than the Property ordinal (id is ordinal 0,
            // parameter 1). An unbound id lets SQLite assign the row id.
            stmt.bindLong(1, id);
        }

        Long notification_id = entity.getNotification_id();
        if (notification_id != null) {
            stmt.bindLong(2, notification_id);
        }

        String reference_id = entity.getReference_id();
        if (reference_id != null) {
            stmt.bindString(3, reference_id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(6, link);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(7, json);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            // Parameter 10 corresponds to ordinal 9, UNIX_TS.
            stmt.bindLong(10, unix_ts);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Boolean to INTEGER: true binds 1, false binds 0.
            stmt.bindLong(11, deleted ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Parameter 12 is the last of the twelve columns.
            stmt.bindLong(12, convention_id);
        }
    }

    /**
     * Does the same binding for the platform SQLiteStatement. The two bindValues methods must stay
     * identical whenever a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Notifications entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long notification_id = entity.getNotification_id();
        if (notification_id != null) {
            stmt.bindLong(2, notification_id);
        }

        String reference_id = entity.getReference_id();
        if (reference_id != null) {
            stmt.bindString(3, reference_id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(6, link);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(7, json);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(10, unix_ts);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(11, deleted ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(12, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. With offset 0 the key
        // is column 0; in a cursor where this table's columns start at 3, it is read from column
        // 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notifications readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor. Each column is checked with isNull
        // first, so SQL NULL becomes Java null instead of whatever getLong or getString returns
        // for NULL. deleted uses getShort != 0, so a stored 1 gives true, 0 gives false and any
        // other nonzero value also gives true. With offset 5, deleted would be read from column
        // 15.
        Notifications entity = new Notifications( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // notification_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reference_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // link
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // json
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // version
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // unix_ts
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // deleted
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notifications entity, int offset) {
        // Refills an existing entity in place, using the same columns and null handling as the
        // constructing readEntity. Every field is overwritten, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotification_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setReference_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJson(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUnix_ts(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Any nonzero INTEGER reads back as true, and NULL reads back as null.
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setConvention_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Notifications entity, long rowId) {
        // rowId is the value SQLite assigned. Because ID aliases the row id, this is also the
        // primary key. For example, the first insert into an empty table with a null id gets row
        // id 1, and id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notifications entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notifications entity) {
        // Looks only at the id, so an entity whose id is null counts as having no key. Unlike
        // getKey, the entity itself must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to run updates for this entity type.
        return true;
    }

}
