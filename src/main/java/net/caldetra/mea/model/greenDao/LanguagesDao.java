/*
 * Persists Languages entities in the LANGUAGES table. Its ID column is an INTEGER PRIMARY KEY and
 * so also serves as SQLite's rowid. Writes go through bindValues, which binds each non-null field
 * to a 1-based parameter and writes Booleans as 1 or 0. Reads go through readEntity, which
 * reverses that. This DAO keeps its DaoSession and passes it to each entity it attaches, which is
 * what lets Languages.delete(), update() and refresh() work.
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
 * DAO for table "LANGUAGES".
*/
public class LanguagesDao extends AbstractDao<Languages, Long> {

    public static final String TABLENAME = "LANGUAGES";

    /**
     * Properties of entity Languages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property with the primary-key flag set. Ordinals match the column order
         * in createTable and the cursor offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Language = new Property(1, String.class, "language", false, "LANGUAGE");
        public final static Property IsActive = new Property(2, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property IsDefault = new Property(3, Boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null when the one-argument constructor is used. attachEntity then passes null on, so the
     * entities stay detached and their active methods throw DaoException.
     */
    private DaoSession daoSession;

    public LanguagesDao(DaoConfig config) {
        super(config);
    }

    public LanguagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // When an insert leaves ID unbound, it stores NULL into the INTEGER PRIMARY KEY, so SQLite
        // picks a new rowid; updateKeyAfterInsert copies that rowid back.
        db.execSQL("CREATE TABLE " + constraint + "\"LANGUAGES\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LANGUAGE\" TEXT," + // 1: language
                "\"IS_ACTIVE\" INTEGER," + // 2: isActive
                "\"IS_DEFAULT\" INTEGER," + // 3: isDefault
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LANGUAGES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Languages entity) {
        // The reset stops a null field from inheriting the previous entity's bound value on this
        // reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(2, language);
        }

        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // Booleans are written as 1 or 0, so isActive true binds 1L to parameter 3. A null
            // Boolean stays SQL NULL.
            stmt.bindLong(3, isActive ? 1L: 0L);
        }

        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(4, isDefault ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Languages entity) {
        // Must bind the same parameters as the DatabaseStatement overload above. Any change to one
        // overload has to be mirrored in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(2, language);
        }

        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(3, isActive ? 1L: 0L);
        }

        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(4, isDefault ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Languages entity) {
        // The base registration runs first, then the session is set. A loaded entity is therefore
        // both tracked and able to call its own delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Languages readEntity(Cursor cursor, int offset) {
        // IS_ACTIVE and IS_DEFAULT are read as shorts and compared with zero. A stored 1 gives
        // true, 0 gives false, and NULL stays null rather than becoming false.
        Languages entity = new Languages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // language
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isActive
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isDefault
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Languages entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLanguage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsDefault(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(Languages entity, long rowId) {
        // Because ID aliases the rowid, the row ID SQLite returns is the new primary key. For
        // example, an insert that lands at rowid 7 sets id to 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Languages entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Languages entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
