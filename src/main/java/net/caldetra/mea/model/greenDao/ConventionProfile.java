/*
 * Holds one row of the convention_profile table as a plain mutable object whose fields
 * ConventionProfileDao copies to and from the database columns. Every field uses a boxed or
 * reference type, so null stands for a NULL column: the DAO leaves it unbound on write and yields
 * null on read. The string id is the table key, and the DAO never assigns it, so it must be set
 * before the object is inserted.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "convention_profile".
 */
public class ConventionProfile {

    /**
     * Primary key, stored in a TEXT PRIMARY KEY NOT NULL column. After an insert the DAO returns
     * this value unchanged instead of taking the SQLite row id.
     */
    private String id;
    private String chat_allowed;
    private String email_allowed;
    private String checkin;
    /**
     * The three Long timestamp fields are stored in INTEGER columns without any conversion in
     * either direction, so whatever unit the caller puts in is what comes back out.
     */
    private Long checkinUnixTS;
    private Integer checkinCount;
    private Long setupCompleteUnixTS;
    private Long personUnixTS;
    private String person_ticket;
    /**
     * rank and score are Integer here, but the DAO binds them with bindLong and reads them back
     * with getInt.
     */
    private Integer rank;
    private Integer score;
    private String exhibitor_id;
    private String person_id;
    /**
     * Held as a plain Long value, not a loaded object. The table declares no foreign key, so
     * nothing checks that a matching convention row exists.
     */
    private Long convention_id;

    /**
     * Leaves every field null, including id, so setId must be called before this object can be
     * stored.
     */
    public ConventionProfile() {
    }

    public ConventionProfile(String id) {
        this.id = id;
    }

    /**
     * Parameters follow column order 0 to 13, which is the order in which
     * ConventionProfileDao.readEntity passes cursor values. Reordering them without changing the
     * DAO would put values into the wrong fields with no error wherever the types match, e.g. rank
     * and score, which are both Integer.
     */
    public ConventionProfile(String id, String chat_allowed, String email_allowed, String checkin, Long checkinUnixTS, Integer checkinCount, Long setupCompleteUnixTS, Long personUnixTS, String person_ticket, Integer rank, Integer score, String exhibitor_id, String person_id, Long convention_id) {
        this.id = id;
        this.chat_allowed = chat_allowed;
        this.email_allowed = email_allowed;
        this.checkin = checkin;
        this.checkinUnixTS = checkinUnixTS;
        this.checkinCount = checkinCount;
        this.setupCompleteUnixTS = setupCompleteUnixTS;
        this.personUnixTS = personUnixTS;
        this.person_ticket = person_ticket;
        this.rank = rank;
        this.score = score;
        this.exhibitor_id = exhibitor_id;
        this.person_id = person_id;
        this.convention_id = convention_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChat_allowed() {
        return chat_allowed;
    }

    public void setChat_allowed(String chat_allowed) {
        this.chat_allowed = chat_allowed;
    }

    public String getEmail_allowed() {
        return email_allowed;
    }

    public void setEmail_allowed(String email_allowed) {
        this.email_allowed = email_allowed;
    }

    public String getCheckin() {
        return checkin;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public Long getCheckinUnixTS() {
        return checkinUnixTS;
    }

    public void setCheckinUnixTS(Long checkinUnixTS) {
        this.checkinUnixTS = checkinUnixTS;
    }

    public Integer getCheckinCount() {
        return checkinCount;
    }

    public void setCheckinCount(Integer checkinCount) {
        this.checkinCount = checkinCount;
    }

    public Long getSetupCompleteUnixTS() {
        return setupCompleteUnixTS;
    }

    public void setSetupCompleteUnixTS(Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS;
    }

    public Long getPersonUnixTS() {
        return personUnixTS;
    }

    public void setPersonUnixTS(Long personUnixTS) {
        this.personUnixTS = personUnixTS;
    }

    public String getPerson_ticket() {
        return person_ticket;
    }

    public void setPerson_ticket(String person_ticket) {
        this.person_ticket = person_ticket;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getExhibitor_id() {
        return exhibitor_id;
    }

    public void setExhibitor_id(String exhibitor_id) {
        this.exhibitor_id = exhibitor_id;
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

}
