/*
 * Holds one row of the news table as a mutable object and lazily links it to a Convention through
 * convention_id. NewsDao fills it from cursors and, when it attaches the entity, calls
 * __setDaoSession, which stores the session and this entity's DAO. getConvention, delete, update
 * and refresh need that link and throw DaoException without it. The convention field and
 * convention__resolvedKey act as a small cache: the cached object is reused only while the cached
 * key equals convention_id, and setConvention keeps the three fields consistent.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "news".
 */
public class News {

    /**
     * Primitive long, so the id is never null; a new News holds 0 until it is set or until
     * NewsDao.updateKeyAfterInsert writes the row id back after an insert.
     */
    private long id;
    private String title;
    private String text;
    private String photoPath;
    private String thumbnailPath;
    private Long unix_ts;
    /**
     * Nullable flags: null is stored as SQL NULL and read back as null, distinct from false.
     */
    private Boolean isRead;
    private Boolean isSticky;
    private Boolean needSync;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsDao myDao;

    private Convention convention;

    /**
     * Key that the cached convention was loaded for; null means nothing is resolved yet, so the
     * next getConvention queries again.
     */
    private transient Long convention__resolvedKey;

    public News() {
    }

    public News(long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order NewsDao.readEntity reads, from id at position 0 to
     * convention_id at position 9.
     */
    public News(long id, String title, String text, String photoPath, String thumbnailPath, Long unix_ts, Boolean isRead, Boolean isSticky, Boolean needSync, Long convention_id) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.photoPath = photoPath;
        this.thumbnailPath = thumbnailPath;
        this.unix_ts = unix_ts;
        this.isRead = isRead;
        this.isSticky = isSticky;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which puts the entity back in the detached state that
        // __throwIfDetached checks.
        myDao = daoSession != null ? daoSession.getNewsDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsSticky() {
        return isSticky;
    }

    public void setIsSticky(Boolean isSticky) {
        this.isSticky = isSticky;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads when nothing was resolved yet or convention_id changed since. For example, after
        // setConvention_id(5) with a cached key of 3, the equals check fails and Convention 5 is
        // loaded.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Object and key are stored together under the same lock that setConvention uses, so
            // the pair is written as one step.
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // The foreign key follows the object, and marking it resolved stops the next
            // getConvention from querying for it.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
