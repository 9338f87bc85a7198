/*
 * Sends a redeem code to the market's redeem endpoint as a JSON POST and, on success, imports the
 * instances in the response through InstanceQueries. It runs inside the BaseRequest task
 * lifecycle. onPreExecute turns on useMinTime before the base pre-execute step. doInBackground
 * builds the body, points the shared connection at the extended URL and returns whatever connect()
 * reports as the task result.
 */
package net.caldetra.mea.network.request.market;

import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodeRedeemRequest extends BaseRequest {

    private static final String TAG = CodeRedeemRequest.class.getSimpleName();


    @Override
    protected void onPreExecute() {
        useMinTime();
        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(Object[] params) {

        super.doInBackground(params);

        JSONObject json = new JSONObject();
        // With no params the body is an empty JSON object; a JSONException while putting the code
        // ends the task with -1 before any request is made.
        if (params != null && params.length > 0) {
            try {
                json.put("code", (String) params[0]);
            } catch (JSONException e) {
                return -1;
            }
        }

        // marketUrl is extended in place, so the request goes to the base market URL followed by
        // /redeem.
        marketUrl = marketUrl + "/redeem";
        connection.url(marketUrl);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The value from connect() becomes the task result; on success the raw response is
        // imported with true, where InstancesRequest passes false for the same import.
        return connection.setRequestBody(body).post()
                .setResponseRunnable(new Network.ResponseRunnable() {
                    @Override
                    public void onSuccess(String res) {
                        InstanceQueries.get().importInstances(res, true);
                    }

                    @Override
                    public void onError(int errorCode, String msg, String optional) {
                        Log.e(TAG, "onError " + errorCode + " msg " + msg + " opt " + optional);
                    }
                })
                .connect();

    }
}
