/*
 * Maps Sponsor objects to and from the SPONSOR table for greenDAO's AbstractDao, which drives
 * loading, inserting, updating and deleting and calls these overrides for the table-specific
 * steps. An entity goes into a prepared statement through bindValues and comes back from a cursor
 * row through readKey and readEntity. The schema SQL, the bind positions and the cursor offsets
 * all follow the column order fixed by the Properties ordinals.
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
 * DAO for table "SPONSOR".
*/
public class SponsorDao extends AbstractDao<Sponsor, Long> {

    public static final String TABLENAME = "SPONSOR";

    /**
     * Properties of entity Sponsor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's index in CREATE TABLE and its cursor offset; only Id is
         * marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Link = new Property(1, String.class, "link", false, "LINK");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Category_id = new Property(3, Long.class, "category_id", false, "CATEGORY_ID");
        public final static Property Position = new Property(4, Integer.class, "position", false, "POSITION");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public SponsorDao(DaoConfig config) {
        super(config);
    }

    public SponsorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "SPONSOR" (...), so
        // calling it when the table exists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPONSOR\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LINK\" TEXT," + // 1: link
                "\"PIC\" TEXT," + // 2: pic
                "\"CATEGORY_ID\" INTEGER," + // 3: category_id
                "\"POSITION\" INTEGER," + // 4: position
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPONSOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sponsor entity) {
        // The statement is reused between entities, so old bindings are cleared first; a null
        // field is then left unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the Properties ordinal: id goes to 1 and
            // convention_id to 6. A null id stays unbound, so SQLite assigns the INTEGER PRIMARY
            // KEY itself.
            stmt.bindLong(1, id);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(2, link);
        }

        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }

        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(4, category_id);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(5, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Sponsor entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(2, link);
        }

        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }

        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(4, category_id);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(5, position);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so offset + 0 is the ID column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Sponsor readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong or getInt on a NULL column
        // would not give null.
        Sponsor entity = new Sponsor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // link
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // category_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Sponsor entity, int offset) {
        // Overwrites every field of an existing entity; fields whose column is NULL become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLink(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(Sponsor entity, long rowId) {
        // AbstractDao passes the row id from the insert; because ID is an INTEGER PRIMARY KEY,
        // that row id is the ID value, so the entity now carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Sponsor entity) {
        // Returns null for a null entity, whereas hasKey expects a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Sponsor entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao run updates on sponsors.
        return true;
    }

}
