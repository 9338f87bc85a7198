/*
 * Holds one row of the Quiz_have_UserGroup table, pairing a quiz id with a userGroup id and a
 * convention id; it has no key of its own, so QuizHaveUserGroupDao never writes a row id back into
 * it.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "Quiz_have_UserGroup".
 */
public class QuizHaveUserGroup {
    /**
     * Each id is boxed, and null is stored as a NULL column.
     */
    private Long quiz_id;
    private Long userGroup_id;
    private Long convention_id;

    public QuizHaveUserGroup() {
    }

    public QuizHaveUserGroup(Long quiz_id, Long userGroup_id, Long convention_id) {
        this.quiz_id = quiz_id;
        this.userGroup_id = userGroup_id;
        this.convention_id = convention_id;
    }

    public Long getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(Long quiz_id) {
        this.quiz_id = quiz_id;
    }

    public Long getUserGroup_id() {
        return userGroup_id;
    }

    public void setUserGroup_id(Long userGroup_id) {
        this.userGroup_id = userGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
