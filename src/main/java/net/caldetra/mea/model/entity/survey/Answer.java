package net.caldetra.mea.model.entity.survey;

/**
 * The answer to one voting question: a chosen option (id and name) and, for "input" questions,
 * the typed text.
 */
public class Answer {

    private final long mQuestionID;
    private final Long mId;
    private final String mName;
    private final String mAnswer;
    private final long mEventID;

    /**
     * @param id      the chosen option, null when none
     * @param name    the name of the option, or the answer text when no option was chosen
     * @param answer  the typed text of an "input" question
     * @param eventID the session the voting belongs to, -1 when none
     */
    public Answer(long questionID, Long id, String name, String answer, long eventID) {
        mQuestionID = questionID;
        mId = id;
        mName = name;
        mAnswer = answer;
        mEventID = eventID;
    }

    public long getQuestionID() {
        return mQuestionID;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public long getEventID() {
        return mEventID;
    }
}
