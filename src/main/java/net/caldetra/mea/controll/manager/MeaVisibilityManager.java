/*
 * Measures how long the app was away from the foreground and reacts when it returns. Callers
 * record the leave and return times with startBackgroundCheckTimer and stopBackgroundCheckTimer,
 * then call checkForTimeInBackground. An absence over two seconds keeps missed-notification counts
 * and runs a version check through MeaUpdateManager. An absence over ten minutes replaces the main
 * view with the login screen when the static switch is on. Separately, a Timer polls every five
 * seconds whether the top task belongs to this app and updates the background flag.
 */
package net.caldetra.mea.controll.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.LoginFragment;

public class MeaVisibilityManager {

    // Interval of the background check in ms
    private static final long BACKGROUND_CHECK_TIME = 5000;
    private static final long BACKGROUND_RESET_TIME = 60000 * 10; // 10 min
    /**
     * Gaps of up to two seconds are taken as activity switches, not real absences.
     */
    private static final long ACTIVITY_TRANSITION_TIME = 2000;

    // Singleton instance
    private static MeaVisibilityManager sInstance;

    // Checks if the "Kicks-User-After-Absence-Time" Logic is enable or not
    private static boolean BACKGROUND_CODE_ENABLED = false;

    /**
     * Volatile because the Timer thread writes it and other threads read it.
     */
    private volatile boolean mIsInBackground;
    private long mStartTime = 0;
    private long mEndTime = 0;

    private TimerTask mBackgroundCheckTask;
    private Timer mBackgroundCheckTimer;

    private MeaUpdateManager mUpdateManager = MeaUpdateManager.getInstance();

    public static MeaVisibilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaVisibilityManager();
        }
        return sInstance;
    }

    private MeaVisibilityManager() {
        // nothing to initialize
    }

    public boolean isBackgroundCheckRunning() {
        if (mBackgroundCheckTask == null || mBackgroundCheckTimer == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isInBackGround() {
        return mIsInBackground;
    }

    /**
     * Returns 0 until both times have been recorded; if the end time is older than the start, the
     * result is negative and fails the two-second test.
     */
    public long getTimeInBackground() {
        if (mEndTime == 0 || mStartTime == 0) {
            return 0;
        } else {
            return mEndTime - mStartTime;
        }
    }

    public void startBackgroundCheckTimer() {
        mStartTime = System.currentTimeMillis();
    }

    public void stopBackgroundCheckTimer() {
        mEndTime = System.currentTimeMillis();
    }

    public void checkForTimeInBackground() {
        long timeInBackGround = getTimeInBackground();

        // Make sure the user actually was in Background
        if (timeInBackGround > ACTIVITY_TRANSITION_TIME) {
            // The division is on longs, so 4500 ms becomes 4.0 seconds.
            float seconds = timeInBackGround / 1000;

            Log.d("Detection", "***************** App Back From Background *****************\nApp Was In Background For: "
                    + Float.toString(seconds)
                    + " Seconds\n"
                    + "************************************************************");

            backFromBackgroundTasks();

            // Longer than BACKGROUND_RESET_TIME in background? Then reset the application
            if (timeInBackGround > BACKGROUND_RESET_TIME && BACKGROUND_CODE_ENABLED) {
                Log.d("Detection", "*** App Was Too Long in Background - Reset Entry Point ***");

                BasicActivity activity = Controller.getInstance().getCurrentActivity();

                RelativeLayout fragmentContainer = (RelativeLayout) activity.findViewById(R.id.mainView);

                if (fragmentContainer != null) {

                    LoginFragment loginFragment = new LoginFragment();

                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainView, loginFragment);
                    ViewController.getInstance().performFragmentTransaction(transaction);
                }
            }
        }
    }

    /*
    * start a Timer to check visibility
    * */
    public void startAppVisibilityTask() {
        // Runs on the Timer's own thread and compares the package of the most recent task's top
        // activity with this app's package.
        mBackgroundCheckTask = new TimerTask() {
            @Override
            public void run() {
                BasicActivity activity = Controller.getInstance().getCurrentActivity();

                ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);

                if (!runningTaskInfoList.isEmpty()) {
                    ComponentName componentInfo = runningTaskInfoList.get(0).topActivity;

                    mIsInBackground = ! componentInfo.getPackageName().equals(activity.getApplicationContext().getPackageName());
                }
            }
        };

        mBackgroundCheckTimer = new Timer();
        // First check runs at once, then every five seconds.
        mBackgroundCheckTimer.schedule(mBackgroundCheckTask, 0, BACKGROUND_CHECK_TIME);
    }

    /**
     * The task and timer fields are not cleared, so isBackgroundCheckRunning still returns true
     * after this call; a later start creates a new timer.
     */
    public void endAppVisibilityTask() {
        mIsInBackground = false; // Init state

        if (mBackgroundCheckTask != null) {
            mBackgroundCheckTask.cancel();
        }

        if (mBackgroundCheckTimer != null) {
            mBackgroundCheckTimer.cancel();
        }
    }

    /**
     * Sets missed notifications to be kept, then asks for server versions.
     */
    private void backFromBackgroundTasks() {
        GlobalPreferences.getInstance().setNotificationKeepMissedCounter(true);

        mUpdateManager.checkVersions();
    }
}
