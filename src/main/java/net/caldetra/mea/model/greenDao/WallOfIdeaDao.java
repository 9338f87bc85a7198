/*
 * Maps WallOfIdea objects to rows of WALL_OF_IDEA: it creates and drops the table, binds entity
 * fields to statement parameters 1 to 6, and reads them back from a cursor starting at a given
 * column offset. Entities it loads receive the DaoSession, so their lazy Convention lookup and
 * self-save calls work. loadDeep fetches a wall and its Convention in one LEFT JOIN query. The row
 * is then split with this DAO's column count, because this table's columns come first and the
 * Convention columns follow.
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
 * DAO for table "WALL_OF_IDEA".
*/
public class WallOfIdeaDao extends AbstractDao<WallOfIdea, Long> {

    public static final String TABLENAME = "WALL_OF_IDEA";

    /**
     * Properties of entity WallOfIdea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position in the cursor, which is one less
         * than its bind index; the fourth marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Info = new Property(2, String.class, "info", false, "INFO");
        public final static Property AnonymousAllowed = new Property(3, Boolean.class, "anonymousAllowed", false, "ANONYMOUS_ALLOWED");
        public final static Property CommentsEnabled = new Property(4, Boolean.class, "commentsEnabled", false, "COMMENTS_ENABLED");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this field; attachEntity, getSelectDeep and
     * loadCurrentDeep read it.
     */
    private DaoSession daoSession;

    public WallOfIdeaDao(DaoConfig config) {
        super(config);
    }

    public WallOfIdeaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so inserting with a NULL ID gets a
        // fresh id. The flags are stored as INTEGER 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"WALL_OF_IDEA\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"INFO\" TEXT," + // 2: info
                "\"ANONYMOUS_ALLOWED\" INTEGER," + // 3: anonymousAllowed
                "\"COMMENTS_ENABLED\" INTEGER," + // 4: commentsEnabled
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALL_OF_IDEA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WallOfIdea entity) {
        // Clearing first matters when a statement is reused: a null field must end up as NULL, not
        // the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id stays NULL, which lets SQLite choose the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }

        Boolean anonymousAllowed = entity.getAnonymousAllowed();
        if (anonymousAllowed != null) {
            // true becomes 1, false becomes 0, and null stays NULL; readEntity turns any nonzero
            // value back into true.
            stmt.bindLong(4, anonymousAllowed ? 1L: 0L);
        }

        Boolean commentsEnabled = entity.getCommentsEnabled();
        if (commentsEnabled != null) {
            stmt.bindLong(5, commentsEnabled ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    /**
     * This overload must bind exactly the same indexes as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WallOfIdea entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }

        Boolean anonymousAllowed = entity.getAnonymousAllowed();
        if (anonymousAllowed != null) {
            stmt.bindLong(4, anonymousAllowed ? 1L: 0L);
        }

        Boolean commentsEnabled = entity.getCommentsEnabled();
        if (commentsEnabled != null) {
            stmt.bindLong(5, commentsEnabled ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(WallOfIdea entity) {
        super.attachEntity(entity);
        // This runs after the base attach, so the entity gets the session and can resolve its
        // Convention and save itself.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 0; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WallOfIdea readEntity(Cursor cursor, int offset) {
        // The offset lets this reader parse one slice of a wider joined row, with column k at
        // offset + k. For each flag, NULL gives null and any nonzero short gives true.
        WallOfIdea entity = new WallOfIdea( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // info
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // anonymousAllowed
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // commentsEnabled
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WallOfIdea entity, int offset) {
        // Refills an existing instance in place, overwriting every field, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnonymousAllowed(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCommentsEnabled(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(WallOfIdea entity, long rowId) {
        // Copies the SQLite row id into the entity so that later update, delete or refresh calls
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WallOfIdea entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WallOfIdea entity) {
        // False for an entity whose id is still null, meaning it has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built on the first call and reused after that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are listed in getAllColumns order, T for this table and T0 for convention.
            // The six wall columns take positions 0 to 5, and the Convention columns start at 6.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM WALL_OF_IDEA T");
            // LEFT JOIN keeps walls whose CONVENTION_ID is null or matches no row. The trailing
            // space lets the WHERE clause be appended directly.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected WallOfIdea loadCurrentDeep(Cursor cursor, boolean lock) {
        WallOfIdea entity = loadCurrent(cursor, 0, lock);
        // This table's column count, 6, is where the Convention slice begins.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also overwrites convention_id with the loaded object's id, or with null,
        // and marks the cache fresh.
        entity.setConvention(convention);

        return entity;
    }

    public WallOfIdea loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the key condition on alias T; the key is then passed as a string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, and more than one row throws with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            cursor.close();
        }
    }

}
