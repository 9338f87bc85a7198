/*
 * Started service that clears one of the notification result lists, chosen by the start intent's
 * action, and then stops itself. onStartCommand stops at once when the action is null or empty.
 * Otherwise it starts a thread that, holding the service's lock, stores the intent in the static
 * field and calls clean(). clean() compares the action with three constants, clears each matching
 * list through MeaSystemNotificationManager and ends in cleaned(), which calls stopSelf().
 * LocalBinder hands the service instance to callers that bind to it.
 */
package net.caldetra.mea.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.util.Log;

public class CleanUpService extends Service implements CleanUpNotifier {

    private static final String TAG = CleanUpService.class.getSimpleName();

    private final IBinder mBinder = new CleanUpService.LocalBinder();

    /**
     * Static, so all service instances share it; it is written only inside the synchronized block
     * of the worker thread, right before clean() reads it.
     */
    private static Intent intent;

    @Override
    public void cleaned() {
        Log.d(TAG, "--- clean up service done ---");
        stopSelf();
    }

    @WorkerThread
    private synchronized void clean() {

        // The three checks are separate ifs; an action that matches none of the constants clears
        // nothing and still reaches cleaned().
        if (intent.getAction().equals(IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION)) {
            Log.d(TAG, "clean news notification");
            MeaSystemNotificationManager.clearNewsNotificationResultList();
        }

        if (intent.getAction().equals(IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION)) {
            Log.d(TAG, "clean chat notification");
            MeaSystemNotificationManager.clearChatNotificationResultList();
        }

        if (intent.getAction().equals(IntentDefinitions.CleanUp.REMINDER_NOTIFICATION_ACTiON)) {
            Log.d(TAG, "clean reminder notification");
            MeaSystemNotificationManager.clearReminderNotificationResultList();
        }

        cleaned();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "--- start clean up ---");
        // A null or empty action leaves nothing to clean, so the service stops before any thread
        // is started.
        if (intent.getAction() == null || intent.getAction().isEmpty()) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        // Handed to clean() on the worker thread, stored under the same lock that clean() holds.
        final Intent startIntent = intent;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CleanUpService.this) {
                    CleanUpService.intent = startIntent;
                    clean();
                }
            }
        }).start();

        // START_NOT_STICKY means the system does not recreate the service to redo this work if the
        // process is killed.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the running service to a caller bound in the same process; getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        CleanUpService getService() {
            return CleanUpService.this;
        }
    }
}
