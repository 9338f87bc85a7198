/*
 * Persists MenuItems in the fifteen-column MENU_ITEMS table, whose MENU_ITEM_ID is an INTEGER
 * PRIMARY KEY and therefore SQLite's rowid. On insert or update, bindValues walks the fields in
 * column order and binds each non-null one to parameter ordinal+1. Nulls are left unbound and
 * stored as SQL NULL. Loads go the other way: readEntity reads columns offset through offset+14,
 * either into the constructor or, for a refresh, into setters. updateKeyAfterInsert writes the new
 * key back, and getKey and hasKey read it from menuItemId. Every index must agree with the
 * Properties ordinals and the createTable column order.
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
 * DAO for table "MENU_ITEMS".
*/
public class MenuItemsDao extends AbstractDao<MenuItems, Long> {

    public static final String TABLENAME = "MENU_ITEMS";

    /**
     * Properties of entity MenuItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property marked as primary key. Its Java name differs from the id used by other
         * entities, so key queries must use this constant.
         */
        public final static Property MenuItemId = new Property(0, Long.class, "menuItemId", true, "MENU_ITEM_ID");
        public final static Property ParentId = new Property(1, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        /**
         * The column is named KEY, and createTable double-quotes it like every other identifier.
         */
        public final static Property Key = new Property(6, String.class, "key", false, "KEY");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Extern = new Property(8, String.class, "extern", false, "EXTERN");
        public final static Property Json = new Property(9, String.class, "json", false, "JSON");
        public final static Property RelatedId = new Property(10, Long.class, "relatedId", false, "RELATED_ID");
        public final static Property MultipleRelatedIds = new Property(11, String.class, "multipleRelatedIds", false, "MULTIPLE_RELATED_IDS");
        public final static Property Session = new Property(12, String.class, "session", false, "SESSION");
        public final static Property Src = new Property(13, String.class, "src", false, "SRC");
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Neither constructor keeps the session in a field, and MenuItems has no method that would
     * receive one.
     */
    public MenuItemsDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed to the base class only.
     */
    public MenuItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MENU_ITEM_ID is constrained; every other column accepts NULL, matching the boxed
        // fields on MenuItems.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_ITEMS\" (" + //
                "\"MENU_ITEM_ID\" INTEGER PRIMARY KEY ," + // 0: menuItemId
                "\"PARENT_ID\" INTEGER," + // 1: parentId
                "\"POSITION\" INTEGER," + // 2: position
                "\"LABEL\" TEXT," + // 3: label
                "\"TYPE\" TEXT," + // 4: type
                "\"ICON\" TEXT," + // 5: icon
                "\"KEY\" TEXT," + // 6: key
                "\"URL\" TEXT," + // 7: url
                "\"EXTERN\" TEXT," + // 8: extern
                "\"JSON\" TEXT," + // 9: json
                "\"RELATED_ID\" INTEGER," + // 10: relatedId
                "\"MULTIPLE_RELATED_IDS\" TEXT," + // 11: multipleRelatedIds
                "\"SESSION\" TEXT," + // 12: session
                "\"SRC\" TEXT," + // 13: src
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent; with true, the
        // statement is a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MENU_ITEMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItems entity) {
        // The statement is reused across entities, so clearing first is what makes a skipped null
        // field store NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long menuItemId = entity.getMenuItemId();
        if (menuItemId != null) {
            // A set key writes that exact MENU_ITEM_ID. Leaving it unbound lets SQLite choose the
            // next rowid.
            stmt.bindLong(1, menuItemId);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer widens to long here; readEntity reads it back with getInt.
            stmt.bindLong(3, position);
        }

        String label = entity.getLabel();
        if (label != null) {
            // Parameters 4 to 10 and 12 to 14 are TEXT columns bound with bindString. Parameter n
            // always holds Properties ordinal n-1; for example, label is ordinal 3 and parameter
            // 4.
            stmt.bindString(4, label);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(9, extern);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(10, json);
        }

        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            // relatedId and convention_id (parameters 11 and 15) go through bindLong, the same as
            // the key.
            stmt.bindLong(11, relatedId);
        }

        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(12, multipleRelatedIds);
        }

        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(13, session);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(14, src);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItems entity) {
        // The same bindings for Android's own SQLiteStatement. Any change to a column, index or
        // null rule must be made in both overloads.
        stmt.clearBindings();

        Long menuItemId = entity.getMenuItemId();
        if (menuItemId != null) {
            stmt.bindLong(1, menuItemId);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(7, key);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(9, extern);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(10, json);
        }

        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindLong(11, relatedId);
        }

        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(12, multipleRelatedIds);
        }

        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(13, session);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(14, src);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this table's first column in the cursor. With offset 3, the key
        // comes from column 3 and the entity spans columns 3 to 17.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MenuItems readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before it is read, because getLong and getInt would turn SQL
        // NULL into 0 and lose the distinction the boxed fields keep.
        MenuItems entity = new MenuItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // menuItemId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // key
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extern
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // json
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // relatedId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // multipleRelatedIds
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // session
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // src
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MenuItems entity, int offset) {
        // Refreshes an instance already in memory. It overwrites every field, setting a field back
        // to null when its column is NULL.
        entity.setMenuItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtern(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRelatedId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMultipleRelatedIds(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSession(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSrc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(MenuItems entity, long rowId) {
        // MENU_ITEM_ID aliases the rowid, so the rowId from the insert is the new key. For
        // example, rowid 42 sets menuItemId to 42 and is also returned as the key.
        entity.setMenuItemId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MenuItems entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getMenuItemId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MenuItems entity) {
        // A menu item has a key once menuItemId is non-null, whether the caller assigned it or an
        // insert did.
        return entity.getMenuItemId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks MenuItems as mutable, which matches the setter-based readEntity overload that
        // refreshes an existing object.
        return true;
    }

}
