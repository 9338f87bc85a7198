/*
 * Holds one row of the TICKET table as nullable fields; TicketDao creates it from cursor rows and
 * binds its values into insert and update statements. start and end are plain INTEGER columns, and
 * nothing here checks any order between them.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "TICKET".
 */
public class Ticket {

    /**
     * Null until insert; TicketDao then stores the new row id here.
     */
    private Long id;
    private Long convention_id;
    private String checkInIdentifier;
    /**
     * Stored as INTEGER 1 or 0, with null kept as NULL; on reading, any non-zero value becomes
     * true.
     */
    private Boolean lockSceenDisplay;
    private Long start;
    private Long end;

    public Ticket() {
    }

    public Ticket(Long id) {
        this.id = id;
    }

    public Ticket(Long id, Long convention_id, String checkInIdentifier, Boolean lockSceenDisplay, Long start, Long end) {
        this.id = id;
        this.convention_id = convention_id;
        this.checkInIdentifier = checkInIdentifier;
        this.lockSceenDisplay = lockSceenDisplay;
        this.start = start;
        this.end = end;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    public String getCheckInIdentifier() {
        return checkInIdentifier;
    }

    public void setCheckInIdentifier(String checkInIdentifier) {
        this.checkInIdentifier = checkInIdentifier;
    }

    public Boolean getLockSceenDisplay() {
        return lockSceenDisplay;
    }

    public void setLockSceenDisplay(Boolean lockSceenDisplay) {
        this.lockSceenDisplay = lockSceenDisplay;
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

}
