/*
 * Maps EventRating objects to the EVENT_RATING table for greenDAO's AbstractDao. Each Property
 * ordinal fixes the column's position in CREATE TABLE and its cursor offset, and the ordinal plus
 * one gives its bind index. Here the id is a nullable Long: an entity without an id is inserted
 * with a NULL key, so SQLite assigns the rowid, and updateKeyAfterInsert copies it back onto the
 * entity. The DAO keeps no session and loads no related objects.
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
 * DAO for table "EVENT_RATING".
*/
public class EventRatingDao extends AbstractDao<EventRating, Long> {

    public static final String TABLENAME = "EVENT_RATING";

    /**
     * Properties of entity EventRating.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a boxed Long, so null can stand for "not yet stored"; hasKey depends on that.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Rate = new Property(3, Integer.class, "rate", false, "RATE");
        public final static Property NeedSync = new Property(4, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public EventRatingDao(DaoConfig config) {
        super(config);
    }

    public EventRatingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID has no NOT NULL constraint; as INTEGER PRIMARY KEY it is the rowid alias, so
        // inserting NULL makes SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_RATING\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"RATE\" INTEGER," + // 3: rate
                "\"NEED_SYNC\" INTEGER," + // 4: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_RATING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventRating entity) {
        // Clearing resets every parameter to NULL, so null fields are written as NULL instead of
        // values left over from a previously bound entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, which means NULL, so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        Integer rate = entity.getRate();
        if (rate != null) {
            // The Integer rate is widened to long for binding and read back with getInt.
            stmt.bindLong(4, rate);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            // true binds 1 and false binds 0; readEntity treats any non-zero value as true.
            stmt.bindLong(5, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventRating entity) {
        // Must match the DatabaseStatement overload column for column, since greenDAO can bind
        // through either statement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        Integer rate = entity.getRate();
        if (rate != null) {
            stmt.bindLong(4, rate);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(5, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull because the ID column may hold NULL, and returns a null key in that case.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventRating readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and NULL columns become null fields.
        EventRating entity = new EventRating( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // rate
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // needSync
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventRating entity, int offset) {
        // Fills an existing entity in place using the same offsets, overwriting every field,
        // including those whose columns are now NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRate(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNeedSync(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(EventRating entity, long rowId) {
        // Because ID is the rowid alias, the insert's rowId is the stored id, and it is written
        // back onto the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventRating entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventRating entity) {
        // An entity counts as having a key once its id is non-null, so a rating built without an
        // id reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
