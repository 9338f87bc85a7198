/*
 * Holds app-wide startup and runtime state as a lazily created singleton. initialize opens the
 * market and main greenDAO databases and runs versioned schema migrations. It wipes user content
 * when the market database is newly created, prepares storage folders, restores a saved login, and
 * starts the beacon, Bluetooth and localization setup. saveDisplayAttributes and
 * setCurrentActivity copy screen metrics and the root activity into static fields, and the version
 * getters read the installed package's version name. startUpdateHandler begins a ten-minute
 * repeating version check through MeaUpdateManager, whose listener reloads or toggles the beacon
 * controller when offline data or configuration arrive; stopUpdateHandler cancels it.
 */
package net.caldetra.mea.controll;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.EventRatingDao;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.LanguagesDao;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PoiDao;
import net.caldetra.mea.model.greenDao.PoiLayerDao;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.TicketDao;
import net.caldetra.mea.model.greenDao.WallOfIdeaDao;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.model.greenDao.WoiPostDao;
import net.caldetra.mea.model.marketDao.DaoMaster;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.ActivityCallback;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MigrationHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class Controller {

    private static final String TAG = "Controller";
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed instance from
     * any thread.
     */
    private static volatile Controller sInstance;

    /**
     * Static and shared by every caller; it stays null until initialize runs with a non-null
     * application, and the version getters catch the failure that a null value causes.
     */
    private static Application mApplication;
    /**
     * Only ever holds a BasicActivity that was the root of its task when it was passed to
     * setCurrentActivity; nothing here clears it when that activity finishes.
     */
    private static BasicActivity mCurrentActivity;
    private MeaUpdateManager mUpdateManager;
    private boolean mFolderCreated = false;
    /**
     * Set by the version-42 migration step inside getWritableDatabase and read later in initialize
     * to move the current user's preferences to the key store.
     */
    private boolean mSwitchToKeystore = false;
    private boolean multiLanguageUpdate = false;
    /**
     * Set only when the market database is created from scratch, which makes initialize wipe user
     * content, the session and preferences.
     */
    private boolean isContainerUpdate;

    /**
     * Lazily creates the single instance; both the method lock and the inner class lock guard the
     * null check, so only one Controller is ever built.
     */
    public static synchronized Controller getInstance(){
        if(sInstance == null){
            synchronized (Controller.class){
                if(sInstance == null){
                    sInstance = new Controller();
                }
            }
        }

        return sInstance;
    }

    private Controller(){
        // singleton, use getInstance()
    }

    /**
     * Copies the default display's size, density, density bucket and a rotation offset into static
     * AppSettings fields. The stored offset is the inverse of the display rotation: ROTATION_90
     * stores 270 and ROTATION_270 stores 90, while 0 and 180 map to themselves. The log shows the
     * raw rotation instead.
     */
    public void saveDisplayAttributes(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        AppSettings.screenWidth = display.getWidth();
        AppSettings.screenHeight = display.getHeight();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AppSettings.density = metrics.density;

        AppSettings.densityName = getDensityName(activity);

        String orientation = "";
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                AppSettings.defaultRotation = 0;
                orientation = "0";
                break;
            case Surface.ROTATION_90:
                AppSettings.defaultRotation = 270;
                orientation = "90";
                break;
            case Surface.ROTATION_180:
                AppSettings.defaultRotation = 180;
                orientation = "180";
                break;
            case Surface.ROTATION_270:
                AppSettings.defaultRotation = 90;
                orientation = "270";
                break;
        }
        Log.d(TAG, "*** Default Orientation: " +orientation + " degrees ***");
    }

    /**
     * Returns the largest resource bucket whose lower bound the density scale reaches. For
     * example, 2.625 is below 3.0 but at least 2.0, so it yields xhdpi, and anything below 1.0
     * falls through to ldpi.
     */
    private String getDensityName(Context context) {

        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 4.0) {
            return "xxxhdpi";
        }

        if (density >= 3.0) {
            return "xxhdpi";
        }

        if (density >= 2.0) {
            return "xhdpi";
        }

        if (density >= 1.5) {
            return "hdpi";
        }

        if (density >= 1.0) {
            return "mdpi";
        }

        return "ldpi";

    }

    /**
     * Accepts the activity only when it is a BasicActivity at the root of its task. A non-root
     * activity of any type is reported to Sentry as a warning and not stored. A null activity, or
     * a root activity that is not a BasicActivity, is ignored silently, so the previous value
     * stays.
     */
    public void setCurrentActivity(Activity activity){
        if(activity != null && activity instanceof BasicActivity && activity.isTaskRoot()){
            mCurrentActivity = (BasicActivity) activity;
        }else if(activity != null && !activity.isTaskRoot() ){
            Sentry.captureEvent( new Sentry.SentryEventBuilder()
                    .setLevel(Sentry.SentryEventLevel.WARNING)
                    .setMessage( "avoid setting \"current\" activity instance - not root task! : " + activity ) );
        }
    }

    public BasicActivity getCurrentActivity(){
        return mCurrentActivity;
    }

    public Application getCurrentApplication() {
        return mApplication;
    }

    /**
     * Reads the installed version name and puts it into the localized app-version label, which is
     * first passed through Utils.replaceInFormat with %1s so String.format can fill it. Any
     * failure, including a missing label or a call before initialize, yields the fixed fallback
     * text.
     */
    public String getAppVersion(){
        String versionString;
        try {
            versionString = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
            versionString = String.format(Utils.replaceInFormat(L.get("generalui//label//lbl_app_version"), "%1s"),versionString);
        } catch (Exception e) {
            versionString = "Version not available";
        }
        return versionString;
    }


    /**
     * Same package lookup as getAppVersion, but returns the raw version name without the localized
     * label.
     */
    public String getFullVersion(){
        String versionString;
        try {
            versionString = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionString = "Version not available";
        }
        return versionString;
    }
    /**
     * Drops the last dot-separated part only when the name contains at least two dots, so 2.23.1
     * becomes 2.23 while 2.23 is returned unchanged. On any failure the fallback text set above is
     * kept.
     */
    public String getMajorAppVersion(){
        String versionString = "Version not available";
        try {
            versionString = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
            if(versionString.matches(".*\\..*\\..*")) {
                versionString = versionString.substring(0, versionString.lastIndexOf("."));
            }

        } catch (Exception e) {
        }
        return versionString;
    }

    /**
     * The steps run in a fixed order because later ones read what earlier ones set: the flags from
     * the database helpers, then the storage paths, then the session. With a null application
     * nothing is set up and only a log line is written.
     */
    public void initialize(Application application){
        if (application != null){
            Sentry.addBreadcrumb("AppStart", "initialize Controller with application " + application);
            long start = System.currentTimeMillis();
            // Collects DAO classes across the recursive onUpgrade calls so that the lowest step
            // can hand all of them to migrate at once.
            List<Class<? extends AbstractDao<?, ?>>> tablesToDrop = new ArrayList<>();

            mApplication = application;
            // Each initialize call registers a further callback, so calling it twice would
            // register ActivityCallback twice.
            mApplication.registerActivityLifecycleCallbacks(new ActivityCallback());

            // Single-element arrays let the anonymous helper below set these flags, because
            // captured locals must be effectively final. They are read only after
            // getWritableDatabase returns, which is when any upgrade has run.
            final boolean[] resetOfflineVersion = {false};
            final boolean[] resetPersonTimestamp = {false};

            // Beyond its superclass, this helper only logs upgrades; its onCreate marks a
            // container update, which happens when the market database file is being created.
            DaoMaster.OpenHelper marketHelper = new DaoMaster.OpenHelper(mApplication, "mea-market-db", null){
                @Override
                public void onCreate(Database db) {
                    super.onCreate(db);
                    Log.e(TAG, "onCreate");
                    isContainerUpdate = true;
                }

                @Override
                public void onUpgrade(Database db, int oldVersion, int newVersion) {
                    Log.e(TAG, "Market DB onUpgrade " + oldVersion + " -> " + newVersion);
                    super.onUpgrade(db, oldVersion, newVersion);
                }
            };

            // Upgrades of the main database dispatch on the target version. Each step from 39 on
            // adds the tables it changes to tablesToDrop, then either recurses to the previous
            // version or, once oldVersion is one below, passes the collected list to
            // MigrationHelper.migrate. Example with old 45 and new 47: case 47 adds ReminderDao
            // and recurses to (45, 46), which adds WallOfIdeaDao and WoiPostDao and migrates all
            // three.
            net.caldetra.mea.model.greenDao.DaoMaster.OpenHelper helper = new net.caldetra.mea.model.greenDao.DaoMaster.OpenHelper(mApplication, "mea-db", null){
                @Override
                public void onUpgrade(Database db, int oldVersion, int newVersion) {
                    GlobalPreferences preferences = GlobalPreferences.getInstance();
                    // Target versions outside 38 to 52 match no case and do nothing.
                    switch (newVersion) {
                        case 38:
                            // Version 38 drops everything through dropAllSaveCustomEvents and
                            // clears the shared preferences and any collected tables; it neither
                            // recurses nor calls migrate.
                            MigrationHelper.getInstance().dropAllSaveCustomEvents(db);
                            preferences.deleteSharedPreferences();
                            tablesToDrop.clear();
                            break;
                        case 39:
                            tablesToDrop.add(LocationsDao.class);
                            tablesToDrop.add(ConventionDao.class);
                            tablesToDrop.add(PersonDao.class);
                            tablesToDrop.add(PersonHasTagsDao.class);
                            tablesToDrop.add(ConventionProfileDao.class);
                            tablesToDrop.add(ChatDao.class);
                            tablesToDrop.add(NewsDao.class);
                            tablesToDrop.add(ContextHintDao.class);
                            tablesToDrop.add(SurveyDao.class);
                            tablesToDrop.add(NoteDao.class);
                            tablesToDrop.add(DocumentHaveUserGroupDao.class);

                            // Recursing before migrating means the lower steps add their tables
                            // after this one, and the single migrate call happens at the step
                            // whose previous version equals oldVersion.
                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            // Runs after the recursion returns, so crossing version 39 always
                            // wipes the shared preferences last.
                            GlobalPreferences.getInstance().deleteSharedPreferences();
                            break;
                        case 40:
                            tablesToDrop.add(WhiteListEntryDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 41:
                            tablesToDrop.add(QuizDao.class);
                            tablesToDrop.add(QuizHaveUserGroupDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 42:
                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }

                            // Only recorded here; initialize switches to the key store after both
                            // databases are open.
                            mSwitchToKeystore = true;

                            break;
                        case 43:
                            tablesToDrop.add(EventsHaveQuizDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 44:
                            Log.e(TAG, "migrate 2.19");
                            // Only recorded here; initialize resets all stored versions once,
                            // after the databases are open, however many steps asked for it.
                            resetOfflineVersion[0] = true;
                            tablesToDrop.add(EventRatingDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 45:
                            Log.e(TAG, "migrate 2.20");
                            tablesToDrop.add(TicketDao.class);
                            tablesToDrop.add(ConventionProfileDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 46:
                            Log.e(TAG, "migrate 2.21");
                            tablesToDrop.add(WallOfIdeaDao.class);
                            tablesToDrop.add(WoiPostDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 47:
                            Log.e(TAG, "migrate 2.22");
                            tablesToDrop.add(ReminderDao.class);

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 48:
                            Log.e(TAG, "migrate 2.23");
                            resetOfflineVersion[0] = true;

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 49:
                            tablesToDrop.add(PoiDao.class);
                            tablesToDrop.add(PoiLayerDao.class);
                            resetOfflineVersion[0] = true;

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 50:
                            // ConventionProfileDao is also added by steps 39 and 45, and PoiDao by
                            // both 49 and 50, so a long upgrade can pass the same class to migrate
                            // more than once.
                            tablesToDrop.add(PoiDao.class);
                            tablesToDrop.add(LanguagesDao.class);
                            preferences.deleteSharedPreferences();
                            preferences.clearConventionHistory();
                            // Version 50 forgets the selected convention and resets the language
                            // to the device language with an empty second argument, as the
                            // first-start block below does.
                            preferences.setCurrentConvention("");
                            preferences.setCurrentLanguage(Locale.getDefault().getLanguage(), "");
                            resetOfflineVersion[0] = true;

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 51:
                            resetOfflineVersion[0] = true;

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                            break;
                        case 52:
                            // Case 52 is the newest step; after the database opens, this flag
                            // makes PersonQueries delete the stored person timestamps.
                            resetPersonTimestamp[0] = true;

                            if (oldVersion != newVersion - 1) {
                                onUpgrade(db, oldVersion, newVersion - 1);
                            } else {
                                MigrationHelper.getInstance().migrate(db, tablesToDrop);
                            }
                    }
                }
            };

            // getWritableDatabase is where the helpers' onCreate and onUpgrade run, so the flags
            // tested below are only set after these two calls. The market database is opened
            // first, and each open is followed by its DatabaseController session renewal.
            AppSettings.marketDb = marketHelper.getWritableDatabase();
            DatabaseController.renewMarketSession();

            AppSettings.db = helper.getWritableDatabase();
            DatabaseController.renewSession();

            // Applied after both databases are open, so the migrations have finished before
            // versions or timestamps are reset.
            if (resetOfflineVersion[0]) GlobalPreferences.getInstance().resetAllVersions();
            if (resetPersonTimestamp[0]) new PersonQueries().deleteTimestamps();

            // A freshly created market database triggers a full reset. User data is synced, any
            // active session is logged out, and localization and stored convention content are
            // cleared. Shared preferences are deleted last.
            if (isContainerUpdate) {
                UserDataHelper.syncUserData();
                boolean loggedIn = SessionController.getInstance().isLoggedIn();
                if (loggedIn){
                    SessionController.getInstance().logout();
                }
                L.resetLocalization();
                ConventionQueries.getInstance().deleteMeaContent();
                GlobalPreferences.getInstance().deleteSharedPreferences();
            }

            AppSettings.rootDir = mApplication.getFilesDir();
            // Only builds the path of an MEA folder under the external storage root; the folder is
            // not created here.
            AppSettings.externalRootDir = new File(Environment.getExternalStorageDirectory().toString() , "MEA");

            // The first-start block creates the directories under the internal files directory and
            // stores the device language, then clears the first-start flag so the block is skipped
            // on later starts.
            if (GlobalPreferences.getInstance().getFirstStart()){
                String[] directoies = {
                        "/GenericContent",
                        "/CashedPictures/",
                        "/CachedDocuments/"};
                // The log treats the returned count as the number of directories that could not be
                // created, so three minus counter are reported as created.
                int counter = ImageLoader.createDirs(AppSettings.rootDir, directoies);
                Log.d(TAG, (directoies.length - counter)
                        + " Internal Directories Successfully Created");
                Log.e(TAG, "first start " + Locale.getDefault().getLanguage());
                GlobalPreferences.getInstance().setCurrentLanguage(Locale.getDefault().getLanguage(), "");
                GlobalPreferences.getInstance().setFirstStart(false);
            }

            // Runs after the database open, so a version-42 upgrade during this same start moves
            // the current user's preferences to the key store.
            if (mSwitchToKeystore)
                MeaUserManager.getInstance().getCurrentUserPreferences().switchToKeyStore();

            // Restores the login only when a session identifier is stored but SessionController
            // holds no login data.
            if (!MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier().equals("")
                    && SessionController.getInstance().getLoginData() == null){
                SessionController.getInstance().restoreLogin();
            }

            ((Main) mApplication).initBeaconController();
            ((Main) mApplication).initBluetoothReceiver();

            // The casts above require the application to be a Main. Localization is initialized
            // last, after the container-update reset may have cleared it.
            L.initialize();

            Log.d(TAG, "*** Initialize ElapsedTime = " +(System.currentTimeMillis() - start) + " ***");
        }else{
            Log.d(TAG, "*** Initialization Failed, Application == null *** ");
        }
    }

    /**
     * Creates the update manager with a listener that keeps the beacon controller in step with
     * fetched data. Offline data reloads the bootstraps of an initialized controller. A
     * configuration update initializes the controller when beacons are enabled but it is not yet
     * initialized, or disables it when beacons are disabled but it is initialized. Any exception
     * in the listener is swallowed.
     */
    private void initUpdateManager(){
        mUpdateManager = MeaUpdateManager.getInstance(new MeaUpdateManager.UpdateListener() {
            @Override
            public void updateStarted(EEventType eventType) {
            }

            @Override
            public void updateFinished(EEventType eventType, String lastFetchedVersion) {

                try {
                    // If this returns null, every beacon action below is skipped.
                    BeaconController beaconController = ((Main) mApplication).getBeaconController();
                    GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

                    boolean isOfflineDataReload = eventType.equals(EEventType.getOfflineData);
                    if (isOfflineDataReload) {
                        if (beaconController != null && beaconController.isInitialized()) {
                            beaconController.reloadBootstraps();

                        }
                    }
                    boolean isConfReloadBeaconEnable = eventType.equals(EEventType.getConfiguration)
                            && globalPreferences.isBeaconEnabled()
                            && beaconController != null
                            && !beaconController.isInitialized();
                    if (isConfReloadBeaconEnable) {
                        ((Main) mApplication).initBeaconController();
                    }
                    boolean isConfDisableBeacon = eventType.equals(EEventType.getConfiguration)
                            && !globalPreferences.isBeaconEnabled()
                            && beaconController != null
                            && beaconController.isInitialized();
                    if (isConfDisableBeacon) {
                        beaconController.disable();
                    }
                }catch (Exception ex){
                }
            }
        });
    }

    /**
     * Only drops the reference; checkForUpdates builds a fresh manager and listener on its next
     * run.
     */
    private void deInitUpdateManager(){
        if (mUpdateManager != null) {
            mUpdateManager = null;
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs Controller. So the first
     * getInstance call must come from a thread with a looper, and the update runnable runs on that
     * thread.
     */
    private final Handler updateHandler = new Handler();
    /**
     * Checks for updates, then reposts itself after 600000 ms, that is every ten minutes, until
     * stopUpdateHandler removes it.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            checkForUpdates();
            updateHandler.postDelayed(this, 600000);
        }
    };

    /**
     * Creates the manager when it is missing, so a check after stopUpdateHandler still works.
     */
    private void checkForUpdates() {
        Log.d(TAG, "*** Check For Database Updates ***");
        if (mUpdateManager == null) {
            initUpdateManager();
        }
        mUpdateManager.checkVersions();
    }

    /**
     * Checks at once and schedules the repeating runnable ten minutes later. Each further call
     * without a stop posts the runnable again and starts another repeating chain; removeCallbacks
     * in stopUpdateHandler removes all pending postings.
     */
    public void startUpdateHandler(){
        updateHandler.postDelayed(updateRunnable, 600000);
        checkForUpdates();
    }

    public void stopUpdateHandler(){
        updateHandler.removeCallbacks(updateRunnable);
        deInitUpdateManager();
    }
}
