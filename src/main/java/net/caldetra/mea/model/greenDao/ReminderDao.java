/*
 * Maps Reminder objects to the reminders table by Long id, and adds deep queries that join each
 * reminder with its block and custom event in one SQL statement. Single rows go through the bind
 * and read methods, and attachEntity hands each entity the base class attaches the DaoSession its
 * lazy relations need. The deep path builds a cached SELECT with three column groups aliased T, T0
 * and T1, and loadCurrentDeep slices each cursor row at the same boundaries, so the column order
 * in getSelectDeep and the offsets in loadCurrentDeep must match. Deep queries and attachEntity
 * both rely on daoSession, which only the two-argument constructor sets.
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
 * DAO for table "reminders".
*/
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "reminders";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Block_id = new Property(1, Long.class, "block_id", false, "BLOCK_ID");
        public final static Property CustomEvent_id = new Property(2, Long.class, "customEvent_id", false, "CUSTOM_EVENT_ID");
        public final static Property RemindSpan = new Property(3, Integer.class, "remindSpan", false, "REMIND_SPAN");
        public final static Property Deleted = new Property(4, Boolean.class, "deleted", false, "DELETED");
        public final static Property NeedSync = new Property(5, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Person_id = new Property(6, String.class, "person_id", false, "PERSON_ID");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used by attachEntity and the deep-query helpers; stays null with the one-argument
     * constructor.
     */
    private DaoSession daoSession;

    public ReminderDao(DaoConfig config) {
        super(config);
    }

    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY lets SQLite assign the id when none is bound; the booleans go
        // in INTEGER columns and person_id is TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"reminders\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOCK_ID\" INTEGER," + // 1: block_id
                "\"CUSTOM_EVENT_ID\" INTEGER," + // 2: customEvent_id
                "\"REMIND_SPAN\" INTEGER," + // 3: remindSpan
                "\"DELETED\" INTEGER," + // 4: deleted
                "\"NEED_SYNC\" INTEGER," + // 5: needSync
                "\"PERSON_ID\" TEXT," + // 6: person_id
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reminders\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        // Null fields are skipped, so clearing first is what leaves them NULL instead of holding a
        // previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long block_id = entity.getBlock_id();
        if (block_id != null) {
            stmt.bindLong(2, block_id);
        }

        Long customEvent_id = entity.getCustomEvent_id();
        if (customEvent_id != null) {
            stmt.bindLong(3, customEvent_id);
        }

        Integer remindSpan = entity.getRemindSpan();
        if (remindSpan != null) {
            stmt.bindLong(4, remindSpan);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true binds as 1 and false as 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(5, deleted ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(6, needSync ? 1L: 0L);
        }

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(7, person_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long block_id = entity.getBlock_id();
        if (block_id != null) {
            stmt.bindLong(2, block_id);
        }

        Long customEvent_id = entity.getCustomEvent_id();
        if (customEvent_id != null) {
            stmt.bindLong(3, customEvent_id);
        }

        Integer remindSpan = entity.getRemindSpan();
        if (remindSpan != null) {
            stmt.bindLong(4, remindSpan);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(5, deleted ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(6, needSync ? 1L: 0L);
        }

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(7, person_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Reminder entity) {
        // The base attach runs first, then the session is passed on, so getBlock, getCustomEvent,
        // delete, update and refresh on this entity stop throwing DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset+0 is the id column; offset lets the reminder columns sit anywhere within a wider
        // row, as in the deep query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Reads offsets 0 through 7 in constructor order; deleted and needSync become true for any
        // nonzero value.
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // block_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // customEvent_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // remindSpan
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // deleted
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // needSync
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // person_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Overwrites every field, including with null, but leaves the cached block and customEvent
        // in place; their resolved keys decide whether the getters reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlock_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCustomEvent_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRemindSpan(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPerson_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // Copies the database-assigned row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reminder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        // A null id marks an entity that has not been given a key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built once on first use and reused, since the column lists do not change.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column groups go in the order reminders, blocks, custom events; loadCurrentDeep
            // reads them back at those same positions.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBlockDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCustomEventDao().getAllColumns());
            // LEFT JOIN keeps reminders whose block or custom event id matches no row, with NULLs
            // in that group.
            builder.append(" FROM reminders T");
            builder.append(" LEFT JOIN blocks T0 ON T.\"BLOCK_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN CUSTOM_EVENT T1 ON T.\"CUSTOM_EVENT_ID\"=T1.\"ID\"");
            // The trailing space lets queryDeep append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Reminder loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reminder columns start at offset 0; the next group begins right after them, at offset 8
        // given the eight reminder columns.
        Reminder entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Block block = loadCurrentOther(daoSession.getBlockDao(), cursor, offset);
        // setBlock also rewrites block_id from the loaded block and marks it resolved, so getBlock
        // will not query again.
        entity.setBlock(block);
        // Moves past the block columns, to 8 plus the block column count, where the custom event
        // columns start.
        offset += daoSession.getBlockDao().getAllColumns().length;

        CustomEvent customEvent = loadCurrentOther(daoSession.getCustomEventDao(), cursor, offset);
        entity.setCustomEvent(customEvent);

        return entity;
    }

    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Reminder> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front and is passed to reserveRoom.
        int count = cursor.getCount();
        List<Reminder> list = new ArrayList<Reminder>(count);

        // An empty cursor returns an empty list without taking the identity scope lock.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers the whole loop instead of one per row, and the finally block
                // releases it even if a row fails to load.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false is passed because the identity scope lock is already held for the
                    // whole loop.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<Reminder> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether loading succeeds or throws.
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Reminder> queryDeep(String where, String... selectionArg) {
        // where is appended to the SQL text as is and only the selectionArg values are bound;
        // queryDeep("WHERE T.\"CONVENTION_ID\"=?", "4") selects the reminders of convention 4, and
        // columns need the T, T0 or T1 prefix because the joined tables share names such as ID.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
