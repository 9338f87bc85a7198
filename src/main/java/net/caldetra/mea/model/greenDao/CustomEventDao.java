/*
 * Maps CustomEvent objects to the CUSTOM_EVENT table for greenDAO's AbstractDao, keyed by a Long
 * that SQLite assigns when the entity has none. Field n of Properties is column n in createTable,
 * SQL parameter n+1 in both bindValues methods and cursor column offset+n in both readEntity
 * methods. These must therefore change together with the entity constructor. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, which is how an unsaved event with a
 * null id gets its key. The Boolean fields are stored as INTEGER 0 or 1 and turned back into
 * Boolean when read.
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
 * DAO for table "CUSTOM_EVENT".
*/
public class CustomEventDao extends AbstractDao<CustomEvent, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "CUSTOM_EVENT";

    /**
     * Properties of entity CustomEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key. Its Long type is what lets SQLite fill
         * it from the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Start = new Property(3, String.class, "start", false, "START");
        public final static Property End = new Property(4, String.class, "end", false, "END");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        public final static Property StartUnix = new Property(6, Long.class, "startUnix", false, "START_UNIX");
        public final static Property EndUnix = new Property(7, Long.class, "endUnix", false, "END_UNIX");
        public final static Property ModifiedUnixTs = new Property(8, String.class, "modifiedUnixTs", false, "MODIFIED_UNIX_TS");
        public final static Property DayId = new Property(9, Long.class, "dayId", false, "DAY_ID");
        /**
         * SQLite has no Boolean column type, so createTable declares these flags INTEGER and the
         * DAO converts them in both directions.
         */
        public final static Property Deleted = new Property(10, Boolean.class, "deleted", false, "DELETED");
        public final static Property IsTemp = new Property(11, Boolean.class, "isTemp", false, "IS_TEMP");
        public final static Property NeedSync = new Property(12, Boolean.class, "needSync", false, "NEED_SYNC");
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public CustomEventDao(DaoConfig config) {
        super(config);
    }

    public CustomEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, which makes it SQLite's row id. A NULL bound for it on insert
        // is replaced by a new value, and updateKeyAfterInsert copies that value back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_EVENT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"START\" TEXT," + // 3: start
                "\"END\" TEXT," + // 4: end
                "\"DATE\" TEXT," + // 5: date
                "\"START_UNIX\" INTEGER," + // 6: startUnix
                "\"END_UNIX\" INTEGER," + // 7: endUnix
                "\"MODIFIED_UNIX_TS\" TEXT," + // 8: modifiedUnixTs
                "\"DAY_ID\" INTEGER," + // 9: dayId
                "\"DELETED\" INTEGER," + // 10: deleted
                "\"IS_TEMP\" INTEGER," + // 11: isTemp
                "\"NEED_SYNC\" INTEGER," + // 12: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_EVENT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement from the entity. The SQLiteStatement overload below must bind the
     * same indexes in the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomEvent entity) {
        // Resets the statement so that a null field in this entity ends up as NULL rather than the
        // value still bound from the last entity that used the statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, which is NULL, and that lets SQLite choose the
            // key on insert.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }

        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(7, startUnix);
        }

        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(8, endUnix);
        }

        String modifiedUnixTs = entity.getModifiedUnixTs();
        if (modifiedUnixTs != null) {
            stmt.bindString(9, modifiedUnixTs);
        }

        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(10, dayId);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true is stored as 1 and false as 0. A null flag is left unbound and stored as NULL,
            // so the column keeps all three states.
            stmt.bindLong(11, deleted ? 1L: 0L);
        }

        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            stmt.bindLong(12, isTemp ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(13, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * Same binding as the Database overload above, on Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomEvent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(5, end);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }

        Long startUnix = entity.getStartUnix();
        if (startUnix != null) {
            stmt.bindLong(7, startUnix);
        }

        Long endUnix = entity.getEndUnix();
        if (endUnix != null) {
            stmt.bindLong(8, endUnix);
        }

        String modifiedUnixTs = entity.getModifiedUnixTs();
        if (modifiedUnixTs != null) {
            stmt.bindString(9, modifiedUnixTs);
        }

        Long dayId = entity.getDayId();
        if (dayId != null) {
            stmt.bindLong(10, dayId);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(11, deleted ? 1L: 0L);
        }

        Boolean isTemp = entity.getIsTemp();
        if (isTemp != null) {
            stmt.bindLong(12, isTemp ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(13, needSync ? 1L: 0L);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * The key is column offset+0 because Id is property 0, and a NULL cell gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a CustomEvent from one row starting at column offset, e.g. with offset 0, title
     * comes from column 1 and needSync from column 12.
     */
    @Override
    public CustomEvent readEntity(Cursor cursor, int offset) {
        // Flags are read with getShort and compared with 0, so any non-zero value, e.g. 2, reads
        // as true. Only NULL gives null.
        CustomEvent entity = new CustomEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // start
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // end
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // startUnix
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // endUnix
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // modifiedUnixTs
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // dayId
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // deleted
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isTemp
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // needSync
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }

    /**
     * Refills an existing entity in place from the cursor row. Every field is overwritten, set to
     * null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, CustomEvent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartUnix(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEndUnix(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setModifiedUnixTs(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDayId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsTemp(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNeedSync(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    /**
     * rowId is the id SQLite gave the inserted row. It is stored into the entity and returned as
     * the key, e.g. if SQLite assigns 42, getId() returns 42 afterwards.
     */
    @Override
    protected final Long updateKeyAfterInsert(CustomEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity and for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(CustomEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity. false means the event has no id yet.
     */
    @Override
    public boolean hasKey(CustomEvent entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the AbstractDao base class that entities of this type can be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
