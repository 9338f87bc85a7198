/*
 * Maps Ticket objects to the six-column TICKET table for greenDAO's AbstractDao, supplying the
 * table-specific steps the base class calls: creating and dropping the table, binding an entity
 * into a prepared statement, and rebuilding an entity or its key from a cursor row. All of these
 * use the column order fixed by the Properties ordinals. Apart from boxing, the one conversion is
 * lockSceenDisplay, a Boolean kept in an INTEGER column.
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
 * DAO for table "TICKET".
*/
public class TicketDao extends AbstractDao<Ticket, Long> {

    public static final String TABLENAME = "TICKET";

    /**
     * Properties of entity Ticket.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Convention_id = new Property(1, Long.class, "convention_id", false, "CONVENTION_ID");
        public final static Property CheckInIdentifier = new Property(2, String.class, "checkInIdentifier", false, "CHECK_IN_IDENTIFIER");
        /**
         * The Boolean property maps to an INTEGER column; the 1/0 conversion happens in bindValues
         * and readEntity.
         */
        public final static Property LockSceenDisplay = new Property(3, Boolean.class, "lockSceenDisplay", false, "LOCK_SCEEN_DISPLAY");
        public final static Property Start = new Property(4, Long.class, "start", false, "START");
        public final static Property End = new Property(5, Long.class, "end", false, "END");
    }

    public TicketDao(DaoConfig config) {
        super(config);
    }

    public TicketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating a table that
        // already exists fails.
        db.execSQL("CREATE TABLE " + constraint + "\"TICKET\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONVENTION_ID\" INTEGER," + // 1: convention_id
                "\"CHECK_IN_IDENTIFIER\" TEXT," + // 2: checkInIdentifier
                "\"LOCK_SCEEN_DISPLAY\" INTEGER," + // 3: lockSceenDisplay
                "\"START\" INTEGER," + // 4: start
                "\"END\" INTEGER);"); // 5: end
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TICKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Ticket entity) {
        // Cleared first since the statement is reused; each null field is skipped and stored as
        // NULL, and a null id lets SQLite assign the INTEGER PRIMARY KEY.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(2, convention_id);
        }

        String checkInIdentifier = entity.getCheckInIdentifier();
        if (checkInIdentifier != null) {
            stmt.bindString(3, checkInIdentifier);
        }

        Boolean lockSceenDisplay = entity.getLockSceenDisplay();
        if (lockSceenDisplay != null) {
            // true is bound as 1 and false as 0, e.g. Boolean.FALSE stores 0.
            stmt.bindLong(4, lockSceenDisplay ? 1L: 0L);
        }

        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(5, start);
        }

        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Ticket entity) {
        // Same binding for a raw SQLiteStatement; keep both overloads in step, including the
        // Boolean conversion.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(2, convention_id);
        }

        String checkInIdentifier = entity.getCheckInIdentifier();
        if (checkInIdentifier != null) {
            stmt.bindString(3, checkInIdentifier);
        }

        Boolean lockSceenDisplay = entity.getLockSceenDisplay();
        if (lockSceenDisplay != null) {
            stmt.bindLong(4, lockSceenDisplay ? 1L: 0L);
        }

        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(5, start);
        }

        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column at offset + 0; a NULL ID gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Ticket readEntity(Cursor cursor, int offset) {
        // Rebuilds the entity from six columns starting at offset; the lockSceenDisplay column is
        // read with getShort and compared with 0, so 1 or any other non-zero value gives true and
        // 0 gives false.
        Ticket entity = new Ticket( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // convention_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // checkInIdentifier
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // lockSceenDisplay
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // start
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // end
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Ticket entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConvention_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCheckInIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same conversion when refreshing an existing entity; NULL columns set the field to null.
        entity.setLockSceenDisplay(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setStart(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEnd(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(Ticket entity, long rowId) {
        // The insert returns the row id, which equals ID for an INTEGER PRIMARY KEY, so the entity
        // now holds its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Ticket entity) {
        if(entity != null) {
            // A null entity yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Ticket entity) {
        // Expects a non-null entity; true once the entity has an id, as after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao run updates on tickets.
        return true;
    }

}
