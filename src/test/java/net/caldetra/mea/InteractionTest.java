package net.caldetra.mea;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import device.AndroidKeyStoreProvider;
import device.Device;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.QRCodeScannerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interaction jobs J44-J50 played on the device stand-in as anna (exhibitor staff), and the rules
 * they rest on. The stand-in keeps its state for the whole run, so each test works on items of its
 * own (posts, sessions, quizzes) and checks points as changes.
 */
public class InteractionTest extends AppTestBase {

    private static final String START = "tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait\n"
            + "tap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\nwait\ntap splashscreenImage\n"
            + "tap loginButton\ntype loginMailInput anna@example.org\ntype loginPasswordInput Anna#Summit25\ntap loginButton\n"
            + "tap \"Caldetra Summit\"\nwait\n";
    private static final String WALL = "drawer open\ntap \"Interaction\"\ntap \"Wall of ideas\"\ntap \"OK\"\ndrawer close\n";

    @BeforeClass
    public static void phone() {
        AndroidKeyStoreProvider.install();
        // bindService hands over the service's own binder, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void phoneDone() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Logged in as anna inside Caldetra Summit, then the drawer entries tapped in turn. */
    private Device enter(String... entries) throws Exception {
        Device device = launch();
        device.play(START);
        // The sandbox outlives a test: the ranking cache holds this login, as in a new process.
        for (String name : new String[]{"currentUserId", "currentConventionId"}) {
            Field field = GamificationController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("currentUserId") ? SessionController.getInstance().getLoginData().getProfile().getMemberId()
                    : GlobalPreferences.getInstance().getCurrentConventionLong());
        }
        StringBuilder script = new StringBuilder("drawer open\n");
        for (String entry : entries) {
            script.append("tap \"").append(entry).append("\"\n");
        }
        device.play(script + "drawer close\n");
        return device;
    }

    /** The points shown in the drawer. */
    private static int points(Device device) throws Exception {
        device.play("drawer open\nwait\n");
        String text = ((TextView) device.find("gamifictionPoints")).getText().toString();
        device.play("drawer close\n");
        return Integer.parseInt(text.split(" ")[0]);
    }

    /** Taps the options (radio buttons, check boxes) with these texts. */
    private static void choose(Device device, String... options) throws Exception {
        for (String option : options) {
            device.find("\"" + option + "\"").performClick();
        }
        device.idle();
    }

    /** The camera decodes a QR code: the scanner page on screen gets it. */
    private static String scan(Device device, String code) throws Exception {
        Fragment page = ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.mainView);
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof QRCodeScannerFragment) {
                ((QRCodeScannerFragment) child).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
            }
        }
        device.idle();
        return device.screen();
    }

    /** The wall row of a post. */
    private static View post(Device device, String text) {
        View view = device.find("\"" + text + "\"");
        while (view.getId() != R.id.woiPostItem) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void j44WallOfIdeasFeedSortLikeCommentAndPost() throws Exception {
        Device device = enter("Interaction", "Wall of ideas");
        String screen = device.play("tap \"OK\"\ntap sortSpinner\ntap \"Most comments\"\n");
        assertTrue(screen, screen.contains("Most comments\nDr. Ben Schulz"));
        post(device, "A quiet room for phone calls between sessions").findViewById(R.id.likeButton).performClick();
        screen = device.play("wait\n");
        assertTrue(screen, screen.contains("1 Like"));
        screen = device.play("tap \"1 Comment\"\ntap commentInput\ntype commentInput Count me in\ntap postBtn\n");
        assertTrue(screen, screen.contains("Yes please, with power outlets!") && screen.contains("Count me in"));
        screen = device.play("back\ntap \"Post\"\ntype postInput A charging corner near the stage\ntap \"Post\"\n");
        assertTrue(screen, screen.contains("Newest\nAnna Berger\njust now\nA charging corner near the stage"));
    }

    @Test
    public void j45VotingFromSessionDetailsIsTakenOnce() throws Exception {
        Device device = enter("Programme");
        int before = points(device);
        device.play("tap \"Opening keynote: Events that listen\"\n");
        touch(device, "votingButton");
        choose(device, "Great", "Gamification", "Matchmaking");
        String screen = device.play("type questionInput Hybrid formats\ntap surveySend\n");
        assertTrue(screen, screen.contains("Agenda Detail"));
        assertEquals(before + 10, points(device));
        device.play("drawer open\ntap \"Interaction\"\ntap \"Summit survey\"\n");
        assertEquals("You have already taken part.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j46QuizRunsToItsResults() throws Exception {
        Device device = enter("Interaction", "Quiz");
        String screen = device.play("tap \"Warm-up quiz\"\ntap \"Berlin\"\ntap quizNext\ntap \"A video\"\ntap quizNext\n"
                + "tap \"20\"\ntap quizNext\n");
        assertTrue(screen, screen.contains("Correct answers: 2 / 3") && screen.contains("Your answer: A video")
                && screen.contains("Correct answer: A Bluetooth ID"));
    }

    @Test
    public void j47LeaderboardAndPointsAfterAPost() throws Exception {
        Device device = enter("Networking", "Leaderboard");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Anna Berger") && screen.contains("Ben Schulz") && screen.contains("Place 1"));
        int before = Integer.parseInt(((TextView) device.find("ownPoints")).getText().toString().split(" ")[0]);
        device.play(WALL + "tap \"Post\"\ntype postInput Coffee refills in Hall B\ntap \"Post\"\n"
                + "drawer open\ntap \"Networking\"\ntap \"Leaderboard\"\ndrawer close\n");
        assertEquals((before + 10) + " pts", ((TextView) device.find("ownPoints")).getText().toString());
    }

    @Test
    public void j48ScannerPersonLeadLocationAndBeacons() throws Exception {
        Device device = enter("Interaction", "Scanner");
        shadowOf(device.activity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        device.play("tap giveCameraAccessButton\n");
        String screen = scan(device, "p2");
        assertTrue(screen, screen.contains("Scanned successfully!") && screen.contains("Lead") && screen.contains("Ben Schulz"));
        ((EditText) ((ViewGroup) device.find("dialogViewContainer")).getChildAt(0)).setText("Wants a demo kit");
        screen = device.play("tap \"Save\"\n");
        assertTrue(screen, screen.contains("The lead has been saved."));
        device.play("wait\n");
        screen = scan(device, "net.caldetra.mea.gims://3/location/511");
        assertTrue(screen, screen.contains("Scanned successfully!"));
        assertNotNull(DatabaseController.getDaoSession().getLocationsDao().load(511L).getVisited_ts());
        device.play("wait\n");
        assertTrue(scan(device, "https://caldetra.example/badge").contains("This code is not valid."));
        screen = device.play("tap \"iBeacon scanner\"\n");
        assertTrue(screen, screen.contains("Beacon search is off."));
    }

    @Test
    public void j49TicketScreenAndLockScreenTicket() throws Exception {
        Device device = enter("Ticket");
        String screen = device.screen();
        assertTrue(screen, screen.contains("T-3-0001") && screen.contains("Anna Berger") && screen.contains("Caldetra Summit"));
        // the power button: the screen locks and the activity stops
        Activity activity = device.activity();
        shadowOf(activity.getApplication().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        device.play("wait\nwait\n");
        Notification ticket = shadowOf(activity.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Ticket", ticket.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("p1", ticket.extras.getString(Notification.EXTRA_TEXT));
        screen = device.start(shadowOf(ticket.contentIntent).getSavedIntent()).play("wait\n");
        assertTrue(screen, screen.contains("T-3-0001"));
    }

    @Test
    public void j50SessionRating() throws Exception {
        Device device = enter("Programme");
        device.play("scroll \"Expert round table\"\ntap \"Expert round table\"\n");
        ((RatingBar) device.find("eventRatingBar")).setRating(5);
        String screen = device.play("wait\n");
        assertTrue(screen, screen.contains("Your rating: 5 of 5"));
        assertEquals(5, (int) new EventRatingQueries().getUserEventRating(319L).getRate());
    }

    @Test
    public void votingOpensOnlyInItsWindow() throws Exception {
        Device device = enter("Programme");
        ((ViewGroup) device.find("dayContainer")).getChildAt(2).performClick();
        device.play("wait\ntap \"Closing and awards\"\n");
        touch(device, "votingButton");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("This voting is open from "));
        assertTrue(device.screen().contains("Agenda Detail"));
    }

    @Test
    public void quizIsJudgedAndResumedByTheServer() throws Exception {
        Device device = enter("Interaction", "Quiz");
        String screen = device.play("tap \"Expert quiz\"\ntap \"Wi-Fi\"\n");
        assertTrue(screen, screen.contains("1 / 2") && screen.contains("Wrong."));
        assertEquals(ContextCompat.getColor(device.activity(), R.color.ticketCheckIn),
                ((ColorDrawable) device.find("\"Bluetooth Low Energy\"").getBackground()).getColor());
        assertEquals(ContextCompat.getColor(device.activity(), R.color.failColor),
                ((ColorDrawable) device.find("\"Wi-Fi\"").getBackground()).getColor());
        screen = device.play("tap leftMultiPurposeButton\ntap \"Expert quiz\"\n");
        assertTrue(screen, screen.contains("2 / 2") && screen.contains("What does a lead scan store?"));
    }

    @Test
    public void likeTogglesAndPointsFollowTheServer() throws Exception {
        Device device = enter();
        int before = points(device);
        device.play(WALL + "scroll \"More vegan options at lunch\"\n");
        post(device, "More vegan options at lunch").findViewById(R.id.likeButton).performClick();
        device.play("wait\n");
        TextView likes = (TextView) post(device, "More vegan options at lunch").findViewById(R.id.likeCounter);
        assertTrue(likes.isShown() && likes.getText().toString().equals("1 Like"));
        assertEquals(before + 2, points(device));
        post(device, "More vegan options at lunch").findViewById(R.id.likeButton).performClick();
        device.play("wait\n");
        assertFalse(post(device, "More vegan options at lunch").findViewById(R.id.likeCounter).isShown());
        assertEquals(before + 2, points(device));
    }
}
