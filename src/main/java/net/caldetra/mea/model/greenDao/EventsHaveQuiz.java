/*
 * Holds one EVENTS_HAVE_QUIZ row, which links an event id to a quiz id with a position, for
 * EventsHaveQuizDao; it has no key field of its own.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EVENTS_HAVE_QUIZ".
 */
public class EventsHaveQuiz {
    private Long event_id;
    private Long quiz_id;
    private Integer position;
    private Long convention_id;

    public EventsHaveQuiz() {
    }

    /**
     * The argument order matches the column order that EventsHaveQuizDao.readEntity reads.
     */
    public EventsHaveQuiz(Long event_id, Long quiz_id, Integer position, Long convention_id) {
        this.event_id = event_id;
        this.quiz_id = quiz_id;
        this.position = position;
        this.convention_id = convention_id;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(Long quiz_id) {
        this.quiz_id = quiz_id;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
