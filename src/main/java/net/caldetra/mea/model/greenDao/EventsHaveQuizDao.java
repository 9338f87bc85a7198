/*
 * Maps EventsHaveQuiz objects to the EVENTS_HAVE_QUIZ table through greenDAO's AbstractDao with a
 * Void key type, since the table declares no primary key. Binding and cursor reads work column by
 * column as in the other DAOs. Every key hook returns null or false, so no row identity is kept on
 * the entity.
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
 * DAO for table "EVENTS_HAVE_QUIZ".
*/
public class EventsHaveQuizDao extends AbstractDao<EventsHaveQuiz, Void> {

    public static final String TABLENAME = "EVENTS_HAVE_QUIZ";

    /**
     * Properties of entity EventsHaveQuiz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is flagged as a primary key; ordinals 0 to 3 give the cursor offsets, and
         * each ordinal plus one gives the bind index.
         */
        public final static Property Event_id = new Property(0, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Quiz_id = new Property(1, Long.class, "quiz_id", false, "QUIZ_ID");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public EventsHaveQuizDao(DaoConfig config) {
        super(config);
    }

    public EventsHaveQuizDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and none is a key, so the table accepts duplicate rows for the
        // same event and quiz.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTS_HAVE_QUIZ\" (" + //
                "\"EVENT_ID\" INTEGER," + // 0: event_id
                "\"QUIZ_ID\" INTEGER," + // 1: quiz_id
                "\"POSITION\" INTEGER," + // 2: position
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTS_HAVE_QUIZ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveQuiz entity) {
        // Clearing the bindings first writes NULL for each null field instead of a value left from
        // the previous entity.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        Long quiz_id = entity.getQuiz_id();
        if (quiz_id != null) {
            stmt.bindLong(2, quiz_id);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer position is widened to long here, and readEntity reads it back with
            // getInt.
            stmt.bindLong(3, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveQuiz entity) {
        // Binds the same columns as the DatabaseStatement overload, and the two must keep the same
        // column order.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        Long quiz_id = entity.getQuiz_id();
        if (quiz_id != null) {
            stmt.bindLong(2, quiz_id);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so no key is read from the cursor.
        return null;
    }

    @Override
    public EventsHaveQuiz readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and NULL becomes null.
        EventsHaveQuiz entity = new EventsHaveQuiz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // event_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // quiz_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventsHaveQuiz entity, int offset) {
        // Refills an existing entity using the same offsets, overwriting every field.
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuiz_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    /**
     * The rowid that SQLite assigns on insert is thrown away, since the entity has no field to
     * hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(EventsHaveQuiz entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(EventsHaveQuiz entity) {
        // Returns null for every entity, so no entity of this type carries a key.
        return null;
    }

    @Override
    public boolean hasKey(EventsHaveQuiz entity) {
        // Returns false for every entity, so each one reports that it has no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
