/*
 * Listens to the lifecycle of every activity in the application. Each callback logs the event at
 * debug level and records it as a Sentry breadcrumb under "LifeCycle". Creation and start also
 * make the activity the Controller's current activity, which other helpers use to inflate views
 * and show toasts. When MainActivity resumes, it may rebuild the main menu and then runs pending
 * view transactions.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ActivityCallback implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = ActivityCallback.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated " + activity);
        Sentry.addBreadcrumb("LifeCycle", "onActivityCreated " + activity);
        // Set on both create and start, so an activity that comes back to the front after another
        // one was created becomes current again. Resume, pause and the later callbacks leave it
        // unchanged.
        Controller.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted " + activity);
        Sentry.addBreadcrumb("LifeCycle", "onActivityStarted " + activity);
        Controller.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed " + activity);
        Sentry.addBreadcrumb("LifeCycle", "onActivityResumed " + activity);
        if (activity instanceof MainActivity) {
            // The menu is rebuilt only when a convention has been chosen, the menu fragment is
            // initialised and its menu reports as created. The old menu is cleared on the
            // instance, then the static state is reset, then the menu is set up again through
            // getInstance().
            if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() && MainMenuFragment.isMainMenuFragmentInitialized()) {
                if (MainMenuFragment.checkMenuCreated()) {
                    MainMenuFragment.getInstance().resetMenu();
                    MainMenuFragment.reset();
                    MainMenuFragment.getInstance().setupMenu();
                }
            }
            // Runs on every MainActivity resume, whether or not the menu was rebuilt.
            ViewController.getInstance().executePendingTransactions();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused " + activity);
        Sentry.addBreadcrumb("LifeCycle", "onActivityPaused " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Sentry.addBreadcrumb("LifeCycle", "onActivityStopped " + activity);
        Log.d(TAG, "onActivityStopped " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Sentry.addBreadcrumb("LifeCycle", "onActivitySaveInstanceState " + activity);
        Log.d(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Sentry.addBreadcrumb("LifeCycle", "onActivityDestroyed " + activity);
        Log.d(TAG, "onActivityDestroyed " + activity);
    }
}
