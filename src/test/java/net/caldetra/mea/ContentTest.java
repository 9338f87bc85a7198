/*
 * Opens content pages from the navigation drawer after a scripted login, checks what they show,
 * and checks through the backend's CMS API what the server stored. open plays the login script,
 * rebinds the static DAO fields of two helper classes to the new session, and then taps drawer
 * entries by their visible text. beside, tap and collect locate views without text, such as icons
 * in a row or logos. cms and session make HTTP calls as another client would, and some tests read
 * counters from query classes for unread news, notifications and chat messages.
 */
package net.caldetra.mea;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import device.Device;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.util.feeds.WeatherBitFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content pages as a person opens them from the drawer of "Caldetra Summit",
 * logged in as Anna (the start path of stubs/device/start-path.txt), and the rules they rest on.
 */
public class ContentTest extends AppTestBase {

    /**
     * Dismisses the first prompt of the container app; also used on its own when a test stays in
     * the event list.
     */
    private static final String MARKET = "tap \"Later\"\n";
    /**
     * Builds on MARKET: picks the event and English but does not log in, so a guest test can skip
     * the login from here.
     */
    private static final String START = MARKET + "tap \"Caldetra Events\"\ntap \"Enter event\"\n"
            + "tap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\ntap splashscreenImage\n";
    /**
     * Builds on START with the default account's login and entering the event.
     */
    private static final String LOGIN = START + "tap loginButton\ntype loginMailInput anna@example.org\n"
            + "type loginPasswordInput Anna#Summit25\ntap loginButton\ntap \"Caldetra Summit\"\n"
            // the sync screen counts down to the dashboard
            + "wait\n";

    /** Anna on the dashboard, the drawer page of the entries (a folder first) opened. */
    private Device open(String... entries) throws Exception {
        // A new app start for each call; the base class launches it.
        Device device = launch();
        device.play(LOGIN);
        // Must run after login, because login and sync create the session whose DAOs the helpers
        // should use.
        rebindDaos();
        // With no entries, page only opens and closes the drawer, leaving the dashboard shown.
        page(device, entries);
        return device;
    }

    /**
     * App classes that keep DAOs in static fields set them once, when loaded: in a later test they
     * would write to an earlier test's database. Points them at this start's session.
     */
    private static void rebindDaos() throws Exception {
        // Finds each helper's DAOs by matching field types against DaoSession getters rather than
        // by generic type arguments.
        for (Class<?> type : new Class<?>[]{net.caldetra.mea.util.UserDataHelper.class, net.caldetra.mea.util.ScheduleHelper.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                for (java.lang.reflect.Method getter : DaoSession.class.getMethods()) {
                    // A static field is matched to a getter that takes no arguments, ends in "Dao"
                    // and returns exactly the field's type.
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && getter.getReturnType() == field.getType()
                            && getter.getParameterCount() == 0 && getter.getName().endsWith("Dao")) {
                        field.setAccessible(true);
                        // The getter is invoked on the current session, so the field gets that
                        // session's DAO instance.
                        field.set(null, getter.invoke(DatabaseController.getDaoSession()));
                    }
                }
            }
        }
    }

    /** Taps drawer entries as a person does; the drawer is then closed as a swipe would. */
    private static String page(Device device, String... entries) throws Exception {
        // Entries are looked up inside the navigation view, so the drawer has to be open first.
        device.play("drawer open\n");
        for (String entry : entries) {
            // Finds the first shown text view in the navigation view whose text equals the entry
            // exactly.
            View view = text(device.activity().findViewById(R.id.nav_view), entry);
            // The label is often not the clickable view itself; the walk climbs to the nearest
            // ancestor that has a click listener, which is the drawer row.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
            // Waits after each tap so a folder has opened before its child entry is looked up.
            device.idle();
        }
        // The screen text after closing is returned, which tests use as the page's content.
        return device.play("drawer close\n");
    }

    /**
     * Depth-first search in pre-order, where the first match wins; views that are not shown never
     * match.
     */
    private static View text(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Children are searched only when the view is a ViewGroup, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of an id beside a text, e.g. the star or delete button of a row. */
    private static View beside(Device device, String text, int id) {
        // Starts at the view the device finds by that quoted text.
        View view = device.find("\"" + text + "\"");
        // Climbs until the subtree holds a view with the id, which is the nearest container such
        // as the row holding both the text and the button.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        // Returns the first view with that id inside that container.
        return view.findViewById(id);
    }

    private static void tapBeside(Device device, String text, int id) throws Exception {
        beside(device, text, id).performClick();
        device.idle();
    }

    /** Clicks the n-th shown view of an id (views without text, such as sponsor logos). */
    private static void tap(Device device, int id, int n) throws Exception {
        // Views are gathered in pre-order depth-first order, so n counts shown views of the id in
        // layout order from 0.
        List<View> found = new ArrayList<>();
        collect(device.activity().getWindow().getDecorView(), id, found);
        // Throws IndexOutOfBoundsException if fewer than n+1 shown views carry the id.
        found.get(n).performClick();
        device.idle();
    }

    /**
     * Adds every shown view with the id, then searches its children as well.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.isShown() && view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A call of the stand-in's CMS API, as another device (or Anna's other phone) makes it. */
    private static String cms(String method, String path, String form) throws Exception {
        // Same base address as the app's backend, so these calls see the same data the app syncs
        // with.
        HttpURLConnection connection = (HttpURLConnection) new URL(Device.startServer() + "/conference/api/" + path).openConnection();
        // The method is set explicitly, so a GET with no form and a POST with a form are both
        // possible.
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form is written as UTF-8 bytes of an already encoded string.
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw and fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String session(String mail, String password) throws Exception {
        // URLEncoder turns the @ and # of the credentials into form-safe escapes; the login
        // answer's identifier is the session id used in later paths.
        return new JSONObject(cms("POST", "me/login", "username=" + URLEncoder.encode(mail, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"))).getString("identifier");
    }

    /** Anna's user data of the convention as the server keeps it. */
    private static JSONObject userData() throws Exception {
        // Logs in again on every call, so the data is read through a fresh server session of the
        // default account.
        return new JSONObject(cms("GET", "user-data/3/" + session("anna@example.org", "Anna#Summit25"), null)).getJSONObject("data");
    }

    private static String loadedUrl(Device device) {
        // The URL most recently passed to the WebView, as recorded by Robolectric's shadow.
        return shadowOf((WebView) device.find("webView")).getLastLoadedUrl();
    }

    /** The stored row (the queries update rows with SQL, past the DAO's cached entities). */
    private static News news(long id) {
        // detachAll empties the DAO's identity scope, so the load below reads the row from the
        // database instead of a cached entity that the SQL updates left stale.
        DatabaseController.getDaoSession().getNewsDao().detachAll();
        return DatabaseController.getDaoSession().getNewsDao().load(id);
    }

    @Test
    public void newsListDetailsAndUnreadMarks() throws Exception {
        // A top-level drawer entry, so a single entry reaches the page.
        Device device = open("News");
        // Scrolls to the last item so the whole list has been rendered into the screen text.
        String list = device.play("scroll \"Workshop seats are limited\"\n");
        // sticky first, then the newest
        assertTrue(list, list.matches("(?s).*Welcome to Caldetra Summit.*Exhibitors: lead scanning.*Workshop seats are limited.*"));
        // news older than Anna's account set-up count as read
        assertEquals(2, NewsQueries.getInstance().getUnreadMessages());
        // The unread mark sits in the same row as the news title.
        assertTrue(beside(device, "Workshop seats are limited", R.id.unreadIcon).isShown());
        String details = device.play("tap \"Workshop seats are limited\"\n");
        assertTrue(details, details.contains("Book Workshop A or B in the programme before they are gone."));
        // Opening the details marks that news read, so the count drops from 2 to 1.
        assertEquals(1, NewsQueries.getInstance().getUnreadMessages());
        // the system ends the app in the background; back in it, the page comes back from its saved state
        details = device.play("restore\n");
        assertTrue(details, details.contains("Book Workshop A or B in the programme before they are gone."));
        device.play("back\n");
        // Back on the list, the read news no longer shows its unread mark.
        assertFalse(beside(device, "Workshop seats are limited", R.id.unreadIcon).isShown());
        // News 522 is the opened item: it is stored as read and no longer waits to be synced.
        assertTrue(news(522).getIsRead() && !news(522).getNeedSync());
        // The read mark has reached the server's list of read news.
        assertTrue(userData().getJSONArray("read_news").toString().contains("522"));
    }

    @Test
    public void guestSeesPublicNewsOnlyAllUnread() throws Exception {
        // A guest test starts without open, because no login takes place.
        Device device = launch();
        // skipButton skips the login, so the app runs without an account.
        device.play(START + "tap skipButton\ntap \"Caldetra Summit\"\nwait\n");
        // Rebinding is still needed after the sync, since open is not used here.
        rebindDaos();
        String list = page(device, "News");
        assertTrue(list, list.contains("Welcome to Caldetra Summit"));
        // News for logged-in users are not listed for a guest.
        assertFalse(list, list.contains("Exhibitors: lead scanning"));
        // Both public news count as unread, since a guest has no account set-up date to mark older
        // news read.
        assertEquals(2, NewsQueries.getInstance().getUnreadMessages());
    }

    @Test
    public void notificationCentreListsDeletesAndFollowsLinks() throws Exception {
        Device device = open("Notifications");
        // The newest notification is listed first.
        String screen = device.screen();
        assertTrue(screen, screen.matches("(?s).*Only a few seats are left in Workshop A\\..*Welcome to Caldetra Summit!.*"));
        // The counter before the delete, so the check below does not depend on how many
        // notifications exist.
        int before = NotificationQueries.getInstance().getNotificationCounter();
        String sid = session("anna@example.org", "Anna#Summit25");
        // Notification 902 exists on the server before the delete.
        assertTrue(cms("GET", "notifications/3/" + sid, null).contains("\"notification_id\":902"));
        // The delete button is found in the row that holds the text "Workshops".
        tapBeside(device, "Workshops", R.id.notificationDelete);
        assertFalse(device.screen().contains("Only a few seats are left"));
        // Deleting lowers the local counter by exactly one.
        assertEquals(before - 1, NotificationQueries.getInstance().getNotificationCounter());
        // The delete reaches the server.
        assertFalse(cms("GET", "notifications/3/" + sid, null).contains("\"notification_id\":902"));
        // Tapping a notification with a link opens the linked news.
        String news = device.play("tap \"Welcome\"\n");
        assertTrue(news, news.contains("Three days of talks, workshops and networking."));
    }

    @Test
    public void chatWithPartnerFromHisProfile() throws Exception {
        // The second account's session id is used to post and to read messages as that account.
        String ben = session("ben@example.org", "Ben#Summit25");
        // A message from the second account on the path ending p1, so the app has a conversation
        // to show.
        cms("POST", "me/messages/" + ben + "/3/p1", "text=Hi+Anna");
        // A folder entry first, then the entry inside it.
        Device device = open("Networking", "Attendees");
        // Opens the profile, starts a chat from it and sends a reply.
        device.play("tap \"Dr. Ben Schulz\"\ntap \"Chat\"\ntype chatInput See you at the keynote?\ntap chatSend\n");
        // The reply reaches the server and shows in the second account's view of the conversation.
        assertTrue(cms("GET", "me/messages/" + ben + "/3/p1", null).contains("See you at the keynote?"));
        // Two backs leave the chat and the profile.
        device.play("back\nback\n");
        // The chat overview is opened from the drawer.
        String overview = page(device, "Chat");
        // the newest message of the conversation
        assertTrue(overview, overview.contains("Ben Schulz") && overview.contains("See you at the keynote?"));
        // an own message is no unread one
        assertEquals(0, ChatQueries.getInstance().getUnreadMsgCountForMenu());
    }

    @Test
    public void partnerMessageIsUnreadUntilTheConversationIsOpened() throws Exception {
        // Session id of the second account for posting the message.
        String ben = session("ben@example.org", "Ben#Summit25");
        // The server's answer gives the new message's id, which the final loop looks for.
        long id = new JSONObject(cms("POST", "me/messages/" + ben + "/3/p1", "text=Coffee+at+Hall+B%3F")).getLong("id");
        Device device = open("Networking", "Chat");
        // One message from the partner counts as unread for the menu.
        assertEquals(1, ChatQueries.getInstance().getUnreadMsgCountForMenu());
        // The drawer's chat counter shows that same count.
        assertEquals("1", ((TextView) device.activity().findViewById(R.id.menuChatCounter)).getText().toString());
        // Opening the conversation marks its messages read.
        String conversation = device.play("tap \"Ben Schulz\"\n");
        assertTrue(conversation, conversation.contains("Coffee at Hall B?"));
        assertEquals(0, ChatQueries.getInstance().getUnreadMsgCountForMenu());
        // Reads as the default account, on the path ending p2.
        JSONArray messages = new JSONArray(cms("GET", "me/messages/" + session("anna@example.org", "Anna#Summit25") + "/3/p2", null));
        for (int i = 0; i < messages.length(); i++) {
            // Every entry must either be a different message or, for the posted one, have its read
            // field set to "yes" on the server.
            assertTrue(messages.getJSONObject(i).getLong("message_id") != id || messages.getJSONObject(i).getString("read").equals("yes"));
        }
    }

    @Test
    public void speakersListDetailsAndFavourite() throws Exception {
        // The speakers entry is inside the networking folder.
        Device device = open("Networking", "Speakers");
        String list = device.screen();
        // the speakers' group only, by last name
        assertTrue(list, list.matches("(?s).*David Okafor.*Elena Rossi.*Prof\\. Clara Vogt.*") && !list.contains("Ben Schulz"));
        // Taps the favourite button in the row of that speaker.
        tapBeside(device, "David Okafor", R.id.personFavorite);
        // The local person p11 is marked favourite.
        assertTrue(DatabaseController.getDaoSession().getPersonDao().load("p11").getFavorite());
        // The favourite is synced to the server under person favourites.
        assertTrue(userData().getJSONArray("person_favorites").toString().contains("p11"));
        String details = device.play("tap \"Prof. Clara Vogt\"\n");
        assertTrue(details, details.contains("Researches visitor flows."));
        // Clara does not chat; Ben does
        assertFalse(details, details.contains("Chat"));
        // Back to the list, then the attendees page of the same folder.
        device.play("back\n");
        page(device, "Attendees");
        // This attendee offers chat, unlike the speaker opened before.
        assertTrue(device.play("tap \"Dr. Ben Schulz\"\n").contains("Chat"));
        // re-created by the system, the details and the list under them come back
        assertTrue(device.play("restore\n").contains("Chat"));
        // After the restore, back leads to the attendee list again.
        assertTrue(device.play("back\n").contains("Dr. Ben Schulz"));
    }

    @Test
    public void exhibitorsDetailsAndFavouriteToggle() throws Exception {
        // A top-level drawer entry; the list is sorted by name.
        Device device = open("Exhibitors");
        assertTrue(device.screen().matches("(?s).*Beacon Works.*Nordlicht Displays.*Papierflug Print.*"));
        // The first tap adds the exhibitor as a favourite.
        tapBeside(device, "Beacon Works", R.id.personFavorite);
        // Exhibitor 502 is the one in that row; it reaches the server's exhibitor favourites.
        assertTrue(userData().getJSONArray("exhibitor_favorites").toString().contains("502"));
        // The second tap on the same button removes the favourite again.
        tapBeside(device, "Beacon Works", R.id.personFavorite);
        // The removal also reaches the server.
        assertFalse(userData().getJSONArray("exhibitor_favorites").toString().contains("502"));
        // The details of another exhibitor list its staff.
        String details = device.play("tap \"Nordlicht Displays\"\n");
        // the exhibitor's staff
        assertTrue(details, details.contains("Anna Berger"));
        // After the system restores the app, both the exhibitor and its staff are shown again.
        details = device.play("restore\n");
        assertTrue(details, details.contains("Nordlicht Displays") && details.contains("Anna Berger"));
    }

    @Test
    public void sponsorsOpenTheirLinks() throws Exception {
        // Sponsor logos carry no text, so they are clicked by position.
        Device device = open("Sponsors");
        // The first shown logo.
        tap(device, R.id.sponsorImg, 0);
        // Its link opens in the in-app WebView, which records the URL.
        assertEquals("https://caldetra.example/gold", loadedUrl(device));
        // Back to the list, then a system restore, so the second click runs on the recreated page.
        device.play("back\nrestore\n");
        // a link with the app's scheme opens the page in the app
        tap(device, R.id.sponsorImg, 1);
        // The app's own page for that exhibitor is shown instead of a web page.
        assertTrue(device.screen().contains("Papierflug Print"));
    }

    @Test
    public void documentOpensInPdfViewer() throws Exception {
        // Documents are listed under the sessions they belong to.
        Device device = open("Documents");
        String list = device.screen();
        // grouped by their session
        assertTrue(list, list.matches("(?s).*Opening keynote: Events that listen.*Programme \\(PDF\\).*695 B.*Speaker guidelines.*"));
        // Opening a document shows it in the app's PDF viewer with page numbering.
        String pdf = device.play("tap \"Programme (PDF)\"\n");
        assertTrue(pdf, pdf.contains("Programme (PDF)") && pdf.contains("Page 1 / 1"));
        // The file cached by the app has the 695 bytes the list shows. findFirst takes the first
        // file in the cache folder.
        assertEquals(695, Files.list(net.caldetra.mea.settings.AppSettings.rootDir.toPath().resolve("CachedDocuments"))
                .findFirst().get().toFile().length());
    }

    @Test
    public void albumAndPictureViewer() throws Exception {
        // The gallery page comes from the drawer.
        Device device = open("Gallery");
        // re-created by the system, the gallery still shows its album
        assertTrue(device.play("restore\ntap heroGalleryImage\n").contains("1 / 3"));
        ((ViewPager) device.find("pictureViewPager")).setCurrentItem(2);
        // Lets the page change finish before the caption is read.
        device.idle();
        assertTrue(device.screen().contains("3 / 3"));
        // After the restore a three-picture caption is still shown, whatever page it is on.
        assertTrue(device.play("restore\n").contains("/ 3"));
    }

    @Test
    public void mapPointsOfInterest() throws Exception {
        // The map entry is at the top level of the drawer.
        Device device = open("Map");
        // The first tap dismisses a prompt shown before the map.
        String map = device.play("tap \"Continue\"\n");
        assertTrue(map, map.contains("Legend") && map.contains("Main Hall") && map.contains("Info desk"));
        // Tapping a map pin shows a button that links to the exhibitor.
        String pin = device.play("tap \"Nordlicht Displays\"\n");
        assertTrue(pin, pin.contains("Show exhibitor"));
        // turned to landscape the map layer shows as an image of its own, back in portrait the map again
        device.play("rotate\n");
        // In landscape the app switches to the image activity.
        assertTrue(device.activity() instanceof net.caldetra.mea.view.activities.ImageActivity);
        // Turning back to portrait returns to the map.
        device.play("rotate\n");
        // The pin's deep link opens the exhibitor's details with its staff.
        assertTrue(device.play("tap poiDeeplink\n").contains("Anna Berger"));
    }

    @Test
    public void weatherForecast() throws Exception {
        // The weather page is loaded from the drawer.
        Device device = open("Weather");
        String screen = device.screen();
        // City, condition and both temperatures from the feed are shown.
        assertTrue(screen, screen.contains("Berlin") && screen.contains("cloudy") && screen.contains("12°C") && screen.contains("15°C"));
        // a feed without its info block is refused, not a crash of the page
        assertFalse(new WeatherBitFeed().parseFeed("{\"data\": []}"));
    }

    @Test
    public void youtubeVideo() throws Exception {
        // The video page shows a text naming the video id.
        assertTrue(open("Video").screen().contains("YouTube video M7lc1UVf-VE"));
    }

    @Test
    public void customPageAndLinkInWebView() throws Exception {
        // A custom page entry in the drawer.
        Device device = open("Venue");
        // The page is loaded from the backend's page path for convention 3.
        assertEquals(Device.startServer() + "/conference/api/page/3/venue", loadedUrl(device));
        // The server's page holds the venue's text.
        assertTrue(cms("GET", "page/3/venue", null).contains("Caldetra Convention Center"));
        // A link entry of the drawer, opened next.
        page(device, "Getting there");
        // a link entry with "session": "yes" carries the session
        assertTrue(loadedUrl(device), loadedUrl(device).matches(".*/files/venue\\.html\\?session_id=s[0-9a-f]+"));
    }

    @Test
    public void imprintTabsAndLicences() throws Exception {
        // The imprint page opens on its first tab.
        Device device = open("Imprint");
        String imprint = device.screen();
        assertTrue(imprint, imprint.contains("Privacy") && imprint.contains("Caldetra Events GmbH, Messedamm 1, 14055 Berlin"));
        // The libraries tab lists the bundled libraries.
        String libraries = device.play("tap \"Libraries\"\n");
        assertTrue(libraries, libraries.contains("OkHttp"));
        // A library entry opens its licence text.
        assertTrue(device.play("tap \"OkHttp\"\n").contains("Apache License 2.0"));
        // The licence text survives a system restore.
        assertTrue(device.play("restore\n").contains("Apache License 2.0"));
    }

    @Test
    public void containerImprintAndBackToMarketplace() throws Exception {
        // No login: the test stays in the container app's event list.
        Device device = launch();
        // Dismisses the first prompt, then opens the imprint from the more menu.
        String imprint = device.play(MARKET + "tap moreButton\ntap imprintItem\n");
        assertTrue(imprint, imprint.contains("Provider of this app and of its event catalogue."));
        // Back returns to the event list.
        assertTrue(device.play("back\n").contains("Caldetra Events"));
        // The licence list is reached from the same more menu.
        String licences = device.play("tap moreButton\ntap licenseItem\n");
        assertTrue(licences, licences.contains("Licenses") && licences.contains("greenDAO"));
    }
}
