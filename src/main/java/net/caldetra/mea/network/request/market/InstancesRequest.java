/*
 * Asks the market's instance endpoint for instances by POSTing the instance codes stored in
 * GlobalPreferences, then imports the response. With stored codes the body is a JSON object
 * holding them under "codes"; without them it is an empty string. The result of connect() is
 * returned as the task result. onPostExecute only delegates to the base class.
 */
package net.caldetra.mea.network.request.market;

import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.Connection;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstancesRequest extends BaseRequest {

    private static final String TAG = InstancesRequest.class.getSimpleName();


    @Override
    protected Integer doInBackground(Object[] params) {

        super.doInBackground(params);

        JSONObject json = new JSONObject();
        // Codes are sent only when the stored list is non-empty; a JSONException here is printed
        // and the request still goes out, just without the codes key.
        if (!GlobalPreferences.getInstance().getInstanceCodeList().isEmpty()) {
            try {
                JSONArray array = new JSONArray(GlobalPreferences.getInstance().getInstanceCodeList());
                json.put("codes", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        marketUrl = marketUrl + "/instance";
        Connection con = connection.url(marketUrl);
        RequestBody body;
        // json.length() counts keys, so it is 0 exactly when codes was not added, and then the
        // body is a zero-length string rather than {}. Example: stored codes a and b give
        // {"codes":["a","b"]}.
        if (json.length() > 0) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        } else {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        }
        // The value from connect() is the task result; a successful response is imported with
        // false, unlike the true used after redeeming a code.
        return con.setRequestBody(body).post()
                .setResponseRunnable(new Network.ResponseRunnable() {
                    @Override
                    public void onSuccess(String res) {
                        InstanceQueries.get().importInstances(res, false);
                    }

                    @Override
                    public void onError(int errorCode, String msg, String optional) {
                        Log.e(TAG, "onError " + errorCode + " msg " + msg + " opt " + optional);
                    }
                })
                .connect();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
