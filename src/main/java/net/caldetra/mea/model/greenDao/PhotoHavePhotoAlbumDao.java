/*
 * Maps PhotoHavePhotoAlbum objects to a three-column SQLite table of integer values through
 * greenDAO's AbstractDao with a Void key. bindValues fills statement parameters 1 to 3 from
 * photo_id, photoAlbum_id and convention_id. The two readEntity methods read cursor columns offset
 * + 0 to offset + 2 back in that order. The table has no primary key or unique constraint, so the
 * key methods report no key and nothing stops the same triple being inserted twice.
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
 * DAO for table "PHOTO_HAVE_PHOTO_ALBUM".
*/
public class PhotoHavePhotoAlbumDao extends AbstractDao<PhotoHavePhotoAlbum, Void> {

    public static final String TABLENAME = "PHOTO_HAVE_PHOTO_ALBUM";

    /**
     * Properties of entity PhotoHavePhotoAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Photo_id = new Property(0, Long.class, "photo_id", false, "PHOTO_ID");
        /**
         * The Java name photoAlbum_id maps to the column PHOTO_ALBUM_ID; queries built from this
         * Property use the column name, not the field name.
         */
        public final static Property PhotoAlbum_id = new Property(1, Long.class, "photoAlbum_id", false, "PHOTO_ALBUM_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    public PhotoHavePhotoAlbumDao(DaoConfig config) {
        super(config);
    }

    public PhotoHavePhotoAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Chooses between a plain CREATE TABLE and CREATE TABLE IF NOT EXISTS; only the latter
        // tolerates a table that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO_HAVE_PHOTO_ALBUM\" (" + //
                "\"PHOTO_ID\" INTEGER," + // 0: photo_id
                "\"PHOTO_ALBUM_ID\" INTEGER," + // 1: photoAlbum_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO_HAVE_PHOTO_ALBUM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PhotoHavePhotoAlbum entity) {
        // Clearing first turns each null field skipped below into SQL NULL instead of a value left
        // over from an earlier bind.
        stmt.clearBindings();

        Long photo_id = entity.getPhoto_id();
        if (photo_id != null) {
            stmt.bindLong(1, photo_id);
        }

        Long photoAlbum_id = entity.getPhotoAlbum_id();
        if (photoAlbum_id != null) {
            stmt.bindLong(2, photoAlbum_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PhotoHavePhotoAlbum entity) {
        stmt.clearBindings();

        Long photo_id = entity.getPhoto_id();
        if (photo_id != null) {
            stmt.bindLong(1, photo_id);
        }

        Long photoAlbum_id = entity.getPhotoAlbum_id();
        if (photoAlbum_id != null) {
            stmt.bindLong(2, photoAlbum_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read from the cursor.
        return null;
    }

    @Override
    public PhotoHavePhotoAlbum readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong returns 0 for NULL, which would
        // look the same as an id of 0.
        PhotoHavePhotoAlbum entity = new PhotoHavePhotoAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // photo_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // photoAlbum_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PhotoHavePhotoAlbum entity, int offset) {
        entity.setPhoto_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhotoAlbum_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /**
     * Returns null and leaves the entity unchanged, since the insert's rowid has no field to go
     * into.
     */
    @Override
    protected final Void updateKeyAfterInsert(PhotoHavePhotoAlbum entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(PhotoHavePhotoAlbum entity) {
        return null;
    }

    @Override
    public boolean hasKey(PhotoHavePhotoAlbum entity) {
        // Always false, matching getKey returning null for every entity.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
