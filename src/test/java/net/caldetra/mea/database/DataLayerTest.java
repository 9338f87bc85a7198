/*
 * Drives the app's import and query code end to end under Robolectric. Data arrives in one of two
 * ways: network tasks run through NetworkController against the server that Device.startServer
 * starts, or payloads fetched with get() are edited and passed straight to the importers
 * (OfflineData, ConventionData, PersonData, MenuData). The results are read back through the query
 * classes. All tests share process-wide state, namely the current convention in GlobalPreferences,
 * the CMS URL in RequestDefinitions and the open database, so each test sets the convention and
 * the server itself before it imports anything. reopenAs rewrites the database file at an older
 * schema version and re-initialises Controller so that the app's upgrade path runs.
 */
package net.caldetra.mea.database;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import net.caldetra.mea.AppTestBase;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.RequestHelper;
import net.caldetra.mea.network.request.LoginRequest;
import net.caldetra.mea.network.request.ProfileRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.database.StandardDatabase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data layer's jobs, fed by the backend stand-in through the app's NetworkController and
 * request classes, read back through the app's query classes.
 */
public class DataLayerTest extends AppTestBase {

    // ---- jobs

    @Test
    public void offlineDataGivesTheAgendaOfADay() throws Exception {
        // The tasks run in the listed order, so the configuration is stored before the offline
        // data is imported. The agenda of the first day is then expected to hold blocks 321 to
        // 325, in the order getEventDataByDay returns them.
        sync(3, EEventType.getConfiguration, EEventType.getOfflineData);
        List<Day> days = DayQueries.getInstance().getDayList();
        assertEquals(3, days.size());
        assertEquals(List.of(321L, 322L, 323L, 324L, 325L), agenda(days.get(0)));
        assertEquals("Opening keynote: Events that listen",
                BlockQueries.getInstance().getEventDataByDay(days.get(0), false, true).get(0).mEvent.getName());
    }

    @Test
    public void personListIsFetchedWholeThenOnlyChanges() throws Exception {
        // The first members sync must store a non-empty timestamp for convention 3 alongside the
        // persons.
        sync(3, EEventType.getMembers);
        PersonQueries persons = new PersonQueries();
        String first = persons.getTimestampOfLastSyncPersonList(3L);
        assertFalse(first.isEmpty());
        assertNotNull(persons.getPersonById("p12", "3", true, false));
        // A second sync must not move the stored timestamp backwards. It must also keep every
        // person of the first sync, p12 included.
        sync(3, EEventType.getMembers);
        // The timestamp is kept as a string holding a number, so parseLong fails the test if
        // anything else was stored.
        assertTrue(Long.parseLong(persons.getTimestampOfLastSyncPersonList(3L)) >= Long.parseLong(first));
        for (String id : List.of("p1", "p2", "p10", "p11", "p12")) {
            assertNotNull(id, persons.getPersonById(id, "3", true, false));
        }
    }

    @Test
    public void conventionListDropsAVanishedConventionWithItsData() throws Exception {
        // Convention 4 is the current one here, so its offline data (news and days) is imported
        // next to the convention list that holds 3 and 4.
        sync(4, EEventType.getConvention, EEventType.getConfiguration, EEventType.getOfflineData);
        assertTrue(ConventionQueries.getInstance().getAllConventionIds().containsAll(List.of(3L, 4L)));
        assertFalse(NewsQueries.getInstance().getNewsList().isEmpty());

        // The server's own convention list is re-imported with convention 4 filtered out, keeping
        // the rest of the payload unchanged.
        JSONObject list = new JSONObject(get("/convention"));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.getJSONArray("conventions").length(); i++) {
            JSONObject convention = list.getJSONArray("conventions").getJSONObject(i);
            if (convention.getLong("id") != 4) {
                kept.put(convention);
            }
        }
        // put replaces the "conventions" array in place and returns the same object, so every
        // other key of the payload is sent along.
        new ConventionData().insertConventionData(list.put("conventions", kept).toString());
        // Dropping convention 4 from the list must also delete the news and days imported for it.
        assertEquals(List.of(3L), ConventionQueries.getInstance().getAllConventionIds());
        assertTrue(NewsQueries.getInstance().getNewsList().isEmpty());
        assertTrue(DayQueries.getInstance().getDayList().isEmpty());
    }

    @Test
    public void configurationMenuImportReportsWhetherTheMenuChanged() throws Exception {
        sync(3, EEventType.getConfiguration);
        // getMenu(3L, -1) is called exactly as in the later check, so the two labels can be
        // compared.
        assertEquals("Home", MenuQueries.getInstance().getMenu(3L, -1).get(0).getLabel());
        assertFalse(DatabaseController.getDaoSession().getDashboardItemsDao().loadAll().isEmpty());

        JSONObject menu = new JSONObject(get("/configuration/3")).getJSONObject("menu");
        // Re-importing the identical menu returns false; once the first item's label differs, the
        // import returns true and stores the new label.
        assertFalse(MenuData.getInstance().importMenu(menu, 3L));
        // getJSONObject returns the nested object itself, so this put edits menu in place.
        menu.getJSONArray("items").getJSONObject(0).put("label", "Start");
        assertTrue(MenuData.getInstance().importMenu(menu, 3L));
        assertEquals("Start", MenuQueries.getInstance().getMenu(3L, -1).get(0).getLabel());
    }

    @Test
    public void upgradeFrom51KeepsRowsAndForgetsPersonSyncTimes() throws Exception {
        // The rows are written into tables of the current layout, and the file is then marked as
        // version 51. After the upgrade, the convention and the custom event survive, but
        // getTimestampOfLastSyncPersonList returns an empty string.
        reopenAs(51, "INSERT INTO convention (ID, NAME, IS_GLOBAL) VALUES (3, 'Caldetra Summit', 'no')",
                "INSERT INTO CUSTOM_EVENT (ID, TITLE, DELETED, NEED_SYNC, CONVENTION_ID) VALUES (1, 'Dinner', 0, 1, 3)",
                "INSERT INTO PERSON_LIST_SYNC (CONVENTION_ID, TIMESTAMP) VALUES (3, '1700000000')");
        assertEquals(List.of(3L), ConventionQueries.getInstance().getAllConventionIds());
        assertEquals("Dinner", UserQueries.getInstance().getCustomEvents("3").get(0).getTitle());
        assertEquals("", new PersonQueries().getTimestampOfLastSyncPersonList(3L));
    }

    @Test
    public void groupRestrictedContentIsShownOnlyToItsGroup() throws Exception {
        // As a guest, only news 521 and 522 are visible.
        sync(3, EEventType.getConvention, EEventType.getConfiguration, EEventType.getOfflineData);
        assertEquals(List.of(521L, 522L), newsIds());

        // After Anna logs in and her convention profile loads, the group-restricted news 523 and
        // block 329 must appear.
        login("anna@example.org", "Anna#Summit25");
        assertTrue(newsIds().contains(523L));
        assertTrue(agenda(DayQueries.getInstance().getDayList().get(0)).contains(329L));
        // With the current convention cleared, the second entry of the convention list is expected
        // to be 4.
        GlobalPreferences.getInstance().setCurrentConvention("");
        assertEquals(4L, (long) ConventionQueries.getInstance().getConventionList().get(1).getId());
    }

    // ---- rules the jobs rest on

    @Test
    public void reimportKeepsUserStateAndDropsVanishedRows() throws Exception {
        sync(3, EEventType.getConfiguration, EEventType.getOfflineData);
        // Block 321 is put in the planner before the re-import, so the test can see whether that
        // user state survives.
        UserQueries.getInstance().updateMyPlanner(List.of("321"), 3L);

        JSONObject offline = new JSONObject(get("/offline/3"));
        JSONArray blocks = offline.getJSONArray("blocks");
        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be visited.
        for (int i = blocks.length() - 1; i >= 0; i--) {
            if (blocks.getJSONObject(i).getLong("id") == 325) {
                blocks.remove(i);
            }
        }
        // The same offline payload, now without block 325, is imported again.
        new OfflineData().insertOfflineData(offline.toString(), 3L);

        Day first = DayQueries.getInstance().getDayList().get(0);
        // Block 325 must be gone from the agenda while 321 keeps its planner mark.
        assertEquals(List.of(321L, 322L, 323L, 324L), agenda(first));
        assertTrue(BlockQueries.getInstance().getEventDataByDay(first, false, true).get(0).mIsInPlaner);
    }

    @Test
    public void personChangesUpdateOnlyTheirPersonsAndAFullListRemovesTheMissing() throws Exception {
        // No network task runs in this test, so the convention and the CMS URL that get() needs
        // are set directly.
        GlobalPreferences.getInstance().setCurrentConvention("3");
        RequestDefinitions.setCMSUrl(Device.startServer());
        JSONObject all = new JSONObject(get("/native-persons/3"));
        new PersonData().insertPersons(all.toString(), false, 3L);
        PersonQueries persons = new PersonQueries();
        // p2 is marked as a favourite so the test can check that a later update keeps the mark.
        persons.updateMyPersonFavs(List.of("p2"));

        // person returns a copy, so renaming p2 here leaves the full list in all untouched.
        JSONObject p2 = person(all, "p2").put("person_lastname", "Changed");
        // A payload holding only p2 must update p2's last name and keep its favourite flag, and
        // must leave p12 and the other persons in place.
        new PersonData().insertPersons(new JSONObject().put("persons", new JSONArray().put(p2)).toString(), false, 3L);
        assertEquals("Changed", persons.getPersonById("p2", "3", true, false).getLastname());
        assertTrue(persons.getPersonById("p2", "3", true, false).getFavorite());
        assertNotNull(persons.getPersonById("p12", "3", true, false));

        // With the sync timestamp set to "-1", re-importing the full list without p12 is expected
        // to delete p12 and keep p1.
        persons.insertOrUpdateTimestampOfPersonListSync(3L, "-1");
        all.getJSONArray("persons").remove(indexOf(all, "p12"));
        new PersonData().insertPersons(all.toString(), false, 3L);
        assertNull(persons.getPersonById("p12", "3", true, false));
        assertNotNull(persons.getPersonById("p1", "3", true, false));
    }

    @Test
    public void olderUpgradesRebuildChangedTablesKeepingCommonColumns() throws Exception {
        // The current convention is set before the reopen because the upgrade from 48 is expected
        // to clear it; the check below confirms this.
        GlobalPreferences.getInstance().setCurrentConvention("3");
        // 48: the POI table still has its old layout; steps 49 and 50 both list it.
        reopenAs(48, "DROP TABLE POI",
                "CREATE TABLE POI (ID INTEGER PRIMARY KEY, NAME TEXT, OLD_ICON TEXT, POI_LAYER_ID INTEGER, CONVENTION_ID INTEGER)",
                "INSERT INTO POI (ID, NAME, OLD_ICON, POI_LAYER_ID, CONVENTION_ID) VALUES (541, 'Main Hall', 'x', 54, 3)",
                "INSERT INTO news (ID, TITLE, CONVENTION_ID) VALUES (521, 'Welcome', 3)");
        assertEquals("", GlobalPreferences.getInstance().getCurrentConventionString());
        GlobalPreferences.getInstance().setCurrentConvention("3");
        // After the POI table is rebuilt, NAME is copied over, and the column missing from the old
        // layout reads as null.
        Poi poi = PoiQueries.getInstance().getPoiForLayer(54).get(0);
        assertEquals("Main Hall", poi.getName());
        assertNull(poi.getLabel());
        // At version 48, news rows are kept.
        assertEquals(1, NewsQueries.getInstance().getNewsList().size());

        // Before 38 only the private appointments survive.
        reopenAs(37, "INSERT INTO CUSTOM_EVENT (ID, TITLE, DELETED, NEED_SYNC, CONVENTION_ID) VALUES (1, 'Dinner', 0, 1, 3)",
                "INSERT INTO news (ID, TITLE, CONVENTION_ID) VALUES (521, 'Welcome', 3)");
        GlobalPreferences.getInstance().setCurrentConvention("3");
        assertEquals("Dinner", UserQueries.getInstance().getCustomEvents("3").get(0).getTitle());
        assertTrue(NewsQueries.getInstance().getNewsList().isEmpty());
    }

    @Test
    public void brokenPayloadsLeaveStoredDataAlone() throws Exception {
        sync(3, EEventType.getConvention, EEventType.getConfiguration, EEventType.getOfflineData);
        Day first = DayQueries.getInstance().getDayList().get(0);
        // An HTML error page, an error object without conventions, and a block missing its own id
        // are each passed to the importers.
        new OfflineData().insertOfflineData("<html>502 Bad Gateway</html>", 3L);
        new ConventionData().insertConventionData("{\"error\": \"maintenance\"}");
        JSONObject offline = new JSONObject(get("/offline/3"));
        offline.getJSONArray("blocks").put(new JSONObject().put("event_id", 311).put("day_id", 31));
        new OfflineData().insertOfflineData(offline.toString(), 3L);

        // After all three payloads, both conventions and the five-block agenda must still be
        // stored.
        assertTrue(ConventionQueries.getInstance().getAllConventionIds().containsAll(List.of(3L, 4L)));
        assertEquals(List.of(321L, 322L, 323L, 324L, 325L), agenda(first));
    }

    @Test
    public void ancestorGroupsGrantVisibilityAndUnknownGroupsAreDropped() throws Exception {
        sync(3, EEventType.getConfiguration);
        // Login comes before insertGroupFromConfig, so the groups given there are compared against
        // Anna's own groups.
        login("anna@example.org", "Anna#Summit25");
        // Anna is in groups 1 and 3; 3 lies under 7, while 1's parent 9 is no known group.
        new OfflineData().insertGroupFromConfig(new JSONArray("[{\"id\":1},{\"id\":3},{\"id\":7}]"),
                new JSONArray("[{\"group_id\":3,\"parent_id\":7},{\"group_id\":7,\"parent_id\":null},{\"group_id\":1,\"parent_id\":9}]"));
        JSONObject offline = new JSONObject(get("/offline/3"));
        // Document 0 is limited to group 7, which is an ancestor of Anna's group 3. Document 1 is
        // limited to group 9, which is not among the known groups.
        offline.getJSONArray("documents").getJSONObject(0).put("user_groups", new JSONArray("[7]"));
        offline.getJSONArray("documents").getJSONObject(1).put("user_groups", new JSONArray("[9]"));
        new OfflineData().insertOfflineData(offline.toString(), 3L);

        List<Long> visible = new ArrayList<>();
        for (Document document : DocumentQueries.getInstance().getDocumentsList()) {
            visible.add(document.getId());
        }
        // Only document 381 is expected to be listed.
        assertEquals(List.of(381L), visible);
    }

    // ---- steps

    /** Enters the convention on the stand-in and runs the app's network tasks one after another. */
    private static void sync(long convention, EEventType... tasks) throws Exception {
        // startServer's result becomes the CMS base URL, which every request and get() build on.
        RequestDefinitions.setCMSUrl(Device.startServer());
        GlobalPreferences.getInstance().setCurrentConvention(String.valueOf(convention));
        for (EEventType task : tasks) {
            // Each task is handled and then settled before the next one starts, so a later task
            // sees what an earlier one stored.
            NetworkController.getInstance().handleRequest(task);
            settle();
        }
    }

    private static void settle() throws Exception {
        new Device(new File("target/shots")).idle();
    }

    /** The resolved JSON the stand-in serves at a CMS API path, fetched as a guest. */
    private static String get(String path) {
        StringBuilder response = new StringBuilder();
        // makeGetRequest writes the body into response and returns the HTTP status. Asserting 200
        // stops the test here instead of letting it parse an error body; the null argument makes
        // the fetch a guest one.
        assertEquals(200, new RequestHelper().makeGetRequest(RequestDefinitions.apiURL + path, response, null));
        return response.toString();
    }

    /** Logs in as LoginFragment does, then loads the convention profile (groups) as entering does. */
    private static void login(String user, String password) throws Exception {
        // The anonymous subclass only supplies interrupted; execute(...).get() blocks until the
        // login task's result is ready.
        SessionController.getInstance().login(new LoginRequest() {
            @Override
            protected void interrupted() {
            }
        }.execute(user, password).get());
        // The profile request runs after the login so it is made with the new session; get() again
        // waits for the task to finish.
        new ProfileRequest(EProfileViewType.convention, null, false, true) {
            @Override
            protected void interrupted() {
            }
        }.execute((Profile) null).get();
        settle();
    }

    /**
     * Replaces the main database by one of an older schema version (the given statements applied
     * to the current tables) and starts the app's database setup again as a new process would.
     */
    private void reopenAs(int version, String... statements) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The open database is closed before its file is deleted and replaced.
        AppSettings.db.close();
        application.deleteDatabase("mea-db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("mea-db"), null);
        // The current schema is built first, and the statements then reshape it to look like the
        // older version.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The stored version number is what makes the next open run the upgrade steps from version
        // onwards.
        db.setVersion(version);
        db.close();
        // The singletons are dropped before initialize so that no query class keeps using the
        // closed database.
        dropSingletons();
        Controller.getInstance().initialize(application);
    }

    /**
     * Returns the block ids of a day's agenda, in the order getEventDataByDay returns them.
     */
    private static List<Long> agenda(Day day) {
        List<Long> ids = new ArrayList<>();
        for (EventData data : BlockQueries.getInstance().getEventDataByDay(day, false, true)) {
            ids.add(data.mBlock.getId());
        }
        return ids;
    }

    private static List<Long> newsIds() {
        List<Long> ids = new ArrayList<>();
        for (News news : NewsQueries.getInstance().getNewsList()) {
            ids.add(news.getId());
        }
        return ids;
    }

    /**
     * Returns the position of the person in the "persons" array, or -1 when the id is absent.
     */
    private static int indexOf(JSONObject list, String personId) throws Exception {
        JSONArray persons = list.getJSONArray("persons");
        for (int i = 0; i < persons.length(); i++) {
            if (persons.getJSONObject(i).getString("person_id").equals(personId)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject person(JSONObject list, String personId) throws Exception {
        // The toString round trip gives a separate copy of the person object.
        return new JSONObject(list.getJSONArray("persons").getJSONObject(indexOf(list, personId)).toString());
    }
}
