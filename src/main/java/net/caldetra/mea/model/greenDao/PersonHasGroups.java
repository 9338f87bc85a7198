/*
 * Holds one person-to-group pairing as a plain mutable object with a person_id string and a
 * group_id number and no key of its own. Both fields are boxed, so either may be null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PERSON_HAS_GROUPS".
 */
public class PersonHasGroups {
    private String person_id;
    private Long group_id;

    public PersonHasGroups() {
    }

    public PersonHasGroups(String person_id, Long group_id) {
        this.person_id = person_id;
        this.group_id = group_id;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

}
