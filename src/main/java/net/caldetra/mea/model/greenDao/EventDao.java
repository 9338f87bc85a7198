/*
 * Maps Event objects to rows of the "events" table through greenDAO's AbstractDao. The library
 * calls the bind methods to write an entity into a prepared statement and the readEntity methods
 * to rebuild one from a cursor row. Column order is fixed by the Properties ordinals, so the
 * CREATE TABLE text, every bind index and every cursor offset must change together. Besides flat
 * loading, the DAO builds a LEFT JOIN against the Note table, so loadDeep returns an event with
 * its note already set; that path needs the DaoSession given to the two-argument constructor.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "events".
*/
public class EventDao extends AbstractDao<Event, Long> {

    /**
     * The name is lower case, and getSelectDeep repeats it literally in its FROM clause, so a
     * rename has to touch both.
     */
    public static final String TABLENAME = "events";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and its cursor offset in readEntity;
         * the bind index is the ordinal plus one, so Name (ordinal 1) binds at index 2 and is read
         * from offset + 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * The Boolean properties are stored in INTEGER columns as 1 or 0, and NULL stays available
         * for an unset value.
         */
        public final static Property Planner = new Property(4, Boolean.class, "planner", false, "PLANNER");
        public final static Property Notes = new Property(5, Boolean.class, "notes", false, "NOTES");
        public final static Property Eventrating = new Property(6, Boolean.class, "eventrating", false, "EVENTRATING");
        public final static Property Question = new Property(7, Boolean.class, "question", false, "QUESTION");
        public final static Property ShowTime = new Property(8, Boolean.class, "showTime", false, "SHOW_TIME");
        public final static Property IsInPlanner = new Property(9, Boolean.class, "isInPlanner", false, "IS_IN_PLANNER");
        public final static Property UserRating = new Property(10, Float.class, "userRating", false, "USER_RATING");
        public final static Property Note_id = new Property(11, Long.class, "note_id", false, "NOTE_ID");
        public final static Property Convention_id = new Property(12, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so with the one-argument constructor the deep-loading methods cannot reach the Note
     * DAO.
     */
    private DaoSession daoSession;

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "events" (...), so
        // running it against an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"events\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESC\" TEXT," + // 2: desc
                "\"TYPE\" TEXT," + // 3: type
                "\"PLANNER\" INTEGER," + // 4: planner
                "\"NOTES\" INTEGER," + // 5: notes
                "\"EVENTRATING\" INTEGER," + // 6: eventrating
                "\"QUESTION\" INTEGER," + // 7: question
                "\"SHOW_TIME\" INTEGER," + // 8: showTime
                "\"IS_IN_PLANNER\" INTEGER," + // 9: isInPlanner
                "\"USER_RATING\" REAL," + // 10: userRating
                "\"NOTE_ID\" INTEGER," + // 11: note_id
                "\"CONVENTION_ID\" INTEGER);"); // 12: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Event entity) {
        // Clearing resets every parameter to NULL, so a null field on this entity is written as
        // NULL rather than as a value bound for an earlier entity on the same reused statement.
        stmt.clearBindings();
        // Unlike the other columns, the id is bound with no null check, so its current value,
        // including 0, is written on every call.
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        Boolean planner = entity.getPlanner();
        if (planner != null) {
            // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(5, planner ? 1L: 0L);
        }

        Boolean notes = entity.getNotes();
        if (notes != null) {
            stmt.bindLong(6, notes ? 1L: 0L);
        }

        Boolean eventrating = entity.getEventrating();
        if (eventrating != null) {
            stmt.bindLong(7, eventrating ? 1L: 0L);
        }

        Boolean question = entity.getQuestion();
        if (question != null) {
            stmt.bindLong(8, question ? 1L: 0L);
        }

        Boolean showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindLong(9, showTime ? 1L: 0L);
        }

        Boolean isInPlanner = entity.getIsInPlanner();
        if (isInPlanner != null) {
            stmt.bindLong(10, isInPlanner ? 1L: 0L);
        }

        Float userRating = entity.getUserRating();
        if (userRating != null) {
            // The Float is widened to double for binding, and the REAL column is read back with
            // getFloat, so the value round-trips at float precision.
            stmt.bindDouble(11, userRating);
        }

        Long note_id = entity.getNote_id();
        if (note_id != null) {
            stmt.bindLong(12, note_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(13, convention_id);
        }
    }

    /**
     * Binds the same columns as the DatabaseStatement overload, but to Android's SQLiteStatement;
     * both must keep the same order, or values land in the wrong columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Event entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        Boolean planner = entity.getPlanner();
        if (planner != null) {
            stmt.bindLong(5, planner ? 1L: 0L);
        }

        Boolean notes = entity.getNotes();
        if (notes != null) {
            stmt.bindLong(6, notes ? 1L: 0L);
        }

        Boolean eventrating = entity.getEventrating();
        if (eventrating != null) {
            stmt.bindLong(7, eventrating ? 1L: 0L);
        }

        Boolean question = entity.getQuestion();
        if (question != null) {
            stmt.bindLong(8, question ? 1L: 0L);
        }

        Boolean showTime = entity.getShowTime();
        if (showTime != null) {
            stmt.bindLong(9, showTime ? 1L: 0L);
        }

        Boolean isInPlanner = entity.getIsInPlanner();
        if (isInPlanner != null) {
            stmt.bindLong(10, isInPlanner ? 1L: 0L);
        }

        Float userRating = entity.getUserRating();
        if (userRating != null) {
            stmt.bindDouble(11, userRating);
        }

        Long note_id = entity.getNote_id();
        if (note_id != null) {
            stmt.bindLong(12, note_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(13, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Event entity) {
        // The base class handles the entity first; the entity then receives the same session this
        // DAO was built with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads ID with no isNull check and relies on the column's NOT NULL constraint.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor: 0 for a plain select,
        // and larger when these columns follow others in a join. Each property is read at offset
        // plus its ordinal, and NULL columns become null fields.
        Event entity = new Event( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // planner
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // notes
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // eventrating
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // question
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // showTime
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isInPlanner
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // userRating
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // note_id
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructing variant, so a refresh also clears fields whose columns are now NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlanner(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNotes(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setEventrating(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setQuestion(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setShowTime(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsInPlanner(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setUserRating(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setNote_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setConvention_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(Event entity, long rowId) {
        // ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the rowId returned
        // by the insert is the stored id and is copied onto the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Event entity) {
        // Throws on every call; the message ties this to the key being non-null, so this method
        // cannot be used to tell new events from stored ones.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Caches the deep-select prefix, built on first use and reused by later loadDeep calls.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Event columns take alias T and Note columns take alias T0; the Note columns follow
            // in the Note DAO's own column order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getNoteDao().getAllColumns());
            builder.append(" FROM events T");
            // A LEFT JOIN keeps events whose NOTE_ID is NULL or matches no Note row; for those
            // rows the Note columns come back NULL.
            builder.append(" LEFT JOIN Note T0 ON T.\"NOTE_ID\"=T0.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Event loadCurrentDeep(Cursor cursor, boolean lock) {
        // The event's 13 columns occupy cursor positions 0 to 12, so the Note columns start at
        // offset 13, which is the length of this DAO's column list.
        Event entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Note note = loadCurrentOther(daoSession.getNoteDao(), cursor, offset);
        entity.setNote(note);

        return entity;
    }

    public Event loadDeep(Long key) {
        // Deep loading is defined only for a single-column primary key, and the WHERE clause below
        // compares only alias T's primary-key columns.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's ID; the key is then passed as a
        // string bind argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // An empty result returns null, more than one row throws IllegalStateException with
            // the row count, and exactly one row is loaded with locking.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the null return and the exception.
            cursor.close();
        }
    }

}
