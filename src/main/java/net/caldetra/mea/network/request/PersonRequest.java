/*
 * Downloads the person list of a convention and stores it locally. The URL is built from the
 * inherited url, the convention id, an optional session id and the timestamp of the last person
 * sync. A successful GET body goes to PersonData.insertPersons, while errors are logged and handed
 * to the base onError. doInBackground itself returns null.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.database.PersonData;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.util.Log;

public abstract class PersonRequest extends BaseRequest {

    private static final String TAG = PersonRequest.class.getSimpleName();

    public PersonRequest() {
        super();
    }

    /**
     * The convention id is kept as its decimal string; for example, 12L becomes "12".
     */
    public PersonRequest(@NonNull Long convention) {
        currentConventionId = String.valueOf(convention);
    }

    public PersonRequest(@NonNull String convention) {
        currentConventionId = convention;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);
        // Path segments are appended in a fixed order. Example: convention "12", session "s7" and
        // timestamp "t" give url + "/native-persons/12/s7/t".
        url += "/native-persons";

        if (currentConventionId != null) {
            url += "/" + currentConventionId;
        }

        if (sessionId != null) {
            url += "/" + sessionId;
        }

        // currentConventionId must parse as a Long here. An empty timestamp leaves the last
        // segment out.
        String timestamp = new PersonQueries().getTimestampOfLastSyncPersonList(Long.valueOf(currentConventionId));
        if (!timestamp.isEmpty()) {
            url += "/" + timestamp;
        }

        //perform get request on serversided persons and save to local db
        connection.get().url(url).setResponseRunnable(new Network.ResponseRunnable() {
                                                          @Override
                                                          public void onSuccess(String res) {
                                                              Log.d(TAG, "onSuccess " + res);
                                                              // The second argument tells insertPersons whether
                                                              // the request carried a session id, and the
                                                              // convention id is parsed again as a Long.
                                                              new PersonData().insertPersons(res, sessionId != null, Long.valueOf(currentConventionId));
                                                          }

                                                          @Override
                                                          public void onError(int errorCode, String msg, String optional) {
                                                              Log.e(TAG, "onError " + errorCode + ": " + msg);
                                                              PersonRequest.super.onError(errorCode, msg, optional);
                                                          }
                                                      }
        ).connect();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
