/*
 * Keeps the device's GCM push registration in step with the app's instance, convention and user
 * state, as a lazily built singleton that subscribes itself to InstanceController,
 * ConventionController and SessionController when it is first created. Entering an instance runs
 * register, which checks Play Services, reads or requests the GCM token and starts the heartbeat
 * service; leaving one runs unregister; convention or user changes run updateCMSRegistration.
 * Every path that reaches the backend goes through sendGCMRequest, whose callback sets
 * GCMRegistrar's registered-on-server flag and reports the outcome to GCMListener objects. The
 * token is cached in a static field that all of these methods share and that isRegistered reads.
 */
package net.caldetra.mea.controll;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.google.GCMHeartbeatService;
import net.caldetra.mea.google.GCMIntentService;
import net.caldetra.mea.google.GCMPushRequest;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;

public class GCMController implements InstanceController.InstanceListener, ConventionListener.ConventionState, UserListener {
    // TAG
    private static final String TAG                        = GCMController.class.getSimpleName();

    // -- gcm controller instance
    private static GCMController instance;
    /**
     * Double-checked lazy creation; the constructor's subscriptions only exist once this has been
     * called, so instance, convention and user events fired before the first call are not seen.
     */
    public static  GCMController get() {
        if(instance==null) {
            synchronized (GCMController.class) {
                if(instance==null) {
                    instance = new GCMController();
                }
            }
        }
        return instance;
    }

    // -- enum
    private enum GCMRegistrationStates {
        Registered,
        Updated,
        Unregistered,
    }

    // -- helper
    private static String gcmRegistrationToken;
    /**
     * Adds and removes are synchronized, while notifyGCMListeners iterates over a copy, so a
     * listener may unsubscribe from inside its own callback.
     */
    private volatile List<GCMListener> gcmListeners = new ArrayList<>();

    // -- constructor
    private GCMController() {
        InstanceController.get().addInstanceLister(this);
        ConventionController.addConventionStateListener(this);
        SessionController.addUserListener(this);
    }

    // -- listeners
    public synchronized void addGCMListener(GCMListener gcmListener) {
        // Null and duplicates are ignored, so each listener gets at most one call per event.
        if(gcmListener!=null && !gcmListeners.contains(gcmListener)) {
            gcmListeners.add(gcmListener);
        }
    }
    public synchronized void removeGCMListener(GCMListener gcmListener) {
        if(gcmListener!=null && gcmListeners.contains(gcmListener)) {
            gcmListeners.remove(gcmListener);
        }
    }
    /**
     * Maps Registered to onRegistered, Updated to onUpdate and Unregistered to onUnregistered; it
     * is only called from the request callback in sendGCMRequest.
     */
    private void notifyGCMListeners(GCMRegistrationStates state) {
        for(GCMListener current : new ArrayList<>(gcmListeners)) {
            switch (state) {
                case Registered: {
                    current.onRegistered();
                    break;
                }
                case Updated: {
                    current.onUpdate();
                    break;
                }
                case Unregistered: {
                    current.onUnregistered();
                    break;
                }
            }
        }
    }

    // -- register and unregister helper
    public void register() {
        Log.e(TAG, "register GCM");
        // The current activity must be a MainActivity, because the Play Services check and the
        // heartbeat service start go through it.
        final MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();

        if (mainActivity.checkPlayServices()) {
            Log.i(TAG, "Google play services check pass");
            // Register Push
            GCMRegistrar.checkDevice(mainActivity.getApplicationContext());
            GCMRegistrar.checkManifest(mainActivity.getApplicationContext());

            // Three outcomes follow: an empty token starts a fresh GCM registration; a token not
            // yet marked as registered on the server is sent to the backend; otherwise nothing is
            // sent.
            gcmRegistrationToken = GCMRegistrar.getRegistrationId(mainActivity.getApplicationContext());
            Log.i(TAG, "get registration id "+gcmRegistrationToken);
            Log.w(TAG, "needs to register "+!Utils.hasContent(gcmRegistrationToken));

            if (!Utils.hasContent(gcmRegistrationToken)) {
                GCMRegistrar.register(mainActivity, "YOUR_GCM_SENDER_ID");
            } else if (!GCMRegistrar.isRegisteredOnServer(mainActivity.getApplicationContext())) {
                sendGCMRequest(false, false);
            } else {
                Log.i(TAG, "*** GCM: register - Already registered on Server ***");
            }

            // PushController receives the value read above, which is still empty when a fresh
            // registration was only just requested.
            PushController.mCurrentRegistrationId = gcmRegistrationToken;

            Log.i(TAG, "*** GCM: register - Registration ID: " + gcmRegistrationToken + " ***");

            // Runs whichever branch was taken above; a failed Play Services check instead stops
            // the heartbeat service.
            GCMIntentService.init();
            initGCMHeartbeat(mainActivity);
        } else {
            Log.w(TAG, "Google play services check failed");
            stopGCMHeartbeat(mainActivity);
        }
    }
    /**
     * Sends the cached token with the unregister flag; the GCM-side unregister only happens once
     * the backend answers 200.
     */
    public void unregister() {
        Log.i(TAG, "### unregister GCM");
        sendGCMRequest(true, false);
    }
    public void updateCMSRegistration() {
        Log.i(TAG, "### update cms push registration");
        // the device's token (also after a restart); without one, or outside an instance (the
        // logout of leaving it), there is nothing to update, and a failed update would drop the
        // GCM registration
        gcmRegistrationToken = GCMRegistrar.getRegistrationId(Controller.getInstance().getCurrentApplication());
        if (Utils.hasContent(gcmRegistrationToken) && InstanceController.get().inInstanceContext()) {
            // isUpdate makes a successful answer report Updated rather than Registered.
            sendGCMRequest(false, true);
        }
    }
    /**
     * Needs all three: a cached token, a local GCM registration and the server flag. The token
     * field is filled only by register and updateCMSRegistration, so until one of them runs in
     * this process the result is false even on a device registered earlier.
     */
    public static boolean isRegistered() {
        final Context currentApp = Controller.getInstance().getCurrentApplication();

        boolean res = Utils.hasContent(gcmRegistrationToken) &&
                GCMRegistrar.isRegistered(currentApp) &&
                GCMRegistrar.isRegisteredOnServer(currentApp);

        Log.i(TAG, "is registered ? "+res);
        return res;
    }

    public String getGcmRegistrationToken() {
        return gcmRegistrationToken;
    }

    // -- heart beat
    private void initGCMHeartbeat(final MainActivity mainActivity) {
        Log.i(TAG, "init GCMHeartbeat");
        mainActivity.startService(new Intent(mainActivity.getApplicationContext(), GCMHeartbeatService.class));
    }
    private void stopGCMHeartbeat(final MainActivity mainActivity) {
        Log.i(TAG, "stop GCMHeartbeat");
        mainActivity.stopService(new Intent(mainActivity.getApplicationContext(), GCMHeartbeatService.class));
    }

    // -- network
    private void sendGCMRequest(final boolean unregister, final boolean isUpdate) {
        // Posts the cached token and the current convention string on the thread pool; unregister
        // picks the request mode, and isUpdate only changes which state a successful register
        // reports.
        Log.w(TAG, "### sendGCMRequest - " + (unregister ? "unregister" : "register") + ": " + gcmRegistrationToken);
        final GCMPushRequest request = new GCMPushRequest(!unregister) {
            @Override
            protected void interrupted() {
                // An interrupted request is rebuilt and resent with the same flags, with no limit
                // on attempts.
                sendGCMRequest(unregister, isUpdate);
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // The status arrives as an Integer; only 200 counts as success, and any other
                // value is handled as a failure.
                Integer s = (Integer) params;
                final Context context = Controller.getInstance().getCurrentApplication();

                Log.w(TAG, "######## GCM Request Result:  " + params);

                // Register with 200 sets the server flag and reports Registered or Updated;
                // unregister with 200 clears it, drops the GCM registration and reports
                // Unregistered; a failed unregister keeps the flag set and reports the
                // registration as still standing; a failed register clears the flag, drops the GCM
                // registration and reports Unregistered.
                if (s == 200) {
                    if (unregister) {
                        // -- set unregistered on server
                        Log.e(TAG, "set unregistered on server");
                        GCMRegistrar.setRegisteredOnServer(context, false);
                        // -- unregister gcm
                        Log.e(TAG, "unregister GCM ");
                        GCMRegistrar.unregister(context);
                        notifyGCMListeners(GCMRegistrationStates.Unregistered);
                    } else {
                        // -- set registered on server
                        Log.e(TAG, "set registered on server");
                        GCMRegistrar.setRegisteredOnServer(context, true);
                        notifyGCMListeners(isUpdate ? GCMRegistrationStates.Updated : GCMRegistrationStates.Registered);
                    }
                } else {
                    if (unregister) {
                        // -- set not unregistered on server
                        Log.e(TAG, "set not unregistered on server");
                        GCMRegistrar.setRegisteredOnServer(context, true);
                        notifyGCMListeners(isUpdate ? GCMRegistrationStates.Updated : GCMRegistrationStates.Registered);
                    } else {
                        // -- set not registered on server
                        Log.e(TAG, "set not registered on server");
                        GCMRegistrar.setRegisteredOnServer(context, false);
                        // -- unregister gcm
                        Log.e(TAG, "unregister GCM ");
                        GCMRegistrar.unregister(Controller.getInstance().getCurrentActivity());
                        notifyGCMListeners(GCMRegistrationStates.Unregistered);
                    }
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gcmRegistrationToken,
                GlobalPreferences.getInstance().getCurrentConventionString());
    }

    @Override
    public void onEnterInstance(long instanceId) {
        // Entering any instance runs register, which itself decides whether a backend request is
        // needed.
        register();
    }

    @Override
    public void onLeaveInstance(long instanceId) {
        // Leaving an instance always sends an unregister request with the cached token.
        unregister();
    }

    @Override
    public void profileUpdated(Profile profile) {

    }

    @Override
    public void profileGroupsUpdated() {

    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        Log.e(TAG, "userHasChanged to "+newUser);
        // A user change re-sends the registration only while no convention is selected, that is
        // while the convention string is empty.
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            updateCMSRegistration();
        }

    }

    @Override
    public void onConventionStateChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId) {
        Log.e(TAG, "convention has changed to "+newConventionId);
        // Every convention change, including to or from null, re-sends the registration so the
        // backend gets the new convention string.
        updateCMSRegistration();
    }
}
