/*
 * Checks core classes, partly through a launched device and partly by direct calls: localisation
 * imported when an instance is entered, how NetworkController drops a duplicate request,
 * preference scoping, date formatting, comparators, permission requests and the AES round trip.
 * Tests that change GlobalPreferences work on its single shared instance. The comparator test
 * builds EventData through the entry helper and Person rows through the person helper. It also
 * stores speaker links in the DaoSession, so SpeakerComparator runs against real rows.
 */
package net.caldetra.mea;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AESEncryption;
import net.caldetra.mea.util.CustomFilter;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.comparators.CoventionIdComperator;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.util.comparators.NoteTimeEditedComparator;
import net.caldetra.mea.util.comparators.SpeakerComparator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core classes: localisation, the network queue, settings, date formats, comparators,
 * permission decisions and the credential encryption.
 */
public class CoreTest extends AppTestBase {

    /**
     * Localisation path of the splash screen's start label, read back directly through L.getGlobal
     * after the reset below.
     */
    private static final String START_NOW = "Features//SplashScreen//Label//lbl_start_now";

    // region jobs

    /** Entering an instance imports its global configuration; its texts then come from L. */
    @Test
    public void enteringInstanceLocalisesFromImportedConfiguration() throws Exception {
        // The script picks the instance and enters it, which triggers the configuration import
        // that the assertions below depend on.
        Device device = launch();
        device.play("tap \"Caldetra Events\"\ntap \"Enter event\"");
        // the splash screen's start text, set through L.get from the imported localisation
        assertEquals("Tap to start", ((TextView) device.activity().findViewById(R.id.gettingStarted)).getText().toString());
        // a new map loaded from the stored global localisation; paths ignore case
        L.resetGlobalLocalization();
        // The reset map is rebuilt from the stored configuration, so the same text comes back
        // without the splash screen.
        assertEquals("Tap to start", L.getGlobal(START_NOW));
        // A path with no entry comes back unchanged instead of as null or an empty text.
        assertEquals("features//none//lbl_missing", L.get("features//none//lbl_missing"));
        // the default language's date order (texts.json "en": MDY) became the setting
        assertEquals("MDY", GlobalPreferences.getInstance().getDateFormat());
    }

    /** A queued request reaches the stand-in and its result is handed to the listeners once. */
    @Test
    public void queuedRequestCallsBackAndDropsDuplicateWhileRunning() throws Exception {
        Device device = launch();
        // Points the request definitions at the server that Device starts, so the request below
        // really goes over the network.
        RequestDefinitions.setCMSUrl(Device.startServer());
        List<Object> results = new ArrayList<>();
        NetworkController network = NetworkController.getInstance();
        // The listener ignores every other event type and keeps only the first data element of
        // each getConfigVersion callback.
        network.addNetworkListener((type, data) -> {
            if (type == EEventType.getConfigVersion) {
                results.add(data[0]);
            }
        });
        // The second call is made while the first is still running, so after idle only one result
        // is expected.
        network.handleRequest(EEventType.getConfigVersion);
        network.handleRequest(EEventType.getConfigVersion);
        device.idle();
        assertEquals(1, results.size());
        // The version must be a positive integer with no leading zero, for example "7" or "12" but
        // not "0" or "07".
        assertTrue(String.valueOf(results.get(0)), String.valueOf(results.get(0)).matches("[1-9][0-9]*"));
        // once finished, the type runs again
        network.handleRequest(EEventType.getConfigVersion);
        device.idle();
        // The third request is accepted again and returns the same version, stored as the second
        // result.
        assertEquals(results.get(0), results.get(1));
    }

    // endregion

    // region settings and formats

    @Test
    public void conventionSettingFallsBackToGlobalScope() {
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        // The second argument is the scope. Once convention "3" is current, the value set here is
        // still read back until "3" gets a value of its own.
        prefs.setDateFormat("MDY", "");
        prefs.setChatEnabled(true, "");
        prefs.setCurrentConvention("3");
        assertEquals("MDY", prefs.getDateFormat());
        // The time format is never set in this test, and the expected value is "24".
        assertEquals("24", prefs.getTimeFormat());
        prefs.setDateFormat("DMY", "3");
        assertEquals("DMY", prefs.getDateFormat());
        // feature flags are the convention's own, without fallback
        assertFalse(prefs.getChatEnabled());
        // a wipe keeps the installation's device id and redeemed codes
        String uuid = prefs.getUUID();
        prefs.addInstanceCode("PARTNER25");
        prefs.deleteSharedPreferences();
        assertEquals(uuid, prefs.getUUID());
        assertEquals("[\"PARTNER25\"]", prefs.getInstanceCodeList());
        // The wipe clears the current convention, so its string form is empty.
        assertEquals("", prefs.getCurrentConventionString());
    }

    @Test
    public void formatFollowsDateOrderAndClock() {
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        // Before the setters below run, output uses day.month.year, a 24-hour clock and German
        // weekday names.
        assertEquals("02.06.2025, 14:05", Format.convert("2025-06-02 14:05:00", Format.eDateTimeFormats.dateTime));
        assertEquals("Montag, 02.06.2025", Format.convertDayFormat("2025-06-02"));
        prefs.setDateFormat("MDY", "");
        prefs.setTimeFormat("12", "");
        // After the MDY and 12-hour settings, "14:05" becomes "2:05 PM" and the date becomes
        // month/day/year.
        assertEquals("06/02/2025, 2:05 PM", Format.convert("2025-06-02 14:05:00", Format.eDateTimeFormats.dateTime));
        assertEquals("Monday, 06/02/2025", Format.convertDayFormat("2025-06-02"));
        assertEquals("2:05 PM", Format.convert("14:05", Format.eDateTimeFormats.time));
        // The overload with a null format and three false flags reduces the full stamp to
        // month/day, here "06/02".
        assertEquals("06/02", Format.convert("2025-06-02 14:05:00", null, false, false, false));
        // Input that cannot be parsed as a date is returned unchanged.
        assertEquals("soon", Format.convert("soon", Format.eDateTimeFormats.date));
    }

    @Test
    public void descriptionFilterDropsASymbolTypedLast() {
        // The trailing U+00A9 is removed and the space before it is kept.
        assertEquals("Hi ", CustomFilter.filterEmoji("Hi \u00a9"));
    }

    // endregion

    // region comparators

    @Test
    public void comparatorsOrder() {
        // Traced order: Zoo comes first because it is on the earlier day. Late comes next with
        // 08:30. Of the three 09:00 entries, apps and Keynote end at 10:00 and come before Apero,
        // which has no end time. apps comes before Keynote as the expected list shows.
        List<EventData> events = Arrays.asList(entry("2025-06-02", "09:00:00", "10:00:00", "Keynote"),
                entry("2025-06-02", "09:00:00", null, "Apero"), entry("2025-06-02", "09:00:00", "10:00:00", "apps"),
                entry("2025-06-01", "17:00:00", "18:00:00", "Zoo"), entry("2025-06-02", "08:30:00", "", "Late"));
        events.sort(new EventStartTimeComparator());
        assertEquals("[Zoo, Late, apps, Keynote, Apero]", events.stream().map(e -> e.mEvent.getName()).collect(Collectors.toList()).toString());

        DaoSession session = DatabaseController.getDaoSession();
        // Two speakers share the last name Nagel, so the first name decides: Anna (p4) comes
        // before Ben (p3).
        session.getPersonDao().insertInTx(person("p1", "Ohm", "Carl"), person("p2", "Ölz", "Eva"),
                person("p3", "Nagel", "Ben"), person("p4", "Nagel", "Anna"));
        List<EventsHaveSpeakers> speakers = new ArrayList<>();
        // p-gone has no Person row and is expected last.
        for (String id : new String[]{"p-gone", "p1", "p2", "p3", "p4"}) {
            EventsHaveSpeakers link = new EventsHaveSpeakers(1L, id, 3L);
            // Each link is stored in the session as well as kept in the list that gets sorted.
            session.getEventsHaveSpeakersDao().insert(link);
            speakers.add(link);
        }
        speakers.sort(new SpeakerComparator());
        assertEquals("[p4, p3, p2, p1, p-gone]", speakers.stream().map(EventsHaveSpeakers::getSpeaker_id).collect(Collectors.toList()).toString());

        Note newer = new Note(1L, "", "2025-06-01 08:00:00", false, false, 1L, 3L, 200L);
        Note older = new Note(2L, "", "2025-06-03 08:00:00", false, false, 1L, 3L, 100L);
        Note untimed = new Note(3L, "", "2025-06-02 08:00:00", false, false, 1L, 3L, null);
        NoteTimeEditedComparator notes = new NoteTimeEditedComparator();
        // Both notes have edit stamps, 200 against 100, so the higher stamp goes first even though
        // that note was created earlier.
        assertTrue(notes.compare(newer, older) < 0);
        // without both edit stamps, the later creation time goes first
        assertTrue(notes.compare(older, untimed) < 0);
        // newer has an edit stamp but untimed has none, so creation time decides: 06-02 is later
        // than 06-01, so untimed goes first.
        assertTrue(notes.compare(newer, untimed) > 0);

        List<Convention> conventions = Arrays.asList(new Convention(10L), new Convention(3L), new Convention(4L));
        conventions.sort(new CoventionIdComperator());
        // Ids sort numerically, so 10 ends up last, where a text sort would put "10" first.
        assertEquals(Arrays.asList(3L, 4L, 10L), conventions.stream().map(Convention::getId).collect(Collectors.toList()));
    }

    private static EventData entry(String day, String start, String end, String name) {
        // An anonymous subclass with initSearchTerm returning null. The fields set below carry the
        // day, block start, end time and name used in the sort.
        EventData data = new EventData() {
            @Override
            public String initSearchTerm() {
                return null;
            }
        };
        data.mDay = new Day(1, day, 3L);
        data.mBlock = new Block(1L);
        data.mBlock.setStart(start);
        data.mEndTime = end;
        data.mEvent = new Event(1);
        data.mEvent.setName(name);
        return data;
    }

    private static Person person(String id, String lastname, String firstname) {
        Person person = new Person(id);
        person.setLastname(lastname);
        person.setFirstname(firstname);
        return person;
    }

    // endregion

    // region permissions and encryption

    @Test
    public void permissionHelperAsksOnlyForMissingPermissions() throws Exception {
        FragmentActivity activity = (FragmentActivity) launch().activity();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainView);
        ShadowActivity shadow = shadowOf(activity);
        // Only CAMERA is granted, so the later request should ask for storage alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper helper = new PermissionHelper();
        // With camera already granted, the helper returns true and no permission request is
        // recorded.
        assertTrue(helper.requestCameraPermission(fragment));
        assertNull(shadow.getLastRequestedPermission());
        // It returns false, and the recorded request lists only the permission that is still
        // missing.
        assertFalse(helper.requestExternalStorageAndCamera(fragment));
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Support-library fragments put their own index in the upper 16 bits of the request code,
        // so only the low 16 bits are compared.
        assertEquals(PermissionHelper.REQUEST_STORAGE_AND_CAMERA, asked.requestCode & 0xffff);
    }

    @Test
    public void aesRoundTripAndFailedDecrypt() {
        AESEncryption aes = AESEncryption.getInstance();
        // Each call returns a new key, so the decrypt on the last line uses a key that differs
        // from this one.
        String key = aes.generateAESKey();
        String cipher = aes.encodeString("Anna#Summit25", key);
        assertEquals("Anna#Summit25", aes.decodeString(cipher, key));
        // Decrypting with the wrong key yields an empty string instead of throwing.
        assertEquals("", aes.decodeString(cipher, aes.generateAESKey()));
    }

    // endregion
}
