/*
 * Drives the steps of entering a convention: it picks or receives a convention id, makes it the
 * current one in global preferences, settles its language, and then either goes straight on or
 * starts a network sync before showing the dashboard. Sync progress lives in three maps of flags
 * (configuration, offline data, user), each filled with false entries and flipped to true as
 * network results, the profile handler and the chat overview callback report in. Every completion
 * path rechecks the maps through the after*Sync methods, and the dashboard opens only when the
 * maps it checks hold no false entry; an empty map counts as complete. On a failed result the sync
 * is torn down, the current convention is cleared and the convention overview is shown with an
 * error alert.
 */
package net.caldetra.mea.util;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.LanguageController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.interfaces.EnteringConventionCallback;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.network.request.ProfileRequest;
import net.caldetra.mea.network.request.SyncChatRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.comparators.CoventionIdComperator;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

/**
 * Registers itself as network listener during a sync, so results of EEventType requests arrive in
 * onNetworkTaskFinished.
 */
public class EnterConventionHelper implements NetworkControllerListener {

    private static final String TAG = EnterConventionHelper.class.getSimpleName();

    /**
     * Fragment the entry started from; handleSyncErrors replaces it with the current fragment
     * before hiding its indicators.
     */
    private MeaFragment mFragment;
    private Long mConventionID;
    /**
     * Singleton captured at construction; used to kill running tasks and to remove the listener,
     * while sync() registers through its own getInstance() call.
     */
    private NetworkController mNetworkController = NetworkController.getInstance();
    private GlobalPreferences mGlobalPreferences;
    private ViewController mViewController;
    /**
     * Flag maps keyed by the SyncStates enums. A key that was never put is ignored by the update
     * methods and does not block completion, so the keys the init methods add decide what a sync
     * waits for.
     */
    private HashMap<SyncStates.config, Boolean> configSyncState;
    private HashMap<SyncStates.data, Boolean> dataSyncState;
    private HashMap<SyncStates.user, Boolean> userSyncState;

    /**
     * Set to this on entry or by sync(), removed in goToDash and handleSyncErrors, and nulled
     * after an error so a later sync() sets it again.
     */
    private NetworkControllerListener networkControllerListener = null;

    /**
     * Only the callback constructor sets this; with the other constructors informListeners does
     * nothing.
     */
    private EnteringConventionCallback enterCallback;

    /**
     * The flag maps must exist before enterConvention runs, because it may read and fill them at
     * once.
     */
    public EnterConventionHelper (long conventionId) {
        mGlobalPreferences = GlobalPreferences.getInstance();
        mViewController = ViewController.getInstance();
        configSyncState = new HashMap<>();
        dataSyncState = new HashMap<>();
        userSyncState = new HashMap<>();

        enterConvention(conventionId);
    }

    public EnterConventionHelper (long conventionId, EnteringConventionCallback callback){
        // The stored current convention is a Long, so the comparison with the long id unboxes and
        // compares values; a null store also counts as a change.
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null || GlobalPreferences.getInstance().getCurrentConventionLong() != conventionId) {
            GlobalPreferences.getInstance().setCurrentConvention(String.valueOf(conventionId));
        }

        enterCallback = callback;

        mGlobalPreferences = GlobalPreferences.getInstance();
        mViewController = ViewController.getInstance();
        configSyncState = new HashMap<>();
        dataSyncState = new HashMap<>();
        userSyncState = new HashMap<>();

        enterConvention(conventionId);
    }

    /**
     * Enters the only convention when exactly one convention or community is known, otherwise
     * opens the convention overview.
     */
    public EnterConventionHelper (MeaFragment fragment){
        mGlobalPreferences = GlobalPreferences.getInstance();
        mViewController = ViewController.getInstance();
        configSyncState = new HashMap<>();
        dataSyncState = new HashMap<>();
        userSyncState = new HashMap<>();
        enterConvention(fragment);
    }

    private void enterConvention(MeaFragment fragment) {
        networkControllerListener = this;

        // Conventions and communities are counted together, so one convention plus one community
        // gives a size of 2 and leads to the overview.
        List<Convention> convList = new ArrayList<>();
        convList.addAll(ConventionQueries.getInstance().getConventionList());
        convList.addAll(ConventionQueries.getInstance().getCommunities());

        if(convList.size() == 1) {
            addBreadcrumb("enter single convention");
            Collections.sort(convList, new CoventionIdComperator());

            // With the size checked to be 1, the last element is the only one, so this is its id.
            mConventionID = convList.get(convList.size() - 1).getId();

            addBreadcrumb("enterConvention " + mConventionID);

            mFragment = fragment;
            mGlobalPreferences.setCurrentConvention(String.valueOf(mConventionID));


            // A convention without a chosen language gets one picked automatically; one whose
            // language changed has its state reset, and the changed flag is cleared afterwards in
            // both cases.
            if(!mGlobalPreferences.isLanguageSelected(String.valueOf(mConventionID)))
                LanguageController.autoSelectConventionLanguage(String.valueOf(mConventionID));
            else {
                if (mGlobalPreferences.hasLanguageChanged(String.valueOf(mConventionID))){
                    ConventionController.resetConventionState(String.valueOf(mConventionID));
                }
            }

            mGlobalPreferences.setLanguageHasChanged(String.valueOf(mConventionID), false);

            // With the configuration already synced no configuration request is sent. A logged-in
            // user still fetches profile and chat; since the config and data maps are empty in
            // this new helper, afterUserSync finds them complete and opens the dashboard once both
            // user flags are true.
            if (mGlobalPreferences.isConventionConfigSync(String.valueOf(mConventionID))) {
                L.resetLocalization();
                addBreadcrumb("config already synced");

                if (SessionController.getInstance().isLoggedIn()) {
                    initUserSyncState();
                    syncUser();
                } else {
                    addBreadcrumb("config already synced");
                    goToDash();
                    informListeners(true);
                }
            } else {
                // initConfigSyncState here is repeated by sync(), which also sets up the data and
                // user flags.
                initConfigSyncState();
                sync();
            }
        } else {
            // Zero entries, or more than one, mean the user must choose, so the overview fragment
            // is shown instead.
            addBreadcrumb("switch to convention overview");
            mViewController.changeFragment(new ConventionOverviewFragment(), false, false);
        }
    }

    /**
     * Enters a known convention id. Unlike the fragment path, an already synced configuration
     * always goes through afterConfigSync, which fetches the user when logged in and otherwise
     * opens the dashboard, since the data map is still empty and counts as complete.
     */
    private void enterConvention (long conventionId) {
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null || GlobalPreferences.getInstance().getCurrentConventionLong() != conventionId) {
            GlobalPreferences.getInstance().setCurrentConvention(String.valueOf(conventionId));
        }

        addBreadcrumb("enterConvention " + conventionId);

        mConventionID = conventionId;
        // Taken from the view controller, since this path has no fragment argument.
        mFragment = ViewController.getCurrentFragment();

        if(!mGlobalPreferences.isLanguageSelected(String.valueOf(conventionId)))
            LanguageController.autoSelectConventionLanguage(String.valueOf(conventionId));
        else {
            if (mGlobalPreferences.hasLanguageChanged(String.valueOf(conventionId))){
                ConventionController.resetConventionState(String.valueOf(conventionId));
            }
        }

        mGlobalPreferences.setLanguageHasChanged(String.valueOf(conventionId), false);

        if (mGlobalPreferences.isConventionConfigSync(String.valueOf(mConventionID))) {
            L.resetLocalization();
            addBreadcrumb("config already synced");
            // User flags must be put before afterConfigSync, otherwise the empty user map would
            // count as complete and a logged-in user would reach the dashboard without a profile
            // or chat sync.
            initUserSyncState();
            afterConfigSync();
        } else {
            sync();
        }
    }

    /**
     * Starts a full sync. All three flag maps are reset first so the results that follow are
     * counted against fresh false entries.
     */
    private void sync() { //Called by Constructer if needed. (enterConvention)
        addBreadcrumb("sync");

        if (networkControllerListener == null) {
            networkControllerListener = this;
        }


        // Registering before handleRequest makes sure the getConfiguration result reaches
        // onNetworkTaskFinished.
        NetworkController.getInstance().addNetworkListener(networkControllerListener);

        ViewController.showLoadingScreen(null);

        initConfigSyncState();
        initDataSyncState();
        initUserSyncState();

        // Only the configuration is requested here; offline data, versions and members are
        // requested once the configuration result arrives.
        NetworkController.getInstance().handleRequest(EEventType.getConfiguration);

        // A guest has no profile or chat to fetch, so both user flags are set to true at once and
        // the later completion checks only wait on configuration and data.
        if (!SessionController.getInstance().isLoggedIn()) {
            updateUserSyncState(SyncStates.user.profile, true);
            updateUserSyncState(SyncStates.user.chat, true);
        } else {
            syncUser();
        }
    }

    /**
     * Sends the profile and chat overview requests unless both user flags are already true. Their
     * results arrive through profileHandler and the chat callback, not through the network
     * listener.
     */
    private void syncUser() {
        if (!isUserSyncComplete()) {
            addBreadcrumb("sync user profile and chat");
            sendProfileRequest(SessionController.getInstance().getLoginData().getProfile());
            sendChatOverviewRequest();
        }
    }

    /**
     * Version responses use an error code of -1 for success, while other requests pass their
     * result as a string in which "-1" marks failure.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        Log.b(TAG, "###### onNetworkTaskFinished " + type + " | " + Arrays.toString(data));

        // Comparing ordinals is the same as comparing the enum constants; the instanceof check
        // sends a getVersions result with another payload to the string branch.
        if (type.ordinal() == EEventType.getVersions.ordinal() && data[0] instanceof VersionEntity) {
            VersionEntity versionResponse = (VersionEntity) data[0];

            if (versionResponse.getErrorCode() == -1) {
                mGlobalPreferences.setLastVersionCheck();

                // Global versions go straight to the configuration-version check; convention
                // versions first update the offline data version; any other type ends handling.
                switch (versionResponse.getType()) {
                    case eGlobal:
                        break;
                    case eConvention:
                        addBreadcrumb("offline data synced");
                        // The data version flag only turns true when the server's offline version
                        // is higher than the stored one, for example stored 3 and received 4;
                        // equal versions leave the flag false. The new version is stored after the
                        // completion check.
                        if (mGlobalPreferences.getVersionOffline() < versionResponse.getOfflineDataVersion()) {
                            updateDataSyncState(SyncStates.data.dataVersion, true);

                            if (isDataSyncComplete()) {
                                afterDataSync();
                            }
                            mGlobalPreferences.setVersionOffline(versionResponse.getOfflineDataVersion(), mGlobalPreferences.getCurrentConventionString());
                        }
                        break;
                    default:
                        return;
                }

                addBreadcrumb("configuration version synced");
                // Same pattern for the configuration version: stored 5 and received 6 marks
                // configVersion done and saves 6 for the current convention.
                if (mGlobalPreferences.getVersionConfig() < versionResponse.getConfigurationVersion()) {
                    updateConfigSyncState(SyncStates.config.configVersion, true);

                    if (isConfigSyncComplete()) {
                        afterConfigSync();
                    }
                    mGlobalPreferences.setVersionConfig(versionResponse.getConfigurationVersion(), mGlobalPreferences.getCurrentConventionString());
                }

            } else {
                handleSyncErrors();
            }
        } else {

            // A result that is not a string, or a missing data element, throws inside the try and
            // leaves result empty; a null element gives null.
            String result = "";
            try {
                result = (String) data[0];
            } catch (Exception ex) {
            }

            if (result == null) {
                Log.e(TAG, "!" + type + " finished with null");
                addBreadcrumb("failed. Result is null");
            } else if (!result.equals(String.valueOf(-69)) && result.equals("-1") && !type.equals(EEventType.downloadConfigurationPictures)) {
                Log.e(TAG, "!!! handleSyncErrors !!!");
                handleSyncErrors();
            } else if (!result.equals("-1") && !mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                switch (type) {
                    case getConfigVersion:
                        addBreadcrumb("configuration version synced");
                        // The result string holds the version number; it is parsed and stored for
                        // the current convention.
                        mGlobalPreferences.setVersionConfig(Integer.valueOf(result), mGlobalPreferences.getCurrentConventionString());
                        updateConfigSyncState(SyncStates.config.configVersion, true);

                        if (isConfigSyncComplete()) {
                            afterConfigSync();
                        }
                        break;
                    case getConfiguration:
                        addBreadcrumb("configuration synced");
                        // Once the configuration arrives, colors and localization are refreshed
                        // and the app-data progress is set to full.
                        MeaColor.getInstance().updateAll();
                        L.resetLocalization();
                        mGlobalPreferences.setSyncProgressAppData(100);
                        // The sync progress fragment replaces the main view unless it is already
                        // shown, and the transaction is executed at once before the loading screen
                        // is hidden.
                        if (ViewController.getCurrentFragment() == null || (!(ViewController.getCurrentFragment() instanceof SyncConventionDataFragment))) {
                            addBreadcrumb("show SyncConventionDataFragment");

                            SyncConventionDataFragment syncConventionDataFragment = new SyncConventionDataFragment();
                            FragmentTransaction transaction = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction();

                            transaction.replace(R.id.mainView, syncConventionDataFragment, SyncConventionDataFragment.class.getName());
                            ViewController.getInstance().performFragmentTransaction(transaction);
                            ViewController.getInstance().executePendingTransactions();
                            ViewController.hideLoadingScreen();
                        }
                        updateConfigSyncState(SyncStates.config.config, true);

                        // The configuration result starts the remaining requests: offline data,
                        // versions and, when person data is not fully synced, members. This
                        // matches initDataSyncState, which only adds the person flag under the
                        // same condition.
                        NetworkController.getInstance().handleRequest(EEventType.getOfflineData);
                        NetworkController.getInstance().handleRequest(EEventType.getVersions);

                        if (mGlobalPreferences.getSyncProgressPersonData() != 100) {
                            NetworkController.getInstance().handleRequest(EEventType.getMembers);
                        }

                        // For a guest the user flags are already true, so afterUserSync is tried
                        // here; it only opens the dashboard if configuration and data are already
                        // complete.
                        if (isUserSyncComplete()) {
                            afterUserSync();
                        }

                        if (isConfigSyncComplete()) {
                            afterConfigSync();
                        }
                        break;
                    case getOfflineDataVersion:
                        addBreadcrumb("offline data version synced");
                        // Parsed like the configuration version and stored for the current
                        // convention.
                        GlobalPreferences.getInstance().setVersionOffline(Integer.valueOf(result),
                                mGlobalPreferences.getCurrentConventionString());
                        updateDataSyncState(SyncStates.data.dataVersion, true);

                        if (isDataSyncComplete()) {
                            afterDataSync();
                        }
                        break;
                    case getOfflineData:
                        addBreadcrumb("offline data synced");
                        updateDataSyncState(SyncStates.data.data, true);

                        if (isDataSyncComplete()) {
                            afterDataSync();
                        }
                        break;
                    case getMembers:
                        addBreadcrumb("persons synced");
                        updateDataSyncState(SyncStates.data.person, true);

                        if (isDataSyncComplete()) {
                            afterDataSync();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hides the current fragment's indicators and cancels all network tasks. The rest, including
     * the failure callback and the alert, runs only while a current convention is set.
     */
    private void handleSyncErrors() {
        Log.e(TAG, "handleSyncErrors");

        addBreadcrumb("handle sync error");
        mFragment = ViewController.getCurrentFragment();
        if (mFragment.isLoadingViewActive()) {
            mFragment.hideFullScreenIndicator();
        }
        mFragment.hideSmallSpinner();
        mNetworkController.killAll();

        if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            // Clearing the current convention and resetting colors and localization leaves the app
            // without a convention before the overview is shown.
            mGlobalPreferences.clearConventionHistory();
            mGlobalPreferences.setCurrentConvention("");
            MeaColor.getInstance().updateAll();
            L.resetLocalization();
            // The listener is removed and nulled so no further network result is handled by this
            // helper.
            mNetworkController.removeNetworkListener(networkControllerListener);
            networkControllerListener = null;
            mViewController.changeFragment(new ConventionOverviewFragment(), false, false);
            informListeners(false);

            Utils.alert(L.get("generalui//alert//alerttitle//alert_title_error"),
                    L.get("features//appconfig//label//lbl_placeholder_fail"),
                    L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, (MainActivity) Controller.getInstance().getCurrentActivity());
        }
    }

    // ************************* Progress checks and helper methods **************************** //
    private void initConfigSyncState() {
        // Configuration is done only when both the configuration itself and its version are in.
        configSyncState.put(SyncStates.config.config, false);
        configSyncState.put(SyncStates.config.configVersion, false);
    }

    /**
     * Only a key that exists and is still false is changed, so a flag never goes back from true
     * and an update for a key that was never put is ignored.
     */
    private void updateConfigSyncState(SyncStates.config type, Boolean status) {
        if (configSyncState.containsKey(type) && !configSyncState.get(type)) {
            configSyncState.put(type, status);
        }
    }

    private void initDataSyncState() {
        dataSyncState.put(SyncStates.data.data, false);
        dataSyncState.put(SyncStates.data.dataVersion, false);
        // Person data is only waited for when its progress is not 100; at 100 the data map holds
        // just data and dataVersion, and a person update is ignored.
        if (mGlobalPreferences.getSyncProgressPersonData() != 100) {
            dataSyncState.put(SyncStates.data.person, false);
        }
    }

    private void updateDataSyncState(SyncStates.data type, Boolean status) {
        if (dataSyncState.containsKey(type) && !dataSyncState.get(type)) {
            dataSyncState.put(type, status);
        }
    }

    private void initUserSyncState(){
        userSyncState.put(SyncStates.user.profile, false);
        userSyncState.put(SyncStates.user.chat, false);
    }
    private void updateUserSyncState(SyncStates.user type, Boolean status){
        if (userSyncState.containsKey(type) && !userSyncState.get(type)) {
            userSyncState.put(type, status);
        }
    }

    /**
     * Returns false on the first false flag; an empty map has no values and so counts as complete.
     */
    private boolean isConfigSyncComplete() {
        for (Boolean current : configSyncState.values()) {
            if (!current) {
                return false;
            }
        }

        return true;
    }

    private boolean isDataSyncComplete() {
        for (Boolean current : dataSyncState.values()) {
            if (!current) {
                return false;
            }
        }

        return true;
    }

    private boolean isUserSyncComplete() {
        for (Boolean current : userSyncState.values()) {
            if (!current) {
                return false;
            }
        }

        return true;
    }
    // ************************* Progress checks and helper methods **************************** //

    private void afterConfigSync() {
        // Marks the configuration as synced for the current convention, so later entries skip the
        // configuration request.
        addBreadcrumb("config synced");
        mGlobalPreferences.setConventionConfigSync(true, mGlobalPreferences.getCurrentConventionString());

        // A logged-in user without finished user flags is synced next; otherwise the dashboard
        // opens once data is done too.
        if (SessionController.getInstance().isLoggedIn() && !isUserSyncComplete()) { // logged in but user not synced yet
            syncUser();
        } else if ((!SessionController.getInstance().isLoggedIn() || isUserSyncComplete()) && isDataSyncComplete()) { // not logged in or user sync complete and data sync also completed
            goToDash();
            informListeners(true);
        }
    }

    /**
     * Data alone never opens the dashboard: the convention is marked fully synced only when
     * configuration is done too, and the dashboard also needs the user flags.
     */
    private void afterDataSync() {
        addBreadcrumb("data synced");
        if (isConfigSyncComplete()) { // configSync already complete
            mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString());

            if (isUserSyncComplete() && isConfigSyncComplete()) { // if usersync already complete
                goToDash();
                informListeners(true);
            }
        }
    }

    /**
     * Called when both user flags are true; it only opens the dashboard when configuration and
     * data are complete, which also holds when their maps are empty.
     */
    private void afterUserSync() {
        addBreadcrumb("user synced");
        Log.e(TAG, "afterUserSync");

        if (isConfigSyncComplete() && isDataSyncComplete()) {
            goToDash();
            informListeners(true);
        }
    }

    /**
     * Reports the outcome to the callback given to the constructor, if there is one.
     */
    private void informListeners(boolean success) {
        addBreadcrumb("has enter convention " + success);

        if(enterCallback != null) {
            if(success) {
                enterCallback.enteringComplete();
            }
            else {
                enterCallback.enteringFailed();
            }
        }
    }

    /**
     * The profile request reports back through profileHandler. When it is interrupted it is sent
     * again with the same profile, with no limit on the number of retries.
     */
    private void sendProfileRequest(final Profile userProfile) { //Sends the Profile-Request and listens for Profile changes
        new ProfileRequest(EProfileViewType.convention, profileHandler, false, true) {
            @Override
            protected void interrupted() {
                sendProfileRequest(userProfile);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userProfile);
    }

    private void sendChatOverviewRequest() {
        // Make Chat-Overview Request
        ChatOverviewRequest chatOverviewRequest = new ChatOverviewRequest(BaseRequest.eIndicator.notification, "", true, 0f) {
            @Override
            protected void interrupted() {
                sendChatOverviewRequest();
            }
        };

        chatOverviewRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {

            @Override
            public void callback(Object params) {
                // Only a list result marks chat as synced; null or any other object leaves the
                // chat flag false, so user sync does not complete from this response.
                if (params != null && params instanceof List) {
                    updateUserSyncState(SyncStates.user.chat, true);

                    if (isUserSyncComplete()) {
                        afterUserSync();
                    }

                    // When the chat migration flag is set, the read message ids of each
                    // conversation in the result are gathered into one list and sent on.
                    if (mGlobalPreferences.needChatSyncMig()) {
                        List<Long> readMsgIds = new ArrayList<>();
                        // The list is treated as conversation id strings; this cast is unchecked.
                        for (String id : (List<String>) params) {
                            readMsgIds.addAll(ChatQueries.getInstance().getListOfReadMsgFromConversation(id));
                        }
                        syncChatMsgAfterMig(readMsgIds);
                    }
                }
            }
        });
        chatOverviewRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void syncChatMsgAfterMig(List<Long> readMsgIds) {
        // Resent with the same id list when interrupted.
        SyncChatRequest syncChatRequest = new SyncChatRequest() {
            @Override
            protected void interrupted() {
                syncChatMsgAfterMig(readMsgIds);
            }
        };

        syncChatRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, readMsgIds);
    }

    /**
     * Does nothing when the dashboard is already the current fragment, so a second completion path
     * does not navigate again.
     */
    private void goToDash() {
        if (!(ViewController.getCurrentFragment() instanceof DashboardFragment)) {
            // Removing the listener ends this helper's handling of network results.
            mNetworkController.removeNetworkListener(networkControllerListener);

            if (SessionController.getInstance().isLoggedIn()) {
                // For a logged-in user, news read status is initialised from the profile's
                // setup-complete timestamp, the user data sync starts and the news sync flag for
                // this convention is cleared.
                String setupCompleteTimestamp = SessionController.getInstance().getLoginData().getProfile().getSetupCompleteTimestamp();
                NewsQueries.getInstance().initialNewsReadStatus(setupCompleteTimestamp);

                UserDataHelper.syncUserData();
                mGlobalPreferences.setNeedNewsSync(mGlobalPreferences.getCurrentConventionString(), false);
            }

            Log.e(TAG, "goToDash");

            addBreadcrumb("goToDash");

            // An existing main menu is flagged and updated; otherwise it is set up for the first
            // time.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().setUpdateWaitingFlag();
                MainMenuFragment.getInstance().updateMenu();
            } else {
                MainMenuFragment.getInstance().setupMenu();
            }

            // The back stack is cleared before the switch, so no earlier fragment stays below the
            // dashboard.
            mViewController.clearBackStack();
            if (!(ViewController.getCurrentFragment() instanceof SyncConventionDataFragment)) {
            }
            mViewController.changeFragment(new DashboardFragment(), false, false);
        }
    }

    private void addBreadcrumb(String msg) {
        // Breadcrumbs go to Sentry under the ConventionSync category, prefixed with the class
        // name.
        Sentry.addBreadcrumb("ConventionSync", TAG + " " + msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this helper. As a field initializer it exists before the constructor body starts any
     * profile request.
     */
    private Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // A what value of 1 marks the profile as synced; other values are ignored.
                case 1:
                    updateUserSyncState(SyncStates.user.profile, true);

                    if (isUserSyncComplete()) {
                        afterUserSync();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The empty constant list makes this enum only a namespace for the three sets of flag keys.
     */
    enum SyncStates {
        ;

        enum config {
            config,
            configVersion
        }

        enum data {
            data,
            person,
            dataVersion
        }

        enum user {
            profile,
            chat
        }
    }
}
