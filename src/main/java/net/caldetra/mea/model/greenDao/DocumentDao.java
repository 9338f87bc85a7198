/*
 * Maps Document objects to and from the DOCUMENT table for greenDAO's AbstractDao, which drives
 * loading, inserting, updating and querying through the hooks here. Writes go through bindValues,
 * which copies seven fields into statement parameters 1 to 7. Reads go through readEntity or
 * readKey, which pull the same fields from cursor offsets 0 to 6. After an insert,
 * updateKeyAfterInsert stores the SQLite row id as the Long key that getKey and hasKey then
 * report.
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
 * DAO for table "DOCUMENT".
*/
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix the column order for every hook: Event_id is ordinal 5, so readEntity reads
         * it at offset + 5 and bindValues binds it at 1-based index 6; changing one ordinal
         * without the others would misplace columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Document_file = new Property(1, String.class, "document_file", false, "DOCUMENT_FILE");
        public final static Property Document_name = new Property(2, String.class, "document_name", false, "DOCUMENT_NAME");
        public final static Property Document_size = new Property(3, Long.class, "document_size", false, "DOCUMENT_SIZE");
        public final static Property Document_ts = new Property(4, Long.class, "document_ts", false, "DOCUMENT_TS");
        public final static Property Event_id = new Property(5, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public DocumentDao(DaoConfig config) {
        super(config);
    }

    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The optional IF NOT EXISTS clause lets this run against a database that already has the
        // table without an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOCUMENT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DOCUMENT_FILE\" TEXT," + // 1: document_file
                "\"DOCUMENT_NAME\" TEXT," + // 2: document_name
                "\"DOCUMENT_SIZE\" INTEGER," + // 3: document_size
                "\"DOCUMENT_TS\" INTEGER," + // 4: document_ts
                "\"EVENT_ID\" INTEGER," + // 5: event_id
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOCUMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Document entity) {
        // Statements are reused across entities and null fields skip their bind call, so clearing
        // first turns every skipped parameter into NULL rather than the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so an insert into the INTEGER PRIMARY KEY column lets
        // SQLite pick the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(2, document_file);
        }

        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(3, document_name);
        }

        // Size and timestamp are written as 64-bit integers; a null leaves the column NULL rather
        // than 0.
        Long document_size = entity.getDocument_size();
        if (document_size != null) {
            stmt.bindLong(4, document_size);
        }

        Long document_ts = entity.getDocument_ts();
        if (document_ts != null) {
            stmt.bindLong(5, document_ts);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(6, event_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Document entity) {
        // Same binding as the DatabaseStatement variant, for raw Android statements; both must
        // keep the same indices.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(2, document_file);
        }

        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(3, document_name);
        }

        Long document_size = entity.getDocument_size();
        if (document_size != null) {
            stmt.bindLong(4, document_size);
        }

        Long document_ts = entity.getDocument_ts();
        if (document_ts != null) {
            stmt.bindLong(5, document_ts);
        }

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(6, event_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row whose ID is NULL, matching the nullable Long key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong returns a primitive and would
        // give 0 instead of null for a NULL value.
        Document entity = new Document( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // document_file
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // document_name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // document_size
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // document_ts
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // event_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Overwrites all seven fields of the given instance in place, including the id, discarding
        // any unsaved local changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocument_file(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocument_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDocument_size(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDocument_ts(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEvent_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    @Override
    protected final Long updateKeyAfterInsert(Document entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity so getKey and hasKey see it as
        // stored.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Document entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Document entity) {
        // Expects a non-null entity; true once an id has been set by hand or assigned after
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
