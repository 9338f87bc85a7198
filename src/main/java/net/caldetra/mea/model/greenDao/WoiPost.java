/*
 * Holds one post as a persistable entity: its text, image data, like and comment counters,
 * timestamp, and foreign keys to a root post, a parent post, a person, a wall and a convention.
 * Each to-one getter loads its target lazily through the attached DaoSession and caches it
 * together with the key it was loaded for, reloading when the key field changes. Each to-one
 * setter stores the object and its key together under a lock. __setDaoSession must run before any
 * relation getter or delete, update or refresh, or those calls throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class WoiPost implements Id {

    /**
     * Primitive key, so a post made with the no-arg constructor has id 0 until it is set.
     */
    private long id;

    private String text;
    private String image;
    private Double imageHeight;
    private Double imageWidth;
    private String imagePreview;
    private Integer likes;
    private Integer commentsCount;
    private Long unixTs;
    private Boolean likeable;
    /**
     * Keys of other WoiPost rows, resolved into objects by getRoot and getParent.
     */
    private Long rootId;
    private Long parentId;

    /**
     * The only String foreign key here; the other three relation keys are Long.
     */
    private String Person_id;
    private Long WallOfIdea_id;
    private Long convention_id;

    /**
     * Cached relation targets; each is valid only while its matching resolvedKey field equals the
     * current key field.
     */
    private WoiPost root;

    private WoiPost parent;

    private Person person;

    private WallOfIdea wallOfIdea;

    private Convention convention;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WoiPostDao myDao;

    /**
     * The key the cached relation was loaded or set for; null means nothing is cached yet.
     */
    private transient Long root__resolvedKey;

    private transient Long parent__resolvedKey;

    private transient String person__resolvedKey;

    private transient Long wallOfIdea__resolvedKey;

    private transient Long convention__resolvedKey;

    public WoiPost() {
    }

    public WoiPost(long id) {
        this.id = id;
    }

    /**
     * Assigns column values only; relations stay unresolved and the entity stays detached until
     * __setDaoSession is called.
     */
    public WoiPost(long id, String text, String image, Double imageHeight, Double imageWidth, String imagePreview, Integer likes, Integer commentsCount,
            Long unixTs, Boolean likeable, Long rootId, Long parentId, String Person_id, Long WallOfIdea_id, Long convention_id) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.imagePreview = imagePreview;
        this.likes = likes;
        this.commentsCount = commentsCount;
        this.unixTs = unixTs;
        this.likeable = likeable;
        this.rootId = rootId;
        this.parentId = parentId;
        this.Person_id = Person_id;
        this.WallOfIdea_id = WallOfIdea_id;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getWoiPostDao() : null;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Double getImageHeight() {
        return this.imageHeight;
    }

    public void setImageHeight(Double imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Double getImageWidth() {
        return this.imageWidth;
    }

    public void setImageWidth(Double imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImagePreview() {
        return this.imagePreview;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public Integer getLikes() {
        return this.likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getCommentsCount() {
        return this.commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Long getUnixTs() {
        return this.unixTs;
    }

    public void setUnixTs(Long unixTs) {
        this.unixTs = unixTs;
    }

    public Boolean getLikeable() {
        return this.likeable;
    }

    public void setLikeable(Boolean likeable) {
        this.likeable = likeable;
    }

    public Long getRootId() {
        return this.rootId;
    }

    /**
     * Changes only the key; the cached root stays until the next getRoot call, which sees the
     * mismatch and reloads. For example, if root 5 is cached and setRootId(7) is called, getRoot
     * loads post 7.
     */
    public void setRootId(Long rootId) {
        this.rootId = rootId;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getPerson_id() {
        return this.Person_id;
    }

    public void setPerson_id(String Person_id) {
        this.Person_id = Person_id;
    }

    public Long getWallOfIdea_id() {
        return this.WallOfIdea_id;
    }

    public void setWallOfIdea_id(Long WallOfIdea_id) {
        this.WallOfIdea_id = WallOfIdea_id;
    }

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public WoiPost getRoot() {
        // The key is read once into a local, so the comparison, the load and the cached key all
        // use the same value even if rootId changes meanwhile.
        Long __key = this.rootId;
        // When the cached key is null, this test is true, so a post with a null rootId queries the
        // DAO again on every call.
        if (root__resolvedKey == null || !root__resolvedKey.equals(__key)) {
            // Runs before daoSession is used, so a detached post gets a DaoException instead of
            // touching a null session.
            __throwIfDetached();
            WoiPostDao targetDao = daoSession.getWoiPostDao();
            WoiPost rootNew = targetDao.load(__key);
            // The load runs outside the lock; only storing the object and its key is synchronized,
            // so the two fields are always updated as a pair.
            synchronized (this) {
                root = rootNew;
                root__resolvedKey = __key;
            }
        }
        return root;
    }

    public void setRoot(WoiPost root) {
        synchronized (this) {
            this.root = root;
            // getId returns a primitive, so a non-null root always yields a non-null key,
            // including 0 for a post that never had its id set.
            rootId = root == null ? null : root.getId();
            // Marking the key as resolved lets the next getRoot return the given object without a
            // query.
            root__resolvedKey = rootId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WoiPost getParent() {
        Long __key = this.parentId;
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            WoiPostDao targetDao = daoSession.getWoiPostDao();
            WoiPost parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(WoiPost parent) {
        synchronized (this) {
            this.parent = parent;
            // Like setRoot, this keeps parentId and the cached parent consistent, so getParent
            // skips the load.
            parentId = parent == null ? null : parent.getId();
            parent__resolvedKey = parentId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        // Uses the String key and the PersonDao, unlike the Long-keyed relations.
        String __key = this.Person_id;
        if (person__resolvedKey == null
                || person__resolvedKey != __key) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            Person personNew = targetDao.load(__key);
            synchronized (this) {
                person = personNew;
                person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // The key comes from Person.getID, not getId.
            Person_id = person == null ? null : person.getID();
            person__resolvedKey = Person_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WallOfIdea getWallOfIdea() {
        Long __key = this.WallOfIdea_id;
        if (wallOfIdea__resolvedKey == null
                || !wallOfIdea__resolvedKey.equals(__key)) {
            __throwIfDetached();
            WallOfIdeaDao targetDao = daoSession.getWallOfIdeaDao();
            WallOfIdea wallOfIdeaNew = targetDao.load(__key);
            synchronized (this) {
                wallOfIdea = wallOfIdeaNew;
                wallOfIdea__resolvedKey = __key;
            }
        }
        return wallOfIdea;
    }

    public void setWallOfIdea(WallOfIdea wallOfIdea) {
        synchronized (this) {
            this.wallOfIdea = wallOfIdea;
            WallOfIdea_id = wallOfIdea == null ? null : wallOfIdea.getId();
            // The cached key is set to the new id so getWallOfIdea returns this object until
            // WallOfIdea_id changes.
            wallOfIdea__resolvedKey = WallOfIdea_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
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
            // A null convention clears both the key and the cache marker, so a later getConvention
            // queries again.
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
        // Runs only when attached; myDao is the WoiPostDao taken from the session in
        // __setDaoSession.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        // Writes the current field values of this post back to its row, matched by id.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        // Reloads this object's column values from the database, overwriting unsaved changes to
        // its fields.
        myDao.refresh(this);
    }

    /** @throws DaoException if the entity is detached from DAO context */
    private void __throwIfDetached() {
        // The check uses myDao; __setDaoSession sets it together with daoSession, so a non-null
        // myDao also means the relation getters can use daoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
