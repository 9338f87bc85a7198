/*
 * Base activity that gets the shared controllers in onCreate and closes itself when it is not the
 * task root; otherwise it inflates the main layout and passes its fragment manager to the view
 * controller. The lifecycle callbacks start and stop the visibility manager's background-check
 * timer, stop network work on pause, and track whether instance state was saved so callers can
 * guard fragment transactions. Back presses go to registered BackButtonListeners first. Only when
 * none are registered does handleBackButton close the drawer, pop the fragment back stack, or
 * require a second press within two seconds to finish.
 */
package net.caldetra.mea.view.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.debug.ViewServer;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PictureFragment;

/**
 * BasicActivity is the parent class for all activities
 * NOTICE: please inherit your activity class from this class
 */
public abstract class BasicActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // -----------------------------------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------------------------------

    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    private static final String TAG = BasicActivity.class.getSimpleName();

    // -----------------------------------------------------------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------------------------------------------------------

    protected Controller mController;
    protected ViewController mViewController;
    protected NetworkController mNetworkController;
    /**
     * Listeners that take over back presses from the default handling. setBackButtonListener
     * rejects null and duplicate entries, and each onCreate recreates the list empty.
     */
    protected List<BackButtonListener> mBackButtonListener;
    protected MeaVisibilityManager mAppVisibilityCheck;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so 0
     * + 2000 is never later than the current time and the first press can never close the app.
     */
    private long mBackPressed;
    /**
     * Fallback for isDestroyed on API levels below 17, kept up to date in onCreate and onDestroy.
     */
    private boolean mIsDestroyed = false;
    /**
     * True from onSaveInstanceState until the next onResume or resetActivityStateIsSaved, and read
     * through isActivityStateIsSaved.
     */
    private boolean activityStateIsSaved;

    // -----------------------------------------------------------------------------------------------------------------
    // Life cycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        mIsDestroyed = false;

        // The listener list and controllers are assigned before super.onCreate and before the
        // task-root check, so they are set even on an instance that finishes at once.
        mBackButtonListener = new ArrayList<>();
        mAppVisibilityCheck = MeaVisibilityManager.getInstance();
        mViewController = ViewController.getInstance();
        mNetworkController = NetworkController.getInstance();
        mController = Controller.getInstance();

        super.onCreate(savedInstanceState);

        // if this activity is not the task root, close it
        if (!isTaskRoot()) {
            // A second instance launched into an existing task finishes without inflating a layout
            // or touching the view controller.
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // Display attributes are saved and the view controller is initialised only after the
            // layout exists, and only for the task-root instance.
            mController.saveDisplayAttributes(this);
            mViewController.init(this.getSupportFragmentManager(), this);

            // Add the activity as viewserver window, if a debugger is connected
            if (Debug.isDebuggerConnected()) {
                ViewServer.get(this).addWindow(this);
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // The timer is started here and stopped in onResume before checkForTimeInBackground, so it
        // brackets the time the activity spends out of the foreground.
        mAppVisibilityCheck.startBackgroundCheckTimer();
        mNetworkController.killAll();

        // Remove the viewserver window, if a debugger is connected
        if (Debug.isDebuggerConnected()) {
            ViewServer.get(this).removeWindow(this);
        }

        NotificationController.getInstance().cancelAnimation();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Cleared because fragment transactions are allowed again once the activity is resumed.
        activityStateIsSaved = false;

        mAppVisibilityCheck.stopBackgroundCheckTimer();
        mAppVisibilityCheck.checkForTimeInBackground();

        // Set the viewserver window to the focused state, if a debugger is connected
        if (Debug.isDebuggerConnected()) {
            ViewServer.get(this).setFocusedWindow(this);
        }
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        // The missed-notification counter is reset to zero every time the activity stops.
        GlobalPreferences.getInstance().setNotificationMissedCounter(0);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Read only by isDestroyed on API levels below 17.
        mIsDestroyed = true;
        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Listener
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Registered listeners handle the press entirely; the default handling runs only when the
        // list is empty.
        if(!mBackButtonListener.isEmpty()) {
            this.notifyBackButtonListener();
        } else {
            handleBackButton();
        }
    }


    public void handleBackButton(){

        // Nothing happens when the controller's current activity is null, destroyed or finishing.
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
        if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {

            Utils.hideKeyboard(this.getCurrentFocus(), this);

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // If the start drawer is open, closing it uses up the press.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {

                LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.backButtonLayout);
                Sentry.addBreadcrumb("Navigation", "back btn handling");
                // A visible back-button bar or a non-empty fragment back stack means the press
                // goes back one fragment; otherwise the double-press exit logic below runs.
                if (backButtonLayout != null && (backButtonLayout.getVisibility() == View.VISIBLE || this.getSupportFragmentManager().getBackStackEntryCount() != 0)) {
                    MeaFragment currentFrag;
                    String currentView = "unknown";
                    String targetView = "unknown";
                    currentFrag = ViewController.getCurrentFragment();
                    if (currentFrag != null) {
                        currentView = currentFrag.getClass().getSimpleName();
                    }
                    // Pending transactions run first so the pop acts on the current back stack.
                    // The fragment is read before and after the pop so the breadcrumb can record
                    // the from and to class names.
                    this.getSupportFragmentManager().executePendingTransactions();
                    this.getSupportFragmentManager().popBackStackImmediate();
                    currentFrag = ViewController.getCurrentFragment();
                    if (currentFrag != null) {
                        targetView = currentFrag.getClass().getSimpleName();
                    }
                    Sentry.addNavigationBreadcrumb("Navigation", currentView, targetView);
                } else {
                    // Example: with mBackPressed at 8500, a press at 10000 gives 10500 > 10000 and
                    // the activity finishes. A press at 11000 gives 10500 > 11000, which is false,
                    // so the toast shows and mBackPressed becomes 11000.
                    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                        // Before finishing, menu notifiers are cleared, and the main menu
                        // fragment's menu and static state are reset if it was initialised.
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        Sentry.addBreadcrumb("Application", "closing application");
                        this.finish();
                        // Returning here skips the update to mBackPressed, since the activity is
                        // finishing.
                        return;
                    } else {
                        Toast.makeText(getBaseContext(), R.string.doubleTapBackbutton, Toast.LENGTH_SHORT).show();
                    }
                    mBackPressed = System.currentTimeMillis();
                }
            }
        }
    }

    public void setBackButtonListener(BackButtonListener backButtonListener){
        // Adding is idempotent: null and already registered listeners are ignored.
        if(backButtonListener != null && !mBackButtonListener.contains(backButtonListener)){
            mBackButtonListener.add(backButtonListener);
        }
    }

    public void removeBackButtonListener(BackButtonListener backButtonListener){
        if(backButtonListener != null && mBackButtonListener.contains(backButtonListener)) {
            mBackButtonListener.remove(backButtonListener);
        }
    }

    private void notifyBackButtonListener(){
        // Each non-null listener is called in registration order.
        for (int IndexForListener = 0; IndexForListener < mBackButtonListener.size(); IndexForListener++){
            BackButtonListener currentListener = mBackButtonListener.get(IndexForListener);
            if(currentListener != null) {

                // A PictureFragment listener is only logged here and is still notified like any
                // other.
                if(currentListener instanceof PictureFragment){
                    Log.e(TAG, "is Picture back button press detection");
                }

                currentListener.backButtonPressed();
            }
        }
    }

    /**
     * onclick listener for navigation drawer
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every drawer item just closes the drawer and is reported as handled; no item-specific
        // action happens here.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void menuButtonClick(View v) {
        mViewController.menuButtonClick(v);
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older devices use the flag
        // kept in onCreate and onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return mIsDestroyed;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks fragment transactions as unsafe until onResume or resetActivityStateIsSaved clears
        // the flag.
        activityStateIsSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     *
     * @return true if onSaveInstanceState was called -> If onSaveInstanceState was called and before was an async function
     * triggered the stateSafe was not reached and following Fragment Transactions will result in the following error:
     * "java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState"
     */
    public boolean isActivityStateIsSaved() {
        return activityStateIsSaved;
    }

    protected void resetActivityStateIsSaved(){
        // Lets subclasses clear the flag outside onResume.
        activityStateIsSaved = false;
    }

}
