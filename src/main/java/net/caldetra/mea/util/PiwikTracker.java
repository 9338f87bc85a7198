/*
 * Sends screen-view events to a Piwik analytics server through a lazily created singleton. The
 * server URL and site id are read from GlobalPreferences on each call. Whenever they differ from
 * the values the current Tracker was built with, initTracker rebuilds the Tracker and the
 * TrackHelper. trackScreen prefixes the path with the current convention id and, when that
 * convention's row exists, adds its name as a title and a screen variable. When the row is
 * missing, it deletes the convention's local data and returns the UI to the convention overview.
 * The deprecated trackScreenView supplies the Context that initTracker needs and then hands off to
 * trackScreen.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.CustomVariables;
import org.piwik.sdk.extra.TrackHelper;

public class PiwikTracker {
    private static final String TAG = PiwikTracker.class.getSimpleName();
    /**
     * While true, both tracking methods send nothing; getInstance sets it back to false on every
     * call.
     */
    private static boolean isInContainerContext;

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static PiwikTracker sInstance;

    /**
     * The server and site id that mPiwikTracker was built with; they are compared against the
     * stored preferences to detect a change.
     */
    private int mPiwikID;
    private String mPiwikServer;
    private Tracker mPiwikTracker;
    private TrackHelper mTrackHelper;

    /**
     * Assigned only in initTracker, so trackScreen can build a tracker itself only after an
     * earlier trackScreenView call has stored a Context here.
     */
    private Context context;

    //these are the static tracking keys
    public static final String FORGOT_PASSWORD = "forgot-password";
    public static final String DOCUMENTS = "documents";
    public static final String DOCUMENT_DETAIL = "document-detail";
    public static final String WEBVIEW = "web-view";
    public static final String WEATHER = "weather";
    public static final String POI = "poi";
    public static final String WOI = "wall-of-ideas";
    public static final String WOI_POST = "wall-of-ideas-post";
    public static final String VOTING = "voting";
    public static final String CUSTOM_PAGE = "custom-page";
    public static final String GOODS_GROUPS = "goods-groups";
    public static final String PRODUCTS = "product-list";
    public static final String ASK_A_QUESTION = "ask-a-question";
    public static final String RESET_PASSWORD = "set-password";
    public static final String CURRENT_SESSIONS = "current-sessions";
    public static final String TWITTER_WALL = "twitter-wall";
    public static final String REGISTER = "register";
    public static final String TICKET_VIEW = "ticket-view";
    public static final String BRANDING = "menu-branding";
    public static final String AGENDA = "agenda";
    public static final String PERSON_DETAIL = "person-detail";
    public static final String LEAD_SURVEY = "lead-survey";
    public static final String PICTURES = "pictures";
    public static final String PICTURE_DETAIL = "picture-detail";
    public static final String NEWS = "news";
    public static final String NEWS_DETAIL = "news-detail";
    public static final String NOTES = "notes";
    public static final String NOTE_DETAIL = "note-detail";
    public static final String IMPRINT = "imprint";
    public static final String NOTIFICATION_CENTER = "notification-center";
    public static final String PERSONS = "persons";
    public static final String EXHIBITORS = "exhibitors";
    public static final String NOMINEES = "nominees";
    public static final String APPROVAL = "approval";
    public static final String CONVENTION_STARTPAGE = "convention-startpage";
    public static final String PROFILE = "profile";
    public static final String MAP = "map";
    public static final String EVENT_DETAIL = "event-detail";
    public static final String DASHBOARD = "dashboard";
    public static final String CHAT = "chat";
    public static final String CHAT_DETAIL = "chat-detail";
    public static final String LOGIN = "login";
    public static final String SCANNER = "scanner";
    public static final String MY_PLANNER = "my-planner-list";
    public static final String NOMINEES_DETAIL = "nominees-detail";
    public static final String SPONSORS = "sponsors";
    public static final String EXHIBITOR_DETAIL = "exhibitor-detail";
    public static final String SPLASHSCREEN = "splashscreen";
    public static final String CONVENTION_LIST = "convention-list";
    public static final String CONVENTION_SETUP = "convention-setup";
    public static final String GLOBALE_SETUP = "global-setup";
    public static final String QR_CODE = "qr-code";
    public static final String QUIZ = "quiz";
    public static final String VIDEO = "video";

    /**
     * Returns the shared tracker, creating it on first use.
     */
    public static PiwikTracker getInstance() {
        isInContainerContext = false;

        if( isInContainerContext ){
            Log.w(TAG, "access Piwik tracker during container context");
        }

        if (sInstance == null) {
            sInstance = new PiwikTracker();
        }
        return sInstance;
    }

    private PiwikTracker() {
    }

    /**
     * Builds a new Tracker for the given server and site id and remembers both, so later calls can
     * tell whether a rebuild is needed. Each rebuild also replaces the TrackHelper and attaches
     * the visit variables again.
     */
    private synchronized void initTracker(Context context, String piwikServer, int piwikID){
        mPiwikServer = piwikServer;
        mPiwikID = piwikID;
        this.context = context;
        Piwik.usingTlsModification = true;
        Piwik piwik = Piwik.getInstance(context);
        mPiwikTracker = piwik.newTracker(new TrackerConfig(mPiwikServer, mPiwikID, "MeaTracker"));
        mTrackHelper = TrackHelper.track();
        // addCustomVars reads both context and mTrackHelper, so it must run after both are
        // assigned above.
        addCustomVars();
        // The interval is in milliseconds, so queued events are dispatched every 20 seconds.
        mPiwikTracker.setDispatchInterval(20000L);
    }

    /**
     * Track a screen, prefixed with the current convention id if one is set
     * and titled with the convention name and the custom name if available
     * @param screenPath screen path {keyword}
     * @param customVar custom name for certain detail {parameter}
     */
    public synchronized void trackScreen(String screenPath, @Nullable String customVar) {
        // nothing is tracked while the user switched statistics off (settings)
        if( !isInContainerContext && GlobalPreferences.getInstance().getUserEnabledTracking() ) {
            String customTitle = null;
            String conventionName = null;

            GlobalPreferences mPrefs = GlobalPreferences.getInstance();
            // The id is read as a string, and the check further down treats an empty string or the
            // literal "null" as no convention.
            String conventionID = mPrefs.getCurrentConventionString();
            String path = screenPath;

            // These locals shadow the fields of the same names; the this. comparisons below tell
            // the preference values apart from those the tracker was built with.
            String mPiwikServer = GlobalPreferences.getInstance().getPiwikServer();
            int mPiwikID = -1;
            // An empty id stays -1, which blocks initialization; a non-numeric id makes parseInt
            // throw NumberFormatException.
            if( GlobalPreferences.getInstance().getPiwikId().isEmpty() == false ) {
                mPiwikID = Integer.parseInt(GlobalPreferences.getInstance().getPiwikId());
            }

            //reinit if server/id is changed
            if( mPiwikTracker == null
                    || mPiwikServer.equals(this.mPiwikServer) == false
                    || mPiwikID != this.mPiwikID
                    || mTrackHelper == null) {

                //but only if server/id is set
                if( !mPiwikServer.isEmpty() && mPiwikID != -1 && context != null ) {
                    // This rebuild also needs a stored Context; without one, the send check below
                    // fails and only the warning is logged.
                    initTracker(context, mPiwikServer, mPiwikID);
                }
            }

            //send event if init was ok
            if (mPiwikTracker != null
                    && mPiwikServer.equals(this.mPiwikServer)
                    && mPiwikID == this.mPiwikID
                    && mTrackHelper != null) {

                //use convention specific event path if needed
                if (conventionID != null && !conventionID.isEmpty() && !conventionID.equals("null")) {
                    // Example: convention id 42 and screen "agenda" give the event path
                    // "42/agenda".
                    path = conventionID + "/" + screenPath;

                    DaoSession daoSession = DatabaseController.getDaoSession();
                    // The row is loaded by the numeric form of the same preference that prefixed
                    // the path.
                    Convention convention = daoSession.getConventionDao().load(mPrefs.getCurrentConventionLong());
                    //Check for correct convention
                    if( convention == null ) {
                        // A set convention id with no database row is handled as a sync error: it
                        // is reported to Sentry, the convention's local data is deleted, a profile
                        // sync is flagged, the menu is reset, the current convention is cleared
                        // and the user is sent to the convention overview. The screen is still
                        // tracked afterwards, with the id-prefixed path but no title.
                        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                                .setMessage("Piwik - no convention - delete convention and all relations")
                                .setLevel(Sentry.SentryEventLevel.INFO));

                        ConventionQueries.getInstance().deleteConventionAndAllRelations(mPrefs.getCurrentConventionLong());
                        mPrefs.setNeedProfileDBSync(true);

                        MainMenuFragment.clearMenuNotifiers();
                        if( MainMenuFragment.isMainMenuFragmentInitialized() ){
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }

                        // Clearing the id makes later calls track without a convention prefix.
                        mPrefs.setCurrentConvention("");
                        L.resetLocalization();
                        ViewController.getInstance().changeFragment(new ConventionOverviewFragment(), false, false);

                        Toast.makeText(context, "Sync-Error", Toast.LENGTH_SHORT).show();
                    } else {
                        conventionName = convention.getName();
                        // Only the part before the first slash is kept. Convention "Expo" with
                        // screen "event-detail/7" gives the title "Expo/event-detail", and
                        // customVar "Keynote" extends it to "Expo/event-detail/Keynote". WEBVIEW
                        // screens never get the customVar appended.
                        customTitle = conventionName + "/" + screenPath.split("/")[0] ;
                        if (customVar != null && !screenPath.equals(WEBVIEW)) {
                            customTitle = customTitle + "/" + customVar ;
                        }
                    }
                }

                // Variables set on this builder belong to this single screen event, unlike the
                // visit variables set in addCustomVars.
                TrackHelper.Screen trackScreen = mTrackHelper.screen(path);
                // Set convention name in scope
                if (conventionName != null) {
                    trackScreen.variable(1, "Convention-Name", conventionName);
                }
                // Set track customVariable in scope
                if (customVar != null) {
                    trackScreen.variable(2, "Detail-Name", customVar);
                }

                TrackMe trackMe;
                //set custom title for tracking if available
                if (customTitle != null) {
                    trackMe = trackScreen.title(customTitle).build();
                } else {
                    trackMe = trackScreen.build();
                }

                //in case trackme couldn't be build, don't track empty event
                if (trackMe != null) {
                    // A null build result is not sent; the check below logs it instead.
                    mPiwikTracker.track(trackMe);
                }

                if (trackMe == null) {
                    Log.e(TAG, "trackMe is null");
                }
            }
            else{
                Log.w(TAG, "!!! tracker not init");
            }
        }
    }

    /**
     * Puts platform, OS version, app version name and device name into slots 1 to 4 of the visit
     * variables. If the package lookup throws, visitVariables is never reached, so none of the
     * four is attached to this tracker.
     */
    private void addCustomVars(){
        try {
            CustomVariables customVars = new CustomVariables();
            customVars.put(1, "Platform", "Android");
            customVars.put(2, "OS version", Utils.getOS());
            customVars.put(3, "App version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            customVars.put(4, "Device", Utils.getDeviceName());
            mTrackHelper.visitVariables(customVars);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Track a screen view
     * @param command screen path
     * @param context application context
     * @deprecated please call only trackScreen
     */
    @Deprecated
    public synchronized void trackScreenView(String command, @Nullable String customVar, Context context) {
        // Runs the same rebuild check as trackScreen, but with the Context passed in, which is how
        // the context field first gets a value.
        if(isInContainerContext == false) {
            String mServer = GlobalPreferences.getInstance().getPiwikServer();
            int mID = -1;
            if( GlobalPreferences.getInstance().getPiwikId().isEmpty() == false ) {
                mID = Integer.parseInt(GlobalPreferences.getInstance().getPiwikId());
            }

            //reinit if server/id is changed
            if( mPiwikTracker == null
                    || mServer.equals(mPiwikServer) == false
                    || mID != mPiwikID
                    || mTrackHelper == null ){

                //but only if server/id is set
                if( !mServer.isEmpty() && mID != -1){
                    // This initializes even when the user has turned tracking off; trackScreen
                    // still checks that setting before sending anything.
                    initTracker(context, mServer, mID);
                }
            }

            //send event if init was ok
            if (mPiwikTracker != null && mTrackHelper != null ) {
                // trackScreen rereads the preferences and makes its own decision whether to send.
                trackScreen(command, customVar);
            }
        }
    }
}
