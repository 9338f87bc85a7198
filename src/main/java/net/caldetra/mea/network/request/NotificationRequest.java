/*
 * Fetches or uploads the notification list of a convention as a background task and replaces that
 * convention's stored notifications with the server's reply. doInBackground chooses GET or POST
 * from the first action; for POST it sends the ids that NotificationQueries reports as needing
 * sync. The reply is parsed inside the response callback, which hands it to importNotifications.
 * The value of connect() becomes the task result, which onPostExecute checks before refreshing the
 * main menu counter.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Notification centre of the current (or set) convention: get pulls the list, post first sends
 * the ids of the entries the user deleted locally ({"deleted":[ids]}). Both answer with the list,
 * which replaces the convention's stored entries (entries still deleted locally stay deleted).
 * GET|POST {API}/notifications/{conv}/{auth}; result: the HTTP status.
 */
public abstract class NotificationRequest extends BaseRequest<NotificationRequest.eActionType, Void, Integer> {

    private static final String TAG = NotificationRequest.class.getSimpleName();

    public enum eActionType {
        get, post
    }

    public NotificationRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0f);
    }

    @Override
    protected Integer doInBackground(eActionType... params) {
        super.doInBackground(params);
        // Without a convention id no URL can be built; -1 is never 200, so onPostExecute skips the
        // menu refresh.
        if (currentConventionId == null) {
            return -1;
        }
        // Parsed once here so the callback can capture it as a final value; a non-numeric id makes
        // Long.valueOf throw NumberFormatException.
        final Long conventionId = Long.valueOf(currentConventionId);
        connection.url(url + "/notifications/" + currentConventionId + "/" + authId);
        // An empty action list or the get action falls through to the GET branch.
        if (params.length > 0 && params[0] == eActionType.post) {
            JSONArray deleted = new JSONArray();
            for (Notifications notification : NotificationQueries.getInstance().getNeedSyncNotifications()) {
                deleted.put(notification.getNotification_id());
            }
            // The ids go in as JSON numbers: ids 12 and 15 give {"deleted":[12,15]}, and no
            // pending ids give {"deleted":[]}.
            String body = "{\"deleted\":" + deleted + "}";
            connection.setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).post();
        } else {
            connection.get();
        }
        return connection.setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                try {
                    // On a parse error the stored rows stay as they were, because
                    // importNotifications deletes only after every element has been read.
                    importNotifications(new JSONArray(res), conventionId);
                } catch (JSONException e) {
                    Log.e(TAG, "invalid notification list: " + e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String msg, String optional) {
                // The qualified super call is needed because a plain super here would refer to the
                // anonymous callback's own supertype.
                NotificationRequest.super.onError(errorCode, msg, optional);
            }
        }).connect();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The null check comes first so that a null Integer is not unboxed.
        if (result != null && result == 200 && MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    /**
     * Elements: {notification_id, reference_id, title, message, link, type, unix_ts (s), json}.
     */
    private static void importNotifications(JSONArray list, Long conventionId) throws JSONException {
        NotificationsDao dao = DatabaseController.getDaoSession().getNotificationsDao();
        List<Notifications> stored = dao.queryBuilder().where(NotificationsDao.Properties.Convention_id.eq(conventionId)).list();
        Set<Long> deletedIds = new HashSet<>();
        for (Notifications notification : stored) {
            // Boolean.TRUE.equals treats a null flag as not deleted.
            if (Boolean.TRUE.equals(notification.getDeleted())) {
                deletedIds.add(notification.getNotification_id());
            }
        }
        Notifications[] imported = new Notifications[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // A missing or non-numeric notification_id throws and aborts the whole import before
            // anything is deleted.
            Long id = item.getLong("notification_id");
            imported[i] = new Notifications(null, id, item.optString("reference_id", null), item.optString("title", ""),
                    item.optString("message", ""), item.optString("link", null),
                    item.isNull("json") ? null : item.opt("json").toString(), item.optString("type", "PUSH"), null,
                    item.optLong("unix_ts"), deletedIds.contains(id), conventionId);
        }
        // Every stored row of the convention is removed and the parsed rows are inserted with the
        // deleted flags collected above, so a notification the user deleted locally stays deleted
        // if the server sends it again.
        dao.deleteInTx(stored);
        dao.insertInTx(imported);
    }
}
