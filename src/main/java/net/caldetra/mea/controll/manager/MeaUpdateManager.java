/*
 * Checks the server's version data and starts the follow-up downloads and syncs that it calls for.
 * checkVersions registers this object as a network listener, sends the getVersions request and
 * tells every UpdateListener it has started. When the VersionEntity arrives, onNetworkTaskFinished
 * compares its offline, configuration, chat and user-data versions with the stored ones. It
 * collects the request types to send, starts chat and user-data syncs, and stores app version and
 * link before running checkAppUpdate. It then sends the collected requests and a notification
 * pull. Finished convention, configuration, offline-data and app-version requests are passed on to
 * the listeners through updateFinished.
 */
package net.caldetra.mea.controll.manager;

import android.os.AsyncTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.network.request.ConfigurationRequest;
import net.caldetra.mea.network.request.ConventionRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.network.request.OfflineDataRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.ProfileControllerFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class MeaUpdateManager implements NetworkControllerListener {

    private static final String TAG = MeaUpdateManager.class.getSimpleName();
    /**
     * Created on the first getInstance call; whichever overload runs first decides whether a
     * listener is added at creation.
     */
    private static MeaUpdateManager sInstance;
    private NetworkController networkController = NetworkController.getInstance();
    private GlobalPreferences globalPrefs = GlobalPreferences.getInstance();

    /**
     * Static and shared by every caller; being a HashSet, adding the same listener twice keeps one
     * entry, so it is notified once per event.
     */
    private static Set<UpdateListener> updateListeners = new HashSet<>();

    // Set to keep track of all Running Updates
    private static Set<EEventType> runningUpdates = new HashSet<>();
    /**
     * Guards against a second chat overview sync while one is in flight; set here or in
     * sendConversationsRequest and cleared by that request's callback or cancel callback.
     */
    private boolean chatUpdateRunning = false;
    /**
     * Server chat timestamp held until the chat overview request succeeds, so a failed or
     * cancelled sync leaves the stored timestamp old and the next version check retries.
     */
    private Long pendingChatTimestamp = null;
    /**
     * True from the moment a notification request is sent until its callback or cancel callback
     * runs; while true, a version response sends no further notification pull.
     */
    private boolean notificationUpdateRunning = false;
    /**
     * Request types collected from one version response; cleared at the start of each response and
     * sent in the order added once the type switch is done.
     */
    private List<EEventType> mVersionUpdates = new ArrayList<>();
    /**
     * Static, so once an update notice has been created no further notice is created for the rest
     * of the process.
     */
    private static boolean updateAlertAlreadyShowing = false;

    private MeaUpdateManager(){}

    private MeaUpdateManager(UpdateListener listener) {
        if (listener != null) {
            this.updateListeners.add(listener);
        }
    }

    public static MeaUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaUpdateManager();
        }
        return sInstance;
    }

    /**
     * If the instance already exists, the given listener is not added; later callers must use
     * addListener.
     */
    public static MeaUpdateManager getInstance(UpdateListener listener) {
        if (sInstance == null) {
            sInstance = new MeaUpdateManager(listener);
        }
        return sInstance;
    }

    /**
     * The listener is registered before the request is sent so the response reaches
     * onNetworkTaskFinished; the last-check time is stored at once, before any answer arrives.
     */
    public  void checkVersions() {
        Log.d(TAG, "checkVersions");
        networkController.addNetworkListener(this);
        networkController.handleRequest(EEventType.getVersions);
        globalPrefs.setLastVersionCheck();

        for (UpdateListener listener : updateListeners) {
            if (listener != null) {
                listener.updateStarted(EEventType.getVersions);
            }
        }
    }

    @Override
    public void onNetworkTaskFinished(EEventType eRequestType, Object... result) {
        // Only a getVersions result carrying a VersionEntity takes this branch; any other result
        // goes to the else branch, where getVersions is not among the handled types, so a
        // getVersions result of another kind has no effect.
        if (eRequestType.ordinal() == EEventType.getVersions.ordinal() && result[0] instanceof VersionEntity) {
            mVersionUpdates.clear();
            VersionEntity versionResponse = (VersionEntity) result[0];


            /*
            * an error code of -1 means that no error occurred
            * */
            if (versionResponse.getErrorCode() == -1) {
                Log.d(TAG, "versionResponse.getType() " + versionResponse.getType());

                // eConvention has no break and runs on into the eGlobal case; other types skip
                // both checks but still reach the listener removal and notification pull below.
                switch (versionResponse.getType()) {
                    case eConvention:
                        // checking offline Version
                        if (globalPrefs.getVersionOffline() < versionResponse.getOfflineDataVersion()) {
                            Log.d(TAG, "Offline Version changed to: " + versionResponse.getOfflineDataVersion());
                            globalPrefs.setVersionOffline(versionResponse.getOfflineDataVersion(), globalPrefs.getCurrentConventionString());
                            Log.d(TAG, "### Request Offline Data");
                            mVersionUpdates.add(EEventType.getOfflineData);
                        }

                        // checking Chat Version
                        Long oldChatUnixTS = GlobalPreferences.getInstance().getChatTimestamp();
                        Long newChatTimestamp = versionResponse.getChatUnixTS();

                        // Counts as newer when nothing is stored yet and the server sends a value,
                        // or both exist and the server's is larger; a null from the server never
                        // triggers a sync.
                        if ((oldChatUnixTS == null && newChatTimestamp != null) || (oldChatUnixTS != null && newChatTimestamp != null
                                && oldChatUnixTS < newChatTimestamp)) {
                            //should update chat over network
                            if (!chatUpdateRunning) {
                                Log.d(TAG, "need chat sync");
                                chatUpdateRunning = true;
                                // The timestamp is stored once the request has completed, and
                                // chatUpdateRunning blocks a second request until the callback or
                                // cancel clears it.
                                pendingChatTimestamp = newChatTimestamp;
                                // This call may send nothing (no convention, not logged in, or
                                // pulling not allowed); it then clears chatUpdateRunning, while
                                // pendingChatTimestamp keeps its value until a later successful
                                // callback stores it or a later sync overwrites it.
                                sendConversationsRequest();
                            }
                        }

                        // checking user data Version
                        Long oldUserDataTS = GlobalPreferences.getInstance().getUserDataTimestamp();
                        Long newUserDataTS = versionResponse.getUserDataUnixTS();

                        // The needUserDataSync flag forces a sync even when the timestamps show no
                        // change.
                        if ((oldUserDataTS == null && newUserDataTS != null) || (oldUserDataTS != null && newUserDataTS != null
                                && oldUserDataTS < newUserDataTS)|| GlobalPreferences.getInstance().needUserDataSync()) {
                            //should sync user data
                            Log.d(TAG, "need user-data sync");
                            UserDataHelper.syncUserData();
                        }
                        // falls through: the config check applies to both types
                    case eGlobal:
                        // Checking Config Version
                        if (globalPrefs.getVersionConfig() < versionResponse.getConfigurationVersion()) {
                            Log.d(TAG, "Config Version changed to: " + versionResponse.getConfigurationVersion());
                            globalPrefs.setVersionConfig(versionResponse.getConfigurationVersion(), globalPrefs.getCurrentConventionString());
                            Log.d(TAG, "### Request config Data");
                            mVersionUpdates.add(EEventType.getConfiguration);

                            ProfileControllerFragment profileFragment = (ProfileControllerFragment) ViewController.getActiveFragmentInstance(ProfileControllerFragment.class);

                            // The convention is only refreshed when a convention is selected, the
                            // splash screen is not active, and no profile fragment is returned or
                            // it is not showing the global view.
                            Boolean updateConvention = GlobalPreferences.getInstance().getCurrentConventionLong() != null
                                    && !ViewController.isFragmentActive(SplashscreenGlobalFragment.class)
                                    && (profileFragment == null || profileFragment.getCurrentView() != EProfileViewType.global);

                            if (updateConvention) {
                                mVersionUpdates.add(EEventType.getConvention);
                            }
                        }

                        // Stored on every successful response of either type, before
                        // checkAppUpdate reads the link for its notice.
                        globalPrefs.setAppVersion(versionResponse.getAppVersion());
                        globalPrefs.setAppLink(versionResponse.getAppLink());
                        checkAppUpdate(versionResponse.getAppVersion());

                        break;
                    default:
                        break;
                }

                // Removed before the queued requests are sent, so their results do not come back
                // to this object through this registration.
                networkController.removeNetworkListener(this);

                if (!mVersionUpdates.isEmpty()) {
                    // Sent in the order collected: offline data, then configuration, then
                    // convention.
                    for (EEventType current : mVersionUpdates) {
                        NetworkController.getInstance().handleRequest(current);
                    }
                }
                // check for notifications
                if (!this.notificationUpdateRunning) {
                    sendNotificationRequest();
                }
            }
        } else {
            // Handles the completion of the follow-up downloads; status is the empty string unless
            // result[0] holds a String.
            EEventType requestType = eRequestType;
            String status = "";


            // A non-String first element raises ClassCastException and an empty result array
            // raises ArrayIndexOutOfBoundsException; both are caught and leave status empty.
            try {
                if (result[0] != null) {
                    status = (String) result[0];
                }
            } catch (Exception e) {
                // No status available
            }

            if (requestType.ordinal() == EEventType.getConvention.ordinal()
                    || requestType.ordinal() == EEventType.getConfiguration.ordinal()
                    || requestType.ordinal() == EEventType.getOfflineData.ordinal()
                    || requestType.ordinal() == EEventType.getAppVersion.ordinal()) {

                runningUpdates.remove(requestType);

                // After offline data the main menu's counter is refreshed, but only when a
                // convention is selected and the menu exists.
                if (requestType.ordinal() == EEventType.getOfflineData.ordinal() && !globalPrefs.getCurrentConventionString().isEmpty()) {
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().updateMenuCounter();
                    }
                }

                networkController.removeNetworkListener(this);

                // Every registered listener gets the same type and status, including listeners
                // added after the update started.
                for (UpdateListener listener : updateListeners) {
                    if (listener != null) {
                        listener.updateFinished(requestType, status);
                    }
                }
            }
        }
    }

    public interface UpdateListener {
        void updateFinished(EEventType requestType, String status);

        void updateStarted(EEventType requestType);
    }

    /**
     * Null or unknown listeners are ignored.
     */
    public void removeListener(UpdateListener listener) {
        if (updateListeners.contains(listener)) {
            updateListeners.remove(listener);
        }
    }

    public void addListener(UpdateListener listener) {
        if (listener != null) {
          updateListeners.add(listener);
        }
    }

    /**
     * Each interruption starts a fresh request with the same retry handler, with no limit on the
     * number of retries.
     */
    private void sendOfflineDataRequest() {
        Log.e(TAG, "sendOfflineDataRequest");

        new OfflineDataRequest() {

            @Override
            protected void interrupted() {
                sendOfflineDataRequest();
            }
        }.execute();
    }

    private void sendConfigurationRequest() {
        Log.e(TAG, "sendConfigurationRequest");
        new ConfigurationRequest() {
            @Override
            protected void interrupted() {
                sendConfigurationRequest();
            }
        }.execute();
    }

    private void sendConventionRequest() {

            new ConventionRequest() {
                @Override
                protected void interrupted() {

                    sendConventionRequest();
                }
            }.execute();
    }

    /**
     * The pull time is stored before sending; interruption and cancellation put back the earlier
     * time, so a pull that did not finish does not count as done. Nothing happens, and the running
     * flag is left as it is, when no convention is selected or canPullNotifications returns false.
     */
    public void sendNotificationRequest() {

        final String conventionId = globalPrefs.getCurrentConventionString();
        final long lastPull = globalPrefs.getLastNotificationPull(conventionId);

        if (globalPrefs.canPullNotifications() && !conventionId.isEmpty()) {
            Log.d(TAG, "send notificationRequest");
            globalPrefs.setLastNotificationPull(conventionId);

            this.notificationUpdateRunning = true;

            NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {
                @Override
                protected void interrupted() {
                    globalPrefs.setLastNotificationPull(lastPull, conventionId);
                    // The retry calls this method again, which checks the conditions afresh and
                    // records a new pull time.
                    sendNotificationRequest();
                }
            };

            request.setCallback(new BaseRequest.Callback() {
                @Override
                public void callback() {
                    notificationUpdateRunning = false;
                }
            });

            request.setCancelCallback(new BaseRequest.CancelCallback() {
                @Override
                public void onCancelled() {
                    globalPrefs.setLastNotificationPull(lastPull, conventionId);
                    notificationUpdateRunning = false;
                }
            });

            // Posts when locally stored notifications still need syncing, otherwise only fetches.
            if (NotificationQueries.getInstance().getNeedSyncNotifications().size() > 0) {
                request.execute(NotificationRequest.eActionType.post);
            } else {
                request.execute(NotificationRequest.eActionType.get);
            }
        }
    }

    /**
     * Requires a selected convention, a logged-in session and canPullChat(). chatUpdateRunning is
     * set here and cleared by the callback or cancel, or at once when no request is sent.
     */
    public void sendConversationsRequest() {

        // Captured before the request so the callbacks restore and store values for the same
        // convention even if the selection changes meanwhile.
        final String conventionId = globalPrefs.getCurrentConventionString();
        final long lastPull = globalPrefs.getLastChatPull(conventionId);

        if (!conventionId.isEmpty() && SessionController.getInstance().isLoggedIn() && globalPrefs.canPullChat()) {
            // Handle Chat Update
            Log.d(TAG, "send ChatOverviewRequest");
            this.chatUpdateRunning = true;
            globalPrefs.setLastChatPull(conventionId);

             ChatOverviewRequest conversationReq = new ChatOverviewRequest(BaseRequest.eIndicator.notification, "", true, 0.0f) {
                 @Override
                 protected void interrupted() {
                     globalPrefs.setLastChatPull(lastPull, conventionId);
                     sendConversationsRequest();
                 }
             };

             conversationReq.setCallback(new BaseRequest.Callback() {
                 @Override
                 public void callback() {
                     // The server's chat timestamp is only stored once the overview has been
                     // fetched.
                     if (pendingChatTimestamp != null) {
                         globalPrefs.setChatTimestamp(pendingChatTimestamp, conventionId);
                         pendingChatTimestamp = null;
                     }
                     chatUpdateRunning = false;
                 }
             });

            conversationReq.setCancelCallback(new BaseRequest.CancelCallback() {
                @Override
                public void onCancelled() {
                    globalPrefs.setLastChatPull(lastPull, conventionId);
                    chatUpdateRunning = false;
                }
            });

            // Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
            // default serial executor.
            conversationReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.chatUpdateRunning = false;
        }
    }

    @Deprecated
    private boolean isTimeStampNewer(String oldTimeStamp, String newTimeStamp) {
        boolean result = false;

        if (Utils.hasContent(oldTimeStamp)) {
            if (Utils.hasContent(oldTimeStamp) && Utils.hasContent(newTimeStamp)) {
                try {
                    long oldTs = Format.ORIGIN_DATE_TIME_FORMAT.parse(oldTimeStamp).getTime();
                    long newTs = Format.ORIGIN_DATE_TIME_FORMAT.parse(newTimeStamp).getTime();

                    if (newTs > oldTs) {
                        result = true;
                    }
                    return result;
                } catch (ParseException e) {

                }
            }
            return result;
        } else {
            // no old timestamp: treat the new one as newer
            return true;
        }
    }

    /**
     * Compares the server's version string with the installed one, number by number. Example:
     * "2.1.1" vs "2.1" compares 2, 1, 1 with 2, 1, 0, so "2.1.1" shows an update.
     */
    public static void checkAppUpdate(String result) {
        // The flag is static and never reset here, so the update notice is created at most once
        // per process. Before an instance's first configuration has brought its texts, the notice
        // waits for the splash screen's check after that download.
        if (!updateAlertAlreadyShowing && result != null && !result.isEmpty() && !result.equals("null")
                && !GlobalPreferences.getInstance().getLocalizationData().isEmpty()) {
            // The installed version, with the same format as the server's string.
            String appVersion = Controller.getInstance().getFullVersion();
            String newAppVersion = result;
            String originNewAppVersionFormat = result;
            boolean update = false;

            // removing first dot for easier calculation
            newAppVersion = newAppVersion.replaceFirst("\\.", "");
            appVersion = appVersion.replaceFirst("\\.", "");

            // padding smaller one
            while (newAppVersion.length() > appVersion.length()) {
                if (!appVersion.contains(".")) {
                    appVersion += ".";
                }
                appVersion += "0";
            }

            while (newAppVersion.length() < appVersion.length()) {
                if (!newAppVersion.contains(".")) {
                    newAppVersion += ".";
                }
                newAppVersion += "0";
            }

            float newV = -1, oldV = -1;

            try {
                newV = Float.parseFloat(newAppVersion);
                oldV = Float.parseFloat(appVersion);
            } catch (java.lang.Exception ex) {
                // do nothing
            }

            if (newV != -1 && oldV != -1) {
                if (isVersionNewer(originNewAppVersionFormat, Controller.getInstance().getFullVersion())) {
                    update = true;
                }
            }

            if(update) {
                updateAlertAlreadyShowing = true;

                final String placeholder = "\\%@";
                // The first "%@" in the localized message is replaced with the server's version
                // string.
                final String ver = L.get("features//appupdater//alert//alertmessage//alert_msg_new_version").replaceFirst(placeholder, result);

                Notifications updateNotification;
                NotificationsDao notificationsDao = DatabaseController.getDaoSession().getNotificationsDao();

                // An existing notice for the same version is reused, so a version keeps one row;
                // only its timestamp and title are refreshed, and its message and link stay as
                // first stored.
                List<Notifications> updateNotificationList = notificationsDao.queryBuilder().where(NotificationsDao.Properties.Version.eq(originNewAppVersionFormat)).list();

                if(updateNotificationList.size() > 0) {
                    updateNotification = updateNotificationList.get(0);
                }
                else {
                    updateNotification = new Notifications();

                    updateNotification.setNotification_id(-1L);
                    updateNotification.setReference_id("appupdate");
                    updateNotification.setConvention_id(-1L);
                    updateNotification.setMessage(ver);
                    updateNotification.setLink(GlobalPreferences.getInstance().getAppLink());
                    updateNotification.setDeleted(false);
                    updateNotification.setJson(null);
                    updateNotification.setType(NotificationConst.eNotificationType.SYSTEM.name());
                    updateNotification.setVersion(originNewAppVersionFormat);
                }

                // Stored in Unix seconds.
                updateNotification.setUnix_ts(System.currentTimeMillis() / 1000L);
                updateNotification.setTitle(L.get("features//appupdater//alert//alerttitle//alert_title_new_version"));

                // Inserts a new row or overwrites the reused one.
                notificationsDao.insertOrReplace(updateNotification);

                PushController.addToPending(updateNotification, true, false);

                if(MainMenuFragment.isMainMenuFragmentInitialized()){
                    MainMenuFragment.getInstance().updateMenuCounter();
                }
            }
        }
    }

    /**
     * Splits both strings on dots and compares the parts numerically, treating missing parts as 0;
     * the first differing part decides. Example: "2.10" vs "2.9" is true, "2.1.0" vs "2.1" is
     * false, and any non-numeric part gives false.
     */
    private static boolean isVersionNewer(String newVersion, String oldVersion) {
        String[] newParts = newVersion.split("\\.");
        String[] oldParts = oldVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
                long newPart = i < newParts.length ? Long.parseLong(newParts[i].trim()) : 0L;
                long oldPart = i < oldParts.length ? Long.parseLong(oldParts[i].trim()) : 0L;
                if (newPart != oldPart) {
                    return newPart > oldPart;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

}
