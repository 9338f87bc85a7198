/*
 * Shows a notification with the user's ticket identifier while the device is locked or the app is
 * in the background, and only while the current convention's ticket is valid. It removes that
 * notification once the user is back in the unlocked app. The constructor requires a logged-in
 * session, loads the ticket configuration and picks which identifier to show. Two runnables take
 * turns on one Handler every second: the first waits until the ticket should show and posts it,
 * and the second waits until the app is foreground and unlocked and removes it. pause, resume,
 * onDestroy and onUnbind start or cancel this chain, and TicketServiceBinder exposes the instance
 * to bound clients.
 */
package net.caldetra.mea.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.ThreadBuilder;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.CustomSchemeHandler;

public class TicketService extends Service {

    private static final String TAG = TicketService.class.getSimpleName();
    /**
     * One fixed id is used for both notify and cancel, so a new ticket notification replaces the
     * old one and a single cancel removes it.
     */
    private static final int notificationTicketId = 123456789;
    /**
     * Action set on the intent that opens when the notification is tapped.
     */
    public static final String ticketAction = "MEA-TicketAction";
    private final Binder ticketBinder = new TicketServiceBinder();

    /**
     * Created in the constructor with no looper argument, so it is bound to the looper of the
     * thread that constructs the service; every post and removeCallbacks goes through it.
     */
    private Handler handler;
    private Runnable creationRunnable, deleteRunnable;

    private Ticket ticket;
    private String userId;
    private String userTicketId;

    public TicketService() {
        // A guest session gets an IllegalStateException, so the service cannot be built without a
        // login.
        if (SessionController.getInstance().isLoggedIn()) {
            this.ticket = new TicketQueries().getTicketConfiguration(GlobalPreferences.getInstance().getCurrentConventionString());
            userId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
            userTicketId = SessionController.getInstance().getLoginData().getProfile().getPersonTicket();

            // When the ticket's check-in identifier is "person_id", the member id is shown; e.g.
            // member m1 with person ticket t9 shows m1 then, and t9 otherwise or when no ticket
            // configuration exists.
            userTicketId = ticket != null && ticket.getCheckInIdentifier().equals("person_id") ? userId : userTicketId;
            handler = new Handler();

            // Polls every 1000 ms; once the ticket should show, it posts the notification and
            // hands over to deleteRunnable, so only one of the two is pending at a time.
            creationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shouldDisplayLockScreenTicket()) {
                        generateLockScreenTicket();
                        handler.postDelayed(deleteRunnable, 1000);
                    } else {
                        handler.postDelayed(creationRunnable, 1000);
                    }
                }
            };

            // Keeps polling every 1000 ms until the screen is unlocked and the app is in the
            // foreground, then removes the notification and goes back to polling for creation.
            deleteRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!Utils.isScreenLocked(getApplicationContext()) && Utils.isInForeground(getApplicationContext())) {
                        removeTicketNotification();
                        handler.postDelayed(creationRunnable, 1000);
                    } else {
                        handler.postDelayed(deleteRunnable, 1000);
                    }
                }
            };


        } else {
            throw new IllegalStateException("Try to generate ticket notification during guest session");
        }
    }

    /**
     * If no configuration is found, ticket becomes null and the old ids are kept; nothing is shown
     * then, since shouldDisplayLockScreenTicket requires a ticket.
     */
    public void reloadData(Profile profile) {
        this.ticket = new TicketQueries().getTicketConfiguration(GlobalPreferences.getInstance().getCurrentConventionString());
        if (ticket != null) {
            userId = profile.getMemberId();
            userTicketId = profile.getPersonTicket();

            userTicketId = ticket.getCheckInIdentifier().equals("person_id") ? userId : userTicketId;
        }
    }

    /**
     * Removes any shown ticket and cancels both runnables; nothing shows again until resume() is
     * called.
     */
    public void pause() {
        removeTicketNotification();
        handler.removeCallbacks(creationRunnable);
        handler.removeCallbacks(deleteRunnable);
    }

    /**
     * Restarts the polling; a chain still pending is dropped first, so only one runs.
     */
    public void resume() {
        handler.removeCallbacks(creationRunnable);
        handler.removeCallbacks(deleteRunnable);
        handler.postDelayed(creationRunnable, 1000);
    }

    /**
     * True only when the device is locked or the app is not in the foreground, the ticket has a
     * start and an end with now strictly between them, and both ids have content. Example: start
     * 1000, end 2000, now 1500 while locked gives true; now 2000 gives false.
     */
    private boolean shouldDisplayLockScreenTicket() {
        long currentTs = System.currentTimeMillis();
        return (Utils.isScreenLocked(getApplicationContext()) || !Utils.isInForeground(getApplicationContext()))
                && ticket != null
                && ticket.getStart() != null && ticket.getEnd() != null
                && ticket.getStart() < currentTs && ticket.getEnd() > currentTs
                && Utils.hasContent(userTicketId) && Utils.hasContent(userId);
    }

    @SuppressLint("InlinedApi")
    private void generateLockScreenTicket() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent intent = new Intent(getApplicationContext(), CustomSchemeHandler.class);
        intent.setAction(ticketAction);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent, and
        // FLAG_IMMUTABLE keeps the intent from being changed by the app that fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // from Android 8 a notification is only shown in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is TAG, the same id passed to the builder below, so the two must stay
            // equal.
            notificationManager.createNotificationChannel(new NotificationChannel(TAG,
                    L.get("features//ticket//navigation//nav_item_title"), NotificationManager.IMPORTANCE_HIGH));
        }
        Bitmap appIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), TAG)
                .setSound(MeaSystemNotificationManager.sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setGroupSummary(false)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentText(userTicketId)
                .setContentTitle(L.get("features//ticket//navigation//nav_item_title"))
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(appIcon)
                .setVibrate(new long[]{0, 500})
                .setContentIntent(contentIntent);

        // Ongoing keeps the user from swiping the notification away, while setAutoCancel lets a
        // tap dismiss it.
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        }
        notificationManager.notify(notificationTicketId, builder.build());
    }

    public void removeTicketNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationTicketId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand - TicketService");
        // resume() restarts the one-second chain; Looper.prepare runs only when the executing
        // thread has no looper yet.
        new ThreadBuilder().setName("TicketService")
                .setPriority(5)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        resume();

                    }
                }).build().run();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the polling chain and removes a shown ticket before the base teardown.
        handler.removeCallbacks(creationRunnable);
        handler.removeCallbacks(deleteRunnable);
        removeTicketNotification();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return ticketBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding cancels polling, removes the notification and stops the service; returning
        // true asks the system to call onRebind when a client binds again.
        handler.removeCallbacks(creationRunnable);
        handler.removeCallbacks(deleteRunnable);
        removeTicketNotification();
        stopSelf();
        return true;
    }

    /**
     * Gives bound clients in the same process the service instance, so they can call pause, resume
     * or reloadData.
     */
    public class TicketServiceBinder extends Binder {
        public TicketService getService() {
            return TicketService.this;
        }
    }
}
