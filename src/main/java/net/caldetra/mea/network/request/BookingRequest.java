/*
 * Books or cancels a block for the logged-in session in the current convention. objects[0] chooses
 * POST or DELETE and objects[1] carries the block id; the method appends the booking path to url,
 * sends it through connection with this request as the response handler, and returns the integer
 * that connect gives back. Errors reach BaseRequest.onError through the response handler.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.settings.GlobalPreferences;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BookingRequest extends BaseRequest {

    private static final String TAG = BookingRequest.class.getSimpleName();

    @Override
    protected Integer doInBackground(Object[] objects) {
        // Applies the thread priority set on the request.
        super.doInBackground();
        eType type = (eType) objects[0];
        long blockID = (long) objects[1];
        int responseCode = 0;
        JSONObject jsonObject;
        RequestBody requestBody;
        Integer result;

        switch (type) {
            case POST:
                // Mutates the inherited url, giving apiURL plus /booking/{convention}/{sessionId}.
                url += "/booking/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + sessionId;

                jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // The JSON body is {"block_id": blockID}.
                    jsonObject.put("block_id", blockID);
                } catch (JSONException e) {
                }
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                result = this.connection.url(url).setRequestBody(requestBody).post().setResponseRunnable(this).connect();
                break;
            case DELETE:
                // The DELETE form puts the block id in the path and sends no body.
                url += "/booking/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + sessionId + "/" + blockID;
                result = this.connection.url(url).delete(false).setResponseRunnable(this).connect();
                break;
            default:
                result = responseCode;
                break;
        }

        return result;
    }

    public enum eType {
        POST, DELETE
    }

}
