/*
 * Maps Day objects to the days table through greenDAO's AbstractDao, with the same hooks as the
 * other DAOs here but for a key that is never null. Because the ID column is NOT NULL and Day.id
 * is a primitive, the id is always bound and read without null checks. The caller must supply it
 * before insert or accept 0, and updateKeyAfterInsert then stores the row id SQLite reports.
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
 * DAO for table "days".
*/
public class DayDao extends AbstractDao<Day, Long> {

    public static final String TABLENAME = "days";

    /**
     * Properties of entity Day.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Day_date = new Property(1, String.class, "day_date", false, "DAY_DATE");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public DayDao(DaoConfig config) {
        super(config);
    }

    public DayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on ID matches the primitive long field, which could not hold a NULL read back
        // from the column.
        db.execSQL("CREATE TABLE " + constraint + "\"days\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DAY_DATE\" TEXT," + // 1: day_date
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"days\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Day entity) {
        stmt.clearBindings();
        // Bound unconditionally: a new Day() carries id 0, so inserting two Days whose id was
        // never set targets the same key and the second collides on the primary key.
        stmt.bindLong(1, entity.getId());

        String day_date = entity.getDay_date();
        if (day_date != null) {
            stmt.bindString(2, day_date);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Day entity) {
        stmt.clearBindings();
        // Same binding as the DatabaseStatement variant, for raw Android statements; both must
        // keep the same column order.
        stmt.bindLong(1, entity.getId());

        String day_date = entity.getDay_date();
        if (day_date != null) {
            stmt.bindString(2, day_date);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Day readEntity(Cursor cursor, int offset) {
        Day entity = new Day( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // day_date
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Day entity, int offset) {
        // Overwrites all three fields of the given instance, including the id.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDay_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(Day entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Day entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Day entity) {
        // Every call throws: a primitive id is never null, so a stored Day cannot be told from an
        // unsaved one by its key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
