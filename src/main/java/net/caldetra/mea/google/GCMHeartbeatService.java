package net.caldetra.mea.google;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import net.caldetra.mea.util.Log;

/**
 * Keeps the push (GCM) connection alive while the app runs: every HEARTBEAT_INTERVAL ms it asks
 * the Google services to send their connection heartbeat, so pushes are not delayed by an idle
 * connection that the network dropped silently. Started and stopped by GCMController.
 */
public class GCMHeartbeatService extends Service {

    private static final String TAG = GCMHeartbeatService.class.getSimpleName();
    private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000;
    private static final String[] HEARTBEAT_ACTIONS = {
            "com.google.android.intent.action.GTALK_HEARTBEAT",
            "com.google.android.intent.action.MCS_HEARTBEAT"};

    private final Handler mHandler = new Handler();
    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "heartbeat");
            for (String action : HEARTBEAT_ACTIONS) {
                sendBroadcast(new Intent(action));
            }
            mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(mHeartbeat);
        mHandler.post(mHeartbeat);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mHeartbeat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
