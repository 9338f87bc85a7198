/*
 * Maps GroupIsInGroup objects to and from rows of a two-column GROUP_IS_IN_GROUP table that holds
 * a group ID and a parent ID, using greenDAO's AbstractDao. Inserts and updates call bindValues to
 * fill statement parameters 1 and 2. Queries call readEntity to turn the cursor columns at offset
 * and offset+1 back into objects. The table has no primary key, so the key type is Void and every
 * key method returns null or false. The schema does nothing to stop the same pair from being
 * stored twice.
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
 * DAO for table "GROUP_IS_IN_GROUP".
*/
public class GroupIsInGroupDao extends AbstractDao<GroupIsInGroup, Void> {

    public static final String TABLENAME = "GROUP_IS_IN_GROUP";

    /**
     * Properties of entity GroupIsInGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 are the cursor column positions used in readEntity. Neither property
         * sets the primary-key flag (the fourth argument is false).
         */
        public final static Property GroupID = new Property(0, Long.class, "groupID", false, "GROUP_ID");
        public final static Property ParentID = new Property(1, Long.class, "parentID", false, "PARENT_ID");
    }

    public GroupIsInGroupDao(DaoConfig config) {
        super(config);
    }

    public GroupIsInGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are plain nullable INTEGERs with no PRIMARY KEY or UNIQUE constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_IS_IN_GROUP\" (" + //
                "\"GROUP_ID\" INTEGER," + // 0: groupID
                "\"PARENT_ID\" INTEGER);"); // 1: parentID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_IS_IN_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupIsInGroup entity) {
        // The statement is reused across entities, and a null field skips its bind. Without this
        // clear, that parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long groupID = entity.getGroupID();
        if (groupID != null) {
            // Parameter indexes are 1-based, one more than the Properties ordinal.
            stmt.bindLong(1, groupID);
        }

        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(2, parentID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupIsInGroup entity) {
        stmt.clearBindings();

        Long groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(1, groupID);
        }

        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(2, parentID);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GroupIsInGroup readEntity(Cursor cursor, int offset) {
        GroupIsInGroup entity = new GroupIsInGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // parentID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupIsInGroup entity, int offset) {
        entity.setGroupID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    /**
     * The entity has no key field, so the SQLite row ID from the insert is discarded and null is
     * returned.
     */
    @Override
    protected final Void updateKeyAfterInsert(GroupIsInGroup entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(GroupIsInGroup entity) {
        return null;
    }

    /**
     * Always false, so greenDAO's save() always takes its insert branch for these entities, never
     * update.
     */
    @Override
    public boolean hasKey(GroupIsInGroup entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
