/*
 * Maps BeaconRegion to the BEACON_REGION table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. The two bindValues methods write an entity's fields into an insert
 * or update statement, and the readEntity methods turn a cursor row back into one. Property
 * ordinals, bind indexes and cursor offsets all follow one column order: id, uuid, major, minor,
 * trackable, convention_id. Changing a column means updating all of these together.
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
 * DAO for table "BEACON_REGION".
*/
public class BeaconRegionDao extends AbstractDao<BeaconRegion, Long> {

    public static final String TABLENAME = "BEACON_REGION";

    /**
     * Properties of entity BeaconRegion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is also the cursor offset in readEntity and one less than the bind index,
         * e.g. Uuid has ordinal 1, is read at offset + 1 and bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Major = new Property(2, Integer.class, "major", false, "MAJOR");
        public final static Property Minor = new Property(3, Integer.class, "minor", false, "MINOR");
        public final static Property Trackable = new Property(4, Boolean.class, "trackable", false, "TRACKABLE");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public BeaconRegionDao(DaoConfig config) {
        super(config);
    }

    public BeaconRegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert with id unbound gets a
        // fresh row id. TRACKABLE is an INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON_REGION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"MAJOR\" INTEGER," + // 2: major
                "\"MINOR\" INTEGER," + // 3: minor
                "\"TRACKABLE\" INTEGER," + // 4: trackable
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON_REGION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BeaconRegion entity) {
        // Clearing first stops values of the previously bound entity from staying in place; a null
        // field is simply left unbound and is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        Integer major = entity.getMajor();
        if (major != null) {
            stmt.bindLong(3, major);
        }

        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(4, minor);
        }

        Boolean trackable = entity.getTrackable();
        if (trackable != null) {
            // true is stored as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(5, trackable ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for a plain SQLiteStatement; both must bind
     * the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BeaconRegion entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        Integer major = entity.getMajor();
        if (major != null) {
            stmt.bindLong(3, major);
        }

        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(4, minor);
        }

        Boolean trackable = entity.getTrackable();
        if (trackable != null) {
            stmt.bindLong(5, trackable ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity; offset lets the row be read when these
        // columns do not start at cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BeaconRegion readEntity(Cursor cursor, int offset) {
        // Every column is null-checked so a NULL in the database stays null in the entity; the
        // argument order must match the BeaconRegion constructor.
        BeaconRegion entity = new BeaconRegion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // major
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // minor
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // trackable
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BeaconRegion entity, int offset) {
        // Same column reading as above, but writes into an existing instance instead of creating a
        // new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMajor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTrackable(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(BeaconRegion entity, long rowId) {
        // Since ID aliases the rowid, the row id from the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BeaconRegion entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BeaconRegion entity) {
        // Precondition: entity is not null, since it is dereferenced without a check.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows of this table may be updated in place.
        return true;
    }

}
