/*
 * Maps DashboardItems objects to and from the DASHBOARD_ITEMS table for greenDAO's AbstractDao,
 * which supplies the load, insert, update and query logic and calls the hooks defined here.
 * createTable and dropTable manage the schema, and bindValues copies fields into a prepared
 * statement for writes. readEntity and readKey turn a cursor row back into an object or a key,
 * while updateKeyAfterInsert and getKey tie the Long id to the SQLite row id. All of them rely on
 * one fixed column order, the ordinals in Properties.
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
 * DAO for table "DASHBOARD_ITEMS".
*/
public class DashboardItemsDao extends AbstractDao<DashboardItems, Long> {

    public static final String TABLENAME = "DASHBOARD_ITEMS";

    /**
     * Properties of entity DashboardItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is both the cursor offset read in readEntity and one less than the 1-based
         * parameter index used in bindValues; for example Data is ordinal 3, read at offset + 3
         * and bound at index 4, so reordering here without the other methods would shift every
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Row = new Property(1, Integer.class, "row", false, "ROW");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public DashboardItemsDao(DaoConfig config) {
        super(config);
    }

    public DashboardItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The optional IF NOT EXISTS clause lets this run against a database that already has the
        // table without raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DASHBOARD_ITEMS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ROW\" INTEGER," + // 1: row
                "\"POSITION\" INTEGER," + // 2: position
                "\"DATA\" TEXT," + // 3: data
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DASHBOARD_ITEMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DashboardItems entity) {
        // Statements are reused between entities, and a null field skips its bind call, so
        // clearing first makes every skipped parameter NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which on insert into an INTEGER PRIMARY KEY column
        // makes SQLite pick the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer row = entity.getRow();
        if (row != null) {
            stmt.bindLong(2, row);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DashboardItems entity) {
        // Same binding as the DatabaseStatement variant, for a raw Android SQLiteStatement; both
        // must keep the same indices.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer row = entity.getRow();
        if (row != null) {
            stmt.bindLong(2, row);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DashboardItems readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getInt and getLong return primitives and
        // would give 0 rather than null for a NULL value.
        DashboardItems entity = new DashboardItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // row
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DashboardItems entity, int offset) {
        // Overwrites every field of an existing instance in place, including the id, so any
        // unsaved local changes to it are lost.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRow(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(DashboardItems entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity so getKey and hasKey report the
        // stored key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DashboardItems entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DashboardItems entity) {
        // Expects a non-null entity; true once an id has been set by hand or assigned after
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
