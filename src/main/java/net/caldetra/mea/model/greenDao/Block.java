/*
 * Holds one row of the blocks table and, once a DaoSession is attached through __setDaoSession,
 * gives lazy access to its Day, its Event and its BlockHaveBlockCategory rows. The to-one getters
 * cache the loaded object together with the foreign key it was loaded for and reload when the key
 * changes. The to-many list is cached until reset. delete, update, refresh and every relation
 * getter that must query need an attached session; otherwise they throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;
import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "blocks".
 */
public class Block {

    /**
     * Primary key; also the value that getHaveBlockCategory queries its rows by.
     */
    private Long id;
    private String start;
    private String end;
    private String room;
    private Boolean inPlaner;
    private Boolean needPlannerSync;
    private String parent_id;
    private String roomLink;
    private String booking;
    private Boolean isBooked;
    private Long startUnix;
    private Long endUnix;
    /**
     * Foreign keys read by getEvent and getDay; setting them directly leaves the cached object in
     * place until the next getter call notices the change.
     */
    private Long event_id;
    private Long day_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockDao myDao;

    private Day day;

    /**
     * The day_id for which day was loaded; null means not loaded yet.
     */
    private transient Long day__resolvedKey;

    private Event event;

    private transient Long event__resolvedKey;

    /**
     * Cached to-many result; null until the first getHaveBlockCategory call or after
     * resetHaveBlockCategory.
     */
    private List<BlockHaveBlockCategory> haveBlockCategory;

    public Block() {
    }

    public Block(Long id) {
        this.id = id;
    }

    /**
     * Builds a detached instance; relation getters and delete, update and refresh work only after
     * __setDaoSession.
     */
    public Block(Long id, String start, String end, String room, Boolean inPlaner, Boolean needPlannerSync, String parent_id, String roomLink, String booking, Boolean isBooked, Long startUnix, Long endUnix, Long event_id, Long day_id, Long convention_id) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.room = room;
        this.inPlaner = inPlaner;
        this.needPlannerSync = needPlannerSync;
        this.parent_id = parent_id;
        this.roomLink = roomLink;
        this.booking = booking;
        this.isBooked = isBooked;
        this.startUnix = startUnix;
        this.endUnix = endUnix;
        this.event_id = event_id;
        this.day_id = day_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null, so __throwIfDetached fails from
        // then on.
        myDao = daoSession != null ? daoSession.getBlockDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Boolean getInPlaner() {
        return inPlaner;
    }

    public void setInPlaner(Boolean inPlaner) {
        this.inPlaner = inPlaner;
    }

    public Boolean getNeedPlannerSync() {
        return needPlannerSync;
    }

    public void setNeedPlannerSync(Boolean needPlannerSync) {
        this.needPlannerSync = needPlannerSync;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getRoomLink() {
        return roomLink;
    }

    public void setRoomLink(String roomLink) {
        this.roomLink = roomLink;
    }

    public String getBooking() {
        return booking;
    }

    public void setBooking(String booking) {
        this.booking = booking;
    }

    public Boolean getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(Boolean isBooked) {
        this.isBooked = isBooked;
    }

    public Long getStartUnix() {
        return startUnix;
    }

    public void setStartUnix(Long startUnix) {
        this.startUnix = startUnix;
    }

    public Long getEndUnix() {
        return endUnix;
    }

    public void setEndUnix(Long endUnix) {
        this.endUnix = endUnix;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getDay_id() {
        return day_id;
    }

    /**
     * Changes only the key; getDay sees that it differs from day__resolvedKey and reloads.
     */
    public void setDay_id(Long day_id) {
        this.day_id = day_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Day getDay() {
        Long __key = this.day_id;
        // Reloads when nothing was resolved or the key moved, e.g. day loaded for day_id 5, then
        // day_id set to 7, so 7 is loaded. With day_id null the resolved key stays null, so every
        // call takes this branch again.
        if (day__resolvedKey == null || !day__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DayDao targetDao = daoSession.getDayDao();
            Day dayNew = targetDao.load(__key);
            // The load runs outside the lock; day and its resolved key are written together so a
            // reader never sees one without the other.
            synchronized (this) {
                day = dayNew;
            	day__resolvedKey = __key;
            }
        }
        return day;
    }

    public void setDay(Day day) {
        synchronized (this) {
            this.day = day;
            // Keeps day_id, the cached day and the resolved key in step, so the next getDay
            // returns this object without a query; a null day clears all three.
            day_id = day == null ? null : day.getId();
            day__resolvedKey = day_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.event_id;
        // Same reload rule as getDay, keyed on event_id and event__resolvedKey.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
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
            // As in setDay, key, cache and resolved key are set together; a null event clears
            // them.
            event_id = event == null ? null : event.getId();
            event__resolvedKey = event_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlockHaveBlockCategory> getHaveBlockCategory() {
        if (haveBlockCategory == null) {
            __throwIfDetached();
            BlockHaveBlockCategoryDao targetDao = daoSession.getBlockHaveBlockCategoryDao();
            // Queries the join rows whose block key equals this block's id.
            List<BlockHaveBlockCategory> haveBlockCategoryNew = targetDao._queryBlock_HaveBlockCategory(id);
            synchronized (this) {
                // Another thread may have filled the list while this one queried; the first stored
                // result wins and the later one is dropped.
                if(haveBlockCategory == null) {
                    haveBlockCategory = haveBlockCategoryNew;
                }
            }
        }
        return haveBlockCategory;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveBlockCategory() {
        // The next getHaveBlockCategory call queries the database again.
        haveBlockCategory = null;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Fails with DaoException before touching myDao when the entity was never attached or was
        // detached.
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
        // myDao is null until __setDaoSession gets a non-null session, or after it gets null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
