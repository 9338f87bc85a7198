/*
 * Posts a chat sync call for the logged-in session and the current convention and returns the HTTP
 * status. It sends either one partner id as {"partner_id": ...} or a list of partner ids as a JSON
 * array. Missing input, an empty string, the text "null", an empty list, or a logged-out session
 * returns null without sending anything. After a 200, onPostExecute clears the chat sync migration
 * flag if it is set.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncChatRequest extends BaseRequest<Object, Void, Integer> {
    private static final String TAG = SyncChatRequest.class.getSimpleName();

    public SyncChatRequest() {
        // getClass() gives the concrete subclass, so the recorded name is the subclass's name,
        // including the generated name of an anonymous subclass.
        mRequestName = getClass().getName();
    }

    public SyncChatRequest(@NonNull eIndicator showIndicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(showIndicator, indicatorText, ignoreMinTime, bgAlpha);
        mRequestName = getClass().getName();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        super.doInBackground(params);

        // Returning null instead of a status lets onPostExecute tell "nothing sent" apart from a
        // server reply.
        if (params == null || params.length <= 0 || params[0] == null || !SessionController.getInstance().isLoggedIn())
            return null;

        // Only a non-empty partner id or a non-empty list of partner ids is accepted
        boolean validString = params[0] instanceof String && !((String) params[0]).isEmpty() && !params[0].equals("null");
        boolean validList = params[0] instanceof List && ((List) params[0]).size() > 0;
        if (!validString && !validList) {
            return null;
        }

        int status;
        boolean isList = false;
        if (params[0] instanceof List) {
            isList = true;
        }

        // Example: session "s9" and convention "5" give the path /me/syncchat/s9/5.
        url = url + "/me/syncchat/"
                + sessionId + "/"
                    +currentConventionId;
        if (isList) {
            // The list is assumed to hold strings; its elements become the array that is posted as
            // the raw body.
            JSONArray arr = new JSONArray((List<String>) params[0]);
            if (arr.length() <= 0) {
                return null;
            }

            status = connection.url(url)
                    .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), arr.toString()))
                    .post().connect();
        }else{
            JSONObject json = new JSONObject();
            try {
                // The partner id is sent exactly as given, already checked to be a non-empty
                // string other than "null".
                json.put("partner_id", params[0]);
            } catch (JSONException e) {
                Log.e(TAG, "error while generating post param");
                return null;
            }

            status = connection.url(url)
                    .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
                    .post().connect();
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer s) {
        // The null check must come first, because comparing s == 200 unboxes s and would throw on
        // null.
        if(s != null && s == 200 && GlobalPreferences.getInstance().needChatSyncMig()){
            GlobalPreferences.getInstance().resetChatSyncMig();
        }
        super.onPostExecute(s);
    }

}
