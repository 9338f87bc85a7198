package net.caldetra.mea.network;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.ConfigurationData;
import net.caldetra.mea.database.ConventionData;
import net.caldetra.mea.database.OfflineData;
import net.caldetra.mea.database.PersonData;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.network.request.ConfigurationRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * The blocking calls behind NetworkController's queue (run inside its DownloadTask). Each call
 * stores what it loads and answers with the text the queue listeners test: "200" (or the asked
 * value) on success, "401", "403Handling" (convention no longer accessible),
 * R.string.passwordExpired as text for an expired password, "-69" when interrupted (the task is
 * queued again) and "-1" for any other failure. Requests go through RequestHelper, so a lost
 * session is recovered once.
 */
public class RequestSender {

    private static final String TAG = RequestSender.class.getSimpleName();
    private static final ObjectMapper sMapper = new ObjectMapper();

    private final RequestHelper mRequestHelper = new RequestHelper();
    private EEventType mEventType;
    private Object[] mTaskParams;
    private NetworkController.iThreadInterruptionCb mInterruptionCb;

    public RequestHelper getRequestHelper() {
        return mRequestHelper;
    }

    public EEventType getmEventType() {
        return mEventType;
    }

    public void setEventType(EEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Typed Object (not Object[]), so that passing it on as one vararg keeps the array in one
     * piece (NetworkController's interruption callback casts its first argument to Object[]).
     */
    public Object getmTaskParams() {
        return mTaskParams;
    }

    public void setTaskParams(Object[] taskParams) {
        mTaskParams = taskParams;
    }

    /**
     * Told when a download that does not go through RequestHelper is interrupted.
     */
    public void setInterruptionCb(NetworkController.iThreadInterruptionCb interruptionCb) {
        mInterruptionCb = interruptionCb;
    }

    /**
     * Global (conv null) or convention configuration; a convention's also brings its days, menu
     * and dashboard.
     */
    public String getConfiguration(Long conv) {
        StringBuilder response = new StringBuilder();
        String url = RequestDefinitions.apiURL + "/configuration" + (conv != null ? "/" + conv : "");
        int status = mRequestHelper.makeGetRequest(url, response, conv != null ? sessionId() : null);
        if (status == 200) {
            ConfigurationData configurationData = new ConfigurationData();
            configurationData.insertConfiguration(response.toString(), conv == null ? "" : String.valueOf(conv));
            if (conv != null) {
                configurationData.insertDaysFromConfiguration(response.toString(), conv);
                configurationData.insertMenuFromConfiguration(response.toString(), conv);
                configurationData.insertDashboard(response.toString(), conv);
            }
        }
        return result(status, "200");
    }

    /**
     * Splash and start screen images of the current configuration.
     *
     * @return the number of failed downloads as text
     */
    public String downloadConfigurationPictures(Long conv) {
        return new ConfigurationRequest() {
            @Override
            protected void interrupted() {
            }
        }.downloadConfigurationPictures();
    }

    public String getConvention() {
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makeGetRequest(RequestDefinitions.apiURL + "/convention", response, sessionId());
        if (status == 200) {
            new ConventionData().insertConventionData(response.toString());
        }
        return result(status, "200");
    }

    public String getOfflineData(Long conv) {
        if (conv == null) {
            return "-1";
        }
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makeGetRequest(RequestDefinitions.apiURL + "/offline/" + conv, response, sessionId());
        if (status == 200) {
            new OfflineData().insertOfflineData(response.toString(), conv);
        }
        return result(status, "200");
    }

    /**
     * Persons of the convention changed since the last person sync (all on the first one).
     */
    public String getPersons(Long conv) {
        if (conv == null) {
            return "-1";
        }
        String sessionId = sessionId();
        StringBuilder url = new StringBuilder(RequestDefinitions.apiURL).append("/native-persons/").append(conv);
        if (sessionId != null) {
            url.append("/").append(sessionId);
        }
        String lastSync = new PersonQueries().getTimestampOfLastSyncPersonList(conv);
        if (!lastSync.isEmpty()) {
            url.append("/").append(lastSync);
        }
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makeGetRequest(url.toString(), response, sessionId);
        if (status == 200) {
            new PersonData().insertPersons(response.toString(), sessionId != null, conv);
        }
        return result(status, "200");
    }

    /**
     * Versions of the convention (conv set) or of the global configuration.
     *
     * @return the snapshot (error code 403 when the convention may no longer be used, the status
     * for other failures), or null when interrupted: the task is queued again, and listeners
     * must not take the interruption for a failed sync
     */
    public VersionEntity getVersions(Long conv) {
        StringBuilder response = new StringBuilder();
        int status = requestVersion(conv, response);
        if (status == -69) {
            return null;
        }
        VersionEntity.eVersionsType type = conv != null ? VersionEntity.eVersionsType.eConvention : VersionEntity.eVersionsType.eGlobal;
        if (status == 200) {
            try {
                JSONObject json = new JSONObject(response.toString());
                JSONObject app = json.getJSONObject("app");
                return new VersionEntity(type, json.optInt("version_persons", -1), json.optInt("version_offline", -1),
                        json.optInt("version_config", -1), app.optString("android_version", ""),
                        app.optString("android_link", ""), timestamp(json, "chat_unix_ts"), timestamp(json, "user_data_unix_ts"));
            } catch (JSONException e) {
                Log.e(TAG, "invalid version response: " + e.getMessage());
                status = -1;
            }
        }
        VersionEntity failed = new VersionEntity(type, -1, -1, -1, "", "", null, null);
        // -1 means "no error" in a VersionEntity, so a failure without HTTP status reports 0.
        failed.setErrorCode(status == -1 ? 0 : status);
        return failed;
    }

    /**
     * @param key "version_config" or "version_app"
     * @return the configuration version as decimal text, or the store version of the app
     */
    public String getVersion(String key, Long conv) {
        StringBuilder response = new StringBuilder();
        int status = requestVersion(conv, response);
        if (status != 200) {
            return result(status, null);
        }
        try {
            JSONObject json = new JSONObject(response.toString());
            return key.equals("version_app") ? json.getJSONObject("app").getString("android_version") : String.valueOf(json.getInt(key));
        } catch (JSONException e) {
            Log.e(TAG, "no " + key + " in version response: " + e.getMessage());
            return "-1";
        }
    }

    /**
     * @return the offline data version of the convention as decimal text
     */
    public String getDataVersion(Long conv) {
        return getVersion("version_offline", conv);
    }

    /**
     * Stores the raw weather forecast of the convention (read by the weather pages).
     */
    public String getWeather(Long conv) {
        if (conv == null) {
            return "-1";
        }
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makeGetRequest(RequestDefinitions.apiURL + "/weather/" + conv, response, sessionId());
        if (status == 200) {
            GlobalPreferences.getInstance().setLastWeatherData(response.toString(), String.valueOf(conv));
        }
        return result(status, "200");
    }

    /**
     * Reloads the posts of one wall of ideas.
     */
    public String getWOIPostFeed(Long wallId, Long conv) {
        if (conv == null) {
            return "-1";
        }
        StringBuilder response = new StringBuilder();
        String url = RequestDefinitions.apiURL + "/wall-of-ideas/" + conv + "/" + authId() + "/" + wallId;
        int status = mRequestHelper.makeGetRequest(url, response, sessionId());
        if (status == 200) {
            WoiQueries.getInstance().importPosts(response.toString(), conv);
        }
        return result(status, "200");
    }

    /**
     * Sends the user's rating (1-5 stars) of a session.
     */
    public String postRating(Integer eventId, Integer rating, Long conv) {
        JSONObject body = new JSONObject();
        try {
            body.put("event_id", eventId).put("er_rating", rating);
        } catch (JSONException e) {
            return "-1";
        }
        return postAction("/rating/" + conv + "/" + authId(), body, null);
    }

    /**
     * Sends a question to the speakers of a session.
     *
     * @return "409QuestionHandling" when the same question is already there
     */
    public String postQuestion(String question, String name, Integer eventId, Long conv) {
        JSONObject body = new JSONObject();
        try {
            body.put("question", question).put("name", name).put("event_id", eventId);
        } catch (JSONException e) {
            return "-1";
        }
        return postAction("/question/" + conv + "/" + authId(), body, "409QuestionHandling");
    }

    /**
     * Checks a token from a set-up/registration link.
     *
     * @return the deep link to open on success, else "401TokenHandling" / "404TokenHandling" /
     * "409TokenHandling", or "-1"
     */
    public String validateToken(String token, String type) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token).put("type", type);
        } catch (JSONException e) {
            return "-1";
        }
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makePostRequestWithJsonObj(RequestDefinitions.apiURL + "/token", response, body, null);
        if (status == 401 || status == 404 || status == 409) {
            return status + "TokenHandling";
        }
        if (status == 200) {
            try {
                return new JSONObject(response.toString()).getString("deeplink");
            } catch (JSONException e) {
                Log.e(TAG, "no deeplink in token response: " + e.getMessage());
                return "-1";
            }
        }
        return result(status, null);
    }

    /**
     * Downloads a PDF to rootDir/CachedDocuments/&lt;url hash&gt;.pdf.
     *
     * @return the url itself on success (the document page compares it), "-1" on failure, after
     * which the task is cancelled so that its cancel handling removes the file; "-69" when
     * interrupted (unless the task was cancelled, it is queued again)
     */
    public String downloadSingleDocument(String url, NetworkController.iCancel cancelCallback, AsyncTask task) {
        int status = ImageLoader.downloadFile(url, new File(AppSettings.rootDir + "/CachedDocuments/" + url.hashCode() + ".pdf"));
        if (status == 200) {
            return url;
        }
        if (status == -69) {
            if (!task.isCancelled() && mInterruptionCb != null) {
                mInterruptionCb.interrupted(mEventType, getmTaskParams());
            }
            return "-69";
        }
        cancelCallback.cancelTask(task);
        return "-1";
    }

    /**
     * POSTs an interaction; points it earns (a ranking profile in the answer) go to gamification.
     */
    private String postAction(String path, JSONObject body, String conflictResult) {
        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makePostRequestWithJsonObj(RequestDefinitions.apiURL + path, response, body, sessionId());
        if (status == 409 && conflictResult != null) {
            return conflictResult;
        }
        if (status == 200 && SessionController.getInstance().isLoggedIn()) {
            try {
                RankingProfileEntity ranking = sMapper.readValue(response.toString(), RankingProfileEntity.class).getSelfInstance();
                GamificationController.handleRankingProfile(ranking);
            } catch (Exception e) {
                Log.d(TAG, "no ranking profile in answer");
            }
        }
        return result(status, "200");
    }

    private int requestVersion(Long conv, StringBuilder response) {
        String url = RequestDefinitions.apiURL + "/version" + (conv != null ? "/" + conv : "");
        return mRequestHelper.makeGetRequest(url, response, conv != null ? sessionId() : null);
    }

    /**
     * Maps an HTTP status to the text the queue listeners expect; success gives successResult.
     */
    private static String result(int status, String successResult) {
        switch (status) {
            case 200:
                return successResult;
            case 401:
            case -69:
                return String.valueOf(status);
            case 403:
                return "403Handling";
            case 423:
                return String.valueOf(R.string.passwordExpired);
            default:
                Log.w(TAG, "request failed with " + status);
                return "-1";
        }
    }

    private static Long timestamp(JSONObject json, String key) {
        String value = json.optString(key, "");
        return json.isNull(key) || value.isEmpty() || value.equals("null") ? null : json.optLong(key);
    }

    private static String sessionId() {
        return SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getIdentifier() : null;
    }

    private static String authId() {
        String sessionId = sessionId();
        return sessionId != null ? sessionId : GlobalPreferences.getInstance().getUUID();
    }
}
