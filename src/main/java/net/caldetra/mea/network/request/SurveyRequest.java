/*
 * Fetches one voting by id, optionally tied to an event, stores its votings, questions and options
 * in the offline database, and returns the connection's HTTP status. If there is no usable voting
 * id, nothing is sent and -1 is returned. On an error response the voting and its event links are
 * deleted locally instead. A reply that lacks any of the three required arrays turns the result
 * into -1.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.OfflineData;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SurveyRequest extends BaseRequest<Long, Void, Integer> {
    private static String TAG = SurveyRequest.class.getSimpleName();

    public SurveyRequest(@NonNull eIndicator showIndicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        super(showIndicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Long... params) {
        super.doInBackground(params);

        int status = -1;
        // The length is already non-zero here, so the test in parentheses reduces to params[0]
        // being non-null.
        if (params.length != 0 && (params.length <= 0 || params[0] != null)) {
            final long votingId = params[0];
            // -1 means "no event"; a second argument adds the event path segment only when its
            // value differs from -1.
            long eventId = -1;

            //in case the request was made to an event containing a survey we want to set it that the survey connects with the current event
            if (params.length == 2) {
                eventId = params[1];
            }
            // Example: convention 3, voting 12 and event 40 produce /votings/3/<authId>/12/40, and
            // without an event the path ends at /12.
            url = url + "/votings/" + currentConventionId + "/" + authId + "/" + votingId;
            //a detail request can contain to pull the voting with an assigned event id
            if (eventId != -1) {
                url += "/" + eventId;
            }

            // A one-element array lets the anonymous callback set a flag, since captured locals
            // must be effectively final.
            final boolean[] parseFailed = {false};
            status = connection.url(url)
                    .setResponseRunnable(new Network.ResponseRunnable() {
                                @Override
                                public void onSuccess(String res) {
                                    try {
                                        JSONObject data = new JSONObject(res);
                                        // getJSONArray throws JSONException when a key is missing
                                        // or not an array, which marks the parse as failed below.
                                        JSONArray votingArrayFromRequest = data.getJSONArray("votings");
                                        // A missing "participation" counts as "allowed"; any other
                                        // value counts as already sent, and that is only logged
                                        // here.
                                        boolean surveyAlreadySent = !data.optString("participation", "allowed").equals("allowed");
                                        JSONArray surveyQuestionsArrayFromRequest = data.getJSONArray("voting_questions");
                                        JSONArray surveyAnswersArrayFromRequest = data.getJSONArray("voting_options");

                                        Log.e(TAG, "already sent: " + surveyAlreadySent);

                                        OfflineData mOfflineData = new OfflineData();
                                        mOfflineData.insertSurveyDataFromRequest(votingArrayFromRequest, surveyQuestionsArrayFromRequest, surveyAnswersArrayFromRequest);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        parseFailed[0] = true;
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String responseHeader, String errorMessage) {
                                    // The base class handles the error first; the local cleanup
                                    // follows.
                                    SurveyRequest.super.onError(errorCode, responseHeader, errorMessage);

                                    // Request returned an error: delete the survey and its event relations locally
                                    DaoSession daoSession = DatabaseController.getDaoSession();
                                    // Removes the voting row and then every event link pointing at
                                    // it; the WithoutDetachingEntities variant runs the SQL delete
                                    // without detaching entity objects already cached in the
                                    // session.
                                    daoSession.getSurveyDao().queryBuilder()
                                            .where(SurveyDao.Properties.Id.eq(votingId))
                                            .buildDelete()
                                            .executeDeleteWithoutDetachingEntities();
                                    daoSession.getEventsHaveVotingsDao().queryBuilder()
                                            .where(EventsHaveVotingsDao.Properties.SurveyId.eq(votingId))
                                            .buildDelete()
                                            .executeDeleteWithoutDetachingEntities();
                                }
                            })
                    .get()
                    .connect();
            // A recorded parse failure replaces whatever status the connection returned.
            if (parseFailed[0]) {
                status = -1;
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }
}
