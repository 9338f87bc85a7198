/*
 * Holds one row of the TAG table with nullable id, name and convention_id; TagDao builds it from
 * cursor rows and binds its getter values into statements.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "TAG".
 */
public class Tag {

    /**
     * Null until insert; TagDao then sets it to the new row id.
     */
    private Long id;
    private String name;
    private Long convention_id;

    public Tag() {
    }

    public Tag(Long id) {
        this.id = id;
    }

    public Tag(Long id, String name, Long convention_id) {
        this.id = id;
        this.name = name;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
