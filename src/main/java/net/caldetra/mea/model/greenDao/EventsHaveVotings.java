/*
 * Holds one EVENTS_HAVE_VOTINGS row, which ties an event to a survey with a display name, a
 * position and a convention id, and loads the linked Survey only when it is asked for. Once the
 * DAO attaches the entity through __setDaoSession, getSurvey loads the Survey by surveyId through
 * the session and caches it with the key it was loaded for. setSurvey replaces the object,
 * surveyId and that key together. delete, update and refresh forward to the entity's own DAO and
 * throw DaoException while no session is attached.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "EVENTS_HAVE_VOTINGS".
 */
public class EventsHaveVotings {

    private Long id;
    private Long event_id;
    private Long surveyId;
    private String event_voting_name;
    private Integer voting_position;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventsHaveVotingsDao myDao;

    /**
     * Cached Survey from the last getSurvey or setSurvey. It is valid only while
     * survey__resolvedKey equals surveyId.
     */
    private Survey survey;

    /**
     * The surveyId the cached survey belongs to, or null when nothing has been resolved. After
     * setSurveyId changes the id, the next getSurvey reloads.
     */
    private transient Long survey__resolvedKey;

    public EventsHaveVotings() {
    }

    public EventsHaveVotings(Long id) {
        this.id = id;
    }

    public EventsHaveVotings(Long id, Long event_id, Long surveyId, String event_voting_name, Integer voting_position, Long convention_id) {
        this.id = id;
        this.event_id = event_id;
        this.surveyId = surveyId;
        this.event_voting_name = event_voting_name;
        this.voting_position = voting_position;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is set only when a session is given, and __throwIfDetached tests myDao being null.
        // Passing null detaches the entity.
        myDao = daoSession != null ? daoSession.getEventsHaveVotingsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    public String getEvent_voting_name() {
        return event_voting_name;
    }

    public void setEvent_voting_name(String event_voting_name) {
        this.event_voting_name = event_voting_name;
    }

    public Integer getVoting_position() {
        return voting_position;
    }

    public void setVoting_position(Integer voting_position) {
        this.voting_position = voting_position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Survey getSurvey() {
        Long __key = this.surveyId;
        // Reloads when nothing is cached or surveyId has changed. For example, after
        // setSurveyId(5) on an entity resolved for 3, the next call loads survey 5. While surveyId
        // is null the resolved key stays null too, so the lookup runs again on each call.
        if (survey__resolvedKey == null || !survey__resolvedKey.equals(__key)) {
            // The check looks at myDao but the next line uses daoSession; both are set together in
            // __setDaoSession.
            __throwIfDetached();
            SurveyDao targetDao = daoSession.getSurveyDao();
            Survey surveyNew = targetDao.load(__key);
            // Writes the object and its key as one step under the same lock that setSurvey uses.
            synchronized (this) {
                survey = surveyNew;
            	survey__resolvedKey = __key;
            }
        }
        return survey;
    }

    public void setSurvey(Survey survey) {
        synchronized (this) {
            this.survey = survey;
            // Keeps surveyId and the resolved key in step with the given object, so a later
            // getSurvey returns it without a database load. Passing null clears all three.
            surveyId = survey == null ? null : survey.getId();
            survey__resolvedKey = surveyId;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
