/*
 * Stores PersonListSync objects in a table keyed by convention_id through greenDAO's AbstractDao
 * with a Long key. bindValues and readEntity move the two fields between objects and statements or
 * cursors. readKey, getKey, hasKey and updateKeyAfterInsert let the framework find, identify and
 * fill in the key. Because CONVENTION_ID is declared INTEGER PRIMARY KEY it is SQLite's rowid, so
 * the id returned by an insert is the key itself.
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
 * DAO for table "PERSON_LIST_SYNC".
*/
public class PersonListSyncDao extends AbstractDao<PersonListSync, Long> {

    public static final String TABLENAME = "PERSON_LIST_SYNC";

    /**
     * Properties of entity PersonListSync.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks convention_id as the primary key, and its ordinal 0 is also the
         * column readKey reads from the cursor.
         */
        public final static Property Convention_id = new Property(0, Long.class, "convention_id", true, "CONVENTION_ID");
        public final static Property Timestamp = new Property(1, String.class, "timestamp", false, "TIMESTAMP");
    }

    public PersonListSyncDao(DaoConfig config) {
        super(config);
    }

    public PersonListSyncDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_LIST_SYNC\" (" + //
                "\"CONVENTION_ID\" INTEGER PRIMARY KEY ," + // 0: convention_id
                "\"TIMESTAMP\" TEXT);"); // 1: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_LIST_SYNC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonListSync entity) {
        stmt.clearBindings();

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // A null convention_id is left unbound, so NULL goes into the INTEGER PRIMARY KEY
            // column and SQLite assigns a new rowid instead.
            stmt.bindLong(1, convention_id);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(2, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonListSync entity) {
        stmt.clearBindings();

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(1, convention_id);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(2, timestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the entity's offset, returning null for a NULL value rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PersonListSync readEntity(Cursor cursor, int offset) {
        PersonListSync entity = new PersonListSync( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // convention_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonListSync entity, int offset) {
        entity.setConvention_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(PersonListSync entity, long rowId) {
        // Writes the rowid back into the object; one inserted with a null convention_id and given
        // rowid 7 by SQLite reads 7 afterwards.
        entity.setConvention_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PersonListSync entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getConvention_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonListSync entity) {
        // True only once convention_id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getConvention_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
