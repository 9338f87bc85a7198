/*
 * Keeps all app settings in one private SharedPreferences file behind a lazily created singleton,
 * with one typed getter and setter per setting. Per-convention values live under the key name plus
 * "_" plus the convention id. Getters without an id look up the current convention on every call,
 * so they follow setCurrentConvention at once, and a few texts fall back to the "" scope. Every
 * write goes through apply(), which updates the in-memory map at once and writes to disk in the
 * background. removeScoped drops a setting for every convention by scanning all stored keys, and
 * setCurrentConvention notifies ConventionController when the selected id really changes.
 */
package net.caldetra.mea.settings;

import android.content.Context;
import android.content.SharedPreferences;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ConventionController;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's settings store, backed by one SharedPreferences file of the application.
 * Setters that take a second String conventionId store the value for that convention ("" is the
 * global scope); the matching no-argument getter reads the value of the current convention.
 * Setters with one argument store a single app-wide value.
 */
public class GlobalPreferences {

    /**
     * The file name selects the stored data, so a different name would open an empty file and
     * every setting would read as its default.
     */
    private static final String PREFS_NAME = "globalPreferences";
    /**
     * Minimum time in ms between two chat or notification pulls of the same convention; folds the
     * pulls of version checks that come in a burst (start, resume, entering) into one.
     */
    private static final long PULL_INTERVAL = 10 * 1000;

    // app-wide keys
    private static final String CURRENT_CONVENTION = "currentConvention";
    /**
     * These string values are the names actually stored on the device; renaming one leaves the
     * value saved under the old name unread.
     */
    private static final String CURRENT_INSTANCE = "currentInstance";
    private static final String INSTANCE_CODES = "instanceCodes";
    private static final String UUID_KEY = "uuid";
    private static final String FIRST_START = "firstStart";
    private static final String SINGLE_EVENT = "singleEvent";
    private static final String KEYSTORE_FAILED = "keystoreFailed";
    private static final String MEMBER_ID_FOR_SERVICE = "memberIdForService";
    private static final String APP_VERSION = "appVersion";
    private static final String APP_LINK = "appLink";
    private static final String LAST_VERSION_CHECK = "lastVersionCheck";
    private static final String SYNC_PROGRESS_APP = "syncProgressAppData";
    private static final String SYNC_PROGRESS_OFFLINE = "syncProgressOfflineData";
    private static final String SYNC_PROGRESS_PERSON = "syncProgressPersonData";
    private static final String USER_DATA_SYNC = "userDataSync";
    private static final String PROFILE_DB_SYNC = "profileDbSync";
    private static final String CHAT_SYNC_MIG = "chatSyncMig";
    private static final String NOTIFICATION_MISSED_COUNTER = "notificationMissedCounter";
    private static final String NOTIFICATION_KEEP_MISSED_COUNTER = "notificationKeepMissedCounter";
    private static final String OPEN_POI_TUTORIAL = "openPoiTutorial";
    private static final String DEEPLINK_SETUP = "deeplinkSetup";
    private static final String DEEPLINK_FINISHED = "deeplinkFinished";
    private static final String SYSTEM_BRIGHTNESS_ASKED = "systemBrightnessAsked";
    private static final String SYSTEM_BRIGHTNESS_MODE = "systemBrightnessMode";
    private static final String SYSTEM_BRIGHTNESS_VALUE = "systemBrightnessValue";
    private static final String SYSTEM_SETTING_ORIGIN = "systemSettingOrigin";
    private static final String USER_ENABLED_PUSH = "userEnabledPush";
    private static final String USER_ENABLED_TRACKING = "userEnabledTracking";
    private static final String APPROVAL_ACCEPTED = "approvalAccepted";
    // app-wide keys filled from the configuration JSON
    private static final String LOGIN = "login";
    private static final String LOGIN_REQUIRED = "loginRequired";
    private static final String REGISTER = "register";
    private static final String RECOVER_PW = "recoverPassword";
    private static final String STARTSCREEN_IMAGE = "startscreenImage";
    private static final String SPLASHSCREEN_IMAGE = "splashscreenImage";
    private static final String WLAN_INFO = "wlanInfo";
    private static final String WLAN_POPUP = "wlanPopup";
    private static final String APPROVAL = "approval";
    private static final String IMPRINT = "imprint";
    private static final String TERMS = "terms";
    private static final String COOKIE = "cookie";
    private static final String POLICY = "policy";
    private static final String POLICY_PIWIK = "policyPiwik";
    private static final String SETUP_INFOTEXT = "setupInfotext";
    private static final String SETUP_INFOTEXT_ENABLED = "setupInfotextEnabled";
    private static final String XING = "xing";
    private static final String LINKEDIN = "linkedin";
    private static final String TRACKING_CODE = "trackingCode";
    private static final String PIWIK_SERVER = "piwikServer";
    private static final String PIWIK_ID = "piwikId";
    private static final String BRANDING_LOGO_START = "brandingMeaLogoStart";
    private static final String BRANDING_REALIZATION = "brandingShowRealization";
    private static final String BRANDING_FOOTER = "brandingMeaFooter";
    private static final String PASSWORD_REGEX = "passwordRegex";

    // keys stored per convention (key + "_" + conventionId)
    private static final String LANGUAGE = "language";
    /**
     * Each of these names is stored with a suffix, e.g. "language_42" for convention 42 or
     * "language_" for the global scope, so removeScoped can match them by the prefix name + "_".
     */
    private static final String LANGUAGE_SELECTED = "languageSelected";
    private static final String LANGUAGE_CHANGED = "languageChanged";
    private static final String LOCALIZATION = "localization";
    private static final String DATE_FORMAT = "dateFormat";
    private static final String TIME_FORMAT = "timeFormat";
    private static final String TEMP_FORMAT = "tempFormat";
    private static final String VERSION_CONFIG = "versionConfig";
    private static final String VERSION_OFFLINE = "versionOffline";
    private static final String VERSION_OFFLINE_TS = "versionOfflineTimestamp";
    private static final String CONFIG_SYNC = "conventionConfigSync";
    private static final String CONVENTION_SYNC = "conventionSync";
    private static final String CHAT_TS = "chatTimestamp";
    private static final String USER_DATA_TS = "userDataTimestamp";
    private static final String LAST_CHAT_PULL = "lastChatPull";
    private static final String LAST_NOTIFICATION_PULL = "lastNotificationPull";
    private static final String NEWS_SYNC = "needNewsSync";
    private static final String MENU_TS = "menuTimestamp";
    private static final String DASHBOARD_UPDATE = "dashboardNeedsUpdate";
    private static final String WEATHER = "lastWeatherData";
    private static final String WOI_POPUP = "woiPopupShown";
    private static final String AGENDA_FIRST_VISIT = "agendaFirstVisit";
    private static final String SHOW_SCANNER_INFO = "showScannerInfo";
    private static final String LOCATION_LAT = "locationLat";
    private static final String LOCATION_LON = "locationLon";
    private static final String MATCHMAKING = "matchmaking";
    private static final String CHAT = "chat";
    private static final String APPROVAL_ENABLED = "approvalEnabled";
    private static final String EXHIBITOR_FAV = "exhibitorFavorites";
    private static final String RANKING = "ranking";
    private static final String BEACONS = "beacons";
    private static final String MEMBER_FAV = "memberFavorites";
    private static final String GALLERY_SHARING = "gallerySharing";
    private static final String DAILY_CHECKIN = "dailyCheckin";
    private static final String LEAD = "lead";
    private static final String LEAD_ON_DETAIL = "leadOnDetail";
    private static final String BOOKING = "booking";
    private static final String AGENDA_EXPORT = "agendaExport";
    private static final String PERSON_EXPORT = "personExport";
    private static final String MENU_AND_BACK = "menuAndBackButton";
    private static final String COMPANY = "userProfileCompany";
    private static final String QR_CODE = "qrCodeMember";
    private static final String EMAIL = "userProfileEmail";
    private static final String SPLASHSCREEN_POSITION = "splashscreenPosition";
    private static final String RANKING_FAV = "rankingFav";
    private static final String RANKING_RATE_EVENT = "rankingRateEvent";
    private static final String RANKING_WOI_LIKE = "rankingWoiLike";
    private static final String RANKING_WOI_POST = "rankingWoiPost";
    private static final String RANKING_VOTING = "rankingVoting";
    private static final String RANKING_QUESTION = "rankingQuestion";
    private static final String RANKING_SCAN = "rankingScan";
    private static final String GAMIFICATION_KEY = "menuGamificationKey";
    private static final String GAMIFICATION_LINK1_TITLE = "gamificationLink1Title";
    private static final String GAMIFICATION_LINK1_TARGET = "gamificationLink1Target";
    private static final String GAMIFICATION_LINK2_TITLE = "gamificationLink2Title";
    private static final String GAMIFICATION_LINK2_TARGET = "gamificationLink2Target";
    private static final String SCANNER_PERSONS = "scannerObjectPersons";
    private static final String SCANNER_LOCATIONS = "scannerObjectLocations";
    private static final String SCANNER_INFO = "scannerInfoText";
    private static final String SCANNER_QRCODE = "scannerTypeQRCode";
    private static final String SCANNER_BEACONS = "scannerTypeBeacons";
    private static final String BOOKING_CONFIRM = "bookingMessageConfirm";
    private static final String BOOKING_FULL = "bookingMessageFull";
    private static final String BOOKING_DELETE = "bookingMessageDelete";
    private static final String BOOKING_MEANWHILE = "bookingMessageMeanwhile";
    private static final String BOOKING_CANCEL = "bookingMessageCancel";

    /**
     * Created by the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still produce a single instance.
     */
    private static GlobalPreferences sInstance;

    /**
     * Final and set once in the constructor; all reads and writes of the class go through this one
     * file.
     */
    private final SharedPreferences mPrefs;
    /**
     * Process state, not persisted: a stored flag would outlive a killed MainActivity.
     */
    private volatile boolean mMainStarted = false;

    private GlobalPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store opens the preferences of the application that Controller.initialize received.
     */
    public static synchronized GlobalPreferences getInstance() {
        // The first call needs Controller to hold an application already, because the preferences
        // are opened from that context.
        if (sInstance == null) {
            sInstance = new GlobalPreferences(Controller.getInstance().getCurrentApplication());
        }
        return sInstance;
    }

    // region helpers

    private static String scoped(String key, String conventionId) {
        // A null id is treated like "" and maps to the global scope: scoped("language", "42")
        // gives "language_42", while scoped("language", null) and scoped("language", "") both give
        // "language_".
        return key + "_" + (conventionId == null ? "" : conventionId);
    }

    private String current(String key) {
        // Reads CURRENT_CONVENTION on each call instead of caching it, so a getter called after a
        // convention switch sees the new convention's keys.
        return scoped(key, getCurrentConventionString());
    }

    private String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    private boolean getBool(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    private void put(String key, String value) {
        // apply() makes the value visible to the next read at once, even before it reaches disk.
        mPrefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private void put(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    /**
     * Reads a per-convention text of the current convention, falling back to the global scope
     * when the convention has none yet (language and formats before its localization arrives).
     */
    private String currentOrGlobal(String key, String def) {
        // With convention 42 current, a missing "dateFormat_42" and "dateFormat_" set to "MDY",
        // this returns "MDY"; with both missing it returns the caller's default. With no
        // convention selected, both lookups read the same "" scope key.
        return getString(current(key), getString(scoped(key, ""), def));
    }

    /**
     * Removes every stored key that starts with one of the given per-convention key names.
     */
    private void removeScoped(String... keys) {
        // All removals go into one editor and one apply, so the key set being iterated is never
        // changed during the loop.
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String stored : mPrefs.getAll().keySet()) {
            for (String key : keys) {
                // The "_" keeps sibling names apart: removing "versionOffline" matches
                // "versionOffline_42" but not "versionOfflineTimestamp_42".
                if (stored.startsWith(key + "_")) {
                    editor.remove(stored);
                }
            }
        }
        editor.apply();
    }

    // endregion

    // region app state

    public String getCurrentConventionString() {
        // "" means that no convention is selected; the per-convention getters then read the global
        // scope.
        return getString(CURRENT_CONVENTION, "");
    }

    /**
     * @return the current convention id, or null when no convention is selected
     */
    public Long getCurrentConventionLong() {
        String id = getCurrentConventionString();
        // Any stored text other than "" must be numeric, or Long.valueOf throws
        // NumberFormatException.
        return id.isEmpty() ? null : Long.valueOf(id);
    }

    /**
     * @param conventionId the id of the entered convention; "" leaves it
     */
    public void setCurrentConvention(String conventionId) {
        // The old id is read before the write so that it can be compared with the new one.
        Long old = getCurrentConventionLong();
        put(CURRENT_CONVENTION, conventionId == null ? "" : conventionId);
        Long now = getCurrentConventionLong();
        // tells the convention-state listeners (push registration, gamification) of a change
        if (old == null ? now != null : !old.equals(now)) {
            ConventionController.conventionStateHasChanged(old, now);
        }
    }

    /**
     * Forgets the sync progress of the convention last entered, so the next one starts at 0.
     */
    public void clearConventionHistory() {
        // These progress keys are app-wide and not scoped, so they always describe the last
        // convention whose sync ran.
        mPrefs.edit().remove(SYNC_PROGRESS_APP).remove(SYNC_PROGRESS_OFFLINE).remove(SYNC_PROGRESS_PERSON).apply();
    }

    /**
     * Wipes all preferences. The device id and the redeemed instance codes belong to the
     * installation and are kept.
     */
    public void deleteSharedPreferences() {
        // Both values are read before clear(), which would otherwise wipe them.
        String uuid = getString(UUID_KEY, null);
        String codes = getString(INSTANCE_CODES, "");
        // SharedPreferences applies clear() before the other edits of the same editor, so the puts
        // below survive it.
        SharedPreferences.Editor editor = mPrefs.edit().clear();
        // A device id is restored only if one had been created; an absent one is made anew by the
        // next getUUID call.
        if (uuid != null) {
            editor.putString(UUID_KEY, uuid);
        }
        // The code list is written back even when it was "", which leaves an empty entry in place
        // of none.
        editor.putString(INSTANCE_CODES, codes).apply();
    }

    public String getCurrentInstance() {
        return getString(CURRENT_INSTANCE, "");
    }

    public void setCurrentInstance(String instanceId) {
        put(CURRENT_INSTANCE, instanceId);
    }

    /**
     * @return the redeemed instance codes as JSON array text, "" when none was redeemed
     */
    public String getInstanceCodeList() {
        return getString(INSTANCE_CODES, "");
    }

    public void addInstanceCode(String code) {
        try {
            String stored = getInstanceCodeList();
            // "" starts a new array, so the first code stored gives ["abc"].
            JSONArray codes = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
            for (int i = 0; i < codes.length(); i++) {
                // A code that is already present returns without writing, so the list holds no
                // duplicates.
                if (codes.getString(i).equals(code)) {
                    return;
                }
            }
            put(INSTANCE_CODES, codes.put(code).toString());
        } catch (JSONException e) {
            // If the stored text is not a JSON array, it is replaced by an array holding only this
            // code and earlier codes are lost.
            put(INSTANCE_CODES, new JSONArray().put(code).toString());
        }
    }

    /**
     * @return the anonymous id of this installation, created on first use
     */
    public synchronized String getUUID() {
        // The method is synchronized so that two first calls cannot each create and store a
        // different id; apply() makes the new id readable at once for the next caller.
        String uuid = getString(UUID_KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            put(UUID_KEY, uuid);
        }
        return uuid;
    }

    public boolean getFirstStart() {
        return getBool(FIRST_START, true);
    }

    public void setFirstStart(boolean firstStart) {
        put(FIRST_START, firstStart);
    }

    public boolean isMainStarted() {
        // The flag is volatile so that a value set on the main thread is seen by reads on other
        // threads.
        return mMainStarted;
    }

    /**
     * MainActivity sets this while it lives.
     */
    public void setMainStarted(boolean started) {
        mMainStarted = started;
    }

    public boolean isSingleEvent() {
        return getBool(SINGLE_EVENT, false);
    }

    public void setSingleEvent(boolean single) {
        put(SINGLE_EVENT, single);
    }

    public boolean isKeystoreFailed() {
        return getBool(KEYSTORE_FAILED, false);
    }

    public void setKeystoreFailed(boolean failed) {
        put(KEYSTORE_FAILED, failed);
    }

    public void setMemberIdForService(String memberId) {
        put(MEMBER_ID_FOR_SERVICE, memberId);
    }

    public String getAppVersion() {
        return getString(APP_VERSION, "");
    }

    public void setAppVersion(String version) {
        put(APP_VERSION, version);
    }

    public String getAppLink() {
        return getString(APP_LINK, "");
    }

    public void setAppLink(String link) {
        put(APP_LINK, link);
    }

    public void setNotificationMissedCounter(int count) {
        put(NOTIFICATION_MISSED_COUNTER, count);
    }

    public void setNotificationKeepMissedCounter(boolean keep) {
        put(NOTIFICATION_KEEP_MISSED_COUNTER, keep);
    }

    public String getDeeplinkSetup() {
        return getString(DEEPLINK_SETUP, "");
    }

    /**
     * @param path the pending setup deep link, "token/mail"; "" when handled
     */
    public void setDeeplinkSetup(String path) {
        put(DEEPLINK_SETUP, path);
    }

    public void setDeeplinkFinished(boolean finished) {
        put(DEEPLINK_FINISHED, finished);
    }

    public boolean isSystemBrightnessAlreadyAsked() {
        return getBool(SYSTEM_BRIGHTNESS_ASKED, false);
    }

    public void setSystemBrightnessAlreadyAsked(boolean asked) {
        put(SYSTEM_BRIGHTNESS_ASKED, asked);
    }

    public int getSystemBrightnessMode() {
        // -1 means that no mode has been saved yet.
        return mPrefs.getInt(SYSTEM_BRIGHTNESS_MODE, -1);
    }

    public void setSystemBrightnessMode(int mode) {
        put(SYSTEM_BRIGHTNESS_MODE, mode);
    }

    public int getSystemDefaultBrightnessValue() {
        // -1 means that no brightness value has been saved yet.
        return mPrefs.getInt(SYSTEM_BRIGHTNESS_VALUE, -1);
    }

    public void setSystemDefaultBrightnessValue(int value) {
        put(SYSTEM_BRIGHTNESS_VALUE, value);
    }

    public String getSystemSettingOriginTarget() {
        return getString(SYSTEM_SETTING_ORIGIN, "");
    }

    public void setSystemSettingOriginTarget(String origin) {
        put(SYSTEM_SETTING_ORIGIN, origin);
    }

    public boolean getUserEnabledPush() {
        // Push defaults to enabled until the user turns it off.
        return getBool(USER_ENABLED_PUSH, true);
    }

    public void setUserEnabledPush(boolean enabled) {
        put(USER_ENABLED_PUSH, enabled);
    }

    public boolean getUserEnabledTracking() {
        return getBool(USER_ENABLED_TRACKING, true);
    }

    public void setUserEnabledTracking(boolean enabled) {
        put(USER_ENABLED_TRACKING, enabled);
    }

    public boolean getOpenPoiTutorial() {
        return getBool(OPEN_POI_TUTORIAL, true);
    }

    /**
     * Marks the map tutorial as shown.
     */
    public void setOpenPoiTutorial() {
        // Only false is ever written here; this class has no method to show the tutorial again.
        put(OPEN_POI_TUTORIAL, false);
    }

    public boolean wasApprovalAccepted() {
        return getBool(APPROVAL_ACCEPTED, false);
    }

    public void setApprovalAccepted(boolean accepted) {
        put(APPROVAL_ACCEPTED, accepted);
    }

    // endregion

    // region versions and sync state

    /**
     * @return the configuration version of the current convention; -1 when none was imported
     */
    public int getVersionConfig() {
        // Reads the current convention's key, so with no convention selected it returns the global
        // version.
        return mPrefs.getInt(current(VERSION_CONFIG), -1);
    }

    /**
     * @return the version of the global configuration; -1 when none was imported
     */
    public int getGlobalVersionConfig() {
        // Always reads the "" scope key, independent of the current convention.
        return mPrefs.getInt(scoped(VERSION_CONFIG, ""), -1);
    }

    public void setVersionConfig(int version, String conventionId) {
        put(scoped(VERSION_CONFIG, conventionId), version);
    }

    /**
     * @return the offline-data version of the current convention; -1 when never synced
     */
    public int getVersionOffline() {
        return mPrefs.getInt(current(VERSION_OFFLINE), -1);
    }

    /**
     * Stores the version and, for a real version, the time of this offline sync.
     */
    public void setVersionOffline(int version, String conventionId) {
        // Version and timestamp share one editor, so both become visible together.
        SharedPreferences.Editor editor = mPrefs.edit().putInt(scoped(VERSION_OFFLINE, conventionId), version);
        // A version of -1 leaves the previous timestamp in place.
        if (version != -1) {
            editor.putLong(scoped(VERSION_OFFLINE_TS, conventionId), System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * @return the time of the current convention's last offline sync in ms, 0 when never
     */
    public long getVersionOfflineTimestamp() {
        // Returns 0 both when no sync ever ran and when only -1 versions were stored.
        return mPrefs.getLong(current(VERSION_OFFLINE_TS), 0);
    }

    /**
     * Drops the stored versions and timestamps of all scopes, so the next check fetches everything.
     */
    public void resetAllVersions() {
        // Clears the "" scope too; VERSION_OFFLINE_TS entries stay, because their keys do not
        // begin with "versionOffline_".
        removeScoped(VERSION_CONFIG, VERSION_OFFLINE, CHAT_TS, USER_DATA_TS);
    }

    public void setLastVersionCheck() {
        put(LAST_VERSION_CHECK, System.currentTimeMillis());
    }

    public boolean isConventionConfigSync(String conventionId) {
        return getBool(scoped(CONFIG_SYNC, conventionId), false);
    }

    public void setConventionConfigSync(boolean synced, String conventionId) {
        put(scoped(CONFIG_SYNC, conventionId), synced);
    }

    /**
     * Clears only the listed conventions; each id is turned into its key text, e.g. 42 gives
     * "conventionConfigSync_42".
     */
    public void resetConventionConfigSync(ArrayList<Long> conventionIds) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Long id : conventionIds) {
            editor.remove(scoped(CONFIG_SYNC, String.valueOf(id)));
        }
        editor.apply();
    }

    public boolean isConventionSync(String conventionId) {
        return getBool(scoped(CONVENTION_SYNC, conventionId), false);
    }

    public void setConventionSync(boolean synced, String conventionId) {
        put(scoped(CONVENTION_SYNC, conventionId), synced);
    }

    public int getSyncProgressAppData() {
        // 0 is returned after clearConventionHistory or deleteSharedPreferences, since both remove
        // this key.
        return mPrefs.getInt(SYNC_PROGRESS_APP, 0);
    }

    public void setSyncProgressAppData(int progress) {
        put(SYNC_PROGRESS_APP, progress);
    }

    public int getSyncProgressOfflineData() {
        return mPrefs.getInt(SYNC_PROGRESS_OFFLINE, 0);
    }

    public void setSyncProgressOfflineData(int progress) {
        put(SYNC_PROGRESS_OFFLINE, progress);
    }

    public int getSyncProgressPersonData() {
        return mPrefs.getInt(SYNC_PROGRESS_PERSON, 0);
    }

    public void setSyncProgressPersonData(int progress) {
        put(SYNC_PROGRESS_PERSON, progress);
    }

    /**
     * @return the chat timestamp of the current convention, null when never synced
     */
    public Long getChatTimestamp() {
        String key = current(CHAT_TS);
        // contains() tells "never synced" apart from a stored 0; the default passed to getLong
        // never takes effect.
        return mPrefs.contains(key) ? mPrefs.getLong(key, 0) : null;
    }

    public void setChatTimestamp(Long timestamp, String conventionId) {
        // Null removes the key, so getChatTimestamp returns null again for that convention.
        if (timestamp == null) {
            mPrefs.edit().remove(scoped(CHAT_TS, conventionId)).apply();
        } else {
            put(scoped(CHAT_TS, conventionId), timestamp.longValue());
        }
    }

    /**
     * @return the user-data timestamp of the current convention, null when never synced
     */
    public Long getUserDataTimestamp() {
        String key = current(USER_DATA_TS);
        // Same contains() check as getChatTimestamp, so a null result means nothing is stored for
        // the current convention.
        return mPrefs.contains(key) ? mPrefs.getLong(key, 0) : null;
    }

    public void setUserDataTimestamp(long timestamp, String conventionId) {
        put(scoped(USER_DATA_TS, conventionId), timestamp);
    }

    public boolean needUserDataSync() {
        // Stays true until resetUserDataSync writes false.
        return getBool(USER_DATA_SYNC, false);
    }

    /**
     * Marks the user data as needing an upload with the next version check.
     */
    public void setUserDataSync() {
        put(USER_DATA_SYNC, true);
    }

    public void resetUserDataSync() {
        put(USER_DATA_SYNC, false);
    }

    public boolean needProfileDbSync() {
        return getBool(PROFILE_DB_SYNC, false);
    }

    public void setNeedProfileDBSync(boolean need) {
        put(PROFILE_DB_SYNC, need);
    }

    public void setNeedNewsSync(String conventionId, boolean need) {
        put(scoped(NEWS_SYNC, conventionId), need);
    }

    /**
     * Forgets the news-sync state of all conventions.
     */
    public void resetNewsSync() {
        removeScoped(NEWS_SYNC);
    }

    /**
     * @return true until the one-off upload of read chat messages succeeded
     */
    public boolean needChatSyncMig() {
        // Defaults to true, so a fresh install reports the upload as still needed until
        // resetChatSyncMig writes false.
        return getBool(CHAT_SYNC_MIG, true);
    }

    public void resetChatSyncMig() {
        put(CHAT_SYNC_MIG, false);
    }

    public boolean canPullChat() {
        // With a last pull at 1,000,000 ms and now at 1,008,000 ms, the gap of 8,000 is below
        // 10,000 and this returns false; a convention never pulled reads 0 and so always may pull.
        return System.currentTimeMillis() - getLastChatPull(getCurrentConventionString()) >= PULL_INTERVAL;
    }

    public long getLastChatPull(String conventionId) {
        return mPrefs.getLong(scoped(LAST_CHAT_PULL, conventionId), 0);
    }

    public void setLastChatPull(String conventionId) {
        // Records the current time; the overload below takes a given time.
        setLastChatPull(System.currentTimeMillis(), conventionId);
    }

    public void setLastChatPull(long time, String conventionId) {
        put(scoped(LAST_CHAT_PULL, conventionId), time);
    }

    public boolean canPullNotifications() {
        // Same 10-second rule as canPullChat, applied to the notification pull time of the current
        // convention.
        return System.currentTimeMillis() - getLastNotificationPull(getCurrentConventionString()) >= PULL_INTERVAL;
    }

    public long getLastNotificationPull(String conventionId) {
        return mPrefs.getLong(scoped(LAST_NOTIFICATION_PULL, conventionId), 0);
    }

    public void setLastNotificationPull(String conventionId) {
        setLastNotificationPull(System.currentTimeMillis(), conventionId);
    }

    public void setLastNotificationPull(long time, String conventionId) {
        put(scoped(LAST_NOTIFICATION_PULL, conventionId), time);
    }

    /**
     * Clears the notification and chat pull times of all conventions.
     */
    public void resetAllNotificationTimestamps() {
        // Removes both pull times for all conventions, so the next canPull checks return true.
        removeScoped(LAST_NOTIFICATION_PULL, LAST_CHAT_PULL);
    }

    /**
     * @param timestamp the menu import timestamp; "" clears it, "-1" forces a full import
     */
    public void setMenuTimestamp(String timestamp, String conventionId) {
        // Stored as text, so "" and "-1" are distinct values and not numbers.
        put(scoped(MENU_TS, conventionId), timestamp);
    }

    public void setDashboardNeedsUpdate(boolean needsUpdate, String conventionId) {
        put(scoped(DASHBOARD_UPDATE, conventionId), needsUpdate);
    }

    /**
     * @return the weather response cached for the current convention, "" when none
     */
    public String getLastWeatherData() {
        return getString(current(WEATHER), "");
    }

    public void setLastWeatherData(String json, String conventionId) {
        put(scoped(WEATHER, conventionId), json);
    }

    public boolean getWOIPopupShown(long wallId) {
        // The wall id is appended after the convention suffix, e.g. "woiPopupShown_42_7" for wall
        // 7; the getter uses the current convention while the setter takes an explicit one.
        return getBool(current(WOI_POPUP) + "_" + wallId, false);
    }

    public void setWOIPopupShown(long wallId, String conventionId) {
        put(scoped(WOI_POPUP, conventionId) + "_" + wallId, true);
    }

    public boolean getAgendaFirstVisit() {
        // Defaults to true, so a convention reads as first visit until false is stored for it.
        return getBool(current(AGENDA_FIRST_VISIT), true);
    }

    public void setAgendaFirstVisit(boolean firstVisit, String conventionId) {
        put(scoped(AGENDA_FIRST_VISIT, conventionId), firstVisit);
    }

    public boolean getShowScannerInfo() {
        return getBool(current(SHOW_SCANNER_INFO), true);
    }

    public void setShowScannerInfo(boolean show, String conventionId) {
        put(scoped(SHOW_SCANNER_INFO, conventionId), show);
    }

    // endregion

    // region language and localisation

    public String getCurrentLanguage() {
        // Falls back to the global language when the current convention has none stored, and to ""
        // when neither exists.
        return currentOrGlobal(LANGUAGE, "");
    }

    /**
     * @param conventionId the scope, "" for the global one
     */
    public String getCurrentLanguage(String conventionId) {
        // Reads only the given scope, with no fallback to the global language.
        return getString(scoped(LANGUAGE, conventionId), "");
    }

    public void setCurrentLanguage(String language, String conventionId) {
        put(scoped(LANGUAGE, conventionId), language);
    }

    public boolean isLanguageSelected(String conventionId) {
        return getBool(scoped(LANGUAGE_SELECTED, conventionId), false);
    }

    public void setLanguageIsSelected(String conventionId) {
        put(scoped(LANGUAGE_SELECTED, conventionId), true);
    }

    public boolean hasLanguageChanged(String conventionId) {
        return getBool(scoped(LANGUAGE_CHANGED, conventionId), false);
    }

    public void setLanguageHasChanged(String conventionId, boolean changed) {
        put(scoped(LANGUAGE_CHANGED, conventionId), changed);
    }

    /**
     * @return the localization JSON text of the current convention, "" when none is stored
     */
    public String getLocalizationData() {
        // Unlike the formats, the localization text has no global fallback here;
        // getGlobalLocalizationData reads the "" scope separately.
        return getString(current(LOCALIZATION), "");
    }

    public String getGlobalLocalizationData() {
        return getString(scoped(LOCALIZATION, ""), "");
    }

    public void setLocalizationData(String json, String conventionId) {
        put(scoped(LOCALIZATION, conventionId), json);
    }

    /**
     * @return the date order code, "DMY" for day first
     */
    public String getDateFormat() {
        // "DMY" is returned only when neither the current convention nor the global scope stores a
        // value.
        return currentOrGlobal(DATE_FORMAT, "DMY");
    }

    public void setDateFormat(String format, String conventionId) {
        put(scoped(DATE_FORMAT, conventionId), format);
    }

    /**
     * @return "24" for the 24-hour clock, another value for the 12-hour clock
     */
    public String getTimeFormat() {
        // Same fallback order as getDateFormat, ending at "24".
        return currentOrGlobal(TIME_FORMAT, "24");
    }

    public void setTimeFormat(String format, String conventionId) {
        put(scoped(TIME_FORMAT, conventionId), format);
    }

    /**
     * @return the temperature unit, "C" or "F"
     */
    public String getTempFormat() {
        // Same fallback order, ending at "C".
        return currentOrGlobal(TEMP_FORMAT, "C");
    }

    public void setTempFormat(String format, String conventionId) {
        put(scoped(TEMP_FORMAT, conventionId), format);
    }

    // endregion

    // region app-wide configuration

    public boolean getLoginEnabled() {
        // The configuration keys below are app-wide; a missing value reads as disabled unless a
        // getter passes another default.
        return getBool(LOGIN, false);
    }

    public void setLoginEnabled(boolean enabled) {
        put(LOGIN, enabled);
    }

    public boolean getLoginRequiredEnabled() {
        return getBool(LOGIN_REQUIRED, false);
    }

    public void setLoginRequiredEnabled(boolean enabled) {
        put(LOGIN_REQUIRED, enabled);
    }

    public boolean getRegisterEnabled() {
        return getBool(REGISTER, false);
    }

    public void setRegisterEnabled(boolean enabled) {
        put(REGISTER, enabled);
    }

    public boolean getRecoverPWEnabled() {
        return getBool(RECOVER_PW, false);
    }

    public void setRecoverPWEnabled(boolean enabled) {
        put(RECOVER_PW, enabled);
    }

    /**
     * @return the start screen image URL, "null" when the configuration has none
     */
    public String getStartscreenImage() {
        // Returns "" when nothing was ever stored, which is different from the "null" text of an
        // empty configuration.
        return getString(STARTSCREEN_IMAGE, "");
    }

    public void setStartscreenImage(String url) {
        put(STARTSCREEN_IMAGE, url);
    }

    /**
     * @return the splash screen image URL, "null" when the configuration has none
     */
    public String getSplashscreenImage() {
        return getString(SPLASHSCREEN_IMAGE, "");
    }

    public void setSplashscreenImage(String url) {
        put(SPLASHSCREEN_IMAGE, url);
    }

    public void setWlanInfo(String text) {
        put(WLAN_INFO, text);
    }

    public void setWlanPopUpEnabled(boolean enabled) {
        put(WLAN_POPUP, enabled);
    }

    /**
     * @return the approval text the user has to accept
     */
    public String getApproval() {
        return getString(APPROVAL, "");
    }

    public void setApproval(String text) {
        put(APPROVAL, text);
    }

    public String getImprint() {
        return getString(IMPRINT, "");
    }

    public void setImprint(String text) {
        put(IMPRINT, text);
    }

    public String getTerms() {
        return getString(TERMS, "");
    }

    public void setTerms(String text) {
        put(TERMS, text);
    }

    public String getCookie() {
        return getString(COOKIE, "");
    }

    public void setCookie(String text) {
        put(COOKIE, text);
    }

    public String getPolicy() {
        return getString(POLICY, "");
    }

    public void setPolicy(String text) {
        put(POLICY, text);
    }

    public String getPolicyPiwik() {
        return getString(POLICY_PIWIK, "");
    }

    public void setPolicyPiwik(String text) {
        put(POLICY_PIWIK, text);
    }

    public void setSetupInfotext(String text) {
        put(SETUP_INFOTEXT, text);
    }

    public void setSetupInfoTextEnabled(boolean enabled) {
        put(SETUP_INFOTEXT_ENABLED, enabled);
    }

    public boolean getXingMemberEnabled() {
        return getBool(XING, false);
    }

    public void setXingMemberEnabled(boolean enabled) {
        put(XING, enabled);
    }

    public boolean getLinkedInMemberEnabled() {
        return getBool(LINKEDIN, false);
    }

    public void setLinkedInMemberEnabled(boolean enabled) {
        put(LINKEDIN, enabled);
    }

    public void setTrackingCode(String code) {
        put(TRACKING_CODE, code);
    }

    public String getPiwikServer() {
        return getString(PIWIK_SERVER, "");
    }

    public void setPiwikServer(String server) {
        put(PIWIK_SERVER, server);
    }

    public String getPiwikId() {
        return getString(PIWIK_ID, "");
    }

    public void setPiwikId(String id) {
        put(PIWIK_ID, id);
    }

    public boolean getBrandingMeaLogoStart() {
        // The branding getters default to true, so branding shows until the configuration turns it
        // off.
        return getBool(BRANDING_LOGO_START, true);
    }

    public void setBrandingMeaLogoStart(boolean show) {
        put(BRANDING_LOGO_START, show);
    }

    public boolean getBrandingShowRealization() {
        return getBool(BRANDING_REALIZATION, true);
    }

    public void setBrandingShowRealization(boolean show) {
        put(BRANDING_REALIZATION, show);
    }

    public boolean getBrandingMeaFooter() {
        return getBool(BRANDING_FOOTER, true);
    }

    public void setBrandingMeaFooter(boolean show) {
        put(BRANDING_FOOTER, show);
    }

    public void setPasswordRegex(String regex) {
        put(PASSWORD_REGEX, regex);
    }

    public String getPasswordRegex() {
        // Returns "" when no pattern was stored.
        return getString(PASSWORD_REGEX, "");
    }

    // endregion

    // region per-convention configuration

    public void setLocationLat(String latitude, String conventionId) {
        // Coordinates are kept as text exactly as given.
        put(scoped(LOCATION_LAT, conventionId), latitude);
    }

    public void setLocationLon(String longitude, String conventionId) {
        put(scoped(LOCATION_LON, conventionId), longitude);
    }

    public boolean getMatchmakingEnabled() {
        // The per-convention getters below read the current convention's key and default to false;
        // with no convention selected they read the "" scope instead.
        return getBool(current(MATCHMAKING), false);
    }

    public void setMatchmakingEnabled(boolean enabled, String conventionId) {
        put(scoped(MATCHMAKING, conventionId), enabled);
    }

    public boolean getChatEnabled() {
        return getBool(current(CHAT), false);
    }

    public void setChatEnabled(boolean enabled, String conventionId) {
        put(scoped(CHAT, conventionId), enabled);
    }

    public boolean getApprovalEnabled() {
        return getBool(current(APPROVAL_ENABLED), false);
    }

    public void setApprovalEnabled(boolean enabled, String conventionId) {
        put(scoped(APPROVAL_ENABLED, conventionId), enabled);
    }

    public void setExhibitorsListFavEnabled(boolean enabled, String conventionId) {
        put(scoped(EXHIBITOR_FAV, conventionId), enabled);
    }

    public boolean isRankingEnabled() {
        return getBool(current(RANKING), false);
    }

    public void setRankingEnabled(boolean enabled, String conventionId) {
        put(scoped(RANKING, conventionId), enabled);
    }

    public boolean isBeaconEnabled() {
        return getBool(current(BEACONS), false);
    }

    public void setBeaconEnabled(boolean enabled, String conventionId) {
        put(scoped(BEACONS, conventionId), enabled);
    }

    public void setMemberFavoritesEnabled(boolean enabled, String conventionId) {
        put(scoped(MEMBER_FAV, conventionId), enabled);
    }

    public void setGallerySharingEnabled(boolean enabled, String conventionId) {
        put(scoped(GALLERY_SHARING, conventionId), enabled);
    }

    public void setDailyCheckin(boolean enabled, String conventionId) {
        put(scoped(DAILY_CHECKIN, conventionId), enabled);
    }

    /**
     * Whether exhibitor staff of the current convention may take leads.
     */
    public boolean isLeadEnabled() {
        // Reads the current convention only; a value stored for another convention has no effect
        // here.
        return getBool(current(LEAD), false);
    }

    public void setLead(boolean enabled, String conventionId) {
        put(scoped(LEAD, conventionId), enabled);
    }

    public void setLeadOnDetail(boolean enabled, String conventionId) {
        put(scoped(LEAD_ON_DETAIL, conventionId), enabled);
    }

    public boolean getBooking() {
        return getBool(current(BOOKING), false);
    }

    public void setBooking(boolean enabled, String conventionId) {
        put(scoped(BOOKING, conventionId), enabled);
    }

    public boolean isAgendaExportEnabled() {
        return getBool(current(AGENDA_EXPORT), false);
    }

    public void setAgendaExport(boolean enabled, String conventionId) {
        put(scoped(AGENDA_EXPORT, conventionId), enabled);
    }

    public void setPersonExport(boolean enabled, String conventionId) {
        put(scoped(PERSON_EXPORT, conventionId), enabled);
    }

    public void setMenuAndBackButton(boolean enabled, String conventionId) {
        put(scoped(MENU_AND_BACK, conventionId), enabled);
    }

    public boolean getUserProfileCompanyEnabled() {
        return getBool(current(COMPANY), false);
    }

    public void setUserProfileCompanyEnabled(boolean enabled, String conventionId) {
        put(scoped(COMPANY, conventionId), enabled);
    }

    public boolean getQrCodeMemberEnabled() {
        return getBool(current(QR_CODE), false);
    }

    public void setQrCodeMemberEnabled(boolean enabled, String conventionId) {
        put(scoped(QR_CODE, conventionId), enabled);
    }

    public boolean getUserProfileEmailEnabled() {
        return getBool(current(EMAIL), false);
    }

    public void setUserProfileEmailEnabled(boolean enabled, String conventionId) {
        put(scoped(EMAIL, conventionId), enabled);
    }

    /**
     * Returns "" when the current convention has no position stored.
     */
    public String getSplashscreenPosition() {
        return getString(current(SPLASHSCREEN_POSITION), "");
    }

    public void setSplashscreenPosition(String position, String conventionId) {
        put(scoped(SPLASHSCREEN_POSITION, conventionId), position);
    }

    /**
     * Multipliers are stored as ints under the convention's key; this class has no getter for
     * them.
     */
    public void setRankingFavMulti(int multiplier, String conventionId) {
        put(scoped(RANKING_FAV, conventionId), multiplier);
    }

    public void setRankingRateEventMulti(int multiplier, String conventionId) {
        put(scoped(RANKING_RATE_EVENT, conventionId), multiplier);
    }

    public void setRankingWoiLikesMultiplier(int multiplier, String conventionId) {
        put(scoped(RANKING_WOI_LIKE, conventionId), multiplier);
    }

    public void setRankingWoiPostMultiplier(int multiplier, String conventionId) {
        put(scoped(RANKING_WOI_POST, conventionId), multiplier);
    }

    public void setRankingVotingMultiplier(int multiplier, String conventionId) {
        put(scoped(RANKING_VOTING, conventionId), multiplier);
    }

    public void setRankingQuestionMultiplier(int multiplier, String conventionId) {
        put(scoped(RANKING_QUESTION, conventionId), multiplier);
    }

    public void setRankingScanMultiplier(int multiplier, String conventionId) {
        put(scoped(RANKING_SCAN, conventionId), multiplier);
    }

    /**
     * The key and the link titles and targets below are stored as text for the given convention.
     */
    public void setMenuGamificationKey(String key, String conventionId) {
        put(scoped(GAMIFICATION_KEY, conventionId), key);
    }

    public void setGamificationLink1Title(String title, String conventionId) {
        put(scoped(GAMIFICATION_LINK1_TITLE, conventionId), title);
    }

    public void setGamificationLink1Target(String target, String conventionId) {
        put(scoped(GAMIFICATION_LINK1_TARGET, conventionId), target);
    }

    public void setGamificationLink2Title(String title, String conventionId) {
        put(scoped(GAMIFICATION_LINK2_TITLE, conventionId), title);
    }

    public void setGamificationLink2Target(String target, String conventionId) {
        put(scoped(GAMIFICATION_LINK2_TARGET, conventionId), target);
    }

    public boolean getScannerObjectPersons() {
        // False unless the current convention enabled person scanning.
        return getBool(current(SCANNER_PERSONS), false);
    }

    public boolean getScannerObjectLocations() {
        return getBool(current(SCANNER_LOCATIONS), false);
    }

    public void setScannerObjectPersons(boolean enabled, String conventionId) {
        put(scoped(SCANNER_PERSONS, conventionId), enabled);
    }

    public void setScannerObjectLocations(boolean enabled, String conventionId) {
        put(scoped(SCANNER_LOCATIONS, conventionId), enabled);
    }

    public String getScannerInfoText() {
        // Returns "" when the current convention has no scanner text.
        return getString(current(SCANNER_INFO), "");
    }

    public void setScannerInfoText(String text, String conventionId) {
        put(scoped(SCANNER_INFO, conventionId), text);
    }

    public boolean getScannerTypeQRCode() {
        return getBool(current(SCANNER_QRCODE), false);
    }

    public void setScannerTypeQRCode(boolean enabled, String conventionId) {
        put(scoped(SCANNER_QRCODE, conventionId), enabled);
    }

    public boolean getScannerTypeBeacons() {
        return getBool(current(SCANNER_BEACONS), false);
    }

    public void setScannerTypeBeacons(boolean enabled, String conventionId) {
        put(scoped(SCANNER_BEACONS, conventionId), enabled);
    }

    public String getBookingMessageConfirm() {
        // The booking texts read "" when the current convention has none stored.
        return getString(current(BOOKING_CONFIRM), "");
    }

    public void setBookingMessageConfirm(String text, String conventionId) {
        put(scoped(BOOKING_CONFIRM, conventionId), text);
    }

    public String getBookingMessageFull() {
        return getString(current(BOOKING_FULL), "");
    }

    public void setBookingMessageFull(String text, String conventionId) {
        put(scoped(BOOKING_FULL, conventionId), text);
    }

    public String getBookingMessageDelete() {
        return getString(current(BOOKING_DELETE), "");
    }

    public void setBookingMessageDelete(String text, String conventionId) {
        put(scoped(BOOKING_DELETE, conventionId), text);
    }

    public String getBookingMessageMeanwhile() {
        return getString(current(BOOKING_MEANWHILE), "");
    }

    public void setBookingMessageMeanwhile(String text, String conventionId) {
        put(scoped(BOOKING_MEANWHILE, conventionId), text);
    }

    /**
     * Stored like the other booking texts, but this class has no getter for it.
     */
    public void setBookingMessageCancel(String text, String conventionId) {
        put(scoped(BOOKING_CANCEL, conventionId), text);
    }

    // endregion
}
