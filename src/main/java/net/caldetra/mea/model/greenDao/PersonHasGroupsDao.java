/*
 * Maps PersonHasGroups objects to and from rows of a two-column SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the table. bindValues writes an entity's fields
 * into a prepared statement's parameters, and the two readEntity methods build or refill an entity
 * from a cursor. Column positions must agree across Properties, the CREATE statement, the bind
 * indexes (each one higher) and the cursor offsets. The key type is Void, so rows have no primary
 * key and the key methods return null or false.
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
 * DAO for table "PERSON_HAS_GROUPS".
*/
public class PersonHasGroupsDao extends AbstractDao<PersonHasGroups, Void> {

    public static final String TABLENAME = "PERSON_HAS_GROUPS";

    /**
     * Properties of entity PersonHasGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * ordinal 0 is the cursor column read at offset + 0.
         */
        public final static Property Person_id = new Property(0, String.class, "person_id", false, "PERSON_ID");
        public final static Property Group_id = new Property(1, Long.class, "group_id", false, "GROUP_ID");
    }

    public PersonHasGroupsDao(DaoConfig config) {
        super(config);
    }

    public PersonHasGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so a second call does
        // nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_HAS_GROUPS\" (" + //
                "\"PERSON_ID\" TEXT," + // 0: person_id
                "\"GROUP_ID\" INTEGER);"); // 1: group_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_HAS_GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonHasGroups entity) {
        // Clearing first means a null field, which is skipped below, binds as SQL NULL rather than
        // keeping the value from an entity bound earlier on the same statement.
        stmt.clearBindings();

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            // SQLite parameters are numbered from 1, so property ordinal 0 binds at index 1 and
            // ordinal 1 at index 2.
            stmt.bindString(1, person_id);
        }

        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonHasGroups entity) {
        stmt.clearBindings();

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(1, person_id);
        }

        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public PersonHasGroups readEntity(Cursor cursor, int offset) {
        PersonHasGroups entity = new PersonHasGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // person_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // group_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersonHasGroups entity, int offset) {
        entity.setPerson_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    @Override
    protected final Void updateKeyAfterInsert(PersonHasGroups entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(PersonHasGroups entity) {
        return null;
    }

    @Override
    public boolean hasKey(PersonHasGroups entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
