/*
 * Maps Poi objects to rows of the POI table for greenDAO's AbstractDao. The static methods create
 * or drop the table. The two bindValues methods copy an entity's nine fields into the parameters
 * of a statement, and readKey and the readEntity methods rebuild entities from cursor rows. Four
 * things share one column order: the CREATE TABLE text, the Properties ordinals, the bind indexes
 * (ordinal plus one) and the cursor offsets, so a change to one needs the same change in all. No
 * relation is resolved here; poiLayer_id and convention_id are kept as plain numbers.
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
 * DAO for table "POI".
*/
public class PoiDao extends AbstractDao<Poi, Long> {

    /**
     * Must stay equal to the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "POI";

    /**
     * Properties of entity Poi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position, so Label at 1 is read from cursor index
         * offset + 1 and bound to parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Reference = new Property(3, String.class, "reference", false, "REFERENCE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property X = new Property(5, Double.class, "x", false, "X");
        public final static Property Y = new Property(6, Double.class, "y", false, "Y");
        public final static Property PoiLayer_id = new Property(7, Long.class, "poiLayer_id", false, "POI_LAYER_ID");
        public final static Property Convention_id = new Property(8, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public PoiDao(DaoConfig config) {
        super(config);
    }

    public PoiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "POI", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted with a
        // null id gets a generated value, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"POI\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"NAME\" TEXT," + // 2: name
                "\"REFERENCE\" TEXT," + // 3: reference
                "\"TYPE\" TEXT," + // 4: type
                "\"X\" REAL," + // 5: x
                "\"Y\" REAL," + // 6: y
                "\"POI_LAYER_ID\" INTEGER," + // 7: poiLayer_id
                "\"CONVENTION_ID\" INTEGER);"); // 8: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Poi entity) {
        // Bindings are cleared first so that a null field leaves its parameter unbound, which
        // SQLite treats as NULL; otherwise a reused statement would keep the previous entity's
        // value in that slot.
        stmt.clearBindings();

        // Parameter indexes are 1-based, one above each Property ordinal: id (ordinal 0) goes to 1
        // and convention_id (ordinal 8) goes to 9.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String reference = entity.getReference();
        if (reference != null) {
            stmt.bindString(4, reference);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        Double x = entity.getX();
        if (x != null) {
            stmt.bindDouble(6, x);
        }

        Double y = entity.getY();
        if (y != null) {
            stmt.bindDouble(7, y);
        }

        Long poiLayer_id = entity.getPoiLayer_id();
        if (poiLayer_id != null) {
            stmt.bindLong(8, poiLayer_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(9, convention_id);
        }
    }

    /**
     * Same bindings as the DatabaseStatement form, for a raw Android SQLiteStatement; keep the two
     * identical when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Poi entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String reference = entity.getReference();
        if (reference != null) {
            stmt.bindString(4, reference);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        Double x = entity.getX();
        if (x != null) {
            stmt.bindDouble(6, x);
        }

        Double y = entity.getY();
        if (y != null) {
            stmt.bindDouble(7, y);
        }

        Long poiLayer_id = entity.getPoiLayer_id();
        if (poiLayer_id != null) {
            stmt.bindLong(8, poiLayer_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(9, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL ID gives null rather than a number read from an empty
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Poi readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, so the same code reads a
        // plain POI query (offset 0, x at index 5) or a row where the POI columns start later.
        Poi entity = new Poi( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // reference
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // x
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // y
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // poiLayer_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Poi entity, int offset) {
        // Refills an existing instance in place from the same column layout, overwriting every
        // field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReference(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setX(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setY(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setPoiLayer_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setConvention_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(Poi entity, long rowId) {
        // Receives the rowid SQLite assigned on insert; storing it in the entity lets a later
        // update or delete address the new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Poi entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Poi entity) {
        // Unlike getKey, this dereferences the entity, so it must not be null; a Poi whose id is
        // still null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
