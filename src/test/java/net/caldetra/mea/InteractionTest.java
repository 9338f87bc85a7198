/*
 * Plays scripted user sessions on a Device, logged in as anna, covering the wall of ideas, voting
 * and surveys, quizzes, the leaderboard, the scanner, the ticket and session rating. The enter
 * helper runs the login script and writes the user and convention into GamificationController's
 * static fields by reflection. It then taps the requested drawer entries. The points helper reads
 * the drawer's point label. The post helper climbs from a text view up to its wall row, so tests
 * can click buttons inside that row directly.
 */
package net.caldetra.mea;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import device.Device;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.settings.GlobalPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Interaction jobs played on the device stand-in as anna (exhibitor staff), and the rules
 * they rest on. The stand-in keeps its state for the whole run, so each test works on items of its
 * own (posts, sessions, quizzes) and checks points as changes.
 */
public class InteractionTest extends AppTestBase {

    /**
     * The script declines the first prompt, enters the instance, chooses English, logs in as anna
     * and opens Caldetra Summit. The wait steps let each load finish before the next tap.
     */
    private static final String START = "tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait\n"
            + "tap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\nwait\ntap splashscreenImage\n"
            + "tap loginButton\ntype loginMailInput anna@example.org\ntype loginPasswordInput Anna#Summit25\ntap loginButton\n"
            + "tap \"Caldetra Summit\"\nwait\n";
    /**
     * Opens the wall of ideas from the drawer and dismisses its OK dialog, leaving the drawer
     * closed.
     */
    private static final String WALL = "drawer open\ntap \"Interaction\"\ntap \"Wall of ideas\"\ntap \"OK\"\ndrawer close\n";

    /** Logged in as anna inside Caldetra Summit, then the drawer entries tapped in turn. */
    private Device enter(String... entries) throws Exception {
        Device device = launch();
        device.play(START);
        // The sandbox outlives a test: the ranking cache holds this login, as in a new process.
        for (String name : new String[]{"currentUserId", "currentConventionId"}) {
            Field field = GamificationController.class.getDeclaredField(name);
            field.setAccessible(true);
            // The user field gets the member id from the login profile, and the convention field
            // gets the current convention from preferences.
            field.set(null, name.equals("currentUserId") ? SessionController.getInstance().getLoginData().getProfile().getMemberId()
                    : GlobalPreferences.getInstance().getCurrentConventionLong());
        }
        // Each entry becomes a quoted tap between opening and closing the drawer. With no entries,
        // the drawer just opens and closes.
        StringBuilder script = new StringBuilder("drawer open\n");
        for (String entry : entries) {
            script.append("tap \"").append(entry).append("\"\n");
        }
        device.play(script + "drawer close\n");
        return device;
    }

    /** The points shown in the drawer. */
    private static int points(Device device) throws Exception {
        // The wait lets the point label load before it is read.
        device.play("drawer open\nwait\n");
        String text = ((TextView) device.find("gamifictionPoints")).getText().toString();
        device.play("drawer close\n");
        // The label starts with the number, so "120 pts" parses to 120.
        return Integer.parseInt(text.split(" ")[0]);
    }

    /** The wall row of a post. */
    private static View post(Device device, String text) {
        // The text must sit inside a wall post row, because the loop climbs parents until it
        // reaches the woiPostItem view.
        View view = device.find("\"" + text + "\"");
        while (view.getId() != R.id.woiPostItem) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void wallOfIdeasFeedSortLikeCommentAndPost() throws Exception {
        Device device = enter("Interaction", "Wall of ideas");
        // With the sort set to most comments, the top post is expected to be by Dr. Ben Schulz.
        String screen = device.play("tap \"OK\"\ntap sortSpinner\ntap \"Most comments\"\n");
        assertTrue(screen, screen.contains("Most comments\nDr. Ben Schulz"));
        // The like button is clicked inside that post's own row, so the right post is liked
        // wherever it sits in the list.
        post(device, "A quiet room for phone calls between sessions").findViewById(R.id.likeButton).performClick();
        screen = device.play("wait\n");
        assertTrue(screen, screen.contains("1 Like"));
        screen = device.play("tap \"1 Comment\"\ntap commentInput\ntype commentInput Count me in\ntap postBtn\n");
        assertTrue(screen, screen.contains("Yes please, with power outlets!") && screen.contains("Count me in"));
        // the CMS removes the wall meanwhile: the comment is refused and stays in the input, nothing says posted
        device.play("edit convention-3.json \"[{\"id\": 371, \"name\": \"Ideas\" \"[{\"id\": 379, \"name\": \"Ideas\"");
        // The finally block puts the wall id back even if playing fails, so later tests see the
        // original configuration.
        try {
            screen = device.play("tap commentInput\ntype commentInput Me too\ntap postBtn\n");
        } finally {
            device.play("edit convention-3.json \"[{\"id\": 379, \"name\": \"Ideas\" \"[{\"id\": 371, \"name\": \"Ideas\"");
        }
        assertTrue(screen, screen.contains("toast: Please check your internet connection.") && !screen.contains("Your idea is posted."));
        // The refused comment text is still in the input field.
        assertEquals("Me too", ((EditText) device.find("commentInput")).getText().toString());
        // The new post appears at the top under Newest, as Anna Berger, marked just now.
        screen = device.play("back\ntap \"Post\"\ntype postInput A charging corner near the stage\ntap \"Post\"\n");
        assertTrue(screen, screen.contains("Newest\nAnna Berger\njust now\nA charging corner near the stage"));
    }

    @Test
    public void votingFromSessionDetailsIsTakenOnce() throws Exception {
        Device device = enter("Programme");
        int before = points(device);
        // The restore step re-creates the activity in the middle of voting. The survey answers are
        // then given and sent on the re-created screen.
        String screen = device.play("tap \"Opening keynote: Events that listen\"\ntap votingButton\nrestore\ntap \"Great\"\ntap \"Gamification\"\n"
                + "tap \"Matchmaking\"\ntype questionInput Hybrid formats\ntap surveySend\n");
        assertTrue(screen, screen.contains("Agenda Detail"));
        // Sending the survey adds 10 points.
        assertEquals(before + 10, points(device));
        // Opening the same survey again from the drawer only shows a toast that the user has
        // already taken part.
        screen = device.play("drawer open\ntap \"Interaction\"\ntap \"Summit survey\"\n");
        assertTrue(screen, screen.contains("toast: You have already taken part."));
    }

    @Test
    public void quizRunsToItsResults() throws Exception {
        Device device = enter("Interaction", "Quiz");
        // the quiz list re-created by the system still lists the menu's quizzes
        String screen = device.play("restore\ntap \"Warm-up quiz\"\ntap \"Berlin\"\ntap quizNext\ntap \"A video\"\ntap quizNext\n"
                + "tap \"20\"\ntap quizNext\n");
        // Two of the three answers are correct. The results show the wrong pick, "A video", next
        // to the correct answer.
        assertTrue(screen, screen.contains("Correct answers: 2 / 3") && screen.contains("Your answer: A video")
                && screen.contains("Correct answer: A Bluetooth ID"));
    }

    @Test
    public void leaderboardAndPointsAfterAPost() throws Exception {
        Device device = enter("Networking", "Leaderboard");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Anna Berger") && screen.contains("Ben Schulz") && screen.contains("Place 1"));
        // The own-points label on the leaderboard starts with the number, parsed as in the points
        // helper.
        int before = Integer.parseInt(((TextView) device.find("ownPoints")).getText().toString().split(" ")[0]);
        device.play(WALL + "tap \"Post\"\ntype postInput Coffee refills in Hall B\ntap \"Post\"\n"
                + "drawer open\ntap \"Networking\"\ntap \"Leaderboard\"\ndrawer close\n");
        // A new post adds 10 points, shown in the form "N pts".
        assertEquals((before + 10) + " pts", ((TextView) device.find("ownPoints")).getText().toString());
    }

    @Test
    public void scannerPersonLeadLocationAndBeacons() throws Exception {
        Device device = enter("Interaction", "Scanner");
        // The camera is granted first. Scanning p2 then opens a lead for Ben Schulz.
        String screen = device.play("tap giveCameraAccessButton\ngrant\nscan p2\n");
        assertTrue(screen, screen.contains("Scanned successfully!") && screen.contains("Lead") && screen.contains("Ben Schulz"));
        screen = device.play("type \"Note\" Wants a demo kit\ntap \"Save\"\n");
        assertTrue(screen, screen.contains("The lead has been saved."));
        screen = device.play("wait\nscan net.caldetra.mea.gims://3/location/511\n");
        assertTrue(screen, screen.contains("Scanned successfully!"));
        assertNotNull(DatabaseController.getDaoSession().getLocationsDao().load(511L).getVisited_ts());
        // A plain web address is not accepted as a code.
        screen = device.play("wait\nscan https://caldetra.example/badge\n");
        assertTrue(screen, screen.contains("This code is not valid."));
        screen = device.play("tap \"iBeacon scanner\"\n");
        assertTrue(screen, screen.contains("Beacon search is off."));
    }

    @Test
    public void ticketScreenAndLockScreenTicket() throws Exception {
        Device device = enter("Ticket");
        String screen = device.screen();
        assertTrue(screen, screen.contains("T-3-0001") && screen.contains("Anna Berger") && screen.contains("Caldetra Summit"));
        // the power button: the screen locks and the activity stops
        device.play("lock\nwait\nwait\n");
        // Locking leaves exactly one notification, labelled "Ticket | p1".
        assertEquals(List.of("Ticket | p1"), device.notifications());
        // Opening that notification brings the ticket screen back.
        screen = device.play("notification open \"Ticket\"\nwait\n");
        assertTrue(screen, screen.contains("T-3-0001"));
    }

    @Test
    public void sessionRating() throws Exception {
        Device device = enter("Programme");
        String screen = device.play("scroll \"Expert round table\"\ntap \"Expert round table\"\nrate eventRatingBar 5\nwait\n");
        assertTrue(screen, screen.contains("Your rating: 5 of 5"));
        // The rating is also stored: the user's rating for event 319 reads 5.
        assertEquals(5, (int) new EventRatingQueries().getUserEventRating(319L).getRate());
    }

    @Test
    public void votingOpensOnlyInItsWindow() throws Exception {
        Device device = enter("Programme");
        ((ViewGroup) device.find("dayContainer")).getChildAt(2).performClick();
        String screen = device.play("wait\ntap \"Closing and awards\"\ntap votingButton\n");
        // Outside its window, voting only shows a toast with the opening time, and the agenda
        // detail stays open.
        assertTrue(screen, screen.contains("toast: This voting is open from ") && screen.contains("Agenda Detail"));
    }

    @Test
    public void quizIsJudgedAndResumedByTheServer() throws Exception {
        Device device = enter("Interaction", "Quiz");
        String screen = device.play("tap \"Expert quiz\"\ntap \"Wi-Fi\"\n");
        // The wrong pick is judged at once, and the progress shows question 1 of 2.
        assertTrue(screen, screen.contains("1 / 2") && screen.contains("Wrong."));
        // The correct answer is coloured with ticketCheckIn, and the chosen wrong answer with
        // failColor.
        assertEquals(ContextCompat.getColor(device.activity(), R.color.ticketCheckIn),
                ((ColorDrawable) device.find("\"Bluetooth Low Energy\"").getBackground()).getColor());
        assertEquals(ContextCompat.getColor(device.activity(), R.color.failColor),
                ((ColorDrawable) device.find("\"Wi-Fi\"").getBackground()).getColor());
        // Leaving and reopening the quiz resumes at question 2, so progress is kept by the server.
        screen = device.play("tap leftMultiPurposeButton\ntap \"Expert quiz\"\n");
        assertTrue(screen, screen.contains("2 / 2") && screen.contains("What does a lead scan store?"));
    }

    @Test
    public void likeTogglesAndPointsFollowTheServer() throws Exception {
        // No drawer entries are needed, because the wall is opened through WALL below.
        Device device = enter();
        int before = points(device);
        device.play(WALL + "scroll \"More vegan options at lunch\"\n");
        post(device, "More vegan options at lunch").findViewById(R.id.likeButton).performClick();
        device.play("wait\n");
        TextView likes = (TextView) post(device, "More vegan options at lunch").findViewById(R.id.likeCounter);
        assertTrue(likes.isShown() && likes.getText().toString().equals("1 Like"));
        // A like adds 2 points.
        assertEquals(before + 2, points(device));
        post(device, "More vegan options at lunch").findViewById(R.id.likeButton).performClick();
        device.play("wait\n");
        // With zero likes the counter is hidden, and the 2 points stay even after the unlike.
        assertFalse(post(device, "More vegan options at lunch").findViewById(R.id.likeCounter).isShown());
        assertEquals(before + 2, points(device));
        // the anonymous post's comments: after a like there its author is still no one to open
        post(device, "More vegan options at lunch").findViewById(R.id.commentButton).performClick();
        device.play("wait\n");
        post(device, "More vegan options at lunch").findViewById(R.id.likeButton).performClick();
        // Tapping the anonymous author opens nothing and shows no error toast, and the comments
        // screen stays in front.
        String screen = device.play("wait\ntap \"Anonymous\"\n");
        assertTrue(screen, screen.startsWith("Comments") && screen.contains("1 Like") && !screen.contains("toast: Error"));
        // leaving the comments resets the selection they keep in static fields
        device.play("back\n");
    }
}
