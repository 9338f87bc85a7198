/*
 * Downloads offline data for a convention and stores it through OfflineData. doInBackground
 * appends the convention id and the session id to url when each is set. The success callback
 * parses the id with Long.valueOf, so storing needs a numeric convention id set through a
 * constructor. Errors are logged and forwarded to the base onError, and the task result is null.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.database.OfflineData;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.util.Log;

public abstract class OfflineDataRequest extends BaseRequest {

    private static final String TAG = OfflineDataRequest.class.getSimpleName();

    public OfflineDataRequest() {
    }

    public OfflineDataRequest(@NonNull Long convention) {
        // The id is stored as text; the success callback parses it back into a Long.
        currentConventionId = String.valueOf(convention);
    }

    public OfflineDataRequest(@NonNull String convention) {
        currentConventionId = convention;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);

        url += "/offline";
        if(currentConventionId != null){
            url += "/" + currentConventionId;
        }

        if(sessionId != null ){
            url += "/" + sessionId;
        }

        connection.get().url(url).setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                Log.d(TAG, "onSuccess " + res);
                // With the no-argument constructor the convention id stays null, and Long.valueOf
                // then throws inside this callback instead of storing anything.
                new OfflineData().insertOfflineData(res, Long.valueOf(currentConventionId));
            }

            @Override
            public void onError(int errorCode, String msg, String optional) {
                Log.e(TAG, "onError " + errorCode + ": " + msg);
                OfflineDataRequest.super.onError(errorCode, msg, optional);
            }
        }).connect();

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
