/*
 * Holds one person-to-tag link as a mutable object with person_id, tag_id, a tag_type string and a
 * convention_id. All four fields are boxed, so each may be null and is then stored as SQL NULL. It
 * has no identity field and is filled either by the no-argument constructor plus setters or by the
 * four-argument constructor.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PERSON_HAS_TAGS".
 */
public class PersonHasTags {
    private String person_id;
    private Long tag_id;
    private String tag_type;
    private Long convention_id;

    public PersonHasTags() {
    }

    public PersonHasTags(String person_id, Long tag_id, String tag_type, Long convention_id) {
        this.person_id = person_id;
        this.tag_id = tag_id;
        this.tag_type = tag_type;
        this.convention_id = convention_id;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public Long getTag_id() {
        return tag_id;
    }

    public void setTag_id(Long tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
