/*
 * Maps ConventionProfile objects to the convention_profile table and back for greenDAO's
 * AbstractDao, keyed by the entity's string id. Properties gives each field an ordinal from 0 to
 * 13 and a column name, and createTable lays out the columns in that same order. Both bindValues
 * methods write field n into SQL parameter n+1, and both readEntity methods read field n from
 * cursor column offset+n. These orderings must stay aligned, so adding or moving a field means
 * changing Properties, createTable, both bindValues, both readEntity and the entity constructor
 * together. The key is never generated here: it comes from the entity and must be present before
 * insert.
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
 * DAO for table "convention_profile".
*/
public class ConventionProfileDao extends AbstractDao<ConventionProfile, String> {

    /**
     * Unquoted table name. The SQL in createTable and dropTable writes the name out again rather
     * than using this constant, so the two must be kept equal.
     */
    public static final String TABLENAME = "convention_profile";

    /**
     * Properties of entity ConventionProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set to true. The last argument is the column name used
         * in SQL and in QueryBuilder conditions.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Chat_allowed = new Property(1, String.class, "chat_allowed", false, "CHAT_ALLOWED");
        public final static Property Email_allowed = new Property(2, String.class, "email_allowed", false, "EMAIL_ALLOWED");
        public final static Property Checkin = new Property(3, String.class, "checkin", false, "CHECKIN");
        /**
         * Ordinal 4 here means SQL parameter 5 in bindValues and cursor column offset+4 in
         * readEntity.
         */
        public final static Property CheckinUnixTS = new Property(4, Long.class, "checkinUnixTS", false, "CHECKIN_UNIX_TS");
        public final static Property CheckinCount = new Property(5, Integer.class, "checkinCount", false, "CHECKIN_COUNT");
        public final static Property SetupCompleteUnixTS = new Property(6, Long.class, "setupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
        public final static Property PersonUnixTS = new Property(7, Long.class, "personUnixTS", false, "PERSON_UNIX_TS");
        public final static Property Person_ticket = new Property(8, String.class, "person_ticket", false, "PERSON_TICKET");
        public final static Property Rank = new Property(9, Integer.class, "rank", false, "RANK");
        public final static Property Score = new Property(10, Integer.class, "score", false, "SCORE");
        public final static Property Exhibitor_id = new Property(11, String.class, "exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Person_id = new Property(12, String.class, "person_id", false, "PERSON_ID");
        public final static Property Convention_id = new Property(13, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public ConventionProfileDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO is created for a DaoSession rather than on its own.
     */
    public ConventionProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as is, and its columns are not compared
        // with this layout. With false, CREATE TABLE throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so SQLite rejects an inserted row whose id was left
        // unbound by bindValues because it was null.
        db.execSQL("CREATE TABLE " + constraint + "\"convention_profile\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CHAT_ALLOWED\" TEXT," + // 1: chat_allowed
                "\"EMAIL_ALLOWED\" TEXT," + // 2: email_allowed
                "\"CHECKIN\" TEXT," + // 3: checkin
                "\"CHECKIN_UNIX_TS\" INTEGER," + // 4: checkinUnixTS
                "\"CHECKIN_COUNT\" INTEGER," + // 5: checkinCount
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER," + // 6: setupCompleteUnixTS
                "\"PERSON_UNIX_TS\" INTEGER," + // 7: personUnixTS
                "\"PERSON_TICKET\" TEXT," + // 8: person_ticket
                "\"RANK\" INTEGER," + // 9: rank
                "\"SCORE\" INTEGER," + // 10: score
                "\"EXHIBITOR_ID\" TEXT," + // 11: exhibitor_id
                "\"PERSON_ID\" TEXT," + // 12: person_id
                "\"CONVENTION_ID\" INTEGER);"); // 13: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true avoids an error when the table is missing. Either way, all rows in the
        // table are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention_profile\"";
        db.execSQL(sql);
    }

    /**
     * Copies the entity into a prepared insert or update statement through greenDAO's Database
     * wrapper. The SQLiteStatement overload below does the same for a raw Android statement and
     * has to bind exactly the same indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ConventionProfile entity) {
        // Statements are reused, so clearing comes first. A field that is null is skipped below,
        // and without this step its parameter would keep the value bound for the previous entity
        // instead of becoming NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // SQL parameters count from 1, so property 0 binds at index 1.
            stmt.bindString(1, id);
        }

        String chat_allowed = entity.getChat_allowed();
        if (chat_allowed != null) {
            stmt.bindString(2, chat_allowed);
        }

        String email_allowed = entity.getEmail_allowed();
        if (email_allowed != null) {
            stmt.bindString(3, email_allowed);
        }

        String checkin = entity.getCheckin();
        if (checkin != null) {
            stmt.bindString(4, checkin);
        }

        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(5, checkinUnixTS);
        }

        Integer checkinCount = entity.getCheckinCount();
        if (checkinCount != null) {
            // The Integer is widened to long for binding, e.g. 3 is bound as 3L. The column is
            // INTEGER, so nothing is lost.
            stmt.bindLong(6, checkinCount);
        }

        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(7, setupCompleteUnixTS);
        }

        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(8, personUnixTS);
        }

        String person_ticket = entity.getPerson_ticket();
        if (person_ticket != null) {
            stmt.bindString(9, person_ticket);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(10, rank);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(11, score);
        }

        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(12, exhibitor_id);
        }

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(13, person_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Index 14 is the last parameter and matches the fourteenth column in createTable,
            // CONVENTION_ID.
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * Same binding as the Database overload above, but on Android's SQLiteStatement. Any change to
     * one overload must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConventionProfile entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String chat_allowed = entity.getChat_allowed();
        if (chat_allowed != null) {
            stmt.bindString(2, chat_allowed);
        }

        String email_allowed = entity.getEmail_allowed();
        if (email_allowed != null) {
            stmt.bindString(3, email_allowed);
        }

        String checkin = entity.getCheckin();
        if (checkin != null) {
            stmt.bindString(4, checkin);
        }

        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(5, checkinUnixTS);
        }

        Integer checkinCount = entity.getCheckinCount();
        if (checkinCount != null) {
            stmt.bindLong(6, checkinCount);
        }

        Long setupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (setupCompleteUnixTS != null) {
            stmt.bindLong(7, setupCompleteUnixTS);
        }

        Long personUnixTS = entity.getPersonUnixTS();
        if (personUnixTS != null) {
            stmt.bindLong(8, personUnixTS);
        }

        String person_ticket = entity.getPerson_ticket();
        if (person_ticket != null) {
            stmt.bindString(9, person_ticket);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(10, rank);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(11, score);
        }

        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(12, exhibitor_id);
        }

        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(13, person_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(14, convention_id);
        }
    }

    /**
     * Reads only the key column, which is at offset itself because Id is property 0.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Builds a new entity from one cursor row. offset is the index of this entity's first column
     * and is not zero when its columns follow others in the same row, e.g. with offset 5, id is
     * read from column 5 and convention_id from column 18.
     */
    @Override
    public ConventionProfile readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL cell becomes a Java null rather than
        // whatever getLong or getInt returns for NULL, e.g. a NULL CHECKIN_COUNT gives null and
        // not a number.
        ConventionProfile entity = new ConventionProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chat_allowed
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email_allowed
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // checkin
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // checkinUnixTS
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // checkinCount
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // setupCompleteUnixTS
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // personUnixTS
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // person_ticket
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // rank
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // score
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // exhibitor_id
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // person_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // convention_id
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the cursor row, using the same offset rule
     * and null handling as the readEntity above. A field is also replaced when its column is NULL,
     * so earlier values in the object are not kept.
     */
    @Override
    public void readEntity(Cursor cursor, ConventionProfile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChat_allowed(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail_allowed(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheckin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCheckinUnixTS(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCheckinCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPersonUnixTS(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPerson_ticket(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRank(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setScore(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setExhibitor_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPerson_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setConvention_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }

    /**
     * The key is the entity's own id, so rowId, SQLite's internal row number, is ignored and the
     * entity is left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(ConventionProfile entity, long rowId) {
        return entity.getId();
    }

    /**
     * Returns null both for a null entity and for an entity whose id is not set.
     */
    @Override
    public String getKey(ConventionProfile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads entity directly, so callers must pass a non-null entity. It
     * returns false when id has not been set.
     */
    @Override
    public boolean hasKey(ConventionProfile entity) {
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
