/*
 * Holds one row of the reminders table and, once attached to a DaoSession, lazily loads the Block
 * and CustomEvent that block_id and customEvent_id point to. ReminderDao attaches it through
 * __setDaoSession, after which getBlock, getCustomEvent, delete, update and refresh can reach the
 * database. On a detached object those calls throw DaoException. Each relation caches the loaded
 * object together with the key it was loaded for, and reloads once the id field no longer equals
 * that key.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "reminders".
 */
public class Reminder {

    /**
     * Null until ReminderDao.updateKeyAfterInsert stores the row id assigned on insert.
     */
    private Long id;
    /**
     * Id used by getBlock; changing it directly makes the next getBlock reload.
     */
    private Long block_id;
    private Long customEvent_id;
    private Integer remindSpan;
    private Boolean deleted;
    private Boolean needSync;
    private String person_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ReminderDao myDao;

    /**
     * Last Block returned or set; it is valid only while block__resolvedKey equals block_id.
     */
    private Block block;

    /**
     * Key the cached block belongs to; null means nothing is cached yet, and transient keeps it
     * out of serialized state.
     */
    private transient Long block__resolvedKey;

    private CustomEvent customEvent;

    private transient Long customEvent__resolvedKey;

    public Reminder() {
    }

    public Reminder(Long id) {
        this.id = id;
    }

    public Reminder(Long id, Long block_id, Long customEvent_id, Integer remindSpan, Boolean deleted, Boolean needSync, String person_id, Long convention_id) {
        this.id = id;
        this.block_id = block_id;
        this.customEvent_id = customEvent_id;
        this.remindSpan = remindSpan;
        this.deleted = deleted;
        this.needSync = needSync;
        this.person_id = person_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which __throwIfDetached treats as detached.
        myDao = daoSession != null ? daoSession.getReminderDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlock_id() {
        return block_id;
    }

    public void setBlock_id(Long block_id) {
        this.block_id = block_id;
    }

    public Long getCustomEvent_id() {
        return customEvent_id;
    }

    public void setCustomEvent_id(Long customEvent_id) {
        this.customEvent_id = customEvent_id;
    }

    public Integer getRemindSpan() {
        return remindSpan;
    }

    public void setRemindSpan(Integer remindSpan) {
        this.remindSpan = remindSpan;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Block getBlock() {
        Long __key = this.block_id;
        // Reloads when nothing is cached or the id has moved on: cached for key 3, then
        // setBlock_id(5), and 3 differs from 5, so block 5 is loaded and cached under key 5.
        if (block__resolvedKey == null || !block__resolvedKey.equals(__key)) {
            // Checked before daoSession is used, so a detached entity gets a DaoException rather
            // than a null dereference.
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            Block blockNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment of object and key is
            // synchronized, so the two are set together.
            synchronized (this) {
                block = blockNew;
            	block__resolvedKey = __key;
            }
        }
        return block;
    }

    public void setBlock(Block block) {
        synchronized (this) {
            this.block = block;
            // Takes the id from the given block and marks it resolved, so the next getBlock
            // returns this object without a load; a block with a null id leaves the key null, so
            // getBlock would query again.
            block_id = block == null ? null : block.getId();
            block__resolvedKey = block_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public CustomEvent getCustomEvent() {
        Long __key = this.customEvent_id;
        // Same reload rule as getBlock, applied to customEvent_id and its own cached key.
        if (customEvent__resolvedKey == null || !customEvent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            CustomEventDao targetDao = daoSession.getCustomEventDao();
            CustomEvent customEventNew = targetDao.load(__key);
            synchronized (this) {
                customEvent = customEventNew;
            	customEvent__resolvedKey = __key;
            }
        }
        return customEvent;
    }

    public void setCustomEvent(CustomEvent customEvent) {
        synchronized (this) {
            this.customEvent = customEvent;
            customEvent_id = customEvent == null ? null : customEvent.getId();
            customEvent__resolvedKey = customEvent_id;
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

    /**
     * Detached means myDao is null: the entity was never attached, or was attached with a null
     * session.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
