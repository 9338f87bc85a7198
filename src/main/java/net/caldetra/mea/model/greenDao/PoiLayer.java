/*
 * Holds one POI_LAYER row and resolves its convention_id to a Convention object lazily, through
 * the DaoSession that PoiLayerDao attaches. getConvention loads the target only when the cached
 * key differs from the current convention_id, and setConvention keeps the object, the id and the
 * cached key in step. delete, update and refresh forward to the attached DAO and throw
 * DaoException when no DAO is attached.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "POI_LAYER".
 */
public class PoiLayer {

    private Long id;
    private String image;
    private String name;
    private Integer width;
    private Integer height;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PoiLayerDao myDao;

    private Convention convention;

    /**
     * Id of the Convention now held in convention; when it differs from convention_id the cached
     * object is stale.
     */
    private transient Long convention__resolvedKey;

    public PoiLayer() {
    }

    public PoiLayer(Long id) {
        this.id = id;
    }

    public PoiLayer(Long id, String image, String name, Integer width, Integer height, Long convention_id) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.width = width;
        this.height = height;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the session, so passing null detaches the entity and makes the
        // active methods throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPoiLayerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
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
        // Example: after setConvention_id(5) on a layer cached for key 3, 5 differs from 3, so the
        // Convention with id 5 is loaded and cached.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Checked before daoSession is used, so a detached entity gives a DaoException rather
            // than a NullPointerException.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Object and key are assigned together under the entity's lock, so setConvention
            // cannot run between the two writes.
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
            // Setting the object also rewrites the foreign key and marks it resolved: a Convention
            // with id 7 gives convention_id 7 and no reload on the next getConvention.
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
