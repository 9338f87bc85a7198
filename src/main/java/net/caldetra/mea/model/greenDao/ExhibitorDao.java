/*
 * Maps Exhibitor entities to the exhibitors table, keyed by an INTEGER PRIMARY KEY id. bindValues
 * writes the six fields into parameters 1 to 6 and turns the two Boolean flags into 1 or 0. The
 * readEntity overloads read the fields back from a cursor at an offset and turn any non-zero flag
 * value into true. updateKeyAfterInsert stores the row id of an insert into the entity, and getKey
 * and hasKey report that id. No session is kept, since Exhibitor has no relations or methods that
 * act on itself.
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
 * DAO for table "exhibitors".
*/
public class ExhibitorDao extends AbstractDao<Exhibitor, Long> {

    public static final String TABLENAME = "exhibitors";

    /**
     * Properties of entity Exhibitor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key. Ordinals give cursor positions relative
         * to offset and, plus one, the bind indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Picturelink = new Property(2, String.class, "picturelink", false, "PICTURELINK");
        /**
         * Declared Boolean but stored in an INTEGER column as 1 or 0.
         */
        public final static Property Favorite = new Property(3, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property NeedSync = new Property(4, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ExhibitorDao(DaoConfig config) {
        super(config);
    }

    public ExhibitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is the SQLite row id, so a null id on insert gets a new value
        // from SQLite. FAVORITE and NEED_SYNC hold 1, 0 or NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"exhibitors\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PICTURELINK\" TEXT," + // 2: picturelink
                "\"FAVORITE\" INTEGER," + // 3: favorite
                "\"NEED_SYNC\" INTEGER," + // 4: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"exhibitors\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Exhibitor entity) {
        // Clearing first makes each null field that skips its bind reach SQLite as NULL, instead
        // of a value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String picturelink = entity.getPicturelink();
        if (picturelink != null) {
            stmt.bindString(3, picturelink);
        }

        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // true binds 1 and false binds 0. A null favorite stays unbound and is stored as NULL,
            // which reads back as null rather than false.
            stmt.bindLong(4, favorite ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(5, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Exhibitor entity) {
        // Same binding order and Boolean encoding as the DatabaseStatement overload; change both
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String picturelink = entity.getPicturelink();
        if (picturelink != null) {
            stmt.bindString(3, picturelink);
        }

        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(4, favorite ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(5, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id column at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Exhibitor readEntity(Cursor cursor, int offset) {
        // Flags come back true for any non-zero stored value, so 1 and 2 both read as true and
        // only 0 reads as false. With offset 0, favorite is column 3 and needSync is column 4.
        Exhibitor entity = new Exhibitor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picturelink
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // favorite
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // needSync
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Exhibitor entity, int offset) {
        // Overwrites every field of the given instance, key included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicturelink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavorite(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setNeedSync(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(Exhibitor entity, long rowId) {
        // For an exhibitor inserted with a null id that SQLite stores as row 42, the entity's id
        // becomes 42 and 42 is returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Exhibitor entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Exhibitor entity) {
        // True once an id is present, whether set by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
