/*
 * Maps EventsHaveSpeakers objects to and from the events_have_speakers table. Each row links an
 * event id, a speaker id stored as text and a convention id, and the table has no primary key.
 * Writes go through the two bindValues overloads, which copy the fields into statement parameters
 * by position. Reads go through the readEntity overloads, which take the same three columns from a
 * cursor starting at a given offset. Because there is no key, readKey, getKey and
 * updateKeyAfterInsert return null and hasKey returns false. Loaded entities get the session
 * through attachEntity, and _queryEvent_EventsHaveSpeakersList fetches all link rows for one event
 * id.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "events_have_speakers".
*/
public class EventsHaveSpeakersDao extends AbstractDao<EventsHaveSpeakers, Void> {

    public static final String TABLENAME = "events_have_speakers";

    /**
     * Properties of entity EventsHaveSpeakers.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are both the cursor column positions that readEntity reads relative to
         * offset and, plus one, the parameter indexes that bindValues uses. None is flagged as
         * primary key.
         */
        public final static Property Event_id = new Property(0, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Speaker_id = new Property(1, String.class, "speaker_id", false, "SPEAKER_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity hands that null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused after that; building is guarded by synchronizing on this DAO.
     */
    private Query<EventsHaveSpeakers> event_EventsHaveSpeakersListQuery;

    public EventsHaveSpeakersDao(DaoConfig config) {
        super(config);
    }

    public EventsHaveSpeakersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"events_have_speakers\" (" + //
                "\"EVENT_ID\" INTEGER," + // 0: event_id
                "\"SPEAKER_ID\" TEXT," + // 1: speaker_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events_have_speakers\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveSpeakers entity) {
        // The statement is reused, and a null field skips its bind. Clearing first is what turns
        // that skipped parameter into SQL NULL instead of leaving the previous row's value on it.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        String speaker_id = entity.getSpeaker_id();
        if (speaker_id != null) {
            stmt.bindString(2, speaker_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveSpeakers entity) {
        // Uses the same column-to-parameter order as the DatabaseStatement overload; both must
        // change together when columns change.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        String speaker_id = entity.getSpeaker_id();
        if (speaker_id != null) {
            stmt.bindString(2, speaker_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveSpeakers entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public EventsHaveSpeakers readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. For example, with offset
        // 4, speaker_id comes from column 5 and convention_id from column 6. A SQL NULL stays null
        // rather than becoming 0.
        EventsHaveSpeakers entity = new EventsHaveSpeakers( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // event_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // speaker_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventsHaveSpeakers entity, int offset) {
        // Overwrites all three fields of an existing instance, and sets a field back to null when
        // its column is NULL.
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpeaker_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /**
     * The row id of the insert has no field to go into, so it is dropped.
     */
    @Override
    protected final Void updateKeyAfterInsert(EventsHaveSpeakers entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(EventsHaveSpeakers entity) {
        return null;
    }

    @Override
    public boolean hasKey(EventsHaveSpeakers entity) {
        // Always false, since the entity carries no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "eventsHaveSpeakersList" to-many relationship of Event. */
    public List<EventsHaveSpeakers> _queryEvent_EventsHaveSpeakersList(Long event_id) {
        synchronized (this) {
            if (event_EventsHaveSpeakersListQuery == null) {
                QueryBuilder<EventsHaveSpeakers> queryBuilder = queryBuilder();
                // The null in eq is a placeholder that setParameter replaces on each call, so one
                // built query serves every event id.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_EventsHaveSpeakersListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter does not disturb the same query being used on another thread.
        Query<EventsHaveSpeakers> query = event_EventsHaveSpeakersListQuery.forCurrentThread();
        // Parameter 0 is the single where condition built above.
        query.setParameter(0, event_id);
        return query.list();
    }

}
