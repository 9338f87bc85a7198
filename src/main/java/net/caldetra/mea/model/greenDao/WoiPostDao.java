/*
 * Maps WoiPost objects to the fifteen-column woiPosts table. Its id is a primitive long that is
 * always bound, and every other field may be null. Besides create, drop, bind and read, it loads
 * posts deep. One SELECT joins each post to its root post, parent post, person, wall and
 * convention. loadCurrentDeep then splits that wide row by each DAO's column count, in the same
 * order the SELECT lists them. loadDeep fetches one post by key, and queryDeep runs a
 * caller-supplied clause, building the list under the identity scope lock. Entities it loads get
 * the session through attachEntity.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "woiPosts".
*/
public class WoiPostDao extends AbstractDao<WoiPost, Long> {

    public static final String TABLENAME = "woiPosts";

    /**
     * Properties of entity WoiPost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is typed long.class, so the id is never null; the column is declared NOT NULL to
         * match.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        /**
         * Image sizes are Doubles stored as REAL; null is stored as NULL.
         */
        public final static Property ImageHeight = new Property(3, Double.class, "imageHeight", false, "IMAGE_HEIGHT");
        public final static Property ImageWidth = new Property(4, Double.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property ImagePreview = new Property(5, String.class, "imagePreview", false, "IMAGE_PREVIEW");
        public final static Property Likes = new Property(6, Integer.class, "likes", false, "LIKES");
        public final static Property CommentsCount = new Property(7, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property UnixTs = new Property(8, Long.class, "unixTs", false, "UNIX_TS");
        public final static Property Likeable = new Property(9, Boolean.class, "likeable", false, "LIKEABLE");
        public final static Property RootId = new Property(10, Long.class, "rootId", false, "ROOT_ID");
        public final static Property ParentId = new Property(11, Long.class, "parentId", false, "PARENT_ID");
        /**
         * This foreign key is a String, stored as TEXT and joined against the person table's ID.
         */
        public final static Property Person_id = new Property(12, String.class, "Person_id", false, "PERSON_ID");
        public final static Property WallOfIdea_id = new Property(13, Long.class, "WallOfIdea_id", false, "WALL_OF_IDEA_ID");
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this field; attachEntity and the deep-loading code
     * use it to reach the other DAOs.
     */
    private DaoSession daoSession;

    public WoiPostDao(DaoConfig config) {
        super(config);
    }

    public WoiPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because bindValues always binds ID, the post's own id is what gets stored, not one
        // chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"woiPosts\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"IMAGE\" TEXT," + // 2: image
                "\"IMAGE_HEIGHT\" REAL," + // 3: imageHeight
                "\"IMAGE_WIDTH\" REAL," + // 4: imageWidth
                "\"IMAGE_PREVIEW\" TEXT," + // 5: imagePreview
                "\"LIKES\" INTEGER," + // 6: likes
                "\"COMMENTS_COUNT\" INTEGER," + // 7: commentsCount
                "\"UNIX_TS\" INTEGER," + // 8: unixTs
                "\"LIKEABLE\" INTEGER," + // 9: likeable
                "\"ROOT_ID\" INTEGER," + // 10: rootId
                "\"PARENT_ID\" INTEGER," + // 11: parentId
                "\"PERSON_ID\" TEXT," + // 12: Person_id
                "\"WALL_OF_IDEA_ID\" INTEGER," + // 13: WallOfIdea_id
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"woiPosts\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WoiPost entity) {
        stmt.clearBindings();
        // Bound without a null check, because the id is primitive.
        stmt.bindLong(1, entity.getId());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }

        Double imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindDouble(4, imageHeight);
        }

        Double imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindDouble(5, imageWidth);
        }

        String imagePreview = entity.getImagePreview();
        if (imagePreview != null) {
            stmt.bindString(6, imagePreview);
        }

        Integer likes = entity.getLikes();
        if (likes != null) {
            // Integer counts are widened to long for binding; null stays NULL.
            stmt.bindLong(7, likes);
        }

        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(8, commentsCount);
        }

        Long unixTs = entity.getUnixTs();
        if (unixTs != null) {
            stmt.bindLong(9, unixTs);
        }

        Boolean likeable = entity.getLikeable();
        if (likeable != null) {
            // true becomes 1 and false becomes 0; when read back, any nonzero value is true.
            stmt.bindLong(10, likeable ? 1L: 0L);
        }

        Long rootId = entity.getRootId();
        if (rootId != null) {
            stmt.bindLong(11, rootId);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(12, parentId);
        }

        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            // Bound as a string because the person key is text.
            stmt.bindString(13, Person_id);
        }

        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(14, WallOfIdea_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WoiPost entity) {
        // Must bind the same fifteen indexes, in the same order, as the DatabaseStatement
        // overload.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }

        Double imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindDouble(4, imageHeight);
        }

        Double imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindDouble(5, imageWidth);
        }

        String imagePreview = entity.getImagePreview();
        if (imagePreview != null) {
            stmt.bindString(6, imagePreview);
        }

        Integer likes = entity.getLikes();
        if (likes != null) {
            stmt.bindLong(7, likes);
        }

        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(8, commentsCount);
        }

        Long unixTs = entity.getUnixTs();
        if (unixTs != null) {
            stmt.bindLong(9, unixTs);
        }

        Boolean likeable = entity.getLikeable();
        if (likeable != null) {
            stmt.bindLong(10, likeable ? 1L: 0L);
        }

        Long rootId = entity.getRootId();
        if (rootId != null) {
            stmt.bindLong(11, rootId);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(12, parentId);
        }

        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(13, Person_id);
        }

        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(14, WallOfIdea_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void attachEntity(WoiPost entity) {
        super.attachEntity(entity);
        // The session is attached after the base attach, so the post can resolve its relations and
        // save itself.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is read with no null check, matching the NOT NULL id.
        return cursor.getLong(offset + 0);
    }

    @Override
    public WoiPost readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 through offset + 14. In a deep query, the main post uses offset
        // 0 and its root post uses offset 15.
        WoiPost entity = new WoiPost( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // imageHeight
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // imageWidth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imagePreview
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // likes
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commentsCount
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // unixTs
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // likeable
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // rootId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // parentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // Person_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // WallOfIdea_id
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WoiPost entity, int offset) {
        // Overwrites all fifteen fields in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageHeight(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setImageWidth(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setImagePreview(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLikes(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCommentsCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUnixTs(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLikeable(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setRootId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setParentId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPerson_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWallOfIdea_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(WoiPost entity, long rowId) {
        // Because ID is the rowid alias, the returned row id equals the id bound in bindValues.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WoiPost entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WoiPost entity) {
        // Throws on every call, whatever entity is passed.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Joined SELECT text, built on the first call and reused after that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order is T, T0 (root), T1 (parent), T2 (person), T3 (wall) and T4
            // (convention), and loadCurrentDeep must read slices in exactly this order. T covers
            // columns 0 to 14, T0 covers 15 to 29, T1 covers 30 to 44, and T2 starts at 45.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getWoiPostDao().getAllColumns());
            builder.append(',');
            // The same DAO supplies columns for both the root and the parent, told apart only by
            // their aliases.
            SqlUtils.appendColumns(builder, "T1", daoSession.getWoiPostDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getWallOfIdeaDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM woiPosts T");
            // LEFT JOINs keep a post even when a reference is null or matches no row; the columns
            // for that slice are then all NULL.
            builder.append(" LEFT JOIN woiPosts T0 ON T.\"ROOT_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN woiPosts T1 ON T.\"PARENT_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN person T2 ON T.\"PERSON_ID\"=T2.\"ID\"");
            builder.append(" LEFT JOIN WALL_OF_IDEA T3 ON T.\"WALL_OF_IDEA_ID\"=T3.\"ID\"");
            builder.append(" LEFT JOIN convention T4 ON T.\"CONVENTION_ID\"=T4.\"ID\"");
            // The trailing space lets loadDeep and queryDeep append their clauses directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected WoiPost loadCurrentDeep(Cursor cursor, boolean lock) {
        // The main post is read from offset 0, and the lock flag is passed through to loadCurrent.
        WoiPost entity = loadCurrent(cursor, 0, lock);
        // The offset starts at 15, the first root-post column.
        int offset = getAllColumns().length;

        WoiPost root = loadCurrentOther(daoSession.getWoiPostDao(), cursor, offset);
        entity.setRoot(root);
        // The offset moves on by one post width, from 15 to 30, where the parent slice starts.
        offset += daoSession.getWoiPostDao().getAllColumns().length;

        WoiPost parent = loadCurrentOther(daoSession.getWoiPostDao(), cursor, offset);
        entity.setParent(parent);
        offset += daoSession.getWoiPostDao().getAllColumns().length;

        // The person slice starts at 45; its width comes from PersonDao.
        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        // The wall slice is six columns wide, so the convention slice begins six columns later.
        WallOfIdea wallOfIdea = loadCurrentOther(daoSession.getWallOfIdeaDao(), cursor, offset);
        entity.setWallOfIdea(wallOfIdea);
        offset += daoSession.getWallOfIdeaDao().getAllColumns().length;

        // The convention is the last slice, so the offset does not need to move on.
        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;
    }

    public WoiPost loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds T."ID"=? so that only the main post is filtered; the key is bound as a string.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row gives null, and more than one row throws with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<WoiPost> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count.
        int count = cursor.getCount();
        List<WoiPost> list = new ArrayList<WoiPost>(count);

        // An empty cursor returns an empty list without taking the lock.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch and room is reserved for count entries.
            // This is why loadCurrentDeep is passed false for its lock flag.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The scope is unlocked in finally, so a failure while reading a row does not
                // leave it locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<WoiPost> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed after reading, even if reading fails.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WoiPost> queryDeep(String where, String... selectionArg) {
        // The where text is appended raw after the joined SELECT, so it must include its own
        // keyword, for example "WHERE T.\"WALL_OF_IDEA_ID\"=?" with "3". The alias T is needed
        // because the joined tables share column names such as ID.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
