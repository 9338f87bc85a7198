/*
 * Submits survey answers to the backend as one JSON voting and returns the status code.
 * doInBackground hands the first argument list to send. send looks up each answer's question in
 * the local database for the current convention and builds one entry per answer. It takes the
 * survey id from the first answer's question and, unless participation is "once", the event id
 * from the first answer, then posts the body to the votings endpoint. A failure while building
 * leaves the status code at 0 and sends nothing.
 */
package net.caldetra.mea.network.request;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.settings.GlobalPreferences;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VotingRequest extends BaseRequest<ArrayList<Answer>, Void, Integer> {
    private final static String TAG = VotingRequest.class.getSimpleName();

    /**
     * Question of the answer being processed. It is overwritten on every loop pass in send and
     * read for its type and parent id.
     */
    private Question mQuestions;
    private String mParticipation;
    /**
     * reset to 0 at the start of send(); replaced by the result of connect() once the body is built
     */
    private Integer mStatusCode;
    private Context mContext;
    /**
     * JSON keys of the request body: voting, voting_id, user_token and event_id at top level, and
     * question_id, answer and input inside each voting entry.
     */
    private final static String sVoting = "voting";
    private final static String sQuestionId = "question_id";
    private final static String sInput = "input";
    private final static String sAnswer = "answer";
    private final static String sVotingId = "voting_id";
    private final static String sUserToken = "user_token";
    private final static String sEventId = "event_id";


    /**
     * participation must be non-null: it is compared to "once" inside the build loop, and a throw
     * there means nothing is sent
     */
    public VotingRequest(Context context, String participation){
                mContext = context;
                mParticipation = participation;
    }

    /**
     * Only params[0] is used. The result is read from mStatusCode rather than from send's return
     * value, which holds the same number.
     */
    @Override
    protected Integer doInBackground(ArrayList<Answer>... params) {
        super.doInBackground(params);

        send(params[0]);

        return mStatusCode;
    }

    private int send(ArrayList<Answer> answers) {

        JSONObject mParams = new JSONObject();

        //initialize status code
        mStatusCode=0;

        JSONArray postParameters = new JSONArray();

        long event_id = -1;
        long survey_id = -1;

        try {
            // With an empty list the loop does nothing, and the body still goes out with an empty
            // voting array, voting_id -1 and event_id null.
            for(int i =0; i < answers.size(); i ++) {
                JSONObject jObj = new JSONObject();

                jObj.put(sQuestionId, String.valueOf(answers.get(i).getQuestionID()));
                // Looks up the single question row with this id in the current convention. Any
                // exception from the lookup or the wrapping ends the build in the catch below.
                mQuestions = new Question((net.caldetra.mea.model.greenDao.Question) DatabaseController.getDaoSession()
                                                                 .getQuestionDao()
                                                                 .queryBuilder()
                                                                 .where(QuestionDao.Properties.Id.eq(Long.valueOf(answers.get(i).getQuestionID())),
                                                                        QuestionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                         .unique());
                // No id and no name gives only "answer": null. No id with a name sends the name as
                // answer and input null. With an id, an "input" question (any case) sends the id
                // plus the answer text as input; any other type sends the id with input null.
                // Example: question 5 of type "Input", id 9, text "yes" becomes
                // {"question_id":"5","answer":"9","input":"yes"}.
                if (answers.get(i).getId() == null) {
                    if (answers.get(i).getName() == null) {
                        jObj.put(sAnswer, JSONObject.NULL);
                    } else {
                        jObj.put(sInput, JSONObject.NULL);
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getName()));
                    }
                } else {
                    if (mQuestions.getType().toLowerCase().equals("input")){
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getId()));
                        jObj.put(sInput, String.valueOf(answers.get(i).getAnswer()));
                    } else{
                        jObj.put(sInput, JSONObject.NULL);
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getId()));
                    }

                }

                // Filled from the first answer's question. It is refilled later only if that
                // parent id was itself -1.
                if (survey_id == -1) {
                    survey_id = mQuestions.getParentID();
                }
                // For "once" participation no event id is collected, and event_id is sent as JSON
                // null.
                if (event_id == -1  && !mParticipation.equals("once")) {
                    event_id = answers.get(i).getEventID();
                }
                postParameters.put(jObj);
            }
            mParams.put(sUserToken, authId);
            if (event_id != -1 && ! mParticipation.equals("once")) {
                mParams.put(sEventId, event_id);
            }else{
                mParams.put(sEventId, JSONObject.NULL);
            }
            mParams.put(sVoting, postParameters);
            mParams.put(sVotingId, survey_id);
        } catch (Exception e) {
            //the request is not sent when the body could not be built completely
            e.printStackTrace();
            return mStatusCode;
        }


        // the url is built after the body, so it is only extended once the body is complete
        url += "/votings/" + currentConventionId + "/" + authId;

        mStatusCode = connection.url(url)
                                         .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mParams.toString()))
                                         .setResponseRunnable(new Network.ResponseRunnable() {
                                             @Override
                                             public void onSuccess(String res) {
                                                 // The ranking profile is read only for a logged-in
                                                 // user with ranking enabled. A mapping IOException
                                                 // is printed and ignored.
                                                 if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().isRankingEnabled()) {
                                                     try {
                                                         RankingProfileEntity rankingProfile = mObjMapper.readValue(res, RankingProfileEntity.class).getSelfInstance();
                                                         GamificationController.handleRankingProfile(rankingProfile);
                                                     } catch (IOException e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onError(int errorCode, String msg, String optional) {
                                                 VotingRequest.super.onError(errorCode, msg, optional);
                                             }
                                         })
                                         .post()
                                         .connect();
        return mStatusCode;
    }
}
