/*
 * Maps EventsHaveVotings entities to the EVENTS_HAVE_VOTINGS table, whose ID column is an INTEGER
 * PRIMARY KEY. The two bindValues overloads write the six fields into statement parameters 1 to 6.
 * The readEntity overloads and readKey read them back from cursor columns starting at an offset.
 * updateKeyAfterInsert copies the row id of an insert into the entity. attachEntity passes the
 * session to each entity, which lets the entity resolve its Survey and run delete, update and
 * refresh on itself.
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
 * DAO for table "EVENTS_HAVE_VOTINGS".
*/
public class EventsHaveVotingsDao extends AbstractDao<EventsHaveVotings, Long> {

    public static final String TABLENAME = "EVENTS_HAVE_VOTINGS";

    /**
     * Properties of entity EventsHaveVotings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key. Each ordinal is the column's cursor
         * position relative to offset and, plus one, its bind parameter index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Event_id = new Property(1, Long.class, "event_id", false, "EVENT_ID");
        /**
         * Holds the Survey id that EventsHaveVotings.getSurvey loads through the session.
         */
        public final static Property SurveyId = new Property(2, Long.class, "surveyId", false, "SURVEY_ID");
        public final static Property Event_voting_name = new Property(3, String.class, "event_voting_name", false, "EVENT_VOTING_NAME");
        public final static Property Voting_position = new Property(4, Integer.class, "voting_position", false, "VOTING_POSITION");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null when the one-argument constructor is used. Attached entities then stay detached, so
     * their delete, update and refresh throw DaoException.
     */
    private DaoSession daoSession;

    public EventsHaveVotingsDao(DaoConfig config) {
        super(config);
    }

    public EventsHaveVotingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is an INTEGER PRIMARY KEY it is the SQLite row id. Inserting with a null id
        // lets SQLite choose a value, which updateKeyAfterInsert then stores back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTS_HAVE_VOTINGS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: event_id
                "\"SURVEY_ID\" INTEGER," + // 2: surveyId
                "\"EVENT_VOTING_NAME\" TEXT," + // 3: event_voting_name
                "\"VOTING_POSITION\" INTEGER," + // 4: voting_position
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTS_HAVE_VOTINGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveVotings entity) {
        // The statement is reused, and a null field skips its bind. Clearing first makes that
        // parameter SQL NULL instead of the previous entity's value, so a null id inserts with a
        // key that SQLite chooses.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(2, event_id);
        }

        Long surveyId = entity.getSurveyId();
        if (surveyId != null) {
            stmt.bindLong(3, surveyId);
        }

        String event_voting_name = entity.getEvent_voting_name();
        if (event_voting_name != null) {
            stmt.bindString(4, event_voting_name);
        }

        Integer voting_position = entity.getVoting_position();
        if (voting_position != null) {
            // voting_position is an Integer, bound here as a long without loss.
            stmt.bindLong(5, voting_position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveVotings entity) {
        // Must keep the same parameter order as the DatabaseStatement overload.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(2, event_id);
        }

        Long surveyId = entity.getSurveyId();
        if (surveyId != null) {
            stmt.bindLong(3, surveyId);
        }

        String event_voting_name = entity.getEvent_voting_name();
        if (event_voting_name != null) {
            stmt.bindString(4, event_voting_name);
        }

        Integer voting_position = entity.getVoting_position();
        if (voting_position != null) {
            stmt.bindLong(5, voting_position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveVotings entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the ID column at offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventsHaveVotings readEntity(Cursor cursor, int offset) {
        // Arguments follow the Properties ordinals. With offset 0, column 4 gives voting_position
        // through getInt and column 5 gives convention_id.
        EventsHaveVotings entity = new EventsHaveVotings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // event_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // surveyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // event_voting_name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // voting_position
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventsHaveVotings entity, int offset) {
        // Overwrites every field of the given instance, including the key, and writes null back
        // for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvent_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSurveyId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEvent_voting_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVoting_position(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(EventsHaveVotings entity, long rowId) {
        // Example: an entity inserted with a null id that SQLite stores at row 12 leaves here with
        // id 12, and 12 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventsHaveVotings entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventsHaveVotings entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
