/*
 * Holds the app-wide login state: the last accepted login response, a logged-in flag, and a
 * no-login mode that maps to the "standardUser" account in MeaUserManager. login validates a
 * profile response, switches MeaUserManager to the member, stores the response in that user's
 * preferences, then notifies UserListeners and starts a database sync. logout and
 * logoutAndRedirect undo this by switching back to "standardUser" and clearing the stored login
 * data. Listeners live in a static list shared by all callers and are notified from a copy.
 * restoreLogin replays the stored response through login, and sessionLost also cancels network
 * work and shows the error screen.
 */
package net.caldetra.mea.controll;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.UpdateProfileRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.ErrorFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class SessionController {

    private static final String TAG = SessionController.class.getSimpleName();

    private static volatile SessionController sInstance;
    /**
     * Static listener registry; addUserListener rejects duplicates by equals, so each listener
     * receives an event once.
     */
    private static List<UserListener> userListenerList = new ArrayList<>();

    /**
     * Last accepted login response; null before the first login and after logout or
     * logoutAndRedirect.
     */
    private ProfileResponse mLoginData;
    /**
     * True only between a successful login and the next logout; gates logout, logoutAndRedirect
     * and updateProfileData.
     */
    private boolean mLoggedIn;

    private boolean mIsNoLoginSession;

    /**
     * GCM listener registered by logoutAndRedirect; kept so it can be removed before being
     * replaced and after it fires.
     */
    private GCMListener gcmListener;

    /*
        Singleton
     */

    private SessionController() {
    }

    /**
     * Creates the instance lazily on first call; the method is synchronized, so concurrent first
     * calls still get a single instance.
     */
    public static synchronized SessionController getInstance() {
        if (sInstance == null) {
            synchronized (SessionController.class) {
                if (sInstance ==  null) {
                    sInstance = new SessionController();
                }
            }
        }
        return sInstance;
    }

    public static synchronized void addUserListener(@NonNull UserListener userListener) {
        if (!userListenerList.contains(userListener)) {
            userListenerList.add(userListener);
        }
    }

    public static synchronized void removeUserListener(@NonNull UserListener userListener) {
        if (userListenerList.contains(userListener)) {
            userListenerList.remove(userListener);
        }
    }

    /**
     * Reads mLoginData.getProfile(), so it must run after mLoginData is set; login calls it only
     * on the success path.
     */
    private synchronized void notifyListener() {
        for (UserListener userListener : copyUserListeners()) {
            if (userListener != null) {
                userListener.profileUpdated(mLoginData.getProfile());
            }
        }
    }

    /**
     * Callers iterate this snapshot, so a listener may add or remove listeners from inside its
     * callback without a ConcurrentModificationException.
     */
    private static synchronized List<UserListener> copyUserListeners() {
        return new ArrayList<>(userListenerList);
    }

    /**
     * Called only when the user id before and after a login or logout differs, for example a
     * member id changing to "standardUser".
     */
    private synchronized void notifyUserChanged(String oldUser, String newUser) {
        for (UserListener userListener : copyUserListeners()) {
            if (userListener != null) {
                userListener.userHasChanged(oldUser, newUser);
            }
        }
    }

    /*
        NoLoginSession
     */

    public void startNoLoginSession() {
        Log.d(TAG, "*** Start no login session - logout old user if session running ***");

        // Clears any running member session first; logout does nothing when no one is logged in.
        logout();
        MeaUserManager.getInstance().checkAndSetUser("standardUser");
        this.mIsNoLoginSession = true;
    }

    public void stopNoLoginSession() {
        if (this.mIsNoLoginSession) {
            // Acts only in no-login mode, so login's call to this leaves the user unchanged
            // otherwise.
            MeaUserManager.getInstance().checkAndSetUser("");
            this.mIsNoLoginSession = false;

            Log.d(TAG, "*** Stop no login session ***");
        }
    }

    public boolean isNoLoginSession() {
        // Re-derives the flag from the current user id, so a "standardUser" account left by logout
        // also reports a no-login session.
        if (MeaUserManager.getInstance().getCurrentUserId().equals("standardUser") && !this.mIsNoLoginSession) {
            this.mIsNoLoginSession = true;
        }

        return this.mIsNoLoginSession;
    }

    /*
        Login
     */

    public boolean login(ProfileResponse loginData){
        // Returns true only when the response passes checkLoginData and carries an identifier;
        // both failure paths call logout, so a rejected response also ends a running session.
        boolean loginSuccess = false;
        SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
        breadCrumbBuilder.add("login");
        // Captured before any switch, so the final comparison also covers the user change made by
        // logout on failure.
        String oldUser = MeaUserManager.getInstance().getCurrentUserId(), newUser;
        if(checkLoginData(loginData)){

            // A response without an identifier reuses the previous session's one; with no earlier
            // login data it stays null and login fails.
            if(loginData.getIdentifier() == null && mLoginData != null){
                loginData.setIdentifier(mLoginData.getIdentifier());
                Log.d(TAG, "*** Restored previous session id after setup-connection ***");
            }

            String sessionId = loginData.getIdentifier();
            if(sessionId != null){

                mLoggedIn = true;
                GlobalPreferences.getInstance().setMemberIdForService(loginData.getProfile().getMemberId());
                stopNoLoginSession();
                // The user is switched only after the identifier check and after the no-login session
                // is stopped.
                MeaUserManager.getInstance().checkAndSetUser(loginData.getProfile().getMemberId());
                // Fetched after checkAndSetUser, so the login data below is stored for the member.
                MeaUserManager.UserPreferences currentUserPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();
                // Assigned before notifyListener, which reads the profile from this field.
                mLoginData = loginData;
                currentUserPreferences.setLoginData(loginData);
                loginSuccess = true;

                notifyListener();

                Sentry.addBreadcrumb("Sync", "sync db with profile");

                // The sync result only reaches the breadcrumbs and log; it does not change the
                // returned value.
                InternalUserSync.syncDbWithProfile(new InternalUserSync.InternalUserSyncCb() {
                    @Override
                    public void success() {
                        Sentry.addBreadcrumb("Sync", "InternalUserSync success");
                        Log.d(TAG, "profile sync success");
                    }

                    @Override
                    public void failed() {
                        Sentry.addBreadcrumb("Sync", "InternalUserSync failed");
                        Log.e(TAG, "profile sync failed");
                    }
                });

                breadCrumbBuilder.add("login success");
                Log.d(TAG, "*** Login Success ***");
            }else{

                breadCrumbBuilder.add("no session id found");
                Log.d(TAG, "*** Login Failed | Profile response did not contain session id ***");
                logout();
            }
        }else {
            breadCrumbBuilder.add("no login data found");
            Log.d(TAG, "*** Login data not found ***");
            logout();
        }

        // One breadcrumb per call, joining the steps of the path taken, e.g. "login" then "login
        // success".
        Sentry.addBreadcrumb("User", breadCrumbBuilder.build());

        newUser = MeaUserManager.getInstance().getCurrentUserId();
        // Re-login of the same member triggers profileUpdated only, not userHasChanged.
        if (!oldUser.equals(newUser)) {
            notifyUserChanged(oldUser, newUser);
        }

        return loginSuccess;
    }

    public void updateProfileData(ProfileResponse loginData) {
        // Ignored unless logged in and the member id matches, so this cannot switch users; a
        // different member needs login.
        if (mLoggedIn && loginData.getProfile().getMemberId().equals(mLoginData.getProfile().getMemberId())) {
            Sentry.addBreadcrumb("User", TAG + " update profile data");

            mLoginData = loginData;
            MeaUserManager.UserPreferences currentUserPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();

            currentUserPreferences.setLoginData(loginData);
        }
    }

    /*
        Logout
     */

    public void logoutAndRedirect() {
        // Resets the same state as logout but also registers a GCM listener; the splash screen
        // appears only later, when GCMController reports onUpdate. Does nothing when not logged
        // in.
        if (mLoggedIn) {
            String oldUser = MeaUserManager.getInstance().getCurrentUserId(), newUser;
            final SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
            breadCrumbBuilder.add("logout & redirect");
            Log.d(TAG, "*** Logout & Redirect ***");
            BaseRequest.CallbackWithParams callbackWithParams = new BaseRequest.CallbackWithParams() {
                @Override
                public void callback(Object object) {
                    if (object instanceof String) {
                        String result = (String) object;

                        // setGCMLogoutRequestListener passes exactly this string, so its onUpdate
                        // leads to the redirect.
                        if (result.equals("{\"success\":true}")) {
                            breadCrumbBuilder.add("redirect from logout");
                            ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(),
                                    false, true, true);
                        }
                    }

                }
            };

            mLoggedIn = false;
            mLoginData = null;
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
            setGCMLogoutRequestListener(callbackWithParams);
            // The two calls after this act on the preferences returned for the "standardUser"
            // account, because the switch comes first.
            MeaUserManager.getInstance().checkAndSetUser("standardUser");
            MeaUserManager.getInstance().getCurrentUserPreferences().setLoginData(null);
            MeaUserManager.getInstance().getCurrentUserPreferences().resetSessionIdentifier();
            newUser = MeaUserManager.getInstance().getCurrentUserId();
            if (!oldUser.equals(newUser)) {
                notifyUserChanged(oldUser, newUser);
            }
        }
    }

    public void logout() {

        if(mLoggedIn){

            String oldUser = MeaUserManager.getInstance().getCurrentUserId(), newUser;
            SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
            breadCrumbBuilder.add("logout");
            Log.d(TAG, "*** Logout ***");
            mLoggedIn = false;
            mLoginData = null;
            // Passing null registers no GCM listener, so a plain logout leads to no redirect.
            setGCMLogoutRequestListener(null);
            MeaUserManager.getInstance().checkAndSetUser("standardUser");
            MeaUserManager.getInstance().getCurrentUserPreferences().setLoginData(null);
            MeaUserManager.getInstance().getCurrentUserPreferences().resetSessionIdentifier();
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
            newUser = MeaUserManager.getInstance().getCurrentUserId();
            if (!oldUser.equals(newUser)) {
                notifyUserChanged(oldUser, newUser);
            }
        }
    }

    /**
     * Replaces any earlier listener, so at most one listener from this controller is registered;
     * with a null callback nothing changes.
     */
    private void setGCMLogoutRequestListener(final @Nullable BaseRequest.CallbackWithParams callbackWithParams){
        if (callbackWithParams != null) {
            if (gcmListener != null) {
                GCMController.get().removeGCMListener(gcmListener);
            }
            gcmListener = new GCMListener() {
                @Override
                public void onRegistered() {

                }

                @Override
                public void onUpdate() {
                    if(callbackWithParams != null)
                        callbackWithParams.callback("{\"success\":true}");
                    // Makes the listener one-shot: it removes itself after the first update.
                    GCMController.get().removeGCMListener(gcmListener);
                }

                @Override
                public void onUnregistered() {

                }
            };
            GCMController.get().addGCMListener(gcmListener);
        }
    }

    /*
        Getter
     */

    public ProfileResponse getLoginData(){
        return mLoginData;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /*
        restore
     */

    public boolean restoreLogin(){
        // Uses the current user's stored response; a null or incomplete one makes login return
        // false and log out. On success the profile is refreshed from the server.
        ProfileResponse loginData = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData();
        boolean restoreSuccess = this.login(loginData);
        if(restoreSuccess){
            updateLogin();
        }

        Sentry.addBreadcrumb("User", "restore login " + restoreSuccess);
        Log.d(TAG, "*** Restore Login: " + restoreSuccess + " ***");

        return restoreSuccess;
    }

    public void updateLogin(){
        new UpdateProfileRequest(){
            @Override
            protected void interrupted() {
                // Each interruption starts a fresh request, so this retries until a request
                // completes uninterrupted; no retry limit exists here.
                SessionController.this.updateLogin();
            }
        }.execute();
    }

    /*
        lost user / session
     */

    public void sessionLost(){
        Sentry.addBreadcrumb("User", "session lost");

        // Session state is cleared before pending network calls are killed and the error screen is
        // shown.
        logout();
        NetworkController.getInstance().killAll();
        goToErrorFragment();
        Log.d(TAG, "*** Session Ultimately Lost ***");
    }

    /*
        private functions
     */

    private boolean checkLoginData(ProfileResponse loginData) {
        // Accepts only a non-null response with a profile, no error and status "success", "200" or
        // "ok"; equals is case-sensitive, so "OK" is rejected.
        boolean loginDataIsGood = false;
        if(loginData == null){
            return false;
        }

        if (loginData != null &&
                loginData.getProfile() != null &&
                loginData.getError() == null &&
                loginData.getStatus() != null &&
                (loginData.getStatus().equals("success") ||
                        loginData.getStatus().equals("200") ||
                        loginData.getStatus().equals("ok"))) {
            loginDataIsGood = true;
        }

        return loginDataIsGood;
    }

    private void goToErrorFragment() {
        // Skips when no activity exists or an ErrorFragment is already visible, so repeated
        // sessionLost calls do not stack error screens.
        if (Controller.getInstance().getCurrentActivity() != null &&
                !alreadyAtErrorFragment()) {

            startErrorFragmentOnUiThread();
        }
    }

    private boolean alreadyAtErrorFragment() {
        boolean alreadyAtErrorFragment = false;
        List<Fragment> fragments = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && fragment instanceof ErrorFragment) {
                alreadyAtErrorFragment = true;
                break;
            }
        }

        return alreadyAtErrorFragment;
    }

    private void startErrorFragmentOnUiThread() {
        final BasicActivity activity = Controller.getInstance().getCurrentActivity();
        // A finishing activity gets no transaction; the replace of R.id.mainView is posted to the
        // UI thread and committed by ViewController.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainView, new ErrorFragment());
                    ViewController.getInstance().performFragmentTransaction(ft);
                }
            });
        }
    }
}
