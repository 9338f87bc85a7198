/*
 * Stores Locations entities in the LOCATIONS table, keyed by an INTEGER PRIMARY KEY ID, mapping
 * the entity's four boxed fields onto four columns. bindValues writes non-null fields to 1-based
 * parameters, with needSync as 1 or 0. readEntity reads them back by cursor offset and treats any
 * non-zero NEED_SYNC as true. After an insert, updateKeyAfterInsert copies the new rowid into the
 * entity, and getKey and hasKey then report it. The DaoSession given to the constructor goes only
 * to the base class, so Locations entities get no session of their own.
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
 * DAO for table "LOCATIONS".
*/
public class LocationsDao extends AbstractDao<Locations, Long> {

    public static final String TABLENAME = "LOCATIONS";

    /**
     * Properties of entity Locations.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match both the createTable column order and the offsets added in readEntity.
         * Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Visited_ts = new Property(1, Long.class, "visited_ts", false, "VISITED_TS");
        public final static Property NeedSync = new Property(2, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public LocationsDao(DaoConfig config) {
        super(config);
    }

    public LocationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VISITED_TS and CONVENTION_ID are plain INTEGERs with no NOT NULL or foreign-key
        // constraint, so either may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATIONS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VISITED_TS\" INTEGER," + // 1: visited_ts
                "\"NEED_SYNC\" INTEGER," + // 2: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Locations entity) {
        // Cleared so that a null field on this reused statement stores NULL instead of keeping the
        // last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(2, visited_ts);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            // needSync true binds 1L and false binds 0L to parameter 3.
            stmt.bindLong(3, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Locations entity) {
        // Kept in step with the DatabaseStatement overload. Every index and null rule here must
        // match the one above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(2, visited_ts);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(3, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the block that starts at offset, so it still
        // works when this table's columns follow another table's in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Locations readEntity(Cursor cursor, int offset) {
        // NEED_SYNC is read through getShort(...) != 0, so 1 gives true, 0 gives false and NULL
        // gives null.
        Locations entity = new Locations( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // visited_ts
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // needSync
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Locations entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVisited_ts(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNeedSync(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Locations entity, long rowId) {
        // ID is an alias for the rowid, so the returned rowId is the key. An insert that gets
        // rowid 12 leaves entity.getId() at 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Locations entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Locations entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
