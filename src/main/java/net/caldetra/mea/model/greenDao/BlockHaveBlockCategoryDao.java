/*
 * Maps BlockHaveBlockCategory rows, which are three nullable integer ids with no primary key,
 * between SQLite and objects through greenDAO's AbstractDao. createTable and dropTable manage the
 * schema. bindValues writes an entity's fields into statement parameters, and readEntity rebuilds
 * entities from cursor columns, both in the order set by the Properties ordinals. Because the key
 * type is Void, every key hook returns null or false, so rows are never identified by key. The
 * session given at construction is handed to each attached entity, and
 * _queryBlock_HaveBlockCategory lists the rows whose block id equals one value.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "Block_have_BlockCategory".
*/
public class BlockHaveBlockCategoryDao extends AbstractDao<BlockHaveBlockCategory, Void> {

    public static final String TABLENAME = "Block_have_BlockCategory";

    /**
     * Properties of entity BlockHaveBlockCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 here matches cursor column offset+0 in readEntity and statement parameter 1 in
         * bindValues; the false flag marks it as not a primary key.
         */
        public final static Property Block_id = new Property(0, Long.class, "block_id", false, "BLOCK_ID");
        public final static Property BlockCategory_id = new Property(1, Long.class, "blockCategory_id", false, "BLOCK_CATEGORY_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Kept only to pass on in attachEntity; stays null when the single-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryBlock_HaveBlockCategory and reused afterwards; creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<BlockHaveBlockCategory> block_HaveBlockCategoryQuery;

    public BlockHaveBlockCategoryDao(DaoConfig config) {
        super(config);
    }

    public BlockHaveBlockCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Block_have_BlockCategory\" (" + //
                "\"BLOCK_ID\" INTEGER," + // 0: block_id
                "\"BLOCK_CATEGORY_ID\" INTEGER," + // 1: blockCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Block_have_BlockCategory\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlockHaveBlockCategory entity) {
        // Clears values left from a previous entity on a reused statement; a null field is then
        // left unbound and stored as SQL NULL rather than the old value.
        stmt.clearBindings();

        Long block_id = entity.getBlock_id();
        if (block_id != null) {
            // Statement parameters count from 1, so the field with ordinal 0 goes to parameter 1,
            // ordinal 1 to parameter 2, and so on.
            stmt.bindLong(1, block_id);
        }

        Long blockCategory_id = entity.getBlockCategory_id();
        if (blockCategory_id != null) {
            stmt.bindLong(2, blockCategory_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlockHaveBlockCategory entity) {
        // Same binding as the DatabaseStatement overload, for the Android SQLiteStatement path;
        // the two must stay in step when columns change.
        stmt.clearBindings();

        Long block_id = entity.getBlock_id();
        if (block_id != null) {
            stmt.bindLong(1, block_id);
        }

        Long blockCategory_id = entity.getBlockCategory_id();
        if (blockCategory_id != null) {
            stmt.bindLong(2, blockCategory_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void attachEntity(BlockHaveBlockCategory entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its own relation or active-entity methods can reach
        // other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read.
        return null;
    }

    @Override
    public BlockHaveBlockCategory readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 3, block_id comes
        // from column 3 and convention_id from column 5. The isNull checks keep SQL NULL as a null
        // Long instead of 0.
        BlockHaveBlockCategory entity = new BlockHaveBlockCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // block_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // blockCategory_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlockHaveBlockCategory entity, int offset) {
        // Refills an existing object in place, field for field in the same column order as the
        // constructor call above.
        entity.setBlock_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlockCategory_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected final Void updateKeyAfterInsert(BlockHaveBlockCategory entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(BlockHaveBlockCategory entity) {
        return null;
    }

    @Override
    public boolean hasKey(BlockHaveBlockCategory entity) {
        // Always false, consistent with getKey returning null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "haveBlockCategory" to-many relationship of Block. */
    public List<BlockHaveBlockCategory> _queryBlock_HaveBlockCategory(Long block_id) {
        // The lock only covers building the shared query once; running it uses a per-thread copy
        // below.
        synchronized (this) {
            if (block_HaveBlockCategoryQuery == null) {
                QueryBuilder<BlockHaveBlockCategory> queryBuilder = queryBuilder();
                // eq(null) is a placeholder for parameter 0, replaced with the real block id
                // before each run.
                queryBuilder.where(Properties.Block_id.eq(null));
                block_HaveBlockCategoryQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter does not interfere with other threads using the same cached query.
        Query<BlockHaveBlockCategory> query = block_HaveBlockCategoryQuery.forCurrentThread();
        query.setParameter(0, block_id);
        return query.list();
    }

}
