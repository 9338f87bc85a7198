/*
 * Maps Product objects to the PRODUCT table. createTable and dropTable manage the schema, and the
 * bindValues pair writes the seven fields into statement parameters. The readEntity methods build
 * or refill a Product from a cursor row, starting at a given offset. The Properties ordinals, the
 * column order in CREATE TABLE, the bind indexes and the cursor offsets all describe the same
 * layout and must change together. Nothing here resolves productRegionID or convention_id into
 * other objects.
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
 * DAO for table "PRODUCT".
*/
public class ProductDao extends AbstractDao<Product, Long> {

    /**
     * Must match the quoted table name in the SQL below.
     */
    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * An ordinal is the column position: Distance at 2 is read from offset + 2 and bound to
         * parameter 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ProductRegionID = new Property(1, Long.class, "productRegionID", false, "PRODUCT_REGION_ID");
        public final static Property Distance = new Property(2, Float.class, "distance", false, "DISTANCE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ProductDao(DaoConfig config) {
        super(config);
    }

    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when requested, so creation can be repeated on a database
        // that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with a null id receives a
        // generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PRODUCT_REGION_ID\" INTEGER," + // 1: productRegionID
                "\"DISTANCE\" REAL," + // 2: distance
                "\"NAME\" TEXT," + // 3: name
                "\"DESC\" TEXT," + // 4: desc
                "\"IMAGE\" TEXT," + // 5: image
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Product entity) {
        // Cleared first so that a null field leaves its parameter unbound, which is NULL, instead
        // of holding a value from an earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long productRegionID = entity.getProductRegionID();
        if (productRegionID != null) {
            stmt.bindLong(2, productRegionID);
        }

        Float distance = entity.getDistance();
        if (distance != null) {
            // The Float is widened to double for the REAL column and narrowed back by getFloat.
            // Float to double is exact, so the same value returns: 2.5f stays 2.5f.
            stmt.bindDouble(3, distance);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Product entity) {
        // Same bindings as the DatabaseStatement form, for a raw SQLiteStatement; keep the two in
        // step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long productRegionID = entity.getProductRegionID();
        if (productRegionID != null) {
            stmt.bindLong(2, productRegionID);
        }

        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(3, distance);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked so a NULL ID gives null rather than a numeric value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus the ordinal, so with offset 0 the name is at index 3 and
        // convention_id is at index 6.
        Product entity = new Product( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // productRegionID
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // distance
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Refills an existing Product in place, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductRegionID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDistance(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Product entity, long rowId) {
        // Writes the rowid of the new row back to the entity, so a later update or delete can find
        // it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Product entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Product entity) {
        // Needs a non-null entity; a null id means the Product has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
