/*
 * Fetches version data with a GET and keeps it as a VersionEntity snapshot. doInBackground extends
 * the inherited url, registers a handler that fills versionResponse, connects and returns that
 * field. The field is null unless a parseable success response was handled by then.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.util.Log;

import org.json.JSONObject;

/**
 * requests version data, optionally for the current convention and session
 */
public abstract class VersionRequest extends BaseRequest {
    private static final String TAG = VersionRequest.class.getSimpleName();

    /**
     * Written only by onSuccess. A response that is not JSON, or that lacks the "app" object,
     * throws inside the handler and leaves this null.
     */
    private VersionEntity versionResponse = null;

    /**
     * Uses a notification indicator with empty text, ignores the minimum time and passes 0f, where
     * the other constructor passes 0.5f.
     */
    public VersionRequest() {
        super(eIndicator.notification, "", true, 0f);
    }

    public VersionRequest(@NonNull eIndicator indicator,
                          @NonNull String indicatorText,
                          @NonNull Boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);
        // With convention "12" and no session, the url ends in "/version/12". With both set, the
        // session segment follows the convention segment.
        url += "/version";

        if (currentConventionId != null) {
            url += "/" + currentConventionId;
        }

        if (sessionId != null) {
            url += "/" + sessionId;
        }

        connection.url(url)
                  .get()
                  .setResponseRunnable(new Network.ResponseRunnable() {
                      @Override
                      public void onSuccess(String res) {
                          try {
                              JSONObject appVersion = new JSONObject(res).getJSONObject("app");
                              // Missing ints become -1 and missing app strings become empty. A
                              // timestamp is null unless its key exists, is not JSON null and is
                              // neither empty nor the text "null": "chat_unix_ts": "" gives null,
                              // while 1234 gives 1234L. The type is eConvention whenever a
                              // convention id is set, else eGlobal.
                              JSONObject resJson    = new JSONObject(res);

                              //create snapshot of data received at this moment
                              versionResponse = new VersionEntity(
                                  (currentConventionId != null) ? (VersionEntity.eVersionsType.eConvention) : VersionEntity.eVersionsType.eGlobal,
                                  resJson.optInt("version_persons", -1),
                                  resJson.optInt("version_offline", -1),
                                  resJson.optInt("version_config", -1),
                                  appVersion.optString("android_version", ""),
                                  appVersion.optString("android_link", ""),
                                  (resJson.has("chat_unix_ts") && !resJson.isNull("chat_unix_ts") && !resJson.optString("chat_unix_ts").isEmpty() && !resJson.optString("chat_unix_ts").equals("null")) ? resJson.optLong("chat_unix_ts") : null,
                                  (resJson.has("user_data_unix_ts") && !resJson.isNull("user_data_unix_ts") && !resJson.optString("user_data_unix_ts").isEmpty() && !resJson.optString("user_data_unix_ts").equals("null")) ? resJson.optLong("user_data_unix_ts") : null);
                          } catch (Exception e) {
                              // malformed responses are ignored, no version data is returned
                          }
                      }

                      @Override
                      public void onError(int errorCode, String msg, String optional) {
                          Log.e(TAG, "onError " + errorCode + ": " + msg + " " + optional);
                          VersionRequest.super.onError(errorCode, msg, optional);
                      }
                  })
                  .connect();

        return versionResponse;
    }
}
