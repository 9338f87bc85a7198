/*
 * Maps Convention objects to the quoted, lowercase convention table with greenDAO, using a
 * nullable Long ID as primary key. Outgoing entities pass through bindValues, which binds non-null
 * fields into 1-based statement slots. Incoming rows pass through readEntity, which reads each
 * column at offset plus its 0-based Properties index. Properties, createTable, both bindValues
 * overloads and both readEntity forms must list the twelve columns in one order. After an insert,
 * updateKeyAfterInsert copies SQLite's row id into the entity; the DAO keeps no session and
 * attaches none to entities.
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
 * DAO for table "convention".
*/
public class ConventionDao extends AbstractDao<Convention, Long> {

    public static final String TABLENAME = "convention";

    /**
     * Properties of entity Convention.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Indexes 0 to 11 give each cursor column relative to offset; only Id is flagged as
         * primary key. Most columns are String-typed, so query conditions on START or END compare
         * text.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property City = new Property(2, String.class, "city", false, "CITY");
        public final static Property Country = new Property(3, String.class, "country", false, "COUNTRY");
        public final static Property Start = new Property(4, String.class, "start", false, "START");
        public final static Property End = new Property(5, String.class, "end", false, "END");
        public final static Property Feature_image = new Property(6, String.class, "feature_image", false, "FEATURE_IMAGE");
        public final static Property Visibile = new Property(7, String.class, "visibile", false, "VISIBILE");
        public final static Property Is_global = new Property(8, String.class, "is_global", false, "IS_GLOBAL");
        public final static Property Is_community = new Property(9, String.class, "is_community", false, "IS_COMMUNITY");
        public final static Property Timezone = new Property(10, String.class, "timezone", false, "TIMEZONE");
        public final static Property UserGroup_id = new Property(11, Long.class, "userGroup_id", false, "USER_GROUP_ID");
    }

    public ConventionDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the superclass. No field keeps it and there is no attachEntity
     * override, so Convention objects never receive it.
     */
    public ConventionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise, creating over an
        // existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with no ID gets one
        // assigned. Only ID and USER_GROUP_ID are INTEGER; the other ten columns are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"convention\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CITY\" TEXT," + // 2: city
                "\"COUNTRY\" TEXT," + // 3: country
                "\"START\" TEXT," + // 4: start
                "\"END\" TEXT," + // 5: end
                "\"FEATURE_IMAGE\" TEXT," + // 6: feature_image
                "\"VISIBILE\" TEXT," + // 7: visibile
                "\"IS_GLOBAL\" TEXT," + // 8: is_global
                "\"IS_COMMUNITY\" TEXT," + // 9: is_community
                "\"TIMEZONE\" TEXT," + // 10: timezone
                "\"USER_GROUP_ID\" INTEGER);"); // 11: userGroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping an absent table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Convention entity) {
        // Clearing first makes every null field skipped below bind as NULL, rather than keeping a
        // value from the statement's earlier use.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot is Property index plus one: id binds to slot 1, timezone (index 10) to slot 11,
            // and userGroup_id to slot 12.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(4, country);
        }

        String start = entity.getStart();
        if (start != null) {
            // start and end are bound as the given strings, with no parsing or format check on the
            // way in.
            stmt.bindString(5, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(6, end);
        }

        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(7, feature_image);
        }

        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(8, visibile);
        }

        String is_global = entity.getIs_global();
        if (is_global != null) {
            // is_global, is_community and visibile are bound as plain text, with no conversion to
            // 1 or 0 as ContextHintDao does for its Boolean columns.
            stmt.bindString(9, is_global);
        }

        String is_community = entity.getIs_community();
        if (is_community != null) {
            stmt.bindString(10, is_community);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(11, timezone);
        }

        Long userGroup_id = entity.getUserGroup_id();
        if (userGroup_id != null) {
            stmt.bindLong(12, userGroup_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Convention entity) {
        // Same mapping as the DatabaseStatement overload, for the platform SQLiteStatement; keep
        // the two in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(4, country);
        }

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(5, start);
        }

        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(6, end);
        }

        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(7, feature_image);
        }

        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(8, visibile);
        }

        String is_global = entity.getIs_global();
        if (is_global != null) {
            stmt.bindString(9, is_global);
        }

        String is_community = entity.getIs_community();
        if (is_community != null) {
            stmt.bindString(10, is_community);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(11, timezone);
        }

        Long userGroup_id = entity.getUserGroup_id();
        if (userGroup_id != null) {
            stmt.bindLong(12, userGroup_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the row's first column at offset; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Convention readEntity(Cursor cursor, int offset) {
        // Every column is NULL-checked first, so a NULL becomes null instead of the cursor's value
        // for NULL. The arguments must follow the Convention constructor's parameter order.
        Convention entity = new Convention( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // city
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // country
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // end
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // feature_image
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // visibile
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // is_global
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // is_community
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // timezone
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // userGroup_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Convention entity, int offset) {
        // Overwrites all twelve fields of an existing instance with the same mapping, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountry(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStart(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEnd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFeature_image(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisibile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIs_global(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_community(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimezone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserGroup_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(Convention entity, long rowId) {
        // Because ID aliases the rowid, the rowid SQLite returns (say 7) is the new ID; it is
        // stored on the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Convention entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Convention entity) {
        // Needs a non-null entity; true whenever ID has been set, whether by the caller or by an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
