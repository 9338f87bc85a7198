/*
 * Holds a named integer value for a convention, with a Long id as primary key; plain getters and
 * setters, no session or relations.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "COLORS".
 */
public class Colors {

    private Long id;
    private String name;
    /**
     * Boxed, so a missing value stays null instead of 0.
     */
    private Integer value;
    private Long convention_id;

    public Colors() {
    }

    public Colors(Long id) {
        this.id = id;
    }

    public Colors(Long id, String name, Integer value, Long convention_id) {
        this.id = id;
        this.name = name;
        this.value = value;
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

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
