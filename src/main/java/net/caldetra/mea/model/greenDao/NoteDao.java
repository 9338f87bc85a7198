/*
 * Maps Note entities to and from the Note table for greenDAO's AbstractDao. The ID column is an
 * INTEGER PRIMARY KEY that may be left NULL on insert, so SQLite picks the row id and
 * updateKeyAfterInsert copies it into the Note. bindValues writes each field at a statement index
 * one above its Properties ordinal, and readEntity reads the same positions from a cursor offset.
 * attachEntity gives each loaded Note the session its getEvent needs.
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
 * DAO for table "Note".
*/
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "Note";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the column positions used by createTable, bindValues and readEntity;
         * Id is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property NeedSync = new Property(3, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Deleted = new Property(4, Boolean.class, "deleted", false, "DELETED");
        public final static Property Event_id = new Property(5, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
        public final static Property ModifiedUnixTS = new Property(7, Long.class, "modifiedUnixTS", false, "MODIFIED_UNIX_TS");
    }

    /**
     * Set only by the second constructor. attachEntity passes it to each Note, and a null value
     * leaves notes detached.
     */
    private DaoSession daoSession;

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID has no NOT NULL. An insert that binds NULL for it therefore gets a fresh row id from
        // SQLite, since an INTEGER PRIMARY KEY column is the row id alias.
        db.execSQL("CREATE TABLE " + constraint + "\"Note\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"TIME\" TEXT," + // 2: time
                "\"NEED_SYNC\" INTEGER," + // 3: needSync
                "\"DELETED\" INTEGER," + // 4: deleted
                "\"EVENT_ID\" INTEGER," + // 5: event_id
                "\"CONVENTION_ID\" INTEGER," + // 6: convention_id
                "\"MODIFIED_UNIX_TS\" INTEGER);"); // 7: modifiedUnixTS
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Note\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        // Clearing first turns every field skipped below as null into SQL NULL, including a null
        // id, which lets SQLite assign one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            // Flags bind as 1 for true and 0 for false.
            stmt.bindLong(4, needSync ? 1L: 0L);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(5, deleted ? 1L: 0L);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(6, event_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }

        Long modifiedUnixTS = entity.getModifiedUnixTS();
        if (modifiedUnixTS != null) {
            stmt.bindLong(8, modifiedUnixTS);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; both must
        // change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(4, needSync ? 1L: 0L);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(5, deleted ? 1L: 0L);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(6, event_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }

        Long modifiedUnixTS = entity.getModifiedUnixTS();
        if (modifiedUnixTS != null) {
            stmt.bindLong(8, modifiedUnixTS);
        }
    }

    @Override
    protected final void attachEntity(Note entity) {
        super.attachEntity(entity);
        // After the base attach, the Note receives this DAO's session so getEvent and the
        // active-entity methods work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id reads as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // isNull is tested first on every column so NULL maps to Java null. Flags decode as
        // getShort != 0, e.g. a stored 1 becomes true.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // needSync
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // deleted
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // event_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // convention_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // modifiedUnixTS
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Refills an existing Note in place, using the same positions as the readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNeedSync(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setEvent_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModifiedUnixTS(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Copies the id SQLite assigned into the Note. For example, a Note saved with a null id
        // that gets row id 12 now returns 12 from getId, so hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Note entity) {
        // A Note has a key only once its id is set, either by the caller or by
        // updateKeyAfterInsert after an insert. Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
