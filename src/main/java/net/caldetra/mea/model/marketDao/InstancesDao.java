/*
 * Maps Instances objects to rows of the INSTANCES table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind indices in bindValues and the cursor offsets in readEntity
 * all describe the same eight columns in the same order. Adding or moving a column therefore means
 * changing all four together. Writes bind each non-null field and leave null ones unbound, and
 * reads turn SQL NULL back into null. After an insert, the new row id becomes the entity's key.
 */
package net.caldetra.mea.model.marketDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "INSTANCES".
*/
public class InstancesDao extends AbstractDao<Instances, Long> {

    public static final String TABLENAME = "INSTANCES";

    /**
     * Properties of entity Instances.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, true marks the primary key, and the last is
         * the SQL column name; ordinal n is bound at index n+1 and read at offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Icon = new Property(1, String.class, "icon", false, "ICON");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property PublicAccess = new Property(3, Boolean.class, "publicAccess", false, "PUBLIC_ACCESS");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property LastAccess = new Property(7, Long.class, "lastAccess", false, "LAST_ACCESS");
    }

    public InstancesDao(DaoConfig config) {
        super(config);
    }

    public InstancesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked, so createAllTables(db, false) fails on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID an alias of SQLite's rowid, so an insert without an ID gets
        // a new one, and the insert's row id equals ID.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTANCES\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON\" TEXT," + // 1: icon
                "\"CODE\" TEXT," + // 2: code
                "\"PUBLIC_ACCESS\" INTEGER," + // 3: publicAccess
                "\"DESC\" TEXT," + // 4: desc
                "\"NAME\" TEXT," + // 5: name
                "\"URL\" TEXT," + // 6: url
                "\"LAST_ACCESS\" INTEGER);"); // 7: lastAccess
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTANCES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Instances entity) {
        // The statement is reused between entities; clearing first means a null field is sent as
        // NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving ID unbound lets SQLite choose the key on insert.
            stmt.bindLong(1, id);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        Boolean publicAccess = entity.getPublicAccess();
        if (publicAccess != null) {
            // Booleans are stored as 1 or 0; for example, true binds 1L at index 4.
            stmt.bindLong(4, publicAccess ? 1L: 0L);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        Long lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            stmt.bindLong(8, lastAccess);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement variant, but for the raw Android statement;
     * the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Instances entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        Boolean publicAccess = entity.getPublicAccess();
        if (publicAccess != null) {
            stmt.bindLong(4, publicAccess ? 1L: 0L);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        Long lastAccess = entity.getLastAccess();
        if (lastAccess != null) {
            stmt.bindLong(8, lastAccess);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which may come after other
        // columns; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Instances readEntity(Cursor cursor, int offset) {
        Instances entity = new Instances( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // publicAccess
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // lastAccess
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Instances entity, int offset) {
        // Overwrites every field of an existing object, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPublicAccess(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastAccess(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(Instances entity, long rowId) {
        // Stores the insert's row id into the entity; it matches ID because ID is the rowid alias.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Instances entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Instances entity) {
        // Expects a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on this table.
        return true;
    }

}
