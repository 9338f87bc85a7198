/*
 * Parses a configuration JSON document and spreads its sections into greenDAO tables (colors,
 * languages, whitelist entries, tickets, days) and into per-convention or global preference
 * values. An empty convention id means the global configuration, and several branches only run in
 * that case. insertConfiguration must run before insertMenuFromConfiguration on the same instance,
 * because it sets mUpdateMenu, which the menu import reads to decide whether to rebuild the
 * visible menu. The static cancelImport flag, set through setCancelImport, gates the day, menu and
 * dashboard imports but not insertConfiguration itself.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.greenDao.TicketDao;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses getDaoSession, mDaoSession and mGlobalPreferences from DatabaseController for all storage,
 * so every write here goes through the inherited session and preferences object.
 */
public class ConfigurationData extends DatabaseController {

    private static final String TAG = "ConfigurationData";
    /**
     * Set to true by insertConfiguration only when the single-event setting changes inside a
     * convention context, and read by insertMenuFromConfiguration to force a menu rebuild even
     * when importMenu reports no change.
     */
    private boolean mUpdateMenu;

    /**
     * Handles each top-level section only when it is present and of the expected JSON type, and
     * logs the ones that are missing. The sections are handled in a fixed order, and a
     * JSONException aborts all remaining sections while keeping what was already written. The
     * sync-screen progress report at the end runs in either case.
     */
    public void insertConfiguration(String jsonString, String currentConventionId) {
        Sentry.addBreadcrumb("Imports", "insert configuration " + currentConventionId);

        long sTime = System.currentTimeMillis();
        // Cleared on every call so that a single-event change from an earlier import does not
        // trigger a menu rebuild for this one.
        mUpdateMenu = false;

        List<Colors> colorsList = new ArrayList<>();
        ColorsDao colorsDao = getDaoSession().getColorsDao();
        // For the global configuration (empty id) this stays null, so color rows are stored
        // without a convention. For "12" it becomes 12L.
        Long persistedConventionId = null;
        if (!currentConventionId.isEmpty()){
            persistedConventionId = Long.valueOf(currentConventionId);
        }

        try {
            JSONObject jObj = new JSONObject(jsonString);

            JSONObject jAppearance = jObj.optJSONObject("colors");
            if (jAppearance != null) {
                // Each color row pairs a fixed key with a parsed color int. insertOrReplaceInTx
                // writes all ten in one transaction, and updateMainColors runs afterwards so that
                // it sees the new rows.
                colorsList.add(new Colors(null, "corporate_background_color", Color.parseColor(jAppearance.optString("corporate_background")), persistedConventionId));
                colorsList.add(new Colors(null, "corporate_link_color", Color.parseColor(jAppearance.optString("corporate_link")), persistedConventionId));
                colorsList.add(new Colors(null, "corporate_contrast_color", Color.parseColor(jAppearance.optString("corporate_contrast")), persistedConventionId));
                colorsList.add(new Colors(null, "font_color", Color.parseColor(jAppearance.optString("font")), persistedConventionId));
                colorsList.add(new Colors(null, "lighter_font_color", Color.parseColor(jAppearance.optString("lighter_font")), persistedConventionId));
                colorsList.add(new Colors(null, "background_color", Color.parseColor(jAppearance.optString("background")), persistedConventionId));
                colorsList.add(new Colors(null, "lighter_background_color", Color.parseColor(jAppearance.optString("lighter_background")), persistedConventionId));
                colorsList.add(new Colors(null, "darker_background_color", Color.parseColor(jAppearance.optString("darker_background")), persistedConventionId));
                colorsList.add(new Colors(null, "seperator_color", Color.parseColor(jAppearance.optString("separator")), persistedConventionId));
                colorsList.add(new Colors(null, "lettertile_background_color", Color.parseColor(jAppearance.optString("lettertile_background")), persistedConventionId));

                colorsDao.insertOrReplaceInTx(colorsList);
                MeaColor.getInstance().updateMainColors();
            } else {
                Log.e(TAG, "no appearance data found");
            }

            JSONObject jStartscreen = jObj.optJSONObject("startscreen");
            if (jStartscreen != null) {
                // The login flag is written in both contexts. The remaining start-screen flags,
                // colors and image are only written for the global configuration.
                mGlobalPreferences.setLoginEnabled(jStartscreen.optBoolean("login"));
                if (currentConventionId.isEmpty()) {
                    mGlobalPreferences.setLoginRequiredEnabled(jStartscreen.optBoolean("login_required"));
                    mGlobalPreferences.setRegisterEnabled(jStartscreen.optBoolean("register"));
                    mGlobalPreferences.setRecoverPWEnabled(jStartscreen.optBoolean("recover_password"));

                    // colorsList still holds the ten appearance entries if that block was present,
                    // so the later insertOrReplaceInTx writes them again together with these three
                    // start-screen colors.
                    colorsList.add(new Colors(null, "startscreen_button_color", Color.parseColor(jStartscreen.optString("push_button_color")), persistedConventionId));
                    colorsList.add(new Colors(null, "startscreen_button_text_color", Color.parseColor(jStartscreen.optString("button_text_color")), persistedConventionId));
                    colorsList.add(new Colors(null, "startscreen_link_button_color", Color.parseColor(jStartscreen.optString("link_button_color")), persistedConventionId));

                    // With the fallback "null", a missing image key and a JSON null both end as
                    // the string "null". That case stores the literal "null" rather than a URL
                    // prefixed with RequestDefinitions.pageURL.
                    if (!jStartscreen.optString("image", "null").equals("null")) {
                        mGlobalPreferences.setStartscreenImage(RequestDefinitions.pageURL + jStartscreen.optString("image"));
                    } else {
                        mGlobalPreferences.setStartscreenImage("null");
                    }

                    colorsDao.insertOrReplaceInTx(colorsList);
                    MeaColor.getInstance().updateMainColors();
                }
            } else {
                Log.e(TAG, "no startscreen data found");
            }

            JSONObject jContent = jObj.optJSONObject("content");
            if (jContent != null) {
                // These content texts are stored without a convention id, so a convention import
                // overwrites the global values.
                mGlobalPreferences.setWlanInfo(jContent.optString("wlan"));
                mGlobalPreferences.setApproval(jContent.optString("approval"));
                mGlobalPreferences.setImprint(jContent.optString("imprint"));
                mGlobalPreferences.setTerms(jContent.optString("terms"));
                mGlobalPreferences.setCookie(jContent.optString("cookies"));
                mGlobalPreferences.setPolicy(jContent.optString("policy"));
                mGlobalPreferences.setPolicyPiwik(jContent.optString("piwik"));
                mGlobalPreferences.setSetupInfotext(jContent.optString("infotext"));
            } else {
                Log.e(TAG, "no content data found");
            }

            JSONObject jLocation = jObj.optJSONObject("location");
            if (jLocation != null) {
                // Coordinates are stored as strings under the current convention id, not parsed
                // here.
                mGlobalPreferences.setLocationLat(jLocation.optString("latitude"), currentConventionId);
                mGlobalPreferences.setLocationLon(jLocation.optString("longitude"), currentConventionId);
            } else {
                Log.e(TAG, "no location data found");
            }

            JSONObject jFeatures = jObj.optJSONObject("features");
            if (jFeatures != null) {
                // The pop-up flag is global. Most flags below are keyed by convention id, but the
                // single-event, setup infotext and two of the user-profile flags are written
                // without one.
                mGlobalPreferences.setWlanPopUpEnabled(jFeatures.optBoolean("wlan_show_popup"));

                mGlobalPreferences.setMatchmakingEnabled(jFeatures.optBoolean("matchmaking"), currentConventionId);
                mGlobalPreferences.setChatEnabled(jFeatures.optBoolean("chat"), currentConventionId);
                mGlobalPreferences.setApprovalEnabled(jFeatures.optBoolean("limit_app_access"), currentConventionId);
                mGlobalPreferences.setExhibitorsListFavEnabled(jFeatures.optBoolean("exhibitor_favorites"), currentConventionId);
                mGlobalPreferences.setRankingEnabled(jFeatures.optBoolean("ranking"), currentConventionId);

                mGlobalPreferences.setBeaconEnabled(jFeatures.optBoolean("beacons"), currentConventionId);
                mGlobalPreferences.setMemberFavoritesEnabled(jFeatures.optBoolean("member_favorites"), currentConventionId);
                mGlobalPreferences.setGallerySharingEnabled(jFeatures.optBoolean("gallery_sharing"), currentConventionId);
                mGlobalPreferences.setDailyCheckin(jFeatures.optBoolean("daily_checkin"), currentConventionId);
                mGlobalPreferences.setLead(jFeatures.optBoolean("lead"), currentConventionId);
                mGlobalPreferences.setLeadOnDetail(jFeatures.optBoolean("lead_scan_in_detail"), currentConventionId);
                mGlobalPreferences.setBooking(jFeatures.optBoolean("booking"), currentConventionId);

                mGlobalPreferences.setAgendaExport(jFeatures.optBoolean("event_calendar_export", false), currentConventionId);
                mGlobalPreferences.setPersonExport(jFeatures.optBoolean("person_export", false), currentConventionId);

                mGlobalPreferences.setMenuAndBackButton(jFeatures.optBoolean("always_show_menu_button", false), currentConventionId);

                // The flag is only written when it differs from the stored value. A change during
                // a convention import (non-empty id) also sets mUpdateMenu. A change during the
                // global import updates the preference without requesting a menu rebuild.
                boolean isSingle = jFeatures.optBoolean("single");
                if (isSingle != mGlobalPreferences.isSingleEvent()){
                    mGlobalPreferences.setSingleEvent(isSingle);
                    if (!currentConventionId.isEmpty()){
                        mUpdateMenu = true;
                    }
                }

                JSONObject jSetup = jFeatures.optJSONObject("setup");
                if (jSetup != null) {
                    mGlobalPreferences.setSetupInfoTextEnabled(jSetup.optBoolean("infotext"));
                }


                JSONObject jUserProfile = jFeatures.optJSONObject("user_profile");
                if (jUserProfile != null) {
                    mGlobalPreferences.setUserProfileCompanyEnabled(jUserProfile.optBoolean("show_company"), currentConventionId);
                    mGlobalPreferences.setQrCodeMemberEnabled(jUserProfile.optBoolean("qr_code"), currentConventionId);
                    // These two profile flags are written without a convention id, unlike their
                    // neighbours, so the last imported configuration wins for every convention.
                    mGlobalPreferences.setLinkedInMemberEnabled(jUserProfile.optBoolean("linkedin"));
                    mGlobalPreferences.setXingMemberEnabled(jUserProfile.optBoolean("xing"));
                    mGlobalPreferences.setUserProfileEmailEnabled(jUserProfile.optBoolean("show_email"), currentConventionId);
                } else {
                    Log.e(TAG, "no userProfile data found");
                }

            } else {
                Log.e(TAG, "no features data found");
            }

            JSONObject jTracking = jObj.optJSONObject("tracking");
            if (jTracking != null) {
                // The tracking values are global and are overwritten by every import that contains
                // this block.
                mGlobalPreferences.setTrackingCode(jTracking.optString("tracking_code_native"));
                mGlobalPreferences.setPiwikServer(jTracking.optString("piwik_server"));
                mGlobalPreferences.setPiwikId(jTracking.optString("piwik_id"));
            } else {
                Log.e(TAG, "no GA/Piwik data found");
            }

            // Splash-screen settings are only taken from the global configuration, so convention
            // imports leave them untouched.
            if (currentConventionId.isEmpty()) {
                JSONObject jSplashscreen = jObj.optJSONObject("splashscreen");
                // optString without a fallback returns an empty string for a missing key, so only
                // an explicit "null" value or a missing block falls through to storing "null".
                // Otherwise a density-specific entry from images, keyed by
                // AppSettings.densityName, takes precedence over the single image path.
                if (jSplashscreen != null && !jSplashscreen.optString("image").equals("null")) {
                    if (jSplashscreen.optJSONObject("images") != null){
                        JSONObject images = jSplashscreen.optJSONObject("images");
                        mGlobalPreferences.setSplashscreenImage(RequestDefinitions.pageURL + images.optString(AppSettings.densityName));
                    } else {
                        mGlobalPreferences.setSplashscreenImage(RequestDefinitions.pageURL + jSplashscreen.optString("image"));
                    }
                } else {
                    mGlobalPreferences.setSplashscreenImage("null");
                }

                // A missing block or a "null" position both store the string "null" under the
                // (empty) global convention id.
                if (jSplashscreen != null && !jSplashscreen.optString("position").equals("null")) {
                    mGlobalPreferences.setSplashscreenPosition(jSplashscreen.optString("position"), currentConventionId);
                } else {
                    mGlobalPreferences.setSplashscreenPosition("null", currentConventionId);
                }
            }

            JSONObject jRanking = jObj.optJSONObject("ranking");
            if (jRanking != null) {
                // Each multiplier defaults to 1 when its key is missing, so an absent action type
                // still counts once rather than zero.
                mGlobalPreferences.setRankingFavMulti(jRanking.optInt("member_favorites", 1), currentConventionId);
                mGlobalPreferences.setRankingRateEventMulti(jRanking.optInt("rate_event", 1), currentConventionId);
                mGlobalPreferences.setRankingWoiLikesMultiplier(jRanking.optInt("wall_of_idea_like", 1), currentConventionId);
                mGlobalPreferences.setRankingWoiPostMultiplier(jRanking.optInt("wall_of_idea_post", 1), currentConventionId);
                mGlobalPreferences.setRankingVotingMultiplier(jRanking.optInt("voting", 1), currentConventionId);
                mGlobalPreferences.setRankingQuestionMultiplier(jRanking.optInt("question", 1), currentConventionId);
                mGlobalPreferences.setRankingScanMultiplier(jRanking.optInt("scan", 1), currentConventionId);

                // The link key and two title/target pairs are stored as given. A missing key
                // yields an empty string.
                mGlobalPreferences.setMenuGamificationKey(jRanking.optString("link"), currentConventionId);
                mGlobalPreferences.setGamificationLink1Title(jRanking.optString("link_1_title"), currentConventionId);
                mGlobalPreferences.setGamificationLink1Target(jRanking.optString("link_1_target"), currentConventionId);
                mGlobalPreferences.setGamificationLink2Title(jRanking.optString("link_2_title"), currentConventionId);
                mGlobalPreferences.setGamificationLink2Target(jRanking.optString("link_2_target"), currentConventionId);
            } else {
                Log.e(TAG, "no ranking data found");
            }

            // Both keys must exist and both must parse as arrays. Otherwise no group import
            // happens, and existing group data is left as it was.
            if (jObj.has("groups") && jObj.has("group_is_in_group")){
                JSONArray groups = jObj.optJSONArray("groups");
                JSONArray groupParent = jObj.optJSONArray("group_is_in_group");

                if (groupParent != null && groups != null){
                    new OfflineData().insertGroupFromConfig(groups, groupParent);
                }
            }

            JSONObject jLanguages = jObj.optJSONObject("languages");
            // An empty languages object is skipped entirely, so a configuration with {} does not
            // wipe the stored language set.
            if ( jLanguages != null && jLanguages.length() > 0){
                JSONArray languageKeyArray = jLanguages.names();
                List<Languages> languagesForImport = new ArrayList<>();

                for (int i = 0; i < languageKeyArray.length(); i++){
                    String keyFromJSON = languageKeyArray.optString(i);
                    // The value "default" marks the default language. Any other value, or a
                    // non-string value, counts as not default.
                    boolean hasDefaultSetting = jLanguages.optString(keyFromJSON, "").equals("default");

                    Languages language = new Languages();
                    language.setLanguage(keyFromJSON.toLowerCase());
                    // Global imports get a null convention id. Convention imports parse the id,
                    // for example "7" becomes 7L.
                    language.setConvention_id(!Utils.hasContent(currentConventionId) ? null : Long.valueOf(currentConventionId));

                    // The lookup runs before the delete further down, so the stored active state
                    // can still be read. For a global import String.valueOf on the null id passes
                    // the string "null".
                    Languages languageFromDatabase = LanguageQueries.getInstance().getLanguageByKey(language.getLanguage(), String.valueOf(language.getConvention_id()));

                    language.setIsDefault(hasDefaultSetting);

                    if (hasDefaultSetting){
                        Log.e(TAG, "language " + language.getLanguage() + " has default ");
                        Log.w(TAG, "convention context ? " + Utils.hasContent(currentConventionId) + " - " + currentConventionId);
                    }

                    // A newly seen language starts active only if it is the default. A known
                    // language keeps its stored active flag, so a user's choice survives
                    // re-imports. Example: "EN":"default" new gives active true, and "de":"" new
                    // gives active false.
                    if (languageFromDatabase == null){
                        language.setIsActive(hasDefaultSetting);
                    } else {
                        language.setIsActive(languageFromDatabase.getIsActive());
                    }

                    languagesForImport.add(language);
                }

                // The old set for this context is removed before the new list is inserted, so the
                // table ends up holding exactly the imported keys for that convention or for the
                // global scope.
                if (Utils.hasContent(currentConventionId)){
                    LanguageQueries.getInstance().deleteCurrentLanguageSet(currentConventionId);
                } else {
                    LanguageQueries.getInstance().deleteGlobalLanguageSet();
                }

                mDaoSession.getLanguagesDao().insertInTx(languagesForImport);

            }

            JSONObject jLocalization = jObj.optJSONObject("localization");
            if (jLocalization != null){
                L.set(jLocalization, true, currentConventionId);
            } else {
                // The literal string "null" is treated like an empty id here, so the report is
                // labelled as missing global localization.
                if (!currentConventionId.isEmpty() && !currentConventionId.equals("null")){
                    Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("missing localization for convention " + currentConventionId).setLevel(Sentry.SentryEventLevel.ERROR));
                } else {
                    Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("missing global localization").setLevel(Sentry.SentryEventLevel.ERROR));
                }

            }

            JSONObject jBranding = jObj.optJSONObject("branding");
            if (jBranding != null) {
                // Each branding flag defaults to true when its key is absent, but nothing is
                // written when the whole branding block is missing.
                mGlobalPreferences.setBrandingMeaLogoStart(jBranding.optBoolean("mea_logo_start", true));
                mGlobalPreferences.setBrandingShowRealization(jBranding.optBoolean("show_realization", true));
                mGlobalPreferences.setBrandingMeaFooter(jBranding.optBoolean("mea_footer", true));
            }

            // password requirements
            if (jObj.has("security") && jObj.getJSONObject("security").has("password"))
                GlobalPreferences.getInstance().setPasswordRegex(jObj.getJSONObject("security").optString("password", ""));

            // whitelist
            if (jObj.has("whitelist")) {
                // Every stored whitelist entry is deleted, whatever convention it came from, and
                // then replaced by this list. A present but empty array therefore leaves the
                // whitelist empty.
                getDaoSession().getWhiteListEntryDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                JSONArray whitelist = jObj.getJSONArray("whitelist");
                List<WhiteListEntry> whiteListEntryList = new ArrayList<>();
                for (int i = 0; i < whitelist.length(); i++) {
                    WhiteListEntry entry = new WhiteListEntry();
                    entry.setUrl(whitelist.getString(i));
                    whiteListEntryList.add(entry);
                }
                getDaoSession().getWhiteListEntryDao().insertInTx(whiteListEntryList);
            }

            JSONObject jScanner = jObj.optJSONObject("scanner");
            if (jScanner != null) {
                JSONArray jObjectsArray = jScanner.optJSONArray("objects");
                if (jObjectsArray != null && jObjectsArray.length() > 0) {
                    // The checks run as substring tests on the array's JSON text, not as exact
                    // element matches. Example: ["persons"] sets persons true and locations false.
                    // Both settings are only written when the array is non-empty.
                    String elements = jObjectsArray.toString();
                    mGlobalPreferences.setScannerObjectPersons(elements.contains("persons"), currentConventionId);
                    mGlobalPreferences.setScannerObjectLocations(elements.contains("locations"), currentConventionId);
                }
                // The info text is only overwritten when the key exists, so an earlier value
                // survives a scanner block without it.
                if (jScanner.has("info"))
                    mGlobalPreferences.setScannerInfoText(jScanner.optString("info", ""), currentConventionId);

                JSONArray jTypesArray = jScanner.optJSONArray("types");
                if (jTypesArray != null && jTypesArray.length() > 0) {
                    // Substring matching means an element such as "beacons" also satisfies
                    // "beacon". Example: ["qrcode"] gives QR true and beacons false.
                    String elements = jTypesArray.toString();
                    mGlobalPreferences.setScannerTypeQRCode(elements.contains("qrcode"), currentConventionId);
                    mGlobalPreferences.setScannerTypeBeacons(elements.contains("beacon"), currentConventionId);
                }
            }

            JSONObject jTicket = jObj.optJSONObject("ticket");
            if (jTicket != null) {
                TicketDao ticketsDao =  getDaoSession().getTicketDao();
                // The stored ticket configuration for this convention is reused when present, so
                // insertOrReplace writes it back with whatever key it was loaded with. Only when
                // none is found is a fresh entity created.
                Ticket ticket = new TicketQueries().getTicketConfiguration(currentConventionId);
                if (ticket == null) {
                    ticket = new Ticket();
                }
                ticket.setConvention_id(Long.valueOf(currentConventionId));
                // The check-in identifier defaults to "person_id", and the lock-screen display
                // defaults to false.
                ticket.setCheckInIdentifier(jTicket.optString("checkin_identifier", "person_id"));
                ticket.setLockSceenDisplay(jTicket.optBoolean("lockscreen_display", false));
                // Start and end arrive in seconds and are stored in milliseconds, for example 60
                // becomes 60000. A missing key stores null rather than 0.
                ticket.setStart(jTicket.has("start") ? jTicket.optLong("start") * 1000 : null);
                ticket.setEnd(jTicket.has("end") ? jTicket.optLong("end") * 1000 : null);
                ticketsDao.insertOrReplace(ticket);
            }

            JSONObject jBookingMsgs = jObj.optJSONObject("booking_messages");
            if (jBookingMsgs != null) {
                // All five booking message texts are stored per convention. Missing keys store
                // empty strings.
                mGlobalPreferences.setBookingMessageConfirm(jBookingMsgs.optString("confirm"), currentConventionId);
                mGlobalPreferences.setBookingMessageFull(jBookingMsgs.optString("booked_out"), currentConventionId);
                mGlobalPreferences.setBookingMessageDelete(jBookingMsgs.optString("booking_delete"), currentConventionId);
                mGlobalPreferences.setBookingMessageMeanwhile(jBookingMsgs.optString("booking_meanwhile"), currentConventionId);
                mGlobalPreferences.setBookingMessageCancel(jBookingMsgs.optString("cancellation_not_possible"), currentConventionId);
            }

        } catch (JSONException ignore) {

        }

        // report finished progress to the sync screen
        MeaFragment meaFragment = ViewController.getCurrentFragment();
        // Progress is only reported when the current fragment is the sync screen, and it is set to
        // 100 as soon as the configuration step ends, including after an aborted parse.
        if (meaFragment != null) {

            if (meaFragment instanceof SyncConventionDataFragment) {
                meaFragment = ((SyncConventionDataFragment) meaFragment);
                ((SyncConventionDataFragment) meaFragment).updateAppStructureProgress(100);
            }
        }

        // Both timings measure from the start of insertConfiguration, so the color line reports
        // the whole method's time together with the number of color rows collected.
        Log.b(TAG, "InsertConfiguration ElapsedTime = " + (System.currentTimeMillis() - sTime));
        Log.b(TAG, "InsertColors ElapsedTime = " + (System.currentTimeMillis() - sTime) + " | Entities " + colorsList.size());

    }

    /**
     * Static, so the flag is shared by every instance, and it stays set until setCancelImport
     * changes it again. While true, the day, menu and dashboard imports return without doing
     * anything.
     */
    private static boolean cancelImport = false;

    /**
     * Only changes the flag. Imports already past their cancelImport check keep running.
     */
    public static void setCancelImport(boolean cancel) {
        ConfigurationData.cancelImport = cancel;
    }

    /**
     * Malformed JSON skips the day import silently. The elapsed time is still logged when not
     * cancelled.
     */
    public void insertDaysFromConfiguration(String jsonString, Long conventionID) {
        if (!cancelImport) {
            long sTime = System.currentTimeMillis();
            try {
                JSONObject jObj = new JSONObject(jsonString);
                insertDays(jObj.optJSONArray("days"), conventionID);

            } catch (JSONException ignore) {}
            Log.b(TAG, "InsertDaysFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - sTime));
        }
    }

    /**
     * cancelImport is checked again here, and a missing or non-array days entry does nothing.
     */
    private void insertDays(JSONArray jDays, final Long conventionId) {
        if (!cancelImport) {
            if (jDays != null) {
                // Each JSON object becomes a Day built from day_id, day_date and convention_id,
                // and its day_id is added to newPkList. The second callback treats two days as
                // equal when their date strings match, and the conventionId argument is handed to
                // insertJSONArray with both callbacks.
                insertJSONArray(jDays, mDaoSession.getDayDao(), new ObjectInsert<Day>() {
                    @Override
                    public Day insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.optLong("day_id"));
                        return new Day(
                                dataObject.optLong("day_id"),
                                dataObject.optString("day_date"),
                                Long.parseLong(dataObject.optString("convention_id")));
                    }
                }, new Comparable<Day>() {
                    @Override
                    public boolean equals(Day newEntity, Day oldEntity) {
                        return newEntity.getDay_date().equals(oldEntity.getDay_date());
                    }
                },conventionId);
            }
        }
    }

    /**
     * Imports the menu block and, when needed, rebuilds the visible main menu. mUpdateMenu must
     * come from an earlier insertConfiguration on this same instance.
     */
    public void insertMenuFromConfiguration(String jsonString, final Long conventionId) {
        if (!cancelImport) {
            long sTime = System.currentTimeMillis();

            try {
                JSONObject jObj = new JSONObject(jsonString);

                // importMenu is the left operand, so it always runs. mUpdateMenu only matters when
                // importMenu returns false, for example after a single-event toggle that left the
                // menu data itself unchanged.
                if (MenuData.getInstance().importMenu(jObj.optJSONObject("menu"), conventionId) || mUpdateMenu){

                    // The rebuild only happens when the main menu fragment exists and the
                    // dashboard is showing. Otherwise the stored data changes and the rebuild is
                    // left for later.
                    if (MainMenuFragment.isMainMenuFragmentInitialized() && ViewController.getCurrentFragment() instanceof DashboardFragment) {

                        // The rebuild runs on the UI thread in a fixed order: reset the current
                        // menu instance, reset the static state, then set up the menu again on the
                        // instance getInstance returns.
                        Utils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainMenuFragment.getInstance().resetMenu();
                                MainMenuFragment.reset();
                                MainMenuFragment.getInstance().setupMenu();
                            }
                        });
                    }
                }
            } catch (JSONException ignore) {}

            Log.b(TAG, "InsertMenuFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - sTime));
        }
    }

    /**
     * Writes the two dashboard colors under the given id, refreshes the dashboard colors, imports
     * the rows and flags the dashboard for update. A JSONException skips whatever remains of these
     * steps.
     */
    public void insertDashboard(String jsonString, Long id) {
        if (!cancelImport) {

            long sTime = System.currentTimeMillis();

            try {
                JSONObject jObj = new JSONObject(jsonString);
                JSONObject jDashboard = jObj.optJSONObject("dashboard");

                JSONObject jDashboard_Appearance = jDashboard.optJSONObject("appearance");
                List<Colors> colorsList = new ArrayList<>();
                ColorsDao colorsDao = getDaoSession().getColorsDao();
                // The colors are stored with id as their convention, and updateDashboardColors
                // runs after the transaction so that it reads the new values.
                colorsList.add(new Colors(null, "dashboard_bg_color", Color.parseColor(jDashboard_Appearance.optString("background_color")), id));
                colorsList.add(new Colors(null, "dashboard_slider_text_color", Color.parseColor(jDashboard_Appearance.optString("slider_text_color")), id));
                colorsDao.insertOrReplaceInTx(colorsList);
                MeaColor.getInstance().updateDashboardColors();

                // The rows are imported only after the colors have been committed.
                DashboardData.getInstance().importDashboard(jDashboard.optJSONArray("rows"), id);

                // The update flag is keyed by the string form of id, so a null id uses the key
                // "null".
                mGlobalPreferences.setDashboardNeedsUpdate(true, String.valueOf(id));
            } catch (JSONException ignore) {}

            Log.b(TAG, "InsertDashboardFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - sTime));
        }
    }

}
