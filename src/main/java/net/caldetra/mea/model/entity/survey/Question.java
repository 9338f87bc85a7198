package net.caldetra.mea.model.entity.survey;

/**
 * A voting question as the voting request needs it.
 */
public class Question {

    private final String mType;
    private final long mParentID;

    /**
     * @param question the stored question; must not be null
     */
    public Question(net.caldetra.mea.model.greenDao.Question question) {
        mType = question.getType();
        mParentID = question.getParentID();
    }

    /**
     * @return "input" for a free-text question, else the kind of choice
     */
    public String getType() {
        return mType;
    }

    /**
     * @return the id of the voting
     */
    public long getParentID() {
        return mParentID;
    }
}
