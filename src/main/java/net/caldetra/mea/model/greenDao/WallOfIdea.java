/*
 * Holds one WALL_OF_IDEA row: a nullable key, a name, info text, two three-state flags and a
 * convention id. Once its DAO attaches it through __setDaoSession, the object can load its
 * Convention lazily and can delete, update or refresh itself through that DAO. getConvention
 * caches the loaded Convention together with the key it was loaded for, and reloads whenever
 * convention_id no longer matches that key. setConvention keeps the object, the id and the cache
 * key in step. Every call that needs the DAO throws DaoException while the object is detached.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "WALL_OF_IDEA".
 */
public class WallOfIdea {

    /**
     * Null until the row is stored; the DAO writes the SQLite row id here after an insert.
     */
    private Long id;
    private String name;
    private String info;
    /**
     * Null, true and false are all distinct: null is stored as SQL NULL, and true and false are
     * stored as 1 and 0.
     */
    private Boolean anonymousAllowed;
    private Boolean commentsEnabled;
    /**
     * Changing this through the setter leaves the cached Convention stale, and the next
     * getConvention call reloads it.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WallOfIdeaDao myDao;

    /**
     * Cached related object, valid only while convention__resolvedKey equals convention_id.
     */
    private Convention convention;

    /**
     * Key the cached Convention was loaded for; null means nothing has been resolved yet.
     */
    private transient Long convention__resolvedKey;

    public WallOfIdea() {
    }

    public WallOfIdea(Long id) {
        this.id = id;
    }

    public WallOfIdea(Long id, String name, String info, Boolean anonymousAllowed, Boolean commentsEnabled, Long convention_id) {
        this.id = id;
        this.name = name;
        this.info = info;
        this.anonymousAllowed = anonymousAllowed;
        this.commentsEnabled = commentsEnabled;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which is what marks the entity as detached.
        myDao = daoSession != null ? daoSession.getWallOfIdeaDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Boolean getAnonymousAllowed() {
        return anonymousAllowed;
    }

    public void setAnonymousAllowed(Boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    public Boolean getCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(Boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // The key is read once so that the loaded object and the recorded cache key belong to the
        // same id.
        Long __key = this.convention_id;
        // Reloads when nothing was resolved or the id has changed: resolved for 5, then
        // setConvention_id(7), and the next call loads 7. While convention_id is null the cache
        // key stays null, so each call takes this branch.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Object and key are assigned together under the lock so that another thread never
            // sees one without the other.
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
            convention_id = convention == null ? null : convention.getId();
            // Marking the cache as fresh here stops getConvention from reloading what was just
            // set.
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
