/*
 * Maps ContextHint objects to the CONTEXT_HINT SQLite table for greenDAO, keyed by a nullable Long
 * id. On writes, bindValues takes the entity's getters and fills 1-based statement slots in column
 * order. On reads, readEntity takes each column at offset plus the same 0-based index that
 * Properties records. The column order in Properties, createTable, bindValues and readEntity must
 * therefore stay identical. After an insert, the generated row id is copied back into the entity,
 * and attachEntity gives each attached entity the session so that its delete, update and refresh
 * calls work.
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
 * DAO for table "CONTEXT_HINT".
*/
public class ContextHintDao extends AbstractDao<ContextHint, Long> {

    public static final String TABLENAME = "CONTEXT_HINT";

    /**
     * Properties of entity ContextHint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the 0-based column index used as the cursor offset in
         * readEntity, and the boolean marks the primary key; only Id sets it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Cooldown = new Property(1, Integer.class, "cooldown", false, "COOLDOWN");
        public final static Property Start = new Property(2, Long.class, "start", false, "START");
        public final static Property End = new Property(3, Long.class, "end", false, "END");
        public final static Property Exit = new Property(4, Boolean.class, "exit", false, "EXIT");
        public final static Property Sticky = new Property(5, Boolean.class, "sticky", false, "STICKY");
        public final static Property Last_access_ts = new Property(6, Long.class, "last_access_ts", false, "LAST_ACCESS_TS");
        public final static Property RegionID = new Property(7, Long.class, "regionID", false, "REGION_ID");
        public final static Property Target = new Property(8, String.class, "target", false, "TARGET");
        public final static Property Teaser = new Property(9, String.class, "teaser", false, "TEASER");
        public final static Property Convention_id = new Property(10, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then passes null, leaving entities detached.
     */
    private DaoSession daoSession;

    public ContextHintDao(DaoConfig config) {
        super(config);
    }

    public ContextHintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it on an
        // existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so inserting with
        // a null id makes SQLite assign one. The Boolean columns are plain INTEGER, and no column
        // is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEXT_HINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COOLDOWN\" INTEGER," + // 1: cooldown
                "\"START\" INTEGER," + // 2: start
                "\"END\" INTEGER," + // 3: end
                "\"EXIT\" INTEGER," + // 4: exit
                "\"STICKY\" INTEGER," + // 5: sticky
                "\"LAST_ACCESS_TS\" INTEGER," + // 6: last_access_ts
                "\"REGION_ID\" INTEGER," + // 7: regionID
                "\"TARGET\" TEXT," + // 8: target
                "\"TEASER\" TEXT," + // 9: teaser
                "\"CONVENTION_ID\" INTEGER);"); // 10: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping an absent table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEXT_HINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContextHint entity) {
        // Clearing first matters because the statement is reused and null fields are skipped
        // below; a skipped slot then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot numbers are 1-based, one above the Property index: id goes to slot 1, and
            // convention_id (index 10) goes to slot 11.
            stmt.bindLong(1, id);
        }

        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(2, cooldown);
        }

        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start);
        }

        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }

        Boolean exit = entity.getExit();
        if (exit != null) {
            // Booleans are written as 1 or 0; for example, exit=true binds 1L to slot 5.
            stmt.bindLong(5, exit ? 1L: 0L);
        }

        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            stmt.bindLong(6, sticky ? 1L: 0L);
        }

        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(7, last_access_ts);
        }

        Long regionID = entity.getRegionID();
        if (regionID != null) {
            stmt.bindLong(8, regionID);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(9, target);
        }

        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(10, teaser);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContextHint entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement
        // type; a change to one must be mirrored in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(2, cooldown);
        }

        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start);
        }

        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(4, end);
        }

        Boolean exit = entity.getExit();
        if (exit != null) {
            stmt.bindLong(5, exit ? 1L: 0L);
        }

        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            stmt.bindLong(6, sticky ? 1L: 0L);
        }

        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(7, last_access_ts);
        }

        Long regionID = entity.getRegionID();
        if (regionID != null) {
            stmt.bindLong(8, regionID);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(9, target);
        }

        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(10, teaser);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ContextHint entity) {
        // The super call runs first, then the session is handed to the entity, enabling its
        // delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column, read at offset itself; a NULL ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContextHint readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before reading, so a NULL stays null rather than
        // becoming whatever getLong or getInt return for it. Booleans become true for any non-zero
        // short, so a stored 2 also reads as true.
        ContextHint entity = new ContextHint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cooldown
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // start
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // end
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // exit
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sticky
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // last_access_ts
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // regionID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // target
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teaser
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContextHint entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the constructor
        // form, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCooldown(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEnd(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setExit(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSticky(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLast_access_ts(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRegionID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setTarget(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeaser(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setConvention_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(ContextHint entity, long rowId) {
        // Because of the INTEGER PRIMARY KEY alias, the SQLite row id equals ID. So an entity
        // inserted with a null id gets id 42 when SQLite assigns rowid 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContextHint entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContextHint entity) {
        // Requires a non-null entity; true once an id has been set by the caller or assigned by an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
