/*
 * Maps EventsHaveWalls entities to the EVENTS_HAVE_WALLS table, which has five nullable columns
 * and no primary key. bindValues writes the fields into parameters 1 to 5 in Properties order. The
 * readEntity overloads read them back from a cursor starting at an offset. Since there is no key,
 * readKey, getKey and updateKeyAfterInsert return null and hasKey returns false. The DAO keeps no
 * reference to the session it is given.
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
 * DAO for table "EVENTS_HAVE_WALLS".
*/
public class EventsHaveWallsDao extends AbstractDao<EventsHaveWalls, Void> {

    public static final String TABLENAME = "EVENTS_HAVE_WALLS";

    /**
     * Properties of entity EventsHaveWalls.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor position relative to offset; the bind parameter index is the
         * ordinal plus one.
         */
        public final static Property Event_id = new Property(0, Long.class, "event_id", false, "EVENT_ID");
        public final static Property WallOfIdea_id = new Property(1, Long.class, "wallOfIdea_id", false, "WALL_OF_IDEA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public EventsHaveWallsDao(DaoConfig config) {
        super(config);
    }

    public EventsHaveWallsDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass, since EventsHaveWalls has no field to hold it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and none is a key or unique, so the schema accepts duplicate
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTS_HAVE_WALLS\" (" + //
                "\"EVENT_ID\" INTEGER," + // 0: event_id
                "\"WALL_OF_IDEA_ID\" INTEGER," + // 1: wallOfIdea_id
                "\"NAME\" TEXT," + // 2: name
                "\"POSITION\" INTEGER," + // 3: position
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTS_HAVE_WALLS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveWalls entity) {
        // Clearing first lets each null field that skips its bind reach the database as SQL NULL,
        // rather than a value left over from the previous bind.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        Long wallOfIdea_id = entity.getWallOfIdea_id();
        if (wallOfIdea_id != null) {
            stmt.bindLong(2, wallOfIdea_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            // position is an Integer widened to long for binding.
            stmt.bindLong(4, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveWalls entity) {
        // Must stay identical in parameter order to the DatabaseStatement overload.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }

        Long wallOfIdea_id = entity.getWallOfIdea_id();
        if (wallOfIdea_id != null) {
            stmt.bindLong(2, wallOfIdea_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, because there is no key column to read.
        return null;
    }

    @Override
    public EventsHaveWalls readEntity(Cursor cursor, int offset) {
        // With offset 2, for example, event_id comes from column 2, name from column 4 and
        // convention_id from column 6. NULL columns become null fields.
        EventsHaveWalls entity = new EventsHaveWalls( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // event_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // wallOfIdea_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventsHaveWalls entity, int offset) {
        // Replaces every field of the given instance with the row's values, including nulls.
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWallOfIdea_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /**
     * The row id produced by an insert has no field to hold it, so it is discarded.
     */
    @Override
    protected final Void updateKeyAfterInsert(EventsHaveWalls entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(EventsHaveWalls entity) {
        return null;
    }

    @Override
    public boolean hasKey(EventsHaveWalls entity) {
        // Always false, since no key exists.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
