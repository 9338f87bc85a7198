/*
 * Loads a wall-of-ideas feed with a GET and imports the returned posts into local storage for the
 * current convention. The request is its own response handler: onSuccess first runs BaseRequest's
 * handling, then passes the body and the parsed convention id to WoiQueries.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * executes with user and convention data
 */
public abstract class WoiFeedRequest extends BaseRequest<String, Void, Integer> implements Network.ResponseRunnable {
    private static final String TAG = WoiFeedRequest.class.getSimpleName();

    @Override
    protected Integer doInBackground(String[] params) {
        super.doInBackground(params);

        // Both checks throw before the url is extended, so a failed call sends nothing. An
        // optional non-blank params[1] adds one more path segment.
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            throw new IllegalStateException("no convention context");
        }
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("no params where found");
        }

        url += "/wall-of-ideas/" + currentConventionId + "/" + authId + "/" + params[0];
        if (params.length > 1 && params[1] != null && !params[1].trim().isEmpty()) {
            url += "/" + params[1];
        }

        return connection.url(url)
                         .get()
                         .setResponseRunnable(this)
                         .connect();
    }

    @Override
    public void onSuccess(String res) {
        super.onSuccess(res);
        WoiQueries.getInstance().importPosts(res, Long.parseLong(currentConventionId));
    }

    @Override
    public void onError(int errorCode, String msg, String optional) {
        super.onError(errorCode, msg, optional);
    }
}
