/*
 * Sends a chat message to a partner and turns the outcome into a message id. doInBackground stores
 * the given id and posts the text as a form parameter to the messages endpoint for the session,
 * current convention and partner. It yields the status as text, or the 401 message for a 401.
 * onPostExecute then reads the server's "id" from the body on "200" and passes that id, or -1, to
 * the base class.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class PostChatMessage extends BaseRequest<String, Void, String> {

    private static final String TAG = PostChatMessage.class.getSimpleName();

    /**
     * id of the sent message, taken from the success result
     */
    private long mMsgId;
    /**
     * Holds the body of the post. It is set only when login data has an identifier and stays unset
     * otherwise.
     */
    private StringBuilder response;

    public PostChatMessage(@NonNull BaseRequest.eIndicator indicator, @NonNull String indicatorText,
                           @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(indicator, indicatorText, ignoreMinTime, bgAlpha);
    }

    /**
     *
     * @param params 0: message, 1: partner id, 2: msg id
     * @return http status code
     */
    @Override
    protected String doInBackground(String... params) {
        super.doInBackground(params);
        // params[2] must be a decimal long, or parseLong throws NumberFormatException. The value
        // is always overwritten in onPostExecute.
        mMsgId = Long.parseLong(params[2]);
        int res = sendRequest(params[0], params[1]);
        // A 401 yields the text of m401ErrorMessage instead of a number, which onPostExecute then
        // treats as a failure.
        return res == 401 ? m401ErrorMessage.toString() : String.valueOf(res);
    }

    /**
     *
     * @param text to send
     * @param partnerID to send to
     * @return status code
     */
    private int sendRequest(String text, String partnerID) {
        // -1 is returned when there is no login data or no identifier; in that case no request is
        // made.
        int result = -1;

        ProfileResponse profile = SessionController.getInstance().getLoginData();
        if(profile != null && profile.getIdentifier() != null) {
            String sessionId = profile.getIdentifier();
            response = new StringBuilder();
            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("text", text));
            // Example: session "s1", convention "3" and partner "9" give pageURL +
            // "/conference/api/me/messages/s1/3/9".
            String request = RequestDefinitions.pageURL + "/conference/api/me/messages"
                    + "/" + sessionId
                    + "/" + GlobalPreferences.getInstance().getCurrentConventionString()
                    + "/" + partnerID;
            result = mRequestHelper.makePostRequestWithParams(request, response, postParameters, sessionId);
        }
        Log.d(TAG, "response " + response);
        return result;
    }

    /**
     *
     * @param res http status code of the request
     */
    @Override
    protected void onPostExecute(String res) {
        // Only the exact text "200" counts as success. The reply must be JSON with an "id" that
        // parses as a long; for example, {"id":"42"} gives 42.
        if(res.equals("200")) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                mMsgId = Long.valueOf(obj.getString("id"));
            } catch (Exception e) {
                Log.e(TAG, "error while parsing json from postChat response");
                mMsgId = -1;
            }
        } else {
            mMsgId = -1;
        }
        // The base class receives the message id as text, not the status code.
        super.onPostExecute(String.valueOf(mMsgId));
    }
}
