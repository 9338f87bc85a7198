/*
 * Drives the app through scripted taps on a simulated device and checks both the rendered screen
 * text and what the backend's CMS API holds for the logged-in user. Before each test, freshDaos
 * points the static DAO fields of two helper classes at the current database session; enter then
 * launches the app, logs in and opens a drawer page, and the test plays further actions. call and
 * serverData read or write the backend over HTTP, and handOver captures the intent given to
 * another app. The later tests also call query classes directly to check filtering, search, sync
 * merging and reminder rules.
 */
package net.caldetra.mea;

import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import device.Device;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.AgendaFilterHelper.FilterData;
import net.caldetra.mea.util.AgendaFilterHelper.eType;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.ScheduleHelper;
import net.caldetra.mea.util.UserDataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Agenda jobs played on the device stand-in, and the rules they rest on. The stand-in's
 * state outlives a test, so each test works on sessions of its own.
 */
public class AgendaTest extends AppTestBase {

    /**
     * Marker title used across tests: its presence or absence on a screen tells which day or
     * filter is active. The rating, reminder and planner checks show that it is event 311 and
     * block 321 in the server's data.
     */
    private static final String KEYNOTE = "Opening keynote: Events that listen";

    /**
     * UserDataHelper and ScheduleHelper keep DAOs in static fields, set once per class loader;
     * they are pointed at this test's database (the sandbox outlives a test).
     */
    @Before
    public void freshDaos() throws Exception {
        // Only these two classes are rebound; any other class holding a DAO statically would still
        // write to the database of an earlier test.
        for (Class<?> type : new Class<?>[]{UserDataHelper.class, ScheduleHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields whose declared type is a DAO subclass are rebound; other static
                // state of the helpers is left as it is.
                if (AbstractDao.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    // The entity class is the first type argument of the DAO's generic superclass
                    // AbstractDao<Entity, Key>. getDao maps it back to the matching DAO instance
                    // of the current session.
                    Type entity = ((ParameterizedType) field.getType().getGenericSuperclass()).getActualTypeArguments()[0];
                    // The receiver is null because the fields are static. The value comes from
                    // this test's session, so later queries through the helpers hit the fresh
                    // database.
                    field.set(null, DatabaseController.getDaoSession().getDao((Class<?>) entity));
                }
            }
        }
    }

    /** Logged in as the given user inside Caldetra Summit, on a drawer page (null: the dashboard). */
    private Device enter(String user, String password, String page) throws Exception {
        // Each call starts a new app process as the base class launches it, so login and the first
        // sync happen again for every test.
        Device device = launch();
        // The script skips the first prompt, picks the event, chooses English, logs in and enters
        // the event, then waits for the sync screen to finish. A null page leaves the app on the
        // dashboard; otherwise the drawer entry is tapped and the drawer closed again.
        device.play("tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait\ntap splashscreenImage\ntap \"English\"\n"
                + "tap \"Use this language\"\nwait\ntap splashscreenImage\ntap \"To login\"\ntype loginMailInput " + user
                + "\ntype loginPasswordInput " + password + "\ntap loginButton\ntap \"Caldetra Summit\"\nwait\n"
                + (page == null ? "" : "drawer open\ntap \"" + page + "\"\ndrawer close\n"));
        return device;
    }

    /**
     * Uses the default account, which most tests share; any data it leaves on the server stays for
     * later tests.
     */
    private Device enter(String page) throws Exception {
        return enter("anna@example.org", "Anna#Summit25", page);
    }

    /** A JSON answer of the stand-in's CMS API, optionally posting a body (JSON or a form). */
    private static String call(String path, String body, String type) throws Exception {
        // The value returned by Device.startServer is the base address of the backend, so every
        // request goes to the same server the app talks to.
        HttpURLConnection c = (HttpURLConnection) new URL(Device.startServer() + "/conference/api/" + path).openConnection();
        // With a body the connection writes output, which turns the request into a POST; without
        // one it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the input stream sends the request. An error status makes getInputStream throw,
        // which fails the test with that exception.
        try (InputStream in = c.getInputStream()) {
            // The "\A" delimiter makes the whole response a single token. An empty response body
            // would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** One list of what the stand-in keeps of the logged-in user's data in convention 3, as JSON. */
    private static String serverData(String list) throws Exception {
        // Reads with the session identifier the app itself holds, so the server's view matches the
        // account the app is logged in with. The named array is returned as a JSON string, which
        // the tests check with substring matches.
        return new JSONObject(call("user-data/3/" + SessionController.getInstance().getLoginData().getIdentifier(), null, null))
                .getJSONObject("data").getJSONArray(list).toString();
    }

    /** Taps a view and returns the intent it handed to another app (mail, calendar, share). */
    private static Intent handOver(Device device, String id) throws Exception {
        // A tap whose intent leaves the app, for example a mail, calendar or share action.
        device.play("tap " + id + "\n");
        // The intent the device recorded as handed to another app by the tap above.
        Intent intent = device.handedOver();
        // A chooser wraps the real intent in EXTRA_INTENT; unwrapping it lets the callers read the
        // action's extras the same way whether or not a chooser was shown.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Taps a day of the agenda's day bar (0: the first day). */
    private static String day(Device device, int index) throws Exception {
        ((ViewGroup) device.find("dayContainer")).getChildAt(index).performClick();
        // Lets the click's work finish before the screen text is read; otherwise the old day could
        // still be shown.
        device.idle();
        return device.screen();
    }

    /**
     * Turns query results into plain names for list equality checks.
     */
    private static List<String> names(List<EventData> events) {
        List<String> names = new ArrayList<>();
        for (EventData event : events) {
            // Null entries in the result are skipped, so the expected lists hold only real events.
            if (event != null) {
                names.add(event.mEvent.getName());
            }
        }
        return names;
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void agendaByLinkDayAndFilter() throws Exception {
        // Starts on the dashboard, so the first check sees the slide's deep link rather than the
        // programme page.
        Device device = enter(null);
        // the dashboard slide links to the workshops of the first day
        String screen = device.play("tap \"Book your workshop seat\"\n");
        // The link opens only the first day's workshops: a workshop is listed and the keynote of
        // the same day is not.
        assertTrue(screen, screen.contains("Workshop A: Beacons in practice") && !screen.contains(KEYNOTE));
        screen = device.play("drawer open\ntap \"Programme\"\ndrawer close\n");
        assertTrue(screen, screen.contains(KEYNOTE));
        // Index 1 is the second day, which has the panel and the coffee break but not the keynote.
        screen = day(device, 1);
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && screen.contains("Coffee break") && !screen.contains(KEYNOTE));
        // Ticking a category keeps only sessions of that category: the panel stays and the
        // uncategorized coffee break goes.
        screen = device.play("tap filterButton\ntap \"Keynote\"\ntap acceptFilterButton\n");
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && !screen.contains("Coffee break"));
        // a general filter ticked and unticked again in the list leaves the category filter as it was
        device.play("tap filterButton\ntap \"My planner\"\n");
        ((ViewGroup) device.find("generalContainer")).getChildAt(0).performClick();
        // Ticking the general filter and clicking its first row again cancels it, so accepting
        // leaves the keynote filter as before.
        screen = device.play("tap acceptFilterButton\n");
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && !screen.contains("Coffee break"));
        // The filter stays active across days: on day one the workshop track is hidden while the
        // keynote is shown.
        screen = day(device, 0);
        assertTrue(screen, screen.contains(KEYNOTE) && !screen.contains("Workshop track"));
        // A search by a speaker's last name replaces the list with the sessions of that speaker,
        // so the keynote goes.
        screen = device.play("tap searchButton\ntype search_src_text Rossi\n");
        assertTrue(screen, screen.contains("Workshop B: Building a wall of ideas") && !screen.contains(KEYNOTE));
    }

    /** The filter dialog that the system re-created after ending the app still filters the programme. */
    @Test
    public void filterAppliesAfterTheAppCameBack() throws Exception {
        // The "restore" step lets the system recreate the activity while the filter dialog is
        // open, and the test then uses the recreated dialog.
        Device device = enter("Programme");
        // If the recreated dialog lost its link to the programme, the workshop track would still
        // be listed.
        String screen = device.play("tap filterButton\nrestore\ntap \"Keynote\"\ntap acceptFilterButton\n");
        assertTrue(screen, screen.contains(KEYNOTE) && !screen.contains("Workshop track"));
    }

    /**
     * Follows the details of a track and of a session into calendar export, the room map and the
     * speaker profile.
     */
    @Test
    public void sessionDetailsWithSpeakersRoomAndCalendar() throws Exception {
        Device device = enter("Programme");
        // Tapping a track opens a list of its child sessions.
        String screen = device.play("tap \"Workshop track\"\n");
        assertTrue(screen, screen.contains("Workshop A: Beacons in practice") && screen.contains("Workshop B: Building a wall of ideas"));
        screen = device.play("back\ntap \"" + KEYNOTE + "\"\n");
        assertTrue(screen, screen.contains("Prof. Clara Vogt") && screen.contains("Keynote") && screen.contains("Main Hall"));
        // From a session's details the export button sends a calendar insert intent; "title" and
        // "eventLocation" are the calendar provider's extra names.
        Intent calendar = handOver(device, "exportButton");
        assertEquals(KEYNOTE, calendar.getStringExtra("title"));
        assertEquals("Main Hall", calendar.getStringExtra("eventLocation"));
        // Tapping the room opens the venue map with that room in its text.
        screen = device.play("tap roomLayout\n");
        assertTrue(screen, screen.startsWith("Map") && screen.contains("Main Hall"));
        // Back to the details, then the speaker's profile, which shows the affiliation.
        screen = device.play("back\ntap \"Prof. Clara Vogt\"\n");
        assertTrue(screen, screen.contains("TU Munich"));
    }

    /**
     * Each interaction on the session's details must reach the server or open its own page.
     */
    @Test
    public void feedbackQuestionAndInteractionLinks() throws Exception {
        Device device = enter("Programme");
        // A rating of 4 on the keynote's rating bar.
        device.play("tap \"" + KEYNOTE + "\"\nrate eventRatingBar 4\n");
        // The rating is stored on the server under the event id, not the block id.
        assertTrue(serverData("ratings").contains("{\"event_id\":311,\"er_rating\":4}"));
        String screen = device.play("tap askQuestionButton\ntype questionText How do beacons save battery?\ntap questionSend\n");
        // The toast text is read through the same localization key the app uses, so the check does
        // not depend on the translation.
        assertTrue(screen, screen.contains("toast: " + L.get("features//events//eventdetails//label//msg_question_sent")));
        // The button for the wall of ideas opens a page with the session's entries.
        screen = device.play("tap woiButton\n");
        assertTrue(screen, screen.contains("More vegan options at lunch"));
        // Each back returns to the session's details before the next interaction button is tapped.
        assertTrue(device.play("back\ntap quizButton\n").contains("Warm-up quiz"));
        assertTrue(device.play("back\ntap votingButton\n").contains("Keynote poll"));
    }

    /**
     * Adding and removing a session in the planner must change the server's list and the local
     * flag.
     */
    @Test
    public void plannerAddAndRemoveSyncs() throws Exception {
        Device device = enter("Programme");
        // The lunch session has to be scrolled into view before it can be tapped.
        device.play("scroll \"Lunch and networking\"\ntap \"Lunch and networking\"\ntap myPlanerLayout\n");
        // Block 325 is the lunch session; it now appears in the server's planner list.
        assertTrue(serverData("blocks").contains("325"));
        // The planner page lists only sessions in the planner, so the workshop track is absent.
        String screen = device.play("back\ndrawer open\ntap \"My planner\"\ndrawer close\n");
        assertTrue(screen, screen.contains("Lunch and networking") && !screen.contains("Workshop track"));
        // The same planner control toggles, so a second tap removes the session.
        device.play("tap \"Lunch and networking\"\ntap myPlanerLayout\n");
        assertFalse(serverData("blocks").contains("325"));
        // The local block row is cleared as well as the server's list.
        assertFalse(DatabaseController.getDaoSession().getBlockDao().load(325L).getInPlaner());
    }

    /**
     * Creating, editing and deleting an own appointment must each reach both the agenda and the
     * server.
     */
    @Test
    public void ownAppointmentCreateEditDelete() throws Exception {
        Device device = enter("Programme");
        // Tapping OK accepts the time picker's preset value as the start.
        String screen = device.play("tap \"Create appointment\"\ntype appointmentTitle Coffee with Ben\ntap appointmentStart\ntap \"OK\"\n"
                + "tap appointmentSave\n");
        assertTrue(screen, screen.contains("Coffee with Ben"));
        // Saving also sends the appointment to the server.
        assertTrue(serverData("appointments").contains("Coffee with Ben"));
        screen = device.play("tap \"Coffee with Ben\"\ntype appointmentTitle Coffee with Ben and Clara\ntap appointmentSave\n");
        assertTrue(screen, screen.contains("Coffee with Ben and Clara"));
        String appointments = serverData("appointments");
        // Counts occurrences with split: one occurrence gives two parts, hence 1. The edit must
        // update the appointment in place, not add a second one.
        assertEquals(appointments, 1, appointments.split("Coffee with Ben").length - 1);
        // Deleting asks for confirmation, answered with Yes.
        screen = device.play("tap \"Coffee with Ben and Clara\"\ntap appointmentDelete\ntap \"Yes\"\n");
        assertFalse(screen, screen.contains("Coffee with Ben"));
        assertFalse(serverData("appointments").contains("Coffee with Ben"));
    }

    /**
     * A 15-minute reminder on the keynote must show on the details and be stored on the server.
     */
    @Test
    public void reminderForASession() throws Exception {
        Device device = enter("Programme");
        // Picks 15 minutes in the lead-time dialog and confirms it.
        String screen = device.play("tap \"" + KEYNOTE + "\"\ntap reminderLayout\ntap \"15\"\ntap positiveButton\n");
        assertTrue(screen, screen.contains("15 min"));
        String reminders = serverData("reminders");
        // The check matches the exact key order of the server's JSON. A session reminder has a
        // block id and a null appointment id.
        assertTrue(reminders, reminders.contains("\"block_id\":321,\"individual_appointments_id\":null,\"remind_span\":15"));
    }

    /**
     * Booking a workshop seat marks the session as booked and puts it in the planner.
     */
    @Test
    public void bookingASeat() throws Exception {
        Device device = enter("Programme");
        // Booking is a two-step request: the booking control, then the confirm button.
        String screen = device.play("tap \"Workshop track\"\ntap \"Workshop B: Building a wall of ideas\"\ntap bookingLayout\n"
                + "tap \"Request booking\"\n");
        // The button label after booking is compared through the app's localization key.
        assertTrue(screen, screen.contains(L.get("features//events//eventdetails//button//btn_booked")));
        // Block 324 is the booked workshop; the server lists it among the bookings.
        assertTrue(serverData("bookings").contains("324"));
        // A booking also sets the local planner flag of the block.
        assertTrue(DatabaseController.getDaoSession().getBlockDao().load(324L).getInPlaner());
    }

    /**
     * A note on a session must be saved, listed, edited, shared and deleted on both the device and
     * the server.
     */
    @Test
    public void notesPerSessionListShareAndDelete() throws Exception {
        Device device = enter("Programme");
        // The panel is on the second day, index 1 of the day bar.
        day(device, 1);
        // The note is saved with the toolbar's right button.
        device.play("tap \"Panel: The future of trade fairs\"\ntap noticeLayout\ntype noteText Ask about hybrid formats\n"
                + "tap rightMultiPurposeButton\n");
        assertTrue(serverData("notes").contains("Ask about hybrid formats"));
        // The notes page shows each note under its session's title.
        String screen = device.play("drawer open\ntap \"My notes\"\ndrawer close\n");
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && screen.contains("Ask about hybrid formats"));
        // Editing from the notes list must change the stored note, not add another one.
        screen = device.play("tap \"Ask about hybrid formats\"\ntype noteText Ask about hybrid and local formats\n"
                + "tap rightMultiPurposeButton\n");
        assertTrue(screen, screen.contains("Ask about hybrid and local formats"));
        // Back to the programme to reach the note from the session's own details.
        device.play("drawer open\ntap \"Programme\"\ndrawer close\n");
        day(device, 1);
        // The notices label on the details opens the session's note.
        device.play("tap \"Panel: The future of trade fairs\"\ntap noticesLabel\n");
        // The share button hands a text intent to another app; the text carries the current note.
        Intent share = handOver(device, "shareNote");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Ask about hybrid and local formats"));
        // Delete asks for confirmation, answered with Continue.
        device.play("tap deleteNote\ntap \"Continue\"\n");
        // Both the original and edited texts contain "hybrid", so this checks that no version
        // remains on the server.
        assertFalse(serverData("notes").contains("hybrid"));
        screen = device.play("drawer open\ntap \"My notes\"\ndrawer close\n");
        assertFalse(screen, screen.contains("hybrid"));
    }

    /**
     * Exporting the programme by mail puts the whole schedule in the mail body.
     */
    @Test
    public void scheduleExportByMail() throws Exception {
        Device device = enter("Programme");
        // On the programme list the export button sends a mail intent, unlike the calendar intent
        // sent from a session's details.
        Intent mail = handOver(device, "exportButton");
        // The subject is compared through the app's localization key.
        assertEquals(L.get("features//myplanner//mail//lbl_email_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        // The body spans every day: the first-day keynote, the closing session of the last day and
        // a room name.
        assertTrue(text, text.contains(KEYNOTE) && text.contains("Closing and awards") && text.contains("Main Hall"));
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void filtersCombineAndSearchFindsNamesTextsAndSpeakers() throws Exception {
        // Entering first loads the event data through login and sync into the database that the
        // queries below read.
        enter(null);
        BlockQueries blocks = BlockQueries.getInstance();
        // A category filter built from its name and category id; the null and 0 arguments are the
        // same in every category filter here.
        FilterData keynote = new FilterData(null, "Keynote", 301L, 0, eType.CATEGORY);
        FilterData networking = new FilterData(null, "Networking", 303L, 0, eType.CATEGORY);
        // A category filter with no id selects sessions without a category.
        FilterData other = new FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, 0, eType.CATEGORY);
        FilterData mainHall = new FilterData("\ue9f4", "Main Hall", null, 0, eType.ROOM);
        // Days 31, 32 and 33 are the three days of the event in order; each query below runs on
        // one of them.
        DayDao days = DatabaseController.getDaoSession().getDayDao();
        // categories of one kind widen the choice, a room narrows it
        assertEquals(Arrays.asList(KEYNOTE, "Lunch and networking"),
                names(blocks.getEventDataByFilter(Arrays.asList(keynote, networking), days.load(31L), false, false, true)));
        // The uncategorized filter on the second day finds only the coffee break.
        assertEquals(Arrays.asList("Coffee break"), names(blocks.getEventDataByFilter(Arrays.asList(other), days.load(32L), false, false, true)));
        // Category and room together narrow the result: on the last day only the closing session
        // is a keynote in that room.
        assertEquals(Arrays.asList("Closing and awards"),
                names(blocks.getEventDataByFilter(Arrays.asList(keynote, mainHall), days.load(33L), false, false, true)));
        // No networking session is held in that room on the first day, so the intersection is
        // empty.
        assertEquals(Arrays.asList(), names(blocks.getEventDataByFilter(Arrays.asList(networking, mainHall), days.load(31L), false, false, true)));
        // search: every word must match the name, the description or a speaker's first or last name
        assertEquals(Arrays.asList(KEYNOTE, "Closing and awards"), names(blocks.getBlocksBySearch("Clara", null, false, false)));
        // A speaker's last name matches the track and both sessions listed after it.
        assertEquals(Arrays.asList("Workshop track", "Workshop B: Building a wall of ideas", "Panel: The future of trade fairs"),
                names(blocks.getBlocksBySearch("Rossi", null, false, false)));
        // Word order does not matter: both words must match, and only the panel matches them.
        assertEquals(Arrays.asList("Panel: The future of trade fairs"), names(blocks.getBlocksBySearch("local hybrid", null, false, false)));
    }

    /**
     * Changes made by another client reach the app on entering, and on the next sync the server's
     * set replaces the local one.
     */
    @Test
    public void userDataOfAnotherDeviceArrivesOnEnteringAndTheServerSetWins() throws Exception {
        // Logs in the second account directly; %40 and %23 are the URL-encoded @ and # of the
        // credentials.
        String sid = new JSONObject(call("me/login", "username=ben%40example.org&password=Ben%23Summit25",
                "application/x-www-form-urlencoded")).getString("identifier");
        // Posts planner, note and reminder changes as another device of the same account would.
        call("user-data/3/" + sid, "{\"blocks\": [{\"block_id\": \"326\", \"action\": \"add\"}, {\"block_id\": \"328\", \"action\": \"add\"}],"
                + " \"notes\": [{\"event_id\": 316, \"modified_unix_ts\": 1, \"text\": \"From my tablet\", \"action\": \"add\"}],"
                + " \"reminders\": [{\"block_id\": 328, \"remind_span\": 30, \"action\": \"add\"}]}", "application/json");
        // Entering the event syncs the user data, so the posted changes arrive before the first
        // check.
        Device device = enter("ben@example.org", "Ben#Summit25", "My planner");
        assertTrue(DatabaseController.getDaoSession().getBlockDao().load(326L).getInPlaner());
        // The reminder posted for block 328 arrives with its 30-minute lead time.
        assertEquals(30, (int) ReminderQueries.getInstance().getReminderForBlock(328L).getRemindSpan());
        String screen = device.play("drawer open\ntap \"My notes\"\ndrawer close\n");
        assertTrue(screen, screen.contains("From my tablet"));
        // the other device drops a session; the next sync of this one takes the server's set
        call("user-data/3/" + sid, "{\"blocks\": [{\"block_id\": \"326\", \"action\": \"remove\"}]}", "application/json");
        // Adding the keynote to the planner triggers a sync, which also brings in the other
        // device's removal.
        device.play("drawer open\ntap \"Programme\"\ndrawer close\ntap \"" + KEYNOTE + "\"\ntap myPlanerLayout\n");
        // Block 326 was in the local planner but the server no longer has it, so the local flag is
        // cleared.
        assertFalse(DatabaseController.getDaoSession().getBlockDao().load(326L).getInPlaner());
        String planner = serverData("blocks");
        // After the sync the server holds the newly added keynote and not the removed session.
        assertTrue(planner, planner.contains("321") && !planner.contains("326"));
        // an emptied note is deleted, here and there
        device.play("drawer open\ntap \"My notes\"\ndrawer close\ntap \"From my tablet\"\ntype noteText\ntap rightMultiPurposeButton\n");
        // A note saved empty is deleted, leaving the server's note list empty.
        assertEquals("[]", serverData("notes"));
    }

    /**
     * Choosing a new lead time replaces the session's reminder; the reminder filter shows sessions
     * with reminders, and cancelling removes the reminder.
     */
    @Test
    public void reminderLeadTimesUpdateOneReminderAndFilterTheAgenda() throws Exception {
        Device device = enter("Programme");
        // The closing session is on the third day, index 2.
        day(device, 2);
        String screen = device.play("tap \"Closing and awards\"\ntap reminderLayout\n");
        // The dialog offers exactly four lead times, shown in this order.
        assertTrue(screen, screen.contains("5\nmin\n15\nmin\n30\nmin\n60\nmin"));
        // Sets 5 minutes, then reopens the dialog and sets 60 minutes.
        device.play("tap \"5\"\ntap positiveButton\ntap reminderLayout\ntap \"60\"\ntap positiveButton\n");
        assertTrue(device.screen().contains("60 min"));
        String reminders = serverData("reminders");
        // Only one reminder remains for block 328, so the second choice updated it rather than
        // adding another.
        assertEquals(reminders, 1, reminders.split("\"block_id\":328").length - 1);
        // The remaining reminder carries the later choice of 60 minutes.
        assertTrue(reminders, reminders.contains("\"block_id\":328,\"individual_appointments_id\":null,\"remind_span\":60"));
        // With the reminder filter only sessions that have a reminder stay listed.
        screen = device.play("back\ntap filterButton\ntap \"Reminder\"\ntap acceptFilterButton\n");
        assertTrue(screen, screen.contains("Closing and awards"));
        // On the first day no session has a reminder, so the workshop track is hidden.
        screen = day(device, 0);
        assertFalse(screen, screen.contains("Workshop track"));
        // Resetting clears the filter before the reminder is removed.
        device.play("tap filterButton\ntap resetFilterButton\ntap acceptFilterButton\n");
        day(device, 2);
        // The dialog's negative button removes the reminder.
        device.play("tap \"Closing and awards\"\ntap reminderLayout\ntap negativeButton\n");
        // The local reminder is gone.
        assertNull(ReminderQueries.getInstance().getReminderForBlock(328L));
        // The server has no reminder for block 328 either.
        assertFalse(serverData("reminders").contains("\"block_id\":328"));
    }
}
