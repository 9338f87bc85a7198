/*
 * Maps Block objects to the blocks table on top of greenDAO's AbstractDao. Fifteen columns are
 * bound in order from statement index 1, and three Boolean fields are stored as INTEGER 0 or 1.
 * Rows are read back from a cursor at a given offset, and keys come from the SQLite row id after
 * insert. The deep path builds one SELECT that left-joins the days and events tables. Each row is
 * split into a Block plus its Day and Event, in that column order. loadDeep fetches one Block by
 * key and queryDeep returns a list for a caller's WHERE clause. The deep methods and entity
 * attachment need the DaoSession from the second constructor.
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
 * DAO for table "blocks".
*/
public class BlockDao extends AbstractDao<Block, Long> {

    /**
     * The lower-case name must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "blocks";

    /**
     * Properties of entity Block.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 give the column order in createTable, the bind index (ordinal plus 1)
         * in bindValues, and the cursor offset in readEntity. All four places must change
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Start = new Property(1, String.class, "start", false, "START");
        public final static Property End = new Property(2, String.class, "end", false, "END");
        public final static Property Room = new Property(3, String.class, "room", false, "ROOM");
        /**
         * InPlaner, NeedPlannerSync and IsBooked are Boolean in Java but are stored as INTEGER
         * columns.
         */
        public final static Property InPlaner = new Property(4, Boolean.class, "inPlaner", false, "IN_PLANER");
        public final static Property NeedPlannerSync = new Property(5, Boolean.class, "needPlannerSync", false, "NEED_PLANNER_SYNC");
        public final static Property Parent_id = new Property(6, String.class, "parent_id", false, "PARENT_ID");
        public final static Property RoomLink = new Property(7, String.class, "roomLink", false, "ROOM_LINK");
        public final static Property Booking = new Property(8, String.class, "booking", false, "BOOKING");
        public final static Property IsBooked = new Property(9, Boolean.class, "isBooked", false, "IS_BOOKED");
        /**
         * StartUnix and EndUnix are Long columns kept beside the text Start and End columns. The
         * two pairs are stored independently, and nothing here keeps them in step.
         */
        public final static Property StartUnix = new Property(10, Long.class, "startUnix", false, "START_UNIX");
        public final static Property EndUnix = new Property(11, Long.class, "endUnix", false, "END_UNIX");
        public final static Property Event_id = new Property(12, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Day_id = new Property(13, Long.class, "day_id", false, "DAY_ID");
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. The deep queries and attachEntity need it to reach
     * the Day and Event DAOs.
     */
    private DaoSession daoSession;

    public BlockDao(DaoConfig config) {
        super(config);
    }

    public BlockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS clause lets this run safely against a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is quoted, which also lets the SQL keyword END serve as a column name.
        // ID is an INTEGER PRIMARY KEY, so SQLite assigns it from the rowid when it is left
        // unbound on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"blocks\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START\" TEXT," + // 1: start
                "\"END\" TEXT," + // 2: end
                "\"ROOM\" TEXT," + // 3: room
                "\"IN_PLANER\" INTEGER," + // 4: inPlaner
                "\"NEED_PLANNER_SYNC\" INTEGER," + // 5: needPlannerSync
                "\"PARENT_ID\" TEXT," + // 6: parent_id
                "\"ROOM_LINK\" TEXT," + // 7: roomLink
                "\"BOOKING\" TEXT," + // 8: booking
                "\"IS_BOOKED\" INTEGER," + // 9: isBooked
                "\"START_UNIX\" INTEGER," + // 10: startUnix
                "\"END_UNIX\" INTEGER," + // 11: endUnix
                "\"EVENT_ID\" INTEGER," + // 12: event_id
                "\"DAY_ID\" INTEGER," + // 13: day_id
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS stops the drop from failing when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"blocks\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Block entity) {
        // Clearing first matters because statements are reused. Any null field below is skipped,
        // so it must bind as NULL rather than keep the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(2, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }

        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }

        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            // Booleans bind as 1 or 0, and a null Boolean stays unbound. The three states true,
            // false and null therefore survive as 1, 0 and NULL.
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }

        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }

        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }

        String roomLink = entity.getRoomLink();
        if (roomLink != null) {
            stmt.bindString(8, roomLink);
        }

        String booking = entity.getBooking();
        if (booking != null) {
            stmt.bindString(9, booking);
        }

        Boolean isBooked = entity.getIsBooked();
        if (isBooked != null) {
            stmt.bindLong(10, isBooked ? 1L: 0L);
        }

        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            // The Long fields bind directly with no conversion. Index 11 is ordinal 10 plus 1.
            stmt.bindLong(11, startUnix);
        }

        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(12, endUnix);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(13, event_id);
        }

        Long day_id = entity.getDay_id();
        if (day_id != null) {
            stmt.bindLong(14, day_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Index 15 is the last parameter, and the insert statement expects exactly fifteen.
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Block entity) {
        // This is the same binding for Android's SQLiteStatement. It must stay identical to the
        // DatabaseStatement overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(2, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }

        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }

        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }

        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }

        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }

        String roomLink = entity.getRoomLink();
        if (roomLink != null) {
            stmt.bindString(8, roomLink);
        }

        String booking = entity.getBooking();
        if (booking != null) {
            stmt.bindString(9, booking);
        }

        Boolean isBooked = entity.getIsBooked();
        if (isBooked != null) {
            stmt.bindLong(10, isBooked ? 1L: 0L);
        }

        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(11, startUnix);
        }

        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(12, endUnix);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(13, event_id);
        }

        Long day_id = entity.getDay_id();
        if (day_id != null) {
            stmt.bindLong(14, day_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Block entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs to resolve its relations and to act on itself.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. It is 0 for a plain query and
        // nonzero in joined rows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Block readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Boolean columns are read with getShort and compared to 0,
        // so any nonzero value is true and NULL stays null.
        Block entity = new Block( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // start
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // end
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // room
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // inPlaner
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // needPlannerSync
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parent_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // roomLink
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // booking
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isBooked
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // startUnix
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // endUnix
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // event_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // day_id
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Block entity, int offset) {
        // Fills an existing object in place, for example on refresh, using the same column order
        // and null handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInPlaner(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedPlannerSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setParent_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoomLink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBooking(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsBooked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setStartUnix(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setEndUnix(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setEvent_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setDay_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(Block entity, long rowId) {
        // Copies the SQLite row id into the entity so it is keyed after an insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Block entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Block entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on these entities.
        return true;
    }

    /**
     * The deep SELECT text is built once on first use and reused for later deep queries.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The column order is Block (T), then Day (T0), then Event (T1). loadCurrentDeep reads
            // the row in exactly this order.
            SqlUtils.appendColumns(builder, "T0", daoSession.getDayDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEventDao().getAllColumns());
            builder.append(" FROM blocks T");
            // LEFT JOINs keep blocks whose day_id or event_id is null or has no matching row. The
            // joined columns are then NULL.
            builder.append(" LEFT JOIN days T0 ON T.\"DAY_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN events T1 ON T.\"EVENT_ID\"=T1.\"ID\"");
            // The trailing space lets loadDeep and queryDeep append WHERE directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Block loadCurrentDeep(Cursor cursor, boolean lock) {
        Block entity = loadCurrent(cursor, 0, lock);
        // Day columns start right after the 15 Block columns, so the Day is read from offset 15.
        int offset = getAllColumns().length;

        Day day = loadCurrentOther(daoSession.getDayDao(), cursor, offset);
        entity.setDay(day);
        // The Event follows the Day. If the Day had 4 columns, the Event would be read from offset
        // 19.
        offset += daoSession.getDayDao().getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(event);

        return entity;
    }

    public Block loadDeep(Long key) {
        // Requires the entity to have a single primary key column, because the key is bound as one
        // string.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary key column with a ? placeholder, which the key
        // fills below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is passed as its decimal string form, for example 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null. More than one row means the key is not unique and throws. Exactly
            // one row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock=true because no identity-scope lock is held here, unlike in the list loader.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Block> loadAllDeepFromCursor(Cursor cursor) {
        // The row count pre-sizes the list and reserves room in the identity scope.
        int count = cursor.getCount();
        List<Block> list = new ArrayList<Block>(count);

        // An empty cursor skips the loop and returns an empty list without locking.
        if (cursor.moveToFirst()) {
            // The scope is locked once for all rows, so loadCurrentDeep runs with lock=false. The
            // finally block releases the lock even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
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

    /**
     * The cursor is closed whether or not loading succeeds, so callers must not reuse it.
     */
    protected List<Block> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Block> queryDeep(String where, String... selectionArg) {
        // where is appended raw to the deep SELECT, so it must start with WHERE (or be empty) and
        // name columns as T."X", T0."X" or T1."X". Values go in selectionArg through ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
