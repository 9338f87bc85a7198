/*
 * Requests the convention list and passes a successful body to ConventionData for storage. The
 * base url is extended with /convention and, when a session exists, with the session id. Errors
 * are logged and forwarded to the base onError. The task result is null in every case, so the
 * outcome shows only through the callbacks and the stored data.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.database.ConventionData;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.util.Log;

public abstract class ConventionRequest extends BaseRequest {

    private static final String TAG = ConventionRequest.class.getSimpleName();

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);

        url += "/convention";

        if(sessionId != null ){
            url += "/" + sessionId;
        }

        connection.get().url(url).setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                Log.e(TAG, "onSuccess " + res);
                new ConventionData().insertConventionData(res);

            }

            @Override
            public void onError(int errorCode, String msg, String optional) {
                Log.e(TAG, "onError " + errorCode + ": " + msg);
                ConventionRequest.super.onError(errorCode, msg, optional);
            }
        }).connect();

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
