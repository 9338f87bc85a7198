/*
 * Converts PersonHasTags objects to and from rows of a four-column SQLite table through greenDAO's
 * AbstractDao. Inserts go through bindValues, which copies each non-null field into its statement
 * parameter. Reads go through readEntity, which turns each cursor column into a field or null. The
 * same column order (person_id, tag_id, tag_type, convention_id) is used in Properties,
 * createTable, the bind indexes and the cursor offsets, so a new column must take the same
 * position in all four. The Void key type leaves rows without a primary key.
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
 * DAO for table "PERSON_HAS_TAGS".
*/
public class PersonHasTagsDao extends AbstractDao<PersonHasTags, Void> {

    public static final String TABLENAME = "PERSON_HAS_TAGS";

    /**
     * Properties of entity PersonHasTags.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give each column's position; the false flag marks none of them as
         * primary key, which matches the Void key type.
         */
        public final static Property Person_id = new Property(0, String.class, "person_id", false, "PERSON_ID");
        public final static Property Tag_id = new Property(1, Long.class, "tag_id", false, "TAG_ID");
        public final static Property Tag_type = new Property(2, String.class, "tag_type", false, "TAG_TYPE");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public PersonHasTagsDao(DaoConfig config) {
        super(config);
    }

    public PersonHasTagsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails in SQLite when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_HAS_TAGS\" (" + //
                "\"PERSON_ID\" TEXT," + // 0: person_id
                "\"TAG_ID\" INTEGER," + // 1: tag_id
                "\"TAG_TYPE\" TEXT," + // 2: tag_type
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_HAS_TAGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonHasTags entity) {
        stmt.clearBindings();

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(1, person_id);
        }

        Long tag_id = entity.getTag_id();
        if (tag_id != null) {
            stmt.bindLong(2, tag_id);
        }

        String tag_type = entity.getTag_type();
        if (tag_type != null) {
            stmt.bindString(3, tag_type);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonHasTags entity) {
        // This overload does the same binding for an Android SQLiteStatement as the
        // DatabaseStatement version above, so the two must change together.
        stmt.clearBindings();

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(1, person_id);
        }

        Long tag_id = entity.getTag_id();
        if (tag_id != null) {
            stmt.bindLong(2, tag_id);
        }

        String tag_type = entity.getTag_type();
        if (tag_type != null) {
            stmt.bindString(3, tag_type);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public PersonHasTags readEntity(Cursor cursor, int offset) {
        // Offset is the cursor index of this entity's first column; with offset 0 the four values
        // come from columns 0 to 3, and with offset 2 from columns 2 to 5.
        PersonHasTags entity = new PersonHasTags( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // person_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tag_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag_type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonHasTags entity, int offset) {
        // Refills an existing object in place; every field is overwritten, with null where the
        // column is NULL, so no earlier value survives.
        entity.setPerson_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTag_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTag_type(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }

    @Override
    protected final Void updateKeyAfterInsert(PersonHasTags entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(PersonHasTags entity) {
        return null;
    }

    @Override
    public boolean hasKey(PersonHasTags entity) {
        // Always false, so greenDAO treats every PersonHasTags as lacking a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
