/*
 * Reports a scanned person to the server. The first parameter is wrapped in a JSON body under
 * "scanned_person" and POSTed to /personscan/<convention>/<auth id> below the inherited url, and
 * the status from connect is returned. When the call succeeds and the user is logged in, the
 * response is mapped to a RankingProfileEntity and handed to GamificationController. Missing or
 * empty input and a failed JSON build both return -89 without sending anything.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersonScanRequest extends BaseRequest<String, Void, Integer> {

    private static final String TAG = PersonScanRequest.class.getSimpleName();

    @Override
    protected Integer doInBackground(String[] params) {
        int status;
        // Only the first parameter is used. A null array, an empty array, or a null or empty
        // string skips both the base setup and the request and yields -89.
        if (params != null && params.length > 0 && params[0] != null && !params[0].isEmpty()) {
            // The base setup runs only for valid input, and it runs before url,
            // currentConventionId and authId are read.
            super.doInBackground(params);
            JSONObject parameters = new JSONObject();

            try {
                parameters.put("scanned_person", params[0]);
            } catch (JSONException e) {
                return -89;
            }

            // Example: convention "5" and auth id "a1" give url + "/personscan/5/a1".
            url += "/personscan" + "/" + currentConventionId + "/" + authId;

            // The body is sent as UTF-8 JSON, for example {"scanned_person":"X"}.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());

            status = connection.url(url).setRequestBody(requestBody).setResponseRunnable(new Network.ResponseRunnable() {
                                                                                            @Override
                                                                                            public void onSuccess(String res) {
                                                                                                // Ranking data is handled only for a logged-in
                                                                                                // session; otherwise the success body is dropped.
                                                                                                if (SessionController.getInstance().isLoggedIn()) {
                                                                                                    //Map the Scan Response to the Entity so it can be handled by the GamificationController
                                                                                                    try {
                                                                                                        // getSelfInstance is called on the mapped object
                                                                                                        // before it is handed on. A body that cannot be
                                                                                                        // mapped throws IOException, which is ignored and
                                                                                                        // leaves the returned status unchanged.
                                                                                                        RankingProfileEntity rankingProfileEntity = mObjMapper.readValue(res, RankingProfileEntity.class).getSelfInstance();
                                                                                                        GamificationController.handleRankingProfile(rankingProfileEntity);
                                                                                                    } catch (IOException e) {
                                                                                                    }
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onError(int errorCode, String msg, String optional) {
                                                                                                // Errors go only to the base handler; the status
                                                                                                // still comes back from connect.
                                                                                                PersonScanRequest.super.onError(errorCode, msg, optional);
                                                                                            }
                                                                                        }
            ).post().connect();
        } else {
            status = -89;
        }

        return status;
    }
}
