/*
 * Maps PoiLayer objects to the POI_LAYER table and adds a deep load that fetches a layer together
 * with its Convention in one joined query. Binding and reading follow the column order of the
 * Properties ordinals. When built with a DaoSession, the DAO keeps that session and hands it to
 * each attached entity, so the lazy getConvention and the active methods work. It also uses the
 * session's ConventionDao to build and read the join. loadDeep runs the SQL from getSelectDeep,
 * and loadCurrentDeep then splits the row at the PoiLayer column count.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "POI_LAYER".
*/
public class PoiLayerDao extends AbstractDao<PoiLayer, Long> {

    public static final String TABLENAME = "POI_LAYER";

    /**
     * Properties of entity PoiLayer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The six ordinals, 0 to 5, fix the cursor positions of the layer columns, so in a joined
         * row the Convention columns start at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Image = new Property(1, String.class, "image", false, "IMAGE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Width = new Property(3, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(4, Integer.class, "height", false, "HEIGHT");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * all read it, so they need a DAO built that way.
     */
    private DaoSession daoSession;

    public PoiLayerDao(DaoConfig config) {
        super(config);
    }

    public PoiLayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"POI_LAYER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMAGE\" TEXT," + // 1: image
                "\"NAME\" TEXT," + // 2: name
                "\"WIDTH\" INTEGER," + // 3: width
                "\"HEIGHT\" INTEGER," + // 4: height
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POI_LAYER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PoiLayer entity) {
        // Clearing first means a null image, name, width, height or convention_id leaves its
        // parameter unbound, which SQLite stores as NULL, rather than keeping a value from the
        // previous bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(2, image);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            // The Integer width and height are widened to long for binding and stored as whole
            // numbers in their INTEGER columns.
            stmt.bindLong(4, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(5, height);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PoiLayer entity) {
        // Mirror of the DatabaseStatement variant for a raw SQLiteStatement; both must bind the
        // same indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(2, image);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(4, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(5, height);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PoiLayer entity) {
        // The base class registers the entity first; the session is then injected so that the
        // entity can load its Convention and call delete, update or refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PoiLayer readEntity(Cursor cursor, int offset) {
        // offset lets the layer's six columns start anywhere in the row; width and height are read
        // with getInt, matching the widening done when binding.
        PoiLayer entity = new PoiLayer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // image
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // width
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // height
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PoiLayer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setHeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(PoiLayer entity, long rowId) {
        // Stores the rowid SQLite generated for an insert with a null ID, since ID is an INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PoiLayer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PoiLayer entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Cached SQL prefix for deep loads, built once on first use.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T is the alias for POI_LAYER and T0 the alias for the convention table. Each column
            // list is prefixed with its alias, so that shared names such as ID do not clash.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM POI_LAYER T");
            // LEFT JOIN keeps layers whose CONVENTION_ID is NULL or matches no convention row;
            // those rows carry NULLs in the T0 columns.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"ID\"");
            // The trailing space lets callers append WHERE directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected PoiLayer loadCurrentDeep(Cursor cursor, boolean lock) {
        PoiLayer entity = loadCurrent(cursor, 0, lock);
        // The Convention columns follow the layer's own, so their offset equals the layer column
        // count, which is 6 here.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id and marks it resolved, so a later
        // getConvention returns this object without a second query.
        entity.setConvention(convention);

        return entity;
    }

    public PoiLayer loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null before any SQL is built.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."ID"=? for the single primary key; key 42 runs the deep select with that
        // condition and the argument "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // An empty cursor means no such layer and gives null. More than one row throws
            // IllegalStateException, with the row count in its message.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

}
