/*
 * Stores Chat messages in the chat table, whose MESSAGE_ID column is an INTEGER PRIMARY KEY and
 * whose other nine columns hold text, integer and boolean fields. bindValues writes the ten fields
 * into statement parameters 1 to 10, and readEntity reads them back from ten consecutive cursor
 * columns, both in the order fixed by the Properties ordinals. After an insert the new row id
 * becomes the message id, and each entity the DAO attaches receives the session so its relation
 * and active-entity methods work. readMsg is kept as 1 or 0 in an INTEGER column and turned back
 * into a Boolean on read.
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
 * DAO for table "chat".
*/
public class ChatDao extends AbstractDao<Chat, Long> {

    public static final String TABLENAME = "chat";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks messageID as the primary key, the property getKey, hasKey and
         * updateKeyAfterInsert work with.
         */
        public final static Property MessageID = new Property(0, Long.class, "messageID", true, "MESSAGE_ID");
        public final static Property FromID = new Property(1, String.class, "fromID", false, "FROM_ID");
        public final static Property ToID = new Property(2, String.class, "toID", false, "TO_ID");
        public final static Property Partner = new Property(3, String.class, "partner", false, "PARTNER");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        /**
         * Declared Boolean here, but the column is INTEGER; the bind and read code convert between
         * the two.
         */
        public final static Property ReadMsg = new Property(5, Boolean.class, "readMsg", false, "READ_MSG");
        public final static Property Unix_ts = new Property(6, Long.class, "unix_ts", false, "UNIX_TS");
        public final static Property Firstname = new Property(7, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(8, String.class, "lastname", false, "LASTNAME");
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Passed to each entity in attachEntity; stays null if the single-argument constructor was
     * used.
     */
    private DaoSession daoSession;

    public ChatDao(DaoConfig config) {
        super(config);
    }

    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes MESSAGE_ID an alias of the SQLite rowid, so a row inserted
        // with a null id gets a new id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"chat\" (" + //
                "\"MESSAGE_ID\" INTEGER PRIMARY KEY ," + // 0: messageID
                "\"FROM_ID\" TEXT," + // 1: fromID
                "\"TO_ID\" TEXT," + // 2: toID
                "\"PARTNER\" TEXT," + // 3: partner
                "\"TEXT\" TEXT," + // 4: text
                "\"READ_MSG\" INTEGER," + // 5: readMsg
                "\"UNIX_TS\" INTEGER," + // 6: unix_ts
                "\"FIRSTNAME\" TEXT," + // 7: firstname
                "\"LASTNAME\" TEXT," + // 8: lastname
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with all stored messages.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chat\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        // Resets parameters from an earlier use of the statement, so skipped null fields go in as
        // NULL.
        stmt.clearBindings();

        Long messageID = entity.getMessageID();
        if (messageID != null) {
            // Parameter 1 carries the key; when messageID is null it stays NULL and SQLite picks
            // the id.
            stmt.bindLong(1, messageID);
        }

        String fromID = entity.getFromID();
        if (fromID != null) {
            stmt.bindString(2, fromID);
        }

        String toID = entity.getToID();
        if (toID != null) {
            stmt.bindString(3, toID);
        }

        String partner = entity.getPartner();
        if (partner != null) {
            stmt.bindString(4, partner);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        Boolean readMsg = entity.getReadMsg();
        if (readMsg != null) {
            // true is stored as 1 and false as 0; a null Boolean binds nothing and becomes NULL.
            stmt.bindLong(6, readMsg ? 1L: 0L);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(7, unix_ts);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(8, firstname);
        }

        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(9, lastname);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Last of ten parameters; each parameter number is the Property ordinal plus one.
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        // Same as the DatabaseStatement overload, for Android's SQLiteStatement; a new column must
        // be bound in both.
        stmt.clearBindings();

        Long messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindLong(1, messageID);
        }

        String fromID = entity.getFromID();
        if (fromID != null) {
            stmt.bindString(2, fromID);
        }

        String toID = entity.getToID();
        if (toID != null) {
            stmt.bindString(3, toID);
        }

        String partner = entity.getPartner();
        if (partner != null) {
            stmt.bindString(4, partner);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        Boolean readMsg = entity.getReadMsg();
        if (readMsg != null) {
            stmt.bindLong(6, readMsg ? 1L: 0L);
        }

        Long unix_ts = entity.getUnix_ts();
        if (unix_ts != null) {
            stmt.bindLong(7, unix_ts);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(8, firstname);
        }

        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(9, lastname);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Chat entity) {
        super.attachEntity(entity);
        // Gives the Chat its session and ChatDao so delete, update, refresh and getPartnerEntity
        // work on it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, found at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each value comes from column offset plus its ordinal; with offset 0, text is column 4
        // and convention_id column 9. readMsg is true for any non-zero value, so a stored 1 reads
        // as true and 0 as false, while NULL gives null.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // messageID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // partner
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // readMsg
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // unix_ts
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // firstname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastname
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Overwrites every field of an existing Chat, its key included, with the same conversions
        // as the constructor form.
        entity.setMessageID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReadMsg(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUnix_ts(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFirstname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(Chat entity, long rowId) {
        // Writes the new row id into the entity so later update or delete calls find the same row;
        // a message inserted with a null id that becomes row 42 gets messageID 42.
        entity.setMessageID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chat entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMessageID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chat entity) {
        // Expects a non-null entity; a null messageID means the message has not been stored yet.
        return entity.getMessageID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
