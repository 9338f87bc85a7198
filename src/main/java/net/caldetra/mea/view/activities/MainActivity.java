package net.caldetra.mea.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.android.gcm.GCMRegistrar;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.GCMController;
import net.caldetra.mea.controll.TicketController;
import net.caldetra.mea.services.TicketService;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ContainerFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

/**
 * The app's one activity (launcher): drawer and page container (activity_main). It opens the
 * marketplace, or the start screen of the entered instance, and the page a custom-scheme link or
 * the ticket notification asks for (forwarded by CustomSchemeHandler).
 */
public class MainActivity extends BasicActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Gets the results of activities and permission requests it started through this activity.
     */
    private Fragment mFragmentForResult;
    private boolean mAppUpdatePossibilityShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BasicActivity finishes an instance that is not the task root
        if (isFinishing()) {
            return;
        }
        GlobalPreferences.getInstance().setMainStarted(true);
        // the banner instance starts listening for pushes received in the foreground
        NotificationController.getInstance();

        if (InstanceController.get().inInstanceContext()) {
            GCMController.get().register();
        }
        if (savedInstanceState == null) {
            mViewController.changeFragment(InstanceController.get().inInstanceContext()
                    ? new SplashscreenGlobalFragment() : new ContainerFragment(), false, false);
            // the first page is in place before a link opens its page over it
            getSupportFragmentManager().executePendingTransactions();
            openRequestedPage(getIntent());
        }
    }

    private void openRequestedPage(Intent intent) {
        String pageLink = intent.getStringExtra(CustomSchemeHandler.EXTRA_PAGE_KEY);
        if (TicketService.ticketAction.equals(intent.getAction())) {
            mViewController.deepLinkNavigation(Utils.generateDeeplink("profile/ticket"));
        } else if (pageLink != null) {
            mViewController.deepLinkNavigation(pageLink);
        }
    }

    @Override
    public void onStop() {
        // outside the app the valid ticket is offered on the lock screen
        TicketController.getInstance().createTicketService();
        TicketController.getInstance().resumeTicketService();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        TicketController.getInstance().pauseTicketService();
    }

    @Override
    protected void onDestroy() {
        // a newer MainActivity (the task was cleared for a link) keeps the flag
        if (Controller.getInstance().getCurrentActivity() == this) {
            GlobalPreferences.getInstance().setMainStarted(false);
        }
        super.onDestroy();
    }

    /**
     * @param fragment gets onActivityResult and onRequestPermissionsResult; null for none
     */
    public void setFragmentForCustomActivityResult(Fragment fragment) {
        mFragmentForResult = fragment;
    }

    /**
     * Requests a fragment started itself carry its index in the upper bits and reach it directly.
     */
    private boolean isForFragmentForResult(int requestCode) {
        return mFragmentForResult != null && (requestCode & 0xffff0000) == 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isForFragmentForResult(requestCode)) {
            mFragmentForResult.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isForFragmentForResult(requestCode)) {
            mFragmentForResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Whether the optional app-update notice was shown during this activity's life.
     */
    public boolean wasAppUpdatePossibilityAlreadyShown() {
        return mAppUpdatePossibilityShown;
    }

    public void setAppUpdatePossibilityShown() {
        mAppUpdatePossibilityShown = true;
    }

    /**
     * Whether the device can receive pushes. There are no Google Play services here; the push
     * client's own device check answers (it throws for a device without push support).
     */
    public boolean checkPlayServices() {
        try {
            GCMRegistrar.checkDevice(this);
            return true;
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "no push support: " + e.getMessage());
            return false;
        }
    }
}
