/*
 * Maps NewsHaveUserGroup rows to and from the News_have_UserGroup table, whose three nullable
 * INTEGER columns have no primary key. Because of that the DAO's key type is Void: readKey, getKey
 * and updateKeyAfterInsert all return null, and hasKey reports false. bindValues and readEntity
 * use the same column order as Properties, with statement indexes one above the ordinals.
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
 * DAO for table "News_have_UserGroup".
*/
public class NewsHaveUserGroupDao extends AbstractDao<NewsHaveUserGroup, Void> {

    public static final String TABLENAME = "News_have_UserGroup";

    /**
     * Properties of entity NewsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * None of the three properties is a primary key, matching the table created below.
         */
        public final static Property News_id = new Property(0, Long.class, "news_id", false, "NEWS_ID");
        public final static Property UserGroup_id = new Property(1, Long.class, "userGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public NewsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }

    public NewsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no PRIMARY KEY or UNIQUE clause, so duplicate rows with the same three ids are
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"News_have_UserGroup\" (" + //
                "\"NEWS_ID\" INTEGER," + // 0: news_id
                "\"USER_GROUP_ID\" INTEGER," + // 1: userGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"News_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsHaveUserGroup entity) {
        // Cleared first so a null id leaves its column as SQL NULL instead of a value from an
        // earlier bind.
        stmt.clearBindings();

        Long news_id = entity.getNews_id();
        if (news_id != null) {
            // Ordinal 0 binds at index 1, because statement parameters count from 1.
            stmt.bindLong(1, news_id);
        }

        Long userGroup_id = entity.getUserGroup_id();
        if (userGroup_id != null) {
            stmt.bindLong(2, userGroup_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewsHaveUserGroup entity) {
        // Mirror of the DatabaseStatement overload for a raw SQLiteStatement; keep both in step.
        stmt.clearBindings();

        Long news_id = entity.getNews_id();
        if (news_id != null) {
            stmt.bindLong(1, news_id);
        }

        Long userGroup_id = entity.getUserGroup_id();
        if (userGroup_id != null) {
            stmt.bindLong(2, userGroup_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Rows have no key column, so nothing is read and the key is null for every row.
        return null;
    }

    @Override
    public NewsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getLong so a NULL column becomes a Java null.
        NewsHaveUserGroup entity = new NewsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // news_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userGroup_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewsHaveUserGroup entity, int offset) {
        entity.setNews_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserGroup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /**
     * The rowId argument is dropped and the entity is left unchanged after an insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(NewsHaveUserGroup entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(NewsHaveUserGroup entity) {
        return null;
    }

    @Override
    public boolean hasKey(NewsHaveUserGroup entity) {
        // Returns false for every entity, since no field serves as a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
