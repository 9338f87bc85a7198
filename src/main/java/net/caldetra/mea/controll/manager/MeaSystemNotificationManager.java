/*
 * Builds and posts system notifications. Chat, news and general pushes go through showCollected,
 * which appends the new line to that kind's static list and reposts one inbox-style notification
 * under a fixed id, so repeated pushes stack in a single entry. Dismissing that entry starts
 * CleanUpService with an action of its own kind. Beacon hints get one notification each, keyed by
 * hint id, and can be cancelled again by that id. Every notification opens CustomSchemeHandler
 * with a URI made of the app's custom scheme and a link path, and is posted on one high-importance
 * channel.
 */
package net.caldetra.mea.controll.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.services.CleanUpService;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.activities.CustomSchemeHandler;

/**
 * System notifications for pushes and beacon hints received while the app is in the background.
 * Chat messages, news and other pushes each collect in one notification (the "result list" of
 * its kind, newest line last); dismissing it starts CleanUpService, which clears that list.
 * A tap opens the app at the notification's deep link.
 */
public final class MeaSystemNotificationManager {

    private static final String TAG = MeaSystemNotificationManager.class.getSimpleName();
    private static final String CHANNEL_ID = "mea_push";
    /**
     * Reposting under the same id replaces the earlier notification of that kind instead of adding
     * a new one.
     */
    private static final int CHAT_NOTIFICATION_ID = 1001;
    private static final int NEWS_NOTIFICATION_ID = 1002;
    private static final int REMINDER_NOTIFICATION_ID = 1003;
    /**
     * A beacon notification id is this base plus the hint id, e.g. hint 7 gives 2007; display and
     * remove use the same sum, so they address the same notification.
     */
    private static final int BEACON_NOTIFICATION_BASE = 2000;

    public static Uri sAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    /**
     * Shared between posting and the clear methods; every access locks on the list itself.
     */
    private static final List<String> sChatResults = new ArrayList<>();
    private static final List<String> sNewsResults = new ArrayList<>();
    private static final List<String> sReminderResults = new ArrayList<>();

    private MeaSystemNotificationManager() {
    }

    /**
     * @param message    the message text
     * @param originMsg  "First Last: message", the line shown
     * @param extra      from_id, from_firstname, from_lastname of the sender
     */
    public static void displayChatNotification(Long notId, Long conventionId, String message, String originMsg, JSONObject extra, Context context) {
        // Example: convention 12, from_id 5, first name A and last name B give the path
        // "12/chat-detail/5/A B".
        String link = link(conventionId, "chat-detail/" + extra.optString("from_id") + "/"
                + extra.optString("from_firstname") + " " + extra.optString("from_lastname"));
        showCollected(context, CHAT_NOTIFICATION_ID, sChatResults, originMsg, link,
                IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION, NotificationConst.eNotificationType.CHAT);
    }

    public static void displayNewsNotification(String referenceId, Long conventionId, String title, Context context) {
        showCollected(context, NEWS_NOTIFICATION_ID, sNewsResults, title, link(conventionId, "news/" + referenceId),
                IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION, NotificationConst.eNotificationType.NEWS);
    }

    /**
     * General pushes and reminders; a tap opens the notification centre.
     */
    public static void displayNotification(String referenceId, Long conventionId, String message, Context context) {
        showCollected(context, REMINDER_NOTIFICATION_ID, sReminderResults, message, link(conventionId, "notification-center"),
                IntentDefinitions.CleanUp.REMINDER_NOTIFICATION_ACTiON, NotificationConst.eNotificationType.PUSH);
    }

    /**
     * One notification per context hint; a tap opens the hint's target.
     */
    public static void displayBeaconNotification(String referenceId, Long conventionId, Long hintId, BeaconTracking.Type state, String message, Context context) {
        // The stored hint supplies the target; with no hint row or no target the link falls back
        // to the notification centre.
        ContextHint hint = DatabaseController.getDaoSession().getContextHintDao().load(hintId);
        String target = hint != null && hint.getTarget() != null ? hint.getTarget() : link(conventionId, "notification-center");
        Log.d(TAG, "beacon hint " + hintId + " on " + state + " -> " + target);
        NotificationCompat.Builder builder = builder(context, message, target.contains("://") ? target.split("://", 2)[1] : target,
                NotificationConst.eNotificationType.BEACON);
        manager(context).notify(BEACON_NOTIFICATION_BASE + hintId.intValue(), builder.build());
    }

    public static void removeBeaconNotification(Long hintId) {
        NotificationManager manager = manager(Controller.getInstance().getCurrentApplication());
        // No Context is passed, so the application from Controller is used; the id must match the
        // one the hint was shown with.
        manager.cancel(BEACON_NOTIFICATION_BASE + hintId.intValue());
    }

    public static void clearChatNotificationResultList() {
        synchronized (sChatResults) {
            sChatResults.clear();
        }
    }

    public static void clearNewsNotificationResultList() {
        synchronized (sNewsResults) {
            sNewsResults.clear();
        }
    }

    public static void clearReminderNotificationResultList() {
        synchronized (sReminderResults) {
            sReminderResults.clear();
        }
    }

    /**
     * Adds line to results and (re)shows their notification: the newest line as text, all lines
     * in the expanded view.
     */
    private static void showCollected(Context context, int id, List<String> results, String line, String link,
                                      String cleanUpAction, NotificationConst.eNotificationType type) {
        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        int count;
        // Adding, reading back and counting happen under one lock, so a concurrent clear cannot
        // land between them and the number matches the lines shown.
        synchronized (results) {
            results.add(line);
            for (String result : results) {
                inbox.addLine(result);
            }
            count = results.size();
        }
        // Each kind has its own action and uses its notification id as request code, so dismissing
        // one notification clears only that kind's list.
        Intent cleanUp = new Intent(context, CleanUpService.class).setAction(cleanUpAction);
        NotificationCompat.Builder builder = builder(context, line, link, type)
                .setStyle(inbox)
                .setNumber(count)
                .setDeleteIntent(PendingIntent.getService(context, id, cleanUp, pendingFlags()));
        manager(context).notify(id, builder.build());
    }

    private static NotificationCompat.Builder builder(Context context, String text, String link, NotificationConst.eNotificationType type) {
        // The URI is the custom scheme string, "://" and the link, e.g. link "12/news/5" gives
        // "<scheme>://12/news/5".
        Intent open = new Intent(context, CustomSchemeHandler.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(context.getString(R.string.custom_schema) + "://" + link));
        // Auto-cancel removes the notification when it is tapped. The content intent's request
        // code is the link's hash, so notifications with different links keep their own
        // PendingIntent instead of overwriting one another under FLAG_UPDATE_CURRENT.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setColor(MeaColor.getInstance().getNotificationIconBackground(type))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setSound(sAlarmSound)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, link.hashCode(), open, pendingFlags()));
    }

    /**
     * Deep link path inside the push's convention (none for -1).
     */
    private static String link(Long conventionId, String path) {
        // Example: convention 12 and "news/7" give "12/news/7"; a null or negative id leaves
        // "news/7".
        return conventionId != null && conventionId >= 0 ? conventionId + "/" + path : path;
    }

    private static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating a channel whose id already
            // exists adds no second one, so this can run before every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }

    private static int pendingFlags() {
        // FLAG_UPDATE_CURRENT lets a repost refresh the extras of an existing PendingIntent.
        // FLAG_IMMUTABLE is added only from API 23, where the constant exists.
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
