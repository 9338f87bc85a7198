/*
 * Maps Person objects to and from the person SQLite table for greenDAO's AbstractDao. AbstractDao
 * calls bindValues when inserting or updating, readKey and readEntity when loading rows, and the
 * key methods when it needs an entity's key. Unlike NotificationsDao, the key is a caller-supplied
 * String, so no row id is copied back after an insert. Property ordinal i is table column i, bind
 * parameter i+1 and cursor column offset+i. Adding or moving a column therefore means changing
 * createTable, Properties, both bindValues methods and both readEntity methods together. Boolean
 * fields are written as 1 or 0 and read back as true for any nonzero value; null fields stay SQL
 * NULL.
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
 * DAO for table "person".
*/
public class PersonDao extends AbstractDao<Person, String> {

    /**
     * Table name, quoted inside the generated SQL below.
     */
    public static final String TABLENAME = "person";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set. Each ordinal in this class is that column's
         * position in the table and in cursors read by this DAO.
         */
        public final static Property ID = new Property(0, String.class, "ID", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Firstname = new Property(2, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(3, String.class, "lastname", false, "LASTNAME");
        public final static Property ComperatorFirstname = new Property(4, String.class, "comperatorFirstname", false, "COMPERATOR_FIRSTNAME");
        public final static Property ComperatorLastname = new Property(5, String.class, "comperatorLastname", false, "COMPERATOR_LASTNAME");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property Company = new Property(7, String.class, "company", false, "COMPANY");
        public final static Property CompanyPosition = new Property(8, String.class, "companyPosition", false, "COMPANY_POSITION");
        public final static Property Desc = new Property(9, String.class, "desc", false, "DESC");
        public final static Property FotoPath = new Property(10, String.class, "fotoPath", false, "FOTO_PATH");
        public final static Property ThumbnailPath = new Property(11, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Email = new Property(12, String.class, "email", false, "EMAIL");
        /**
         * Deleted is a String property here and maps to a TEXT column.
         */
        public final static Property Deleted = new Property(13, String.class, "deleted", false, "DELETED");
        /**
         * Favorite and NeedSync are Boolean properties kept in INTEGER columns as 1 or 0.
         */
        public final static Property Favorite = new Property(14, Boolean.class, "favorite", false, "FAVORITE");
        public final static Property NeedSync = new Property(15, Boolean.class, "needSync", false, "NEED_SYNC");
        /**
         * These Long properties map to INTEGER columns without any conversion.
         */
        public final static Property PersonUnixTS = new Property(16, Long.class, "personUnixTS", false, "PERSON_UNIX_TS");
        public final static Property SetupCompleteUnixTS = new Property(17, Long.class, "setupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
        public final static Property Xing = new Property(18, String.class, "xing", false, "XING");
        public final static Property LinkedIn = new Property(19, String.class, "linkedIn", false, "LINKED_IN");
    }

    public PersonDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the owning DaoSession to AbstractDao.
     */
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "person" (...) and
        // does not fail when the table already exists. With false, it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so SQLite never supplies a value and rejects a row that
        // lacks one. Every other column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"person\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: ID
                "\"TITLE\" TEXT," + // 1: title
                "\"FIRSTNAME\" TEXT," + // 2: firstname
                "\"LASTNAME\" TEXT," + // 3: lastname
                "\"COMPERATOR_FIRSTNAME\" TEXT," + // 4: comperatorFirstname
                "\"COMPERATOR_LASTNAME\" TEXT," + // 5: comperatorLastname
                "\"CITY\" TEXT," + // 6: city
                "\"COMPANY\" TEXT," + // 7: company
                "\"COMPANY_POSITION\" TEXT," + // 8: companyPosition
                "\"DESC\" TEXT," + // 9: desc
                "\"FOTO_PATH\" TEXT," + // 10: fotoPath
                "\"THUMBNAIL_PATH\" TEXT," + // 11: thumbnailPath
                "\"EMAIL\" TEXT," + // 12: email
                "\"DELETED\" TEXT," + // 13: deleted
                "\"FAVORITE\" INTEGER," + // 14: favorite
                "\"NEED_SYNC\" INTEGER," + // 15: needSync
                "\"PERSON_UNIX_TS\" INTEGER," + // 16: personUnixTS
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER," + // 17: setupCompleteUnixTS
                "\"XING\" TEXT," + // 18: xing
                "\"LINKED_IN\" TEXT);"); // 19: linkedIn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite rejects the statement when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"person\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Person entity) {
        // Bindings are cleared first so a reused statement does not carry a previous person's
        // value into a parameter that stays unbound because the field is null.
        stmt.clearBindings();

        String ID = entity.getID();
        if (ID != null) {
            // The key is parameter 1. If ID is null it stays unbound, that is NULL, and the NOT
            // NULL constraint makes the insert fail.
            stmt.bindString(1, ID);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(3, firstname);
        }

        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(4, lastname);
        }

        String comperatorFirstname = entity.getComperatorFirstname();
        if (comperatorFirstname != null) {
            stmt.bindString(5, comperatorFirstname);
        }

        String comperatorLastname = entity.getComperatorLastname();
        if (comperatorLastname != null) {
            stmt.bindString(6, comperatorLastname);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }

        String companyPosition = entity.getCompanyPosition();
        if (companyPosition != null) {
            stmt.bindString(9, companyPosition);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(10, desc);
        }

        String fotoPath = entity.getFotoPath();
        if (fotoPath != null) {
            stmt.bindString(11, fotoPath);
        }

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(12, thumbnailPath);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(13, email);
        }

        String deleted = entity.getDeleted();
        if (deleted != null) {
            // deleted is bound as text exactly as it is, with no conversion to a number.
            stmt.bindString(14, deleted);
        }

        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // true binds 1 and false binds 0; for example, favorite = Boolean.TRUE stores 1 in
            // FAVORITE.
            stmt.bindLong(15, favorite ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }

        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            // Parameter 17 corresponds to ordinal 16. In every bind call the index is the ordinal
            // plus one.
            stmt.bindLong(17, personUnixTS);
        }

        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(18, setupCompleteUnixTS);
        }

        String xing = entity.getXing();
        if (xing != null) {
            stmt.bindString(19, xing);
        }

        String linkedIn = entity.getLinkedIn();
        if (linkedIn != null) {
            // Parameter 20 is the last of the twenty columns.
            stmt.bindString(20, linkedIn);
        }
    }

    /**
     * Does the same binding for the platform SQLiteStatement, with the same parameter mapping as
     * the DatabaseStatement version. A change to one must be made in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Person entity) {
        // Cleared for the same reason as in the other bindValues: so a null field becomes NULL
        // rather than a leftover value.
        stmt.clearBindings();

        String ID = entity.getID();
        if (ID != null) {
            stmt.bindString(1, ID);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(3, firstname);
        }

        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(4, lastname);
        }

        String comperatorFirstname = entity.getComperatorFirstname();
        if (comperatorFirstname != null) {
            stmt.bindString(5, comperatorFirstname);
        }

        String comperatorLastname = entity.getComperatorLastname();
        if (comperatorLastname != null) {
            stmt.bindString(6, comperatorLastname);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }

        String companyPosition = entity.getCompanyPosition();
        if (companyPosition != null) {
            stmt.bindString(9, companyPosition);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(10, desc);
        }

        String fotoPath = entity.getFotoPath();
        if (fotoPath != null) {
            stmt.bindString(11, fotoPath);
        }

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(12, thumbnailPath);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(13, email);
        }

        String deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindString(14, deleted);
        }

        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // Same 1 or 0 encoding as in the other bindValues, at the same parameter index 15.
            stmt.bindLong(15, favorite ? 1L: 0L);
        }

        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(16, needSync ? 1L: 0L);
        }

        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(17, personUnixTS);
        }

        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(18, setupCompleteUnixTS);
        }

        String xing = entity.getXing();
        if (xing != null) {
            stmt.bindString(19, xing);
        }

        String linkedIn = entity.getLinkedIn();
        if (linkedIn != null) {
            stmt.bindString(20, linkedIn);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the String key from column offset, the position of this entity's first column. A
        // NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Person readEntity(Cursor cursor, int offset) {
        // Builds a new Person through the full constructor, in column order. Each value is checked
        // with isNull first so SQL NULL becomes Java null. Boolean columns use getShort != 0, so a
        // stored 1 gives true, 0 gives false and NULL gives null. With offset 4, favorite would be
        // read from column 18 and linkedIn from column 23.
        Person entity = new Person( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comperatorFirstname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // comperatorLastname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // company
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // companyPosition
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // desc
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fotoPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnailPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // email
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // deleted
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // favorite
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // needSync
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // personUnixTS
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // setupCompleteUnixTS
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // xing
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // linkedIn
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Person entity, int offset) {
        // Overwrites every field of an existing entity, ID included, from the same columns as the
        // constructing readEntity.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComperatorFirstname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setComperatorLastname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCompany(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompanyPosition(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDesc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFotoPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnailPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEmail(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // DELETED is read back as a string, matching how bindValues wrote it.
        entity.setDeleted(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Any nonzero INTEGER in FAVORITE or NEED_SYNC reads back as true.
        entity.setFavorite(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setNeedSync(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setPersonUnixTS(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setXing(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // Column offset+19 is the last one this DAO reads for a person.
        entity.setLinkedIn(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }

    @Override
    protected final String updateKeyAfterInsert(Person entity, long rowId) {
        // The rowId SQLite reports is not used, because the key is the TEXT ID column. The ID the
        // caller set is returned unchanged, and the entity is not modified.
        return entity.getID();
    }

    @Override
    public String getKey(Person entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Person entity) {
        // Checks only ID. The entity must be non-null here, because getID is called on it
        // directly.
        return entity.getID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to run updates on rows of this table.
        return true;
    }

}
