/*
 * Holds one row with a convention_id, which its DAO uses as the row key, and a timestamp kept as a
 * string. The single-argument constructor sets only the key and leaves timestamp null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PERSON_LIST_SYNC".
 */
public class PersonListSync {

    private Long convention_id;
    private String timestamp;

    public PersonListSync() {
    }

    public PersonListSync(Long convention_id) {
        this.convention_id = convention_id;
    }

    public PersonListSync(Long convention_id, String timestamp) {
        this.convention_id = convention_id;
        this.timestamp = timestamp;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
