/*
 * Refreshes gamification ranks and scores for the current convention. doInBackground requests the
 * ranking using the logged-in identifier, or the device UUID when logged out. On a 200 it parses
 * each entry's person id, rank and score and updates the matching stored ConventionProfile. It
 * also copies the values into the session profile when the entry is the logged-in member. Matched
 * profiles are updated in one transaction; if none matched, gamification data is reset instead.
 * The HTTP status is the task result regardless of parsing.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LeaderboardRequest extends BaseRequest<Void, Void, Integer> {

    private static String TAG = LeaderboardRequest.class.getSimpleName();

    public LeaderboardRequest(@NonNull eIndicator indicator, @NonNull String indicatorText,
                          @NonNull Boolean ignoreMinTime) {
        // The dim amount is fixed at 0.5f for this task.
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        super.doInBackground(params);

        long startTime = System.currentTimeMillis();
        String sessionId;

        // The id chosen below is appended, giving
        // pageURL/conference/api/ranking/{convention}/{id}. The same id is also the helper's last
        // argument.
        String url = RequestDefinitions.pageURL + "/conference/api/ranking/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/";

        if (SessionController.getInstance().isLoggedIn()) {
            sessionId = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            sessionId = GlobalPreferences.getInstance().getUUID();
        }

        url = url + sessionId;

        StringBuilder response = new StringBuilder();
        int statusCode = mRequestHelper.makeGetRequest(url, response, sessionId);

        ConventionProfileDao conventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();

        if (statusCode == 200) {
            try {
                JSONArray personArray = new JSONArray(response.toString());
                List<ConventionProfile> updateList = new ArrayList<>();

                for (int i = 0; i < personArray.length(); i++) {
                    JSONObject current = personArray.getJSONObject(i);

                    // Missing fields fall back to defaults: person id "0", and rank and score 0.
                    // Rank and score are read from the nested profile object.
                    String personId = current.optString("person_id", "0");
                    int rank = current.optJSONObject("profile").optInt("person_rank", 0);
                    int score = current.optJSONObject("profile").optInt("person_score", 0);

                    // The lookup matches by person id and convention. unique() yields null when no
                    // row exists, and such entries are skipped rather than inserted.
                    ConventionProfile profile = conventionProfileDao.queryBuilder()
                            .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                            .unique();

                    if (profile != null) {
                        profile.setRank(rank);
                        profile.setScore(score);
                        updateList.add(profile);
                    }

                    // The ids are compared as strings, so a member id matches only when its text
                    // equals person_id exactly.
                    if (SessionController.getInstance().isLoggedIn()) {
                        if (SessionController.getInstance().getLoginData().getProfile().getMemberId().equals(personId)) {
                            SessionController.getInstance().getLoginData().getProfile().setMemberPoints(score);
                            SessionController.getInstance().getLoginData().getProfile().setMemberRank(rank);
                        }
                    }
                }

                // An empty update list, from either an empty array or no matching profiles, resets
                // gamification instead of writing anything.
                if(updateList.size() > 0){
                    conventionProfileDao.updateInTx(updateList);
                }
                else{
                    GamificationQueries.getInstance().resetGamification();
                }

                Log.d(TAG, "InsertRanking ElapsedTime = " + (System.currentTimeMillis() - startTime) + " | Updated: " + updateList.size());
            } catch (JSONException e) {
                // A JSONException ends the loop at that entry, and the collected profiles are not
                // written because updateInTx comes after the loop. Session profile values already
                // set stay changed, and the status is still returned.
                e.printStackTrace();
            }
        }

        return statusCode;
    }
}
