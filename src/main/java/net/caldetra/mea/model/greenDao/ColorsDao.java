/*
 * Moves Colors entries between objects and the COLORS table, keyed by an INTEGER PRIMARY KEY id.
 * createTable also adds a unique index on name and convention id, so one convention cannot hold
 * two colors with the same non-null name. bindValues fills parameters 1 to 4 and readEntity reads
 * four columns from a cursor offset, both in Properties order, and after an insert the row id is
 * copied into the entity. The session is passed to the base class but not kept, as Colors has no
 * session hooks.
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
 * DAO for table "COLORS".
*/
public class ColorsDao extends AbstractDao<Colors, Long> {

    public static final String TABLENAME = "COLORS";

    /**
     * Properties of entity Colors.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key property; ordinal 0 puts it first in both binding and reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Value = new Property(2, Integer.class, "value", false, "VALUE");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ColorsDao(DaoConfig config) {
        super(config);
    }

    public ColorsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is used for the table and the index, so a repeated call
        // skips both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is the SQLite rowid, so inserting a null id gets one assigned.
        // The second statement enforces unique NAME and CONVENTION_ID pairs, so a second color
        // with the same name in the same convention fails to insert, while SQLite treats rows with
        // NULL in either column as distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"COLORS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"VALUE\" INTEGER," + // 2: value
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_COLORS_NAME_CONVENTION_ID ON \"COLORS\"" +
                " (\"NAME\",\"CONVENTION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLORS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Colors entity) {
        // Clearing first keeps a field left null from picking up the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer value = entity.getValue();
        if (value != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(3, value);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Colors entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; keep both in
        // step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(3, value);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first column of the entity, at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Colors readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are id 0, name 1, value 2 and convention_id 3; NULL columns
        // give null fields.
        Colors entity = new Colors( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Colors entity, int offset) {
        // Overwrites all four fields of an existing Colors in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Colors entity, long rowId) {
        // Stores the row id SQLite assigned, so the object now refers to its own row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Colors entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Colors entity) {
        // Expects a non-null entity; true only once an id is set, for example after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
