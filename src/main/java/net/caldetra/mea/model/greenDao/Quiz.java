/*
 * Holds one row of the quiz table as a plain object; QuizDao builds it from cursor columns and
 * reads its getters to bind insert and update statements. Every field is a boxed type so that null
 * can stand for an SQL NULL column, and a null id marks an object that has not been given a key
 * yet.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "quiz".
 */
public class Quiz {

    /**
     * Primary key; stays null until QuizDao.updateKeyAfterInsert copies the database row id in.
     */
    private Long id;
    private String name;
    private String userdata;
    /**
     * Stored as an INTEGER column holding 1 or 0; null leaves the column NULL.
     */
    private Boolean finished;
    private Integer position;
    private Integer visibility;
    private Long convention_id;

    public Quiz() {
    }

    public Quiz(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order QuizDao.readEntity reads, from id at offset 0 to
     * convention_id at offset 6.
     */
    public Quiz(Long id, String name, String userdata, Boolean finished, Integer position, Integer visibility, Long convention_id) {
        this.id = id;
        this.name = name;
        this.userdata = userdata;
        this.finished = finished;
        this.position = position;
        this.visibility = visibility;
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

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
