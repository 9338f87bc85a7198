/*
 * Holds one row of the NOTIFICATIONS table as a mutable object. NotificationsDao fills it from a
 * cursor and reads it back when binding insert or update statements. Every field uses a wrapper
 * type, so a SQL NULL is kept as Java null rather than as a default such as 0 or false. The full
 * constructor takes values in the table's column order, which is the order
 * NotificationsDao.readEntity passes them in.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "NOTIFICATIONS".
 */
public class Notifications {

    /**
     * Row key. When it is null on insert, SQLite assigns one and
     * NotificationsDao.updateKeyAfterInsert writes it back here.
     */
    private Long id;
    private Long notification_id;
    private String reference_id;
    private String title;
    private String message;
    private String link;
    private String json;
    private String type;
    private String version;
    private Long unix_ts;
    /**
     * Kept in an INTEGER column as 1 for true and 0 for false. Null stays NULL.
     */
    private Boolean deleted;
    private Long convention_id;

    /**
     * Leaves every field null, including id, so an insert lets SQLite pick the key.
     */
    public Notifications() {
    }

    /**
     * Sets only the key and leaves all other fields null.
     */
    public Notifications(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match column indexes 0 to 11 in NotificationsDao, because readEntity
     * passes cursor values by position. Several neighbouring parameters are String, so a
     * reordering would still compile but would swap values.
     */
    public Notifications(Long id, Long notification_id, String reference_id, String title, String message, String link, String json, String type, String version, Long unix_ts, Boolean deleted, Long convention_id) {
        this.id = id;
        this.notification_id = notification_id;
        this.reference_id = reference_id;
        this.title = title;
        this.message = message;
        this.link = link;
        this.json = json;
        this.type = type;
        this.version = version;
        this.unix_ts = unix_ts;
        this.deleted = deleted;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(Long notification_id) {
        this.notification_id = notification_id;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
