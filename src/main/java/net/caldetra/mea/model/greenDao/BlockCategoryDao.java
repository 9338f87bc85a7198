/*
 * Maps BlockCategory objects to the BLOCK_CATEGORY table on top of greenDAO's AbstractDao. It
 * creates and drops the table, binds an entity's fields to statement parameters in column order,
 * and reads them back from a cursor at a given column offset. A separate deep path builds one
 * SELECT that left-joins the convention table. Each joined row is split into the category and its
 * Convention, and the Convention is stored on the entity so no second query is needed. The deep
 * methods and entity attachment need the DaoSession passed to the second constructor.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "BLOCK_CATEGORY".
*/
public class BlockCategoryDao extends AbstractDao<BlockCategory, Long> {

    public static final String TABLENAME = "BLOCK_CATEGORY";

    /**
     * Properties of entity BlockCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable, the bind indexes (ordinal
         * plus 1) and the cursor offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, so attached entities get a null session and the deep methods cannot reach the
     * ConventionDao.
     */
    private DaoSession daoSession;

    public BlockCategoryDao(DaoConfig config) {
        super(config);
    }

    public BlockCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The IF NOT EXISTS clause lets this run against a database that already has the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so an insert with an unbound ID
        // gets a fresh id, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCK_CATEGORY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COLOR\" TEXT," + // 2: color
                "\"POSITION\" INTEGER," + // 3: position
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS stops the drop from failing when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockCategory entity) {
        // Statements are reused, so the old bindings are cleared first. A null field then leaves
        // its parameter unbound, and SQLite stores NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer position is widened to long because SQLite INTEGER binds through
            // bindLong.
            stmt.bindLong(4, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockCategory entity) {
        // This is the same binding for Android's SQLiteStatement. Both overloads must change
        // together when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(BlockCategory entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its lazy getConvention and its delete, update and
        // refresh calls can work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It is 0 for a plain
        // query and larger when these columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BlockCategory readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so SQL NULL becomes Java null rather than 0
        // or an empty value.
        BlockCategory entity = new BlockCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlockCategory entity, int offset) {
        // Overwrites an existing object in place, for example on refresh, instead of creating a
        // new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(BlockCategory entity, long rowId) {
        // Stores the SQLite row id as the entity's primary key so the object is keyed after an
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlockCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlockCategory entity) {
        // Unlike getKey, this dereferences the entity, so it expects a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on these entities.
        return true;
    }

    /**
     * The deep SELECT text is built once on first use and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Category columns come first under alias T, and the convention columns under alias T0
            // follow them. loadCurrentDeep depends on this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM BLOCK_CATEGORY T");
            // The LEFT JOIN keeps categories whose convention_id is null or has no matching
            // convention. The T0 columns are then all NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"ID\"");
            // The trailing space lets a caller's WHERE clause be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected BlockCategory loadCurrentDeep(Cursor cursor, boolean lock) {
        BlockCategory entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after this entity's columns. With 5 category columns, the
        // Convention is read from offset 5.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also rewrites convention_id from the joined convention's id and marks it
        // resolved, so a later getConvention does not query again.
        entity.setConvention(convention);

        return entity;
    }

    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<BlockCategory> loadAllDeepFromCursor(Cursor cursor) {
        // The row count pre-sizes the list and reserves room in the identity scope.
        int count = cursor.getCount();
        List<BlockCategory> list = new ArrayList<BlockCategory>(count);

        // An empty cursor skips the loop and returns an empty list without touching the identity
        // scope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why loadCurrentDeep
            // gets lock=false. The finally block releases it even if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * The cursor is closed even when loading throws, so callers must not use it afterwards.
     */
    protected List<BlockCategory> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BlockCategory> queryDeep(String where, String... selectionArg) {
        // where is concatenated raw after the deep SELECT, so it must begin with WHERE (or be
        // empty) and refer to columns as T."X" or T0."X". Values belong in selectionArg through ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
