package net.caldetra.mea;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.util.AgendaFilterHelper.FilterData;
import net.caldetra.mea.util.AgendaFilterHelper.eType;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.ScheduleHelper;
import net.caldetra.mea.util.UserDataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Agenda jobs J21-J28 played on the device stand-in, and the rules they rest on. The stand-in's
 * state outlives a test, so each test works on sessions of its own.
 */
public class AgendaTest extends AppTestBase {

    private static final String KEYNOTE = "Opening keynote: Events that listen";

    /**
     * UserDataHelper and ScheduleHelper keep DAOs in static fields, set once per class loader;
     * they are pointed at this test's database (the sandbox outlives a test).
     */
    @Before
    public void freshDaos() throws Exception {
        for (Class<?> type : new Class<?>[]{UserDataHelper.class, ScheduleHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (AbstractDao.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    Type entity = ((ParameterizedType) field.getType().getGenericSuperclass()).getActualTypeArguments()[0];
                    field.set(null, DatabaseController.getDaoSession().getDao((Class<?>) entity));
                }
            }
        }
    }

    /** Logged in as the given user inside Caldetra Summit, on a drawer page (null: the dashboard). */
    private Device enter(String user, String password, String page) throws Exception {
        Device device = launch();
        device.play("tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait\ntap splashscreenImage\ntap \"English\"\n"
                + "tap \"Use this language\"\nwait\ntap splashscreenImage\ntap \"To login\"\ntype loginMailInput " + user
                + "\ntype loginPasswordInput " + password + "\ntap loginButton\ntap \"Caldetra Summit\"\nwait\n"
                + (page == null ? "" : "drawer open\ntap \"" + page + "\"\ndrawer close\n"));
        return device;
    }

    private Device enter(String page) throws Exception {
        return enter("anna@example.org", "Anna#Summit25", page);
    }

    /** A JSON answer of the stand-in's CMS API, optionally posting a body (JSON or a form). */
    private static String call(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Device.startServer() + "/conference/api/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** What the stand-in keeps of the logged-in user's data in convention 3. */
    private static JSONObject serverData() throws Exception {
        return new JSONObject(call("user-data/3/" + SessionController.getInstance().getLoginData().getIdentifier(), null, null))
                .getJSONObject("data");
    }

    private static List<String> ids(JSONArray array, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        }
        return ids;
    }

    /** A finger's tap (down and up) on a view that reads touches rather than clicks. */
    private static void touch(Device device, String id) throws Exception {
        View view = device.find(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        device.idle();
    }

    /** Clicks a view and returns the intent it handed to another app (mail, calendar, share). */
    private static Intent handOver(Device device, String id) throws Exception {
        device.find(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        device.idle();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Taps a day of the agenda's day bar (0: the first day). */
    private static String day(Device device, int index) throws Exception {
        ((ViewGroup) device.find("dayContainer")).getChildAt(index).performClick();
        device.idle();
        return device.screen();
    }

    private static List<String> names(List<EventData> events) {
        List<String> names = new ArrayList<>();
        for (EventData event : events) {
            if (event != null) {
                names.add(event.mEvent.getName());
            }
        }
        return names;
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void j21AgendaByLinkDayAndFilter() throws Exception {
        Device device = enter(null);
        // the dashboard slide links to the workshops of the first day
        String screen = device.play("tap \"Book your workshop seat\"\n");
        assertTrue(screen, screen.contains("Workshop A: Beacons in practice") && !screen.contains(KEYNOTE));
        screen = device.play("drawer open\ntap \"Programme\"\ndrawer close\n");
        assertTrue(screen, screen.contains(KEYNOTE));
        screen = day(device, 1);
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && screen.contains("Coffee break") && !screen.contains(KEYNOTE));
        screen = device.play("tap filterButton\ntap \"Keynote\"\ntap acceptFilterButton\n");
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && !screen.contains("Coffee break"));
        screen = day(device, 0);
        assertTrue(screen, screen.contains(KEYNOTE) && !screen.contains("Workshop track"));
    }

    @Test
    public void j22SessionDetailsWithSpeakersRoomAndCalendar() throws Exception {
        Device device = enter("Programme");
        String screen = device.play("tap \"Workshop track\"\n");
        assertTrue(screen, screen.contains("Workshop A: Beacons in practice") && screen.contains("Workshop B: Building a wall of ideas"));
        screen = device.play("back\ntap \"" + KEYNOTE + "\"\n");
        assertTrue(screen, screen.contains("Prof. Clara Vogt") && screen.contains("Keynote") && screen.contains("Main Hall"));
        Intent calendar = handOver(device, "exportButton");
        assertEquals(KEYNOTE, calendar.getStringExtra("title"));
        assertEquals("Main Hall", calendar.getStringExtra("eventLocation"));
        screen = device.play("tap roomLayout\n");
        assertTrue(screen, !screen.contains("Prof. Clara Vogt"));
        screen = device.play("back\ntap \"Prof. Clara Vogt\"\n");
        assertTrue(screen, screen.contains("TU Munich"));
    }

    @Test
    public void j22FeedbackQuestionAndInteractionLinks() throws Exception {
        Device device = enter("Programme");
        device.play("tap \"" + KEYNOTE + "\"\n");
        ((RatingBar) device.find("eventRatingBar")).setRating(4);
        device.idle();
        JSONArray ratings = serverData().getJSONArray("ratings");
        assertEquals("311", ids(ratings, "event_id").get(0));
        assertEquals(4, ratings.getJSONObject(0).getInt("er_rating"));
        touch(device, "askQuestionButton");
        device.play("type questionText How do beacons save battery?\ntap questionSend\n");
        assertEquals(L.get("features//events//eventdetails//label//msg_question_sent"), ShadowToast.getTextOfLatestToast());
        touch(device, "woiButton");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Ideas") || screen.contains("Wall of ideas"));
    }

    @Test
    public void j23PlannerAddAndRemoveSyncs() throws Exception {
        Device device = enter("Programme");
        device.play("scroll \"Lunch and networking\"\ntap \"Lunch and networking\"\ntap myPlanerLayout\n");
        assertTrue(ids(serverData().getJSONArray("blocks"), null).contains("325"));
        String screen = device.play("back\ndrawer open\ntap \"My planner\"\ndrawer close\n");
        assertTrue(screen, screen.contains("Lunch and networking") && !screen.contains("Workshop track"));
        device.play("tap \"Lunch and networking\"\ntap myPlanerLayout\n");
        assertFalse(ids(serverData().getJSONArray("blocks"), null).contains("325"));
        assertFalse(DatabaseController.getDaoSession().getBlockDao().load(325L).getInPlaner());
    }

    @Test
    public void j24OwnAppointmentCreateEditDelete() throws Exception {
        Device device = enter("Programme");
        String screen = device.play("tap \"Create appointment\"\ntype appointmentTitle Coffee with Ben\ntap appointmentStart\ntap \"OK\"\n"
                + "tap appointmentSave\n");
        assertTrue(screen, screen.contains("Coffee with Ben"));
        assertTrue(serverData().getJSONArray("appointments").toString().contains("Coffee with Ben"));
        screen = device.play("tap \"Coffee with Ben\"\ntype appointmentTitle Coffee with Ben and Clara\ntap appointmentSave\n");
        assertTrue(screen, screen.contains("Coffee with Ben and Clara"));
        JSONArray appointments = serverData().getJSONArray("appointments");
        assertEquals(appointments.toString(), 1, appointments.toString().split("Coffee with Ben").length - 1);
        screen = device.play("tap \"Coffee with Ben and Clara\"\ntap appointmentDelete\ntap \"Yes\"\n");
        assertFalse(screen, screen.contains("Coffee with Ben"));
        assertFalse(serverData().getJSONArray("appointments").toString().contains("Coffee with Ben"));
    }

    @Test
    public void j25ReminderForASession() throws Exception {
        Device device = enter("Programme");
        String screen = device.play("tap \"" + KEYNOTE + "\"\ntap reminderLayout\ntap \"15\"\ntap positiveButton\n");
        assertTrue(screen, screen.contains("15 min"));
        JSONArray reminders = serverData().getJSONArray("reminders");
        assertEquals(reminders.toString(), 15, reminders.getJSONObject(0).getInt("remind_span"));
        assertEquals(321, reminders.getJSONObject(0).getInt("block_id"));
    }

    @Test
    public void j26BookingASeat() throws Exception {
        Device device = enter("Programme");
        String screen = device.play("tap \"Workshop track\"\ntap \"Workshop B: Building a wall of ideas\"\ntap bookingLayout\n"
                + "tap \"Request booking\"\n");
        assertTrue(screen, screen.contains(L.get("features//events//eventdetails//button//btn_booked")));
        assertTrue(ids(serverData().getJSONArray("bookings"), null).contains("324"));
        assertTrue(DatabaseController.getDaoSession().getBlockDao().load(324L).getInPlaner());
    }

    @Test
    public void j27NotesPerSessionListShareAndDelete() throws Exception {
        Device device = enter("Programme");
        day(device, 1);
        device.play("tap \"Panel: The future of trade fairs\"\ntap noticeLayout\ntype noteText Ask about hybrid formats\n"
                + "tap rightMultiPurposeButton\n");
        assertTrue(serverData().getJSONArray("notes").toString().contains("Ask about hybrid formats"));
        String screen = device.play("drawer open\ntap \"My notes\"\ndrawer close\n");
        assertTrue(screen, screen.contains("Panel: The future of trade fairs") && screen.contains("Ask about hybrid formats"));
        screen = device.play("tap \"Ask about hybrid formats\"\ntype noteText Ask about hybrid and local formats\n"
                + "tap rightMultiPurposeButton\n");
        assertTrue(screen, screen.contains("Ask about hybrid and local formats"));
        device.play("drawer open\ntap \"Programme\"\ndrawer close\n");
        day(device, 1);
        device.play("tap \"Panel: The future of trade fairs\"\ntap noticesLabel\n");
        Intent share = handOver(device, "shareNote");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Ask about hybrid and local formats"));
        device.play("tap deleteNote\ntap \"" + "Continue" + "\"\n");
        assertFalse(serverData().getJSONArray("notes").toString().contains("hybrid"));
        screen = device.play("drawer open\ntap \"My notes\"\ndrawer close\n");
        assertFalse(screen, screen.contains("hybrid"));
    }

    @Test
    public void j28ScheduleExportByMail() throws Exception {
        Device device = enter("Programme");
        Intent mail = handOver(device, "exportButton");
        assertEquals(L.get("features//myplanner//mail//lbl_email_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains(KEYNOTE) && text.contains("Closing and awards") && text.contains("Main Hall"));
    }
}
