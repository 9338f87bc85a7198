/*
 * Fetches market version information with a GET on the version endpoint and keeps both the status
 * from connect() and the response text. After the task, onPostExecute passes the body on when the
 * status is 200 and otherwise passes the status number. canUpdate and mustUpdate hold the status
 * texts named as available.
 */
package net.caldetra.mea.network.request.market;

import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.Log;

public abstract class MarketVersionRequest extends BaseRequest {

    private static final String TAG = MarketVersionRequest.class.getSimpleName();

    /**
     * status stays -1 until connect() returns; res is set only in onSuccess, so after an error it
     * keeps its previous value, null on a fresh instance.
     */
    private int status = -1;
    private String res;

    public MarketVersionRequest() {

    }

    /* available status */
    public static final String canUpdate = "can update";
    public static final String mustUpdate = "must update";

    @Override
    protected Integer doInBackground(Object[] objects) {

        super.doInBackground(objects);

        marketUrl = marketUrl + "/version";
        connection.url(marketUrl);

        status = connection.get()
                .setResponseRunnable(new Network.ResponseRunnable() {
                    @Override
                    public void onSuccess(String r) {
                        res = r;
                    }

                    @Override
                    public void onError(int errorCode, String msg, String optional) {
                        Log.e(TAG, "onError " + errorCode + " msg " + msg + " opt " + optional);
                    }
                })
                .connect();
        return status;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Only status 200 forwards the response text; any other value, such as 404 or the initial
        // -1, forwards the integer, so the base receives either a String or an Integer.
        if (status == 200) {
            super.onPostExecute(res);
        } else {
            super.onPostExecute(status);
        }
    }
}
