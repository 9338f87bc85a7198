/*
 * Maps WhiteListEntry objects to the two-column WHITE_LIST_ENTRY table, with ID at bind index 1
 * and URL at bind index 2. It creates and drops the table, binds fields, reads rows back from a
 * given cursor offset, and copies the row id into the entity after an insert. It keeps no session,
 * has no attach override and offers no joined loading.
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
 * DAO for table "WHITE_LIST_ENTRY".
*/
public class WhiteListEntryDao extends AbstractDao<WhiteListEntry, Long> {

    public static final String TABLENAME = "WHITE_LIST_ENTRY";

    /**
     * Properties of entity WhiteListEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
    }

    public WhiteListEntryDao(DaoConfig config) {
        super(config);
    }

    public WhiteListEntryDao(DaoConfig config, DaoSession daoSession) {
        // The session is passed only to the base class.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is SQLite's rowid alias, so an insert without an id gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"WHITE_LIST_ENTRY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT);"); // 1: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHITE_LIST_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WhiteListEntry entity) {
        // Clearing stops a null url from keeping the value bound for the previous entry.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving the id unbound when it is null lets SQLite assign it.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WhiteListEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WhiteListEntry readEntity(Cursor cursor, int offset) {
        // Column 0 holds the id and column 1 the url, both read relative to offset; NULL becomes
        // null.
        WhiteListEntry entity = new WhiteListEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WhiteListEntry entity, int offset) {
        // Overwrites both fields in place, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(WhiteListEntry entity, long rowId) {
        // Stores the new row id on the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WhiteListEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WhiteListEntry entity) {
        // A null id means the entry has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
