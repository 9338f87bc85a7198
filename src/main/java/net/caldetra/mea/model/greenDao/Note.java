/*
 * Holds one row of the Note table, with a nullable Long id, and lazily links it to an Event
 * through event_id. NoteDao attaches it by calling __setDaoSession, after which getEvent, delete,
 * update and refresh can reach the database. Before that, or with a null session, they throw
 * DaoException. The event field and event__resolvedKey cache the last loaded Event, which stays
 * valid only while the cached key equals event_id.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "Note".
 */
public class Note {

    /**
     * Nullable: NoteDao treats a Note with a null id as having no key, and an insert fills it with
     * the new row id.
     */
    private Long id;
    private String text;
    private String time;
    private Boolean needSync;
    /**
     * deleted and needSync are nullable flags; null survives a save and load as null, separate
     * from false.
     */
    private Boolean deleted;
    private Long event_id;
    private Long convention_id;
    private Long modifiedUnixTS;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NoteDao myDao;

    private Event event;

    /**
     * Event id that the cached event was loaded for; null forces the next getEvent to query.
     */
    private transient Long event__resolvedKey;

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    public Note(Long id, String text, String time, Boolean needSync, Boolean deleted, Long event_id, Long convention_id, Long modifiedUnixTS) {
        this.id = id;
        this.text = text;
        this.time = time;
        this.needSync = needSync;
        this.deleted = deleted;
        this.event_id = event_id;
        this.convention_id = convention_id;
        this.modifiedUnixTS = modifiedUnixTS;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNoteDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    public Long getModifiedUnixTS() {
        return modifiedUnixTS;
    }

    public void setModifiedUnixTS(Long modifiedUnixTS) {
        this.modifiedUnixTS = modifiedUnixTS;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.event_id;
        // Changing event_id, e.g. from 4 to 7 through setEvent_id, makes the cached key unequal,
        // so Event 7 is loaded on the next call.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            // Stores the object and its key together under the lock that setEvent also takes.
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Keeps event_id in step with the object and marks it resolved, so getEvent returns it
            // without a query; passing null clears both.
            event_id = event == null ? null : event.getId();
            event__resolvedKey = event_id;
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
