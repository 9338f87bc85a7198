/*
 * Plain holder for one QUESTION row, filled and read by QuestionDao; every field is nullable, so
 * NULL columns stay null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "QUESTION".
 */
public class Question {

    private Long id;
    private String type;
    /**
     * Stored as a bare number; nothing in this class resolves it to an object.
     */
    private Long parentID;
    private Long convention_id;

    public Question() {
    }

    public Question(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order QuestionDao reads: id, type, parentID, convention_id.
     */
    public Question(Long id, String type, Long parentID, Long convention_id) {
        this.id = id;
        this.type = type;
        this.parentID = parentID;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
