/*
 * Holds one row of the CUSTOM_EVENT table as a mutable object that CustomEventDao reads and writes
 * column by column. The Long id is null for an object that has not been stored yet. On insert the
 * DAO writes the new SQLite row id back into it. Times appear both as strings (start, end, date,
 * modifiedUnixTs) and as Long values (startUnix, endUnix), and nothing in this class keeps the two
 * in step.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "CUSTOM_EVENT".
 */
public class CustomEvent {

    /**
     * Maps to an INTEGER PRIMARY KEY column, so inserting with id null lets SQLite choose the row
     * id, e.g. 7, which the DAO then stores here.
     */
    private Long id;
    private String title;
    private String description;
    private String start;
    private String end;
    private String date;
    private Long startUnix;
    private Long endUnix;
    /**
     * Stored in a TEXT column, unlike the Long startUnix and endUnix. Sorting or comparing on this
     * column in SQL therefore works on text, e.g. "9" sorts after "10".
     */
    private String modifiedUnixTs;
    private Long dayId;
    /**
     * Each of the three Boolean flags has three states: null is stored as NULL, true as 1 and
     * false as 0.
     */
    private Boolean deleted;
    private Boolean isTemp;
    private Boolean needSync;
    private Long convention_id;

    public CustomEvent() {
    }

    public CustomEvent(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches column order 0 to 13 as CustomEventDao.readEntity passes it. Changing
     * the order here means changing it there too.
     */
    public CustomEvent(Long id, String title, String description, String start, String end, String date, Long startUnix, Long endUnix, String modifiedUnixTs, Long dayId, Boolean deleted, Boolean isTemp, Boolean needSync, Long convention_id) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.start = start;
        this.end = end;
        this.date = date;
        this.startUnix = startUnix;
        this.endUnix = endUnix;
        this.modifiedUnixTs = modifiedUnixTs;
        this.dayId = dayId;
        this.deleted = deleted;
        this.isTemp = isTemp;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getModifiedUnixTs() {
        return modifiedUnixTs;
    }

    public void setModifiedUnixTs(String modifiedUnixTs) {
        this.modifiedUnixTs = modifiedUnixTs;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(Boolean isTemp) {
        this.isTemp = isTemp;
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
