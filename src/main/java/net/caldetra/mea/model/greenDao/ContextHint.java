/*
 * Holds one row of the CONTEXT_HINT table as nullable wrapper fields, which ContextHintDao fills
 * through the full constructor or the setters. When ContextHintDao attaches the entity, it hands
 * over its session. From then on, delete, update and refresh forward to that session's
 * ContextHintDao. On an entity that was never attached, each of those three throws a DaoException
 * instead.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CONTEXT_HINT".
 */
public class ContextHint {

    /**
     * Primary key. It stays null on a new entity until an insert, after which
     * ContextHintDao.updateKeyAfterInsert writes the assigned row id here.
     */
    private Long id;
    private Integer cooldown;
    private Long start;
    private Long end;
    /**
     * Both Boolean fields are stored as integer 1 or 0 and read back as true for any non-zero
     * value; null is kept as SQL NULL.
     */
    private Boolean exit;
    private Boolean sticky;
    private Long last_access_ts;
    private Long regionID;
    private String target;
    private String teaser;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContextHintDao myDao;

    public ContextHint() {
    }

    public ContextHint(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order ContextHintDao.readEntity reads from the cursor, so
     * the columns and parameters must stay aligned.
     */
    public ContextHint(Long id, Integer cooldown, Long start, Long end, Boolean exit, Boolean sticky, Long last_access_ts, Long regionID, String target, String teaser, Long convention_id) {
        this.id = id;
        this.cooldown = cooldown;
        this.start = start;
        this.end = end;
        this.exit = exit;
        this.sticky = sticky;
        this.last_access_ts = last_access_ts;
        this.regionID = regionID;
        this.target = target;
        this.teaser = teaser;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which puts the entity back into the detached state
        // that __throwIfDetached rejects.
        myDao = daoSession != null ? daoSession.getContextHintDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCooldown() {
        return cooldown;
    }

    public void setCooldown(Integer cooldown) {
        this.cooldown = cooldown;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Boolean getExit() {
        return exit;
    }

    public void setExit(Boolean exit) {
        this.exit = exit;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    public Long getLast_access_ts() {
        return last_access_ts;
    }

    public void setLast_access_ts(Long last_access_ts) {
        this.last_access_ts = last_access_ts;
    }

    public Long getRegionID() {
        return regionID;
    }

    public void setRegionID(Long regionID) {
        this.regionID = regionID;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // The check runs first, so a detached entity fails with a DaoException rather than a
        // NullPointerException on myDao.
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

    /**
     * Attachment is judged only by myDao, which is set solely in __setDaoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
