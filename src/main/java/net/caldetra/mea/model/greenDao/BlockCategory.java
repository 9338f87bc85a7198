/*
 * Holds one row of the BLOCK_CATEGORY table: an id, name, color, position and a convention_id
 * foreign key. Once its DAO attaches it through __setDaoSession, it can load its Convention lazily
 * and can delete, update or refresh itself through that DAO. While it is detached, each of those
 * calls throws DaoException. The cached Convention is valid only while convention__resolvedKey
 * equals convention_id.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "BLOCK_CATEGORY".
 */
public class BlockCategory {

    /**
     * Primary key. It stays null on a new object until an insert, when
     * BlockCategoryDao.updateKeyAfterInsert writes the new row id back here.
     */
    private Long id;
    private String name;
    private String color;
    private Integer position;
    /**
     * Foreign key to a Convention. Changing it here does not clear the cached convention, but
     * getConvention notices the changed key and reloads.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockCategoryDao myDao;

    /**
     * Cached target of the to-one relation. It is trusted only while convention__resolvedKey
     * matches convention_id.
     */
    private Convention convention;

    /**
     * Key that the cached convention was loaded for. Null means nothing has been resolved yet.
     */
    private transient Long convention__resolvedKey;

    public BlockCategory() {
    }

    public BlockCategory(Long id) {
        this.id = id;
    }

    public BlockCategory(Long id, String name, String color, Integer position, Long convention_id) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.position = position;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing a null session also clears myDao, which detaches the entity.
        myDao = daoSession != null ? daoSession.getBlockCategoryDao() : null;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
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
        // Reloads when nothing has been resolved or the key has changed. For example, with key 7
        // resolved and convention_id then set to 9, the keys differ and the Convention is
        // reloaded. A null convention_id leaves the resolved key null, so every call goes back to
        // the DAO.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the two assignments are locked, so the cached object and its key change
            // together while the load itself runs outside the lock.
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
            // Keeps the foreign key in step with the object. Null clears both, and a convention
            // that has no id yet also yields a null key.
            convention_id = convention == null ? null : convention.getId();
            // Marks the relation as resolved so the next getConvention returns this object without
            // a database load.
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
        // myDao is null when the entity was never attached or was given a null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
