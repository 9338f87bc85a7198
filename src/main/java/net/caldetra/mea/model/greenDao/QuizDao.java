/*
 * Maps Quiz objects to the quiz table through greenDAO's AbstractDao, keyed by a Long id.
 * createTable and dropTable manage the schema, the bindValues pair copies an entity's fields into
 * a prepared statement by position, and the readEntity pair rebuilds fields from a cursor row.
 * Column positions must stay in step across Properties, the CREATE TABLE text, the bind indexes
 * (position plus one) and the cursor offsets. Reordering one of them without the others puts
 * values into the wrong columns.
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
 * DAO for table "quiz".
*/
public class QuizDao extends AbstractDao<Quiz, Long> {

    public static final String TABLENAME = "quiz";

    /**
     * Properties of entity Quiz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, used as the cursor offset in readKey and
         * readEntity; true marks the single primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Userdata = new Property(2, String.class, "userdata", false, "USERDATA");
        public final static Property Finished = new Property(3, Boolean.class, "finished", false, "FINISHED");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Visibility = new Property(5, Integer.class, "visibility", false, "VISIBILITY");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public QuizDao(DaoConfig config) {
        super(config);
    }

    public QuizDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the row id, so an insert with no id
        // bound lets the database assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"quiz\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"USERDATA\" TEXT," + // 2: userdata
                "\"FINISHED\" INTEGER," + // 3: finished
                "\"POSITION\" INTEGER," + // 4: position
                "\"VISIBILITY\" INTEGER," + // 5: visibility
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"quiz\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Quiz entity) {
        // Null fields are skipped rather than bound, so clearing first is what turns them into
        // NULL; without it a reused statement would keep the previous entity's value in those
        // slots.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: each is the Property position plus one.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String userdata = entity.getUserdata();
        if (userdata != null) {
            stmt.bindString(3, userdata);
        }

        Boolean finished = entity.getFinished();
        if (finished != null) {
            // true is stored as 1 and false as 0, which readEntity turns back into a Boolean by
            // testing for nonzero.
            stmt.bindLong(4, finished ? 1L: 0L);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }

        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(6, visibility);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Quiz entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String userdata = entity.getUserdata();
        if (userdata != null) {
            stmt.bindString(3, userdata);
        }

        Boolean finished = entity.getFinished();
        if (finished != null) {
            stmt.bindLong(4, finished ? 1L: 0L);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }

        Integer visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindLong(6, visibility);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; offset is nonzero when the quiz columns start partway into a
        // wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Quiz readEntity(Cursor cursor, int offset) {
        Quiz entity = new Quiz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userdata
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // finished
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // visibility
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Quiz entity, int offset) {
        // Overwrites every field of an existing object, setting it to null where the column is
        // NULL, so no earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserdata(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFinished(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setVisibility(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Quiz entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so the object carries its key
        // from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Quiz entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Quiz entity) {
        // A null id means the entity has not been given a key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
