/*
 * Holds one row of the events table and, once attached to a DaoSession, loads its related note and
 * speaker links on demand. The relation getters and the delete, update and refresh calls need the
 * session and EventDao set by __setDaoSession. An instance built with new and never attached makes
 * them throw a DaoException. getNote caches the loaded note against note_id, and
 * getEventsHaveSpeakersList caches its query result until resetEventsHaveSpeakersList clears it.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "events".
 */
public class Event {

    /**
     * Primitive long, so it is 0 until set; the speaker-link query uses this value as is.
     */
    private long id;
    private String name;
    private String desc;
    private String type;
    private Boolean planner;
    private Boolean notes;
    private Boolean eventrating;
    private Boolean question;
    private Boolean showTime;
    private Boolean isInPlanner;
    private Float userRating;
    /**
     * Foreign key for the note relation; changing it directly makes the next getNote call load the
     * matching note.
     */
    private Long note_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    /**
     * Cached note, valid only while note__resolvedKey equals note_id.
     */
    private Note note;

    /**
     * The note_id value the cached note was loaded for; null means nothing has been resolved yet.
     */
    private transient Long note__resolvedKey;

    /**
     * Null until first loaded and again after resetEventsHaveSpeakersList.
     */
    private List<EventsHaveSpeakers> eventsHaveSpeakersList;

    public Event() {
    }

    public Event(long id) {
        this.id = id;
    }

    public Event(long id, String name, String desc, String type, Boolean planner, Boolean notes, Boolean eventrating, Boolean question, Boolean showTime, Boolean isInPlanner, Float userRating, Long note_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.planner = planner;
        this.notes = notes;
        this.eventrating = eventrating;
        this.question = question;
        this.showTime = showTime;
        this.isInPlanner = isInPlanner;
        this.userRating = userRating;
        this.note_id = note_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is what __throwIfDetached checks, so passing null here detaches the entity again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getPlanner() {
        return planner;
    }

    public void setPlanner(Boolean planner) {
        this.planner = planner;
    }

    public Boolean getNotes() {
        return notes;
    }

    public void setNotes(Boolean notes) {
        this.notes = notes;
    }

    public Boolean getEventrating() {
        return eventrating;
    }

    public void setEventrating(Boolean eventrating) {
        this.eventrating = eventrating;
    }

    public Boolean getQuestion() {
        return question;
    }

    public void setQuestion(Boolean question) {
        this.question = question;
    }

    public Boolean getShowTime() {
        return showTime;
    }

    public void setShowTime(Boolean showTime) {
        this.showTime = showTime;
    }

    public Boolean getIsInPlanner() {
        return isInPlanner;
    }

    public void setIsInPlanner(Boolean isInPlanner) {
        this.isInPlanner = isInPlanner;
    }

    public Float getUserRating() {
        return userRating;
    }

    public void setUserRating(Float userRating) {
        this.userRating = userRating;
    }

    public Long getNote_id() {
        return note_id;
    }

    public void setNote_id(Long note_id) {
        this.note_id = note_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Note getNote() {
        Long __key = this.note_id;
        // Reloads when nothing is cached or note_id has changed since the last load; for example
        // changing note_id from 5 to 7 makes the next call load note 7. When note_id is null,
        // note__resolvedKey also stays null, so the lookup runs on every call.
        if (note__resolvedKey == null || !note__resolvedKey.equals(__key)) {
            __throwIfDetached();
            NoteDao targetDao = daoSession.getNoteDao();
            Note noteNew = targetDao.load(__key);
            // The note and its key are set together under the lock so another thread never sees a
            // note paired with the wrong key; the load itself runs outside the lock.
            synchronized (this) {
                note = noteNew;
            	note__resolvedKey = __key;
            }
        }
        return note;
    }

    public void setNote(Note note) {
        synchronized (this) {
            this.note = note;
            // Keeps note_id and the cache key in step with the new note, so getNote returns it
            // without a query when it has an id; passing null clears both.
            note_id = note == null ? null : note.getId();
            note__resolvedKey = note_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveSpeakers> getEventsHaveSpeakersList() {
        if (eventsHaveSpeakersList == null) {
            __throwIfDetached();
            EventsHaveSpeakersDao targetDao = daoSession.getEventsHaveSpeakersDao();
            // Queries the link rows by this event's id; the result stays cached until reset even
            // if those rows change in the database.
            List<EventsHaveSpeakers> eventsHaveSpeakersListNew = targetDao._queryEvent_EventsHaveSpeakersList(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads query at once, the first
                // stored list wins and later results are dropped.
                if(eventsHaveSpeakersList == null) {
                    eventsHaveSpeakersList = eventsHaveSpeakersListNew;
                }
            }
        }
        return eventsHaveSpeakersList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveSpeakersList() {
        eventsHaveSpeakersList = null;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Fails with a DaoException before touching the database when the entity was never
        // attached.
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
