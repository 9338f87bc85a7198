package net.caldetra.mea;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.joshdholtz.sentry.Sentry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.Device;
import net.caldetra.mea.database.customQueries.ProductQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.util.PiwikTracker;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services: push (GCM stand-in and the backend's outbox), beacons (AltBeacon callbacks through
 * the device stand-in), settings, tracking and crash breadcrumbs (stand-ins), developer tools.
 */
public class ServicesTest extends AppTestBase {

    /** Beacon hints switched on in the settings: the positioning modal asks for the location and switches Bluetooth on. */
    private static final String BEACONS_ON = "drawer open\ntap \"Settings\"\ntap \"Show hints when you are near a beacon\"\n"
            + "tap positioningEnable\ngrant\nwait\n";

    private final Context mApp = RuntimeEnvironment.getApplication();

    /** A start path of stubs/device, without its screenshots. */
    private static String path(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/device", name))).replaceAll("(?m)^shot .*$", "");
    }

    /** Launches the app and plays a start path, then waits for the dashboard. */
    private Device start(String path) throws Exception {
        Device device = launch();
        device.play(path(path) + "\nwait");
        return device;
    }

    /** Taps the app-update notice away, if shown (it opens the store page), and returns to the dashboard. */
    private static void closeUpdateNotice(Device device) throws Exception {
        View notice = device.activity().findViewById(R.id.notificationTitle);
        if (notice != null && notice.isShown()) {
            device.play("tap notificationTitle\nback");
        }
    }

    /** Texts of the system notifications shown, but the ticket that a locked phone shows. */
    private static List<String> notifications(Device device) {
        List<String> texts = new ArrayList<>();
        for (String shown : device.notifications()) {
            if (!shown.startsWith("Ticket | ")) {
                texts.add(shown.substring(shown.indexOf(" | ") + 3));
            }
        }
        return texts;
    }

    private static String push(String type, String messageId, String message, String data) {
        return "push {\"message\":\"" + message + "\",\"data\":{\"message_id\":\"" + messageId + "\",\"type\":\"" + type
                + "\",\"convention_id\":3" + data + "}}\n";
    }

    private static String http(Request.Builder request) throws Exception {
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** Ben, on his own phone, sends Anna a chat message; returns the push the backend queued for her device. */
    private static String chatFromBen(String text) throws Exception {
        String api = Device.startServer() + "/conference/api/";
        String sid = new JSONObject(http(new Request.Builder().url(api + "me/login").post(new FormBody.Builder()
                .add("username", "ben@example.org").add("password", "Ben#Summit25").build()))).getString("identifier");
        http(new Request.Builder().url(api + "me/messages/" + sid + "/3/p1")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", text).build()));
        JSONArray pushes = new JSONObject(http(new Request.Builder().url(Device.startServer() + "/stub/outbox"))).getJSONArray("pushes");
        JSONObject last = pushes.getJSONObject(pushes.length() - 1);
        assertEquals(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()), last.getString("token"));
        return "push " + new JSONObject().put("message", last.getString("message")).put("data", new JSONObject(last.getString("data"))) + "\n";
    }

    /** Reference ids of the pushes or beacon hints of a type stored for the notification centre, oldest first. */
    private static List<String> stored(String type) {
        List<String> ids = new ArrayList<>();
        for (Notifications n : DatabaseController.getDaoSession().getNotificationsDao().loadAll()) {
            if (type.equals(n.getType())) {
                ids.add(n.getReference_id());
            }
        }
        return ids;
    }

    /** Hits the Piwik stand-in was given. */
    private static List<String> hits() throws Exception {
        Field tracker = PiwikTracker.class.getDeclaredField("mPiwikTracker");
        tracker.setAccessible(true);
        List<String> hits = new ArrayList<>();
        for (TrackMe hit : ((Tracker) tracker.get(PiwikTracker.getInstance())).getHits()) {
            hits.add(hit.toString());
        }
        return hits;
    }

    private static int requests(String path) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Connection")) {
            count += item.msg.contains("Request Success") && item.msg.contains(path) && item.msg.contains("Status Code: 200") ? 1 : 0;
        }
        return count;
    }

    /** Plays until the text shows (banners in front close by themselves) and returns the screen. */
    private static String waitFor(Device device, String text) throws Exception {
        String screen = device.screen();
        for (int i = 0; i < 5 && !screen.contains(text); i++) {
            screen = device.play("wait");
        }
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    // region jobs

    /**
     * The device registered its push token for the logged-in person, so a chat message another
     * person sends arrives as push; with the phone locked it shows as system notification, which,
     * dismissed, clears its list.
     */
    @Test
    public void chatPushFromAnotherPersonShowsAndDismissingClearsItsList() throws Exception {
        Device device = start("start-path.txt");
        assertTrue(GCMRegistrar.isRegisteredOnServer(mApp));
        device.play("lock\n" + chatFromBen("See you at the keynote?") + chatFromBen("Room 2?"));
        assertTrue(notifications(device).toString(), notifications(device).get(0).matches("Ben Schulz: Room 2\\? \\([2-9]\\)"));
        device.play("notification dismiss \"Room 2?\"\nwait\n" + chatFromBen("Coffee later?"));
        assertEquals(List.of("Ben Schulz: Coffee later?"), notifications(device));
    }

    /**
     * Beacon hints switched on in the settings (positioning modal); entering a region shows
     * its hints in the app and reports the visit, leaving it with the phone locked shows the leave
     * hint as notification; switched off, monitoring stops.
     */
    @Test
    public void beaconRegionsGiveHintsAndTrackingWhileSwitchedOn() throws Exception {
        Device device = start("start-path.txt");
        closeUpdateNotice(device);
        device.play(BEACONS_ON + "beacon enter 551");
        waitFor(device, "Welcome to the Main Hall - the keynote starts at 9:00.");
        // Anna is an exhibitor: the hint for exhibitors comes too
        waitFor(device, "Exhibitors: the stand crew briefing is at the info desk.");
        device.play("lock\nbeacon leave 551\nbeacon enter 552\nbeacon leave 552");
        assertEquals(List.of("Thanks for visiting Hall B! Rate the exhibitors in the app."), notifications(device));
        assertEquals(4, requests("/beacon-tracking/3/"));
        device.play("unlock\ntap \"Show hints when you are near a beacon\"");
        assertFalse(((Main) mApp).isBeaconControllerInit());
    }

    /**
     * Inside a region the beacon library ranges its beacons; the products list sorts
     * by the distances reported, nearest first, and the scanner's iBeacon page lists each beacon.
     */
    @Test
    public void productsByBeaconDistance() throws Exception {
        Device device = start("start-path.txt");
        closeUpdateNotice(device);
        device.play(BEACONS_ON + "beacon enter 551\nbeacon enter 552\nbeacon range 551 4\nbeacon range 552 1.5\n");
        String sorted = device.play("drawer open\ntap \"Products\"\ndrawer close\ntap leftMultiPurposeButton\n");
        assertTrue(sorted, sorted.matches("(?s).*Event kiosk.*1\\.5 m.*Smart badge.*4\\.0 m.*Print service.*"));
        // the same distance again changes no row, so the list is not redrawn
        assertFalse(ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(552, 1.5f));
        String listed = device.play("drawer open\ntap \"Interaction\"\ntap \"Scanner\"\ndrawer close\ntap \"iBeacon scanner\"\n"
                + "beacon range 551 3\nwait\n");
        assertTrue(listed, listed.contains("f7826da6-4fa2-4e98-8024-bc5b71e0893e  3.0 m"));
    }

    /**
     * The support mail from the login mask; the ticket asks for the brightness permission;
     * in the settings push off, a manual sync and the switch to German.
     */
    @Test
    public void settingsAndSystemDialogs() throws Exception {
        String[] path = path("start-path.txt").split("(?=type loginMailInput)");
        Device device = launch();
        device.play(path[0] + "tap rightMultiPurposeButton\n");
        Intent mail = device.handedOver().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@caldetra.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        device.play(path[1] + "\nwait");
        closeUpdateNotice(device);

        String screen = device.play("drawer open\ntap \"Settings\"\ntap \"Receive news and chat messages\"\ntap \"Content version\"");
        assertTrue(screen, screen.contains("toast: Synchronization finished"));
        device.play("lock\n" + push("general", "s-1", "Doors open at 8:00", ""));
        assertEquals(List.of(), notifications(device));
        screen = device.play("unlock\ntap \"English (EN)\"\ntap \"Deutsch (DE)\"\ntap \"Use this language\"\nwait");
        assertTrue(screen, screen.contains("Veranstaltung verlassen"));
        L.changeLanguage("EN", GlobalPreferences.getInstance().getCurrentConventionString());
        assertEquals("Leave event", L.get("generalui//label//lbl_leave_convention"));

        // write access to the system settings not given (yet)
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_ERRORED);
        device.play("drawer open\ntap \"Ticket\"\ntap positiveButton");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, device.handedOver().getAction());
    }

    /**
     * Pages opened are tracked (Piwik stand-in) unless statistics are switched off; a crash
     * report (a push without payload) carries the breadcrumbs of the activity's life, once per
     * quiet period.
     */
    @Test
    public void screensAreTrackedAndReportsCarryBreadcrumbs() throws Exception {
        Device device = start("guest-path.txt");
        closeUpdateNotice(device);
        device.play("drawer open\ntap \"News\"");
        assertTrue(hits().toString(), hits().get(hits().size() - 1).contains("url=http://net.caldetra.mea/3/news&"));
        int tracked = hits().size();
        device.play("back\ndrawer open\ntap \"Settings\"\ntap \"Send anonymous usage data\"\nback\ndrawer open\ntap \"News\"");
        assertEquals(tracked, hits().size());

        int reports = Sentry.getEvents().size();
        device.play("push {}\npush {}\nwait");
        List<String> events = Sentry.getEvents();
        assertEquals(reports + 1, events.size());
        assertTrue(events.get(reports), events.get(reports).startsWith("FATAL: GCM: NULL on intent Extras")
                && events.get(reports).contains("[ConventionSync] EnterConventionHelper goToDash"));
    }

    /** The developer tools open the PIN canvas and simulate beacon regions (cool-down ignored). */
    @Test
    public void developerToolsPinCanvasAndBeaconSimulation() throws Exception {
        Device device = start("start-path.txt");
        closeUpdateNotice(device);
        String screen = device.play("drawer open\ntap \"Developer tools\"\ntap \"PIN canvas\"\ntype pinCodeNumbers 2468\nback");
        assertEquals("pin 2468", ShadowLog.getLogsForTag("CanvasFragment").get(0).msg);
        screen = device.play("tap \"Enter beacon region 551 (100/1)\"");
        assertTrue(screen, screen.contains("toast: Beacon monitoring is off"));
        device.play(BEACONS_ON + "drawer open\ntap \"Developer tools\"\ntap \"Enter beacon region 551 (100/1)\"\ntap \"Leave beacon region 551 (100/1)\"\n"
                + "tap \"Enter beacon region 551 (100/1)\"");
        assertEquals(List.of("571", "573", "571", "573"), stored("BEACON"));
    }

    // endregion

    // region rules

    /**
     * The registration follows the person: sent without session on entering the event, again
     * with the session after login, and removed when the event is left.
     */
    @Test
    public void pushRegistrationFollowsLoginAndLeavingTheEvent() throws Exception {
        Device device = launch();
        device.play(path("start-path.txt").split("tap \"Caldetra Summit\"")[0]);
        assertEquals(1, requests("/conference/api/push |"));
        assertTrue(requests("/conference/api/push/s") > 0);
        assertTrue(GCMRegistrar.isRegisteredOnServer(mApp));
        String token = GCMRegistrar.getRegistrationId(mApp);
        device.play("tap \"Leave event\"\ntap \"Accept\"\nwait");
        assertEquals(1, requests("/conference/api/push/" + token));
        assertFalse(GCMRegistrar.isRegisteredOnServer(mApp));
        assertEquals("", GCMRegistrar.getRegistrationId(mApp));
    }

    /**
     * Pushes are handled once per message id and only when meant for this user: a guest gets no
     * chat, no news of a group he is not in and nothing of an unknown type; a reminder reloads
     * the notification centre instead of showing itself; in the foreground a push is a banner.
     */
    @Test
    public void pushesAreDedupedAndCheckedBeforeTheyShow() throws Exception {
        Device device = start("guest-path.txt");
        closeUpdateNotice(device);
        device.play(push("general", "r-1", "Doors open at 8:00", ",\"reference_id\":\"77\""));
        waitFor(device, "Doors open at 8:00");
        device.play("lock\n" + push("news", "r-2", "News", ",\"reference_id\":\"522\"") + push("news", "r-2", "News", ",\"reference_id\":\"522\"")
                + push("news", "r-3", "News", ",\"reference_id\":\"523\"")
                + push("chat", "r-4", "Ben Schulz: Hi", ",\"from_id\":\"p2\",\"to_id\":\"p1\",\"not_id\":9")
                + push("survey", "r-5", "Vote now", "") + "wait");
        assertEquals(1, Collections.frequency(stored("NEWS"), "522"));
        assertFalse(stored("NEWS").contains("523"));
        assertEquals(List.of(), stored("CHAT"));
        assertTrue(notifications(device).toString(), notifications(device).size() == 1
                && notifications(device).get(0).startsWith("Workshop seats are limited"));
        int centre = requests("/notifications/3/");
        device.play(push("reminder", "r-6", "Keynote in 15 minutes", ",\"reference_id\":\"321\",\"meta\":\"block\"") + "wait");
        assertEquals(centre + 1, requests("/notifications/3/"));
        assertEquals(1, notifications(device).size());
    }

    /**
     * Hints are chosen by region, enter or leave, time window and user group, and a hint shown
     * waits its cool-down before it shows again (a guest: no exhibitor hint).
     */
    @Test
    public void beaconHintsFollowWindowGroupExitAndCoolDown() throws Exception {
        Device device = start("guest-path.txt");
        closeUpdateNotice(device);
        device.play(BEACONS_ON + "beacon enter 551\nbeacon leave 551\nbeacon enter 551\nbeacon enter 552\nbeacon leave 552");
        assertEquals(List.of("571", "572"), stored("BEACON"));
    }

    // endregion
}
