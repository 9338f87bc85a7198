/*
 * Holds the data of one EVENT_RATING row, which EventRatingDao reads and writes; the class has no
 * session or relation logic.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EVENT_RATING".
 */
public class EventRating {

    /**
     * Every field is boxed, so null means unset. A null id marks a rating that has not been
     * inserted yet, and EventRatingDao fills in the SQLite rowid after the insert.
     */
    private Long id;
    private Long eventId;
    private String userId;
    private Integer rate;
    private Boolean needSync;
    private Long convention_id;

    public EventRating() {
    }

    public EventRating(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that EventRatingDao.readEntity passes in.
     */
    public EventRating(Long id, Long eventId, String userId, Integer rate, Boolean needSync, Long convention_id) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.rate = rate;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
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

}
