/*
 * Fetches the configuration and stores it. For a known convention it also derives day, menu and
 * dashboard records from the same body. doInBackground extends url with the convention and session
 * ids, sets up the shared connection, and connects with a callback that writes through the task's
 * single ConfigurationData. Errors go to the base onError, and the task result is always null.
 * downloadConfigurationPictures separately fetches the splash and start screen images.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import net.caldetra.mea.database.ConfigurationData;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

public abstract class ConfigurationRequest extends BaseRequest {

    private static final String TAG = ConfigurationRequest.class.getSimpleName();
    /**
     * A single instance per task, reused by every insert in onSuccess.
     */
    private ConfigurationData configurationData = new ConfigurationData();

    public ConfigurationRequest() {
    }

    public ConfigurationRequest(@NonNull Long convention) {
        currentConventionId = String.valueOf(convention);
    }

    public ConfigurationRequest(@NonNull String convention) {
        currentConventionId = convention;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);

        url += "/configuration";
        if(currentConventionId != null){
            url += "/" + currentConventionId;
        }

        // Unlike ConfigRequest, the session segment is appended even without a convention id,
        // which gives /configuration/session in that case.
        if(sessionId != null ){
            url += "/" + sessionId;
        }

        connection.url(url);
        connection.get().setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                Log.e(TAG, "onSuccess " + res);
                configurationData.insertConfiguration(res,currentConventionId == null ? "" : currentConventionId);

                if(currentConventionId != null){
                    // Long.valueOf parses the stored text id, so these three inserts need a
                    // numeric id such as "12". A non-numeric id throws NumberFormatException
                    // inside the callback, after the general configuration has already been
                    // stored.
                    configurationData.insertDaysFromConfiguration(res, Long.valueOf(currentConventionId));
                    configurationData.insertMenuFromConfiguration(res, Long.valueOf(currentConventionId));
                    configurationData.insertDashboard(res, Long.valueOf(currentConventionId));
                }
            }

            @Override
            public void onError(int errorCode, String msg, String optional) {
                Log.e(TAG, "onError " + errorCode + ": " + msg);
                ConfigurationRequest.super.onError(errorCode, msg, optional);

            }
        }).connect();

        return null;
    }

    /**
     * Each image is saved under the decimal hashCode of its URL in the GenericContent folder, so
     * the same URL always maps to the same file name. The failure count from ImageLoader is
     * returned as text.
     */
    public String downloadConfigurationPictures() {
        Log.d(TAG, "Download Configuration Pictures");
        int failedDownloads;

        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();

        // urls and files stay index-aligned because each image adds its URL and its file name
        // together. An image is skipped when its stored value is the text "null".
        if (!GlobalPreferences.getInstance().getSplashscreenImage().equals("null")) {
            urls.add(GlobalPreferences.getInstance().getSplashscreenImage());
            files.add(GlobalPreferences.getInstance().getSplashscreenImage().hashCode() + "");
        }

        // The start screen image is fetched only while the current convention string is empty.
        if (!GlobalPreferences.getInstance().getStartscreenImage().equals("null") && GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            urls.add(GlobalPreferences.getInstance().getStartscreenImage());
            files.add(GlobalPreferences.getInstance().getStartscreenImage().hashCode() + "");
        }

        String[] filesArray = files.toArray(new String[files.size()]);
        String[] urlPaths = urls.toArray(new String[urls.size()]);

        failedDownloads = ImageLoader.downloadPictures(AppSettings.rootDir + "/GenericContent", urlPaths, filesArray);

        Log.d(TAG, "Configuration Pictures Failed: " + failedDownloads);

        return Integer.toString(failedDownloads);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }


}
