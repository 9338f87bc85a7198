/*
 * Downloads the configuration JSON, optionally for one convention, and hands the body to
 * ConfigurationData for storage. doInBackground extends url with the convention id set by a
 * constructor and with the base class's sessionId. The session segment is added only after a
 * convention segment. Failures are logged and forwarded to the base onError, and the value
 * returned by connect() becomes the task result.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.database.ConfigurationData;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.util.Log;

public abstract class ConfigRequest extends BaseRequest {

    private static final String TAG = ConfigRequest.class.getSimpleName();

    public ConfigRequest() {
    }

    public ConfigRequest(@NonNull Long convention) {
        // The id is stored as text, so a Long of 7 appears as "7" in the URL.
        currentConventionId = String.valueOf(convention);
    }

    public ConfigRequest(@NonNull String convention) {
        currentConventionId = convention;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);

        url += "/configuration";
        if(currentConventionId != null){
            url += "/" + currentConventionId;
        }

        // A session without a convention id is not appended. The URL is therefore /configuration,
        // /configuration/id, or /configuration/id/session.
        if(currentConventionId != null && sessionId != null ){
            url += "/" + sessionId;
        }

        return connection.get().url(url).setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                Log.d(TAG, "onSuccess " + res);
                // Without a convention id, "" is passed as the convention key for the stored
                // configuration.
                new ConfigurationData().insertConfiguration(res, currentConventionId == null ? "" : currentConventionId);
            }

            @Override
            public void onError(int errorCode, String msg, String optional) {
                Log.e(TAG, "onError " + errorCode + ": " + msg);
                ConfigRequest.super.onError(errorCode, msg, optional);
            }
        }).connect();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

}
