/*
 * Fetches a quiz's current state or submits an answer to one of its questions, and turns the JSON
 * reply into one of the nested mapper classes. doInBackground picks the action by how many
 * arguments it gets: one argument sends a GET and three send a POST. Both actions build the same
 * base URL from the current convention and a user id. That id is the login identifier while a
 * session is logged in and the device UUID otherwise. The result is a plain Object, so a subclass
 * must check its type: it is a mapper on status 200, the Integer status code otherwise, null when
 * the body cannot be parsed, or -1 for any other argument count.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuizRequest extends BaseRequest<Object, Void, Object> {
    private static String TAG = QuizRequest.class.getSimpleName();

    public QuizRequest(@NonNull eIndicator showIndicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        // The last base-constructor argument, which SyncChatRequest's constructor names bgAlpha,
        // is fixed at 0.5f for every quiz request.
        super(showIndicator, indicatorText, ignoreMinTime, 0.5f);
    }

    /**
     * @return Object (quiz data container if 200) or (connotation error code if not 200)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        super.doInBackground(params);
        // Boxed as an Integer; it keeps this -1 only when the argument count is neither 1 nor 3.
        Object union = -1;
        long quizId;
        long questionId;
        String userId;

        String quizRequestBaseUrl = RequestDefinitions.pageURL + "/conference/api/quiz/"
                + GlobalPreferences.getInstance().getCurrentConventionString() + "/";

        // The same user id goes into the URL path and is also passed to the request helper, so
        // both actions use one identity.
        if(SessionController.getInstance().isLoggedIn()) {
            userId = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            userId = GlobalPreferences.getInstance().getUUID();
        }

        // Example: with convention string "c1", user id "u1" and quiz id 7, the URL ends in
        // /conference/api/quiz/c1/u1/7, and the POST below targets the same URL.
        quizRequestBaseUrl = quizRequestBaseUrl + userId;

        if(params.length == 1) {
            // Casting an Object to long unboxes through Long, so the argument must be a Long;
            // passing an Integer such as 7 instead of 7L throws ClassCastException.
            quizId = (long) params[0];
            quizRequestBaseUrl = quizRequestBaseUrl + "/" + quizId;

            StringBuilder responseBuilder = new StringBuilder();
            int statusCode = mRequestHelper.makeGetRequest(quizRequestBaseUrl, responseBuilder, userId);

            if (statusCode == 200) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    QuizDataMapper quizData = objectMapper.readValue(responseBuilder.toString(), new TypeReference<QuizDataMapper>() {
                    });
                    // The quiz id is not read from the body; it is copied from the argument so the
                    // returned object records which quiz it describes.
                    quizData.setQuizId(quizId);

                    // Retain model object
                    union = quizData;
                } catch (IOException ex) {
                    // A body that Jackson cannot map yields null, which callers can tell apart
                    // from an Integer status.
                    union = null;
                }
            } else {
                // Any non-200 status is returned as a boxed Integer, for example 404, with no body
                // parsing.
                union = statusCode;
            }
        } else if(params.length == 3){

            // The three arguments are quiz id, question id and chosen option; the first two must
            // be Longs for the same unboxing reason as above.
            quizId = (long) params[0];
            questionId = (long) params[1];
            quizRequestBaseUrl = quizRequestBaseUrl + "/" + quizId;

            JSONObject postData = new JSONObject();
            try {
                // org.json's put with a null value removes the key, so JSONObject.NULL is used to
                // send option_id as an explicit JSON null when no option was chosen.
                if(params[2] != null) {
                    postData.put("option_id", params[2]);
                } else {
                    postData.put("option_id", JSONObject.NULL);
                }
                postData.put("question_id", questionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringBuilder responseBuilder = new StringBuilder();
            // The answer is posted to the quiz URL, and the question id travels only in the body.
            int statusCode = mRequestHelper.makePostRequestWithJsonObj(quizRequestBaseUrl, responseBuilder, postData, userId);

            if (statusCode == 200) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // On 200 the reply is mapped to the answer result, not to quiz data.
                    QuestionResultDataMapper questionData = objectMapper.readValue(responseBuilder.toString(), new TypeReference<QuestionResultDataMapper>() {
                    });

                    // Retain model object
                    union = questionData;
                } catch (IOException ex) {
                    union = null;
                }
            } else {
                union = statusCode;
            }
        } else {
            // Any other argument count sends nothing, and the method returns the initial -1.
            Log.e(TAG, "Not enough params - need (int) quiz_id, (eReqType) connection type");
        }
        return union;
    }

    /**
     * ignoreUnknown makes readValue skip JSON keys that have no matching field instead of failing;
     * every mapper below is annotated the same way.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizDataMapper implements Serializable {
        /**
         * A fixed serialVersionUID keeps Java-serialized instances readable as long as the fields
         * stay compatible.
         */
        private static final long serialVersionUID = 0L;

        /**
         * This field has no JSON name and is filled by setQuizId after parsing.
         */
        private long quizId;

        @JsonProperty("question")
        private QuestionDataMapper question;
        @JsonProperty("options")
        private List<OptionsDataMapper> options;
        /**
         * Primitive fields keep 0 or false when their key is absent from the reply, so a missing
         * key reads the same as an explicit zero.
         */
        @JsonProperty("current_position")
        private int currentPosition;
        @JsonProperty("max_position")
        private int maxPosition;
        @JsonProperty("finished")
        private boolean finished;
        /**
         * The list stays null when the reply has no "results" key.
         */
        @JsonProperty("results")
        private List<QuizResultDataMapper> results;

        public long getQuizId() {
            return quizId;
        }

        public void setQuizId(long quizId) {
            this.quizId = quizId;
        }

        public QuestionDataMapper getQuestion() {
            return question;
        }

        public void setQuestion(QuestionDataMapper question) {
            this.question = question;
        }

        public List<OptionsDataMapper> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsDataMapper> options) {
            this.options = options;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public int getMaxPosition() {
            return maxPosition;
        }

        public void setMaxPosition(int maxPosition) {
            this.maxPosition = maxPosition;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public List<QuizResultDataMapper> getResults() {
            return results;
        }

        public void setResults(List<QuizResultDataMapper> results) {
            this.results = results;
        }
    }

    /**
     * Used both as the current question in QuizDataMapper and as the answered question inside each
     * QuizResultDataMapper.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        @JsonProperty("question_id")
        private long questionId;
        @JsonProperty("question_name")
        private String questionName;

        public long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public String getQuestionName() {
            return questionName;
        }

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OptionsDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * Option ids are held as strings, as the server sends them.
         */
        @JsonProperty("option_id")
        private String optionId;
        @JsonProperty("option_name")
        private String optionName;

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }
    }

    /**
     * One entry per result, pairing a question with the evaluation of the answer given to it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizResultDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        @JsonProperty("question")
        private QuestionDataMapper question;
        @JsonProperty("answer")
        private QuizResultOptionDataMapper answer;

        public QuestionDataMapper getQuestion() {
            return question;
        }

        public void setQuestion(QuestionDataMapper question) {
            this.question = question;
        }

        public QuizResultOptionDataMapper getAnswer() {
            return answer;
        }

        public void setAnswer(QuizResultOptionDataMapper answer) {
            this.answer = answer;
        }
    }

    /**
     * Holds the id and name of the option the user picked next to those of the correct option,
     * plus whether they match.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizResultOptionDataMapper implements Serializable {

        @JsonProperty("correct")
        private boolean correct;
        @JsonProperty("your_option_id")
        private String yourOptionId;
        @JsonProperty("your_option_name")
        private String yourOptionName;
        @JsonProperty("correct_option_id")
        private String correctOptionId;
        @JsonProperty("correct_option_name")
        private String correctOptionName;

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public String getYourOptionId() {
            return yourOptionId;
        }

        public void setYourOptionId(String yourOptionId) {
            this.yourOptionId = yourOptionId;
        }

        public String getYourOptionName() {
            return yourOptionName;
        }

        public void setYourOptionName(String yourOptionName) {
            this.yourOptionName = yourOptionName;
        }

        public String getCorrectOptionId() {
            return correctOptionId;
        }

        public void setCorrectOptionId(String correctOptionId) {
            this.correctOptionId = correctOptionId;
        }

        public String getCorrectOptionName() {
            return correctOptionName;
        }

        public void setCorrectOptionName(String correctOptionName) {
            this.correctOptionName = correctOptionName;
        }
    }

    /**
     * Mapped from the reply to an answer POST; it carries the correctness verdict and both option
     * ids.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionResultDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        @JsonProperty("status")
        private String status;
        @JsonProperty("correct")
        private boolean correct;
        @JsonProperty("correct_option_id")
        private String correctOptionId;
        @JsonProperty("your_option_id")
        private String yourOptionId;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public String getYourOptionId() {
            return yourOptionId;
        }

        public void setYourOptionId(String yourOptionId) {
            this.yourOptionId = yourOptionId;
        }

        public String getCorrectOptionId() {
            return correctOptionId;
        }

        public void setCorrectOptionId(String correctOptionId) {
            this.correctOptionId = correctOptionId;
        }
    }
}
