/*
 * End-to-end Robolectric tests of account features. Each test starts the app through launch,
 * drives it with text scripts passed to Device.play, and checks the returned screen text, the
 * session and profile singletons, the local database or the test server. START walks from first
 * launch through the choice of event and language; LOGIN is a template whose %s and %p are
 * replaced by mail and password. enter chains both and opens the event, and restart tears down the
 * activity and singletons to act like a fresh process.
 */
package net.caldetra.mea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.wasabeef.richeditor.RichEditor;
import device.Device;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.CustomSchemeHandler;
import net.caldetra.mea.view.fragments.ErrorFragment;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.util.L;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * Scripts hold one command per line; the language name in the tap is the part
     * languageIsChosenGloballyAndPerConvention replaces.
     */
    private static final String START = "tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait\n"
            + "tap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\nwait\ntap splashscreenImage\n";

    /**
     * %s and %p are swapped with String.replace, not format, so the template needs no escaping; %s
     * is replaced first.
     */
    private static final String LOGIN = "tap \"To login\"\ntype loginMailInput %s\ntype loginPasswordInput %p\ntap loginButton\n";

    /** The app's process is killed and started again from the launcher; files and the key store stay. */
    private Device restart(Device device) throws Exception {
        Activity old = device.activity();
        // Detaching the decor view before finish takes the old window off the window manager at
        // once rather than at the activity's teardown.
        old.getWindowManager().removeViewImmediate(old.getWindow().getDecorView());
        old.finish();
        // Singletons are dropped before Application.onCreate runs again, so onCreate rebuilds them
        // as a new process would.
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
        return launch();
    }

    /** Logs in from the start screen and enters the Caldetra Summit. */
    private Device enter(String mail, String password) throws Exception {
        Device device = launch();
        // tap conventionName opens the event after login, and the final wait lets its loading
        // finish before the test goes on.
        device.play(START + LOGIN.replace("%s", mail).replace("%p", password) + "tap conventionName\nwait\n");
        return device;
    }

    @Test
    public void ownProfileIsEditedAndSaved() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // a new photo from the camera, which the app's chooser offers once camera and storage are allowed
        device.play("drawer open\ntap menuEditProfile\ntap editImage\ngrant\nphoto 800 600\n"
                + "type companyValue Caldetra Labs\ntap matchmakingLayout\ntap box\ntap leftMultiPurposeButton\ntap aboutMeValue\n");
        // the description editor is a web view: its text is set as typing would leave it
        ((RichEditor) device.find("richDescription")).setHtml("<p>Signage for events.</p>");
        // back leaves the editor, then a social link is entered through its dialog and the profile
        // saved; the returned screen is the first assertion's message.
        String screen = device.play("back\n"
                + "tap connectXing\ntype socialLinkEdit https://www.xing.com/profile/Anna_Berger\ntap dialogPositiveButton\n"
                + "tap saveButton\n");
        Profile saved = SessionController.getInstance().getLoginData().getProfile();
        assertEquals(screen, "Caldetra Labs", saved.getCompany());
        assertEquals("https://www.xing.com/profile/Anna_Berger", saved.getPersonXing());
        assertEquals("<p>Signage for events.</p>", saved.getMemberDesc());
        // One tag is expected after the single tap on a box.
        assertEquals(saved.getHasTags().toString(), 1, saved.getHasTags().size());
        // the camera's picture, cropped to a square of at most 512 pixels, is the new photo
        try (InputStream in = new URL(saved.getPhoto()).openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            assertEquals(512, photo.getWidth());
            assertEquals(512, photo.getHeight());
        }
    }

    /** Own topics all unticked stay unticked when the matchmaking page is opened again. */
    @Test
    public void matchmakingKeepsAllOwnTopicsUnticked() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        device.play("drawer open\ntap menuEditProfile\ntap matchmakingLayout\n");
        ViewGroup own = (ViewGroup) device.find("ownTagsLayout");
        // Unticks through performClick rather than setChecked, so any click listener that records
        // the choice runs.
        for (int i = 0; i < own.getChildCount(); i++) {
            if (((CompoundButton) own.getChildAt(i).findViewById(R.id.box)).isChecked()) {
                own.getChildAt(i).findViewById(R.id.box).performClick();
            }
        }
        // Closing with the left button and reopening rebuilds the list, so the assertions read the
        // new layout, not the old views.
        device.play("tap leftMultiPurposeButton\ntap matchmakingLayout\n");
        own = (ViewGroup) device.find("ownTagsLayout");
        for (int i = 0; i < own.getChildCount(); i++) {
            assertFalse(((CompoundButton) own.getChildAt(i).findViewById(R.id.box)).isChecked());
        }
    }

    @Test
    public void profileRefusesAnEmailAddressTakenByAnotherAccount() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // The mail belongs to another seeded account while the password pair matches, so the taken
        // address is what the refusal is about.
        String screen = device.play("drawer open\ntap menuEditProfile\ntype emailValue ben@example.org\n"
                + "type passwordValue Anna#Summit26\ntype passwordRepeatValue Anna#Summit26\ntap saveButton\n");
        assertTrue(screen, screen.contains(L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_email_already_exists")));
    }

    @Test
    public void qrCodeShowsFromTheProfileAndTheDashboardTile() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        String screen = device.play("tap qrcodeImage\n");
        // First reached through the dashboard tile, then through the profile's button after back.
        assertTrue(screen, device.find("qrImage").isShown());
        device.play("back\ndrawer open\ntap menuEditProfile\ntap showQRCode\n");
        assertTrue(device.find("qrImage").isShown());
    }

    @Test
    public void logOutThenAnotherUserFindsNoPersonalDataOfTheFirst() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // A note is stored straight in the database as personal data that the logout must remove.
        DatabaseController.getDaoSession().getNoteDao().insert(new Note(null, "Anna's note", "", false, false, null, 3L, 0L));
        String sid = SessionController.getInstance().getLoginData().getIdentifier();
        String screen = device.play("drawer open\ntap menuEditProfile\nscroll logoutButtonLayout\ntap logoutButtonLayout\nwait\n");
        assertFalse(screen, SessionController.getInstance().isLoggedIn());
        assertEquals("", MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier());
        // the server has ended the session too
        assertEquals(401, ((HttpURLConnection) new URL(Device.startServer() + "/conference/api/user-data/3/" + sid).openConnection()).getResponseCode());
        // another user logs in on this device: the first one's personal data is gone
        screen = device.play("wait\ntap splashscreenImage\n" + LOGIN.replace("%s", "ben@example.org").replace("%p", "Ben#Summit25"));
        assertTrue(screen, SessionController.getInstance().isLoggedIn());
        assertEquals(0, DatabaseController.getDaoSession().getNoteDao().count());
    }

    @Test
    public void drawerListsEveryPageTypeWithCountersAndTheGamificationBadge() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        String screen = device.play("drawer open\n");
        // Each entry must appear in the drawer's screen text; pts and Place 1 stand for the badge,
        // and a failing entry is printed before the screen.
        for (String entry : new String[]{"Programme", "News", "Networking", "Gallery", "Map", "Sponsors", "Video", "Venue",
                "All events", "Settings", "pts", "Place 1"}) {
            assertTrue(entry + "\n" + screen, screen.contains(entry));
        }
        screen = device.play("tap \"Sponsors\"\n");
        assertTrue(screen, screen.contains("Sponsors"));
    }

    @Test
    public void brandingColoursComeFromTheCms() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        android.graphics.drawable.Drawable bar = device.find("titleBar").getBackground();
        // The title bar background must be a plain ColorDrawable with the CMS colour; any other
        // drawable fails with a cast error.
        assertEquals(Color.parseColor("#143D59"), ((android.graphics.drawable.ColorDrawable) bar).getColor());
    }

    @Test
    public void customSchemeLinksOpenTheirPage() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // A scheme link names the event and the page; the screen must show a news item from it.
        String screen = device.play("open net.caldetra.mea.gims://3/news\nwait\n");
        assertTrue(screen, screen.contains("Exhibitors: lead scanning"));
        // An intent with the ticket action sent straight to CustomSchemeHandler must lead to a
        // screen showing the ticket code.
        device.start(new Intent("MEA-TicketAction").setClassName(RuntimeEnvironment.getApplication(), CustomSchemeHandler.class.getName()));
        screen = device.play("wait\n");
        assertTrue(screen, screen.contains("T-3-0001"));
    }

    @Test
    public void deepLinksParseWithAndWithoutSchemeAndConvention() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // Four forms: scheme with event, event only, scheme without event, bare page; the expected
        // class prefix follows the last part, e.g. "3/news" must open a class starting with News.
        for (String link : new String[]{"net.caldetra.mea.gims://3/documents", "3/news", "net.caldetra.mea.gims://settings", "documents"}) {
            ViewController.getInstance().deepLinkNavigation(link);
            device.idle();
            assertTrue(link + " " + ViewController.getCurrentFragment(), ViewController.getCurrentFragment().getClass().getSimpleName()
                    .startsWith(link.endsWith("news") ? "News" : link.endsWith("settings") ? "Settings" : "Documents"));
        }
        // A link naming event 99 must leave the current event at 3.
        ViewController.getInstance().deepLinkNavigation("99/news");
        device.idle();
        assertEquals(3L, (long) GlobalPreferences.getInstance().getCurrentConventionLong());
    }

    @Test
    public void sessionLostAfterFailedRecoveryShowsTheErrorPage() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        String sid = SessionController.getInstance().getLoginData().getIdentifier();
        // Logging out on the server behind the app's back and spoiling the stored password makes
        // the automatic recovery fail.
        new URL(Device.startServer() + "/conference/api/me/logout/" + sid).openStream().close();
        MeaUserManager.getInstance().getCurrentUserPreferences().setUserPassword("Wrong#Pass99");
        String screen = device.play("drawer open\ntap menuEditProfile\ntype cityValue Potsdam\ntap saveButton\nwait\n");
        assertTrue(screen, ViewController.getCurrentFragment() instanceof ErrorFragment);
        assertFalse(SessionController.getInstance().isLoggedIn());
    }

    @Test
    public void languageIsChosenGloballyAndPerConvention() throws Exception {
        Device device = launch();
        // Same start script with the German entry; the check accepts the German guest button text
        // or what L.get returns for its key.
        String screen = device.play(START.replace("English", "Deutsch (DE)"));
        assertTrue(screen, screen.contains("Als Gast fortfahren") || screen.contains(L.get("GeneralUI//Button//btn_guest_access")));
        assertEquals("de", GlobalPreferences.getInstance().getCurrentLanguage(""));
    }

    @Test
    public void periodicCheckPullsAChangedDataFile() throws Exception {
        Device device = enter("anna@example.org", "Anna#Summit25");
        // the CMS editor renames the news, then ten minutes pass: the update check runs
        String edit = "convention-3.json \"Welcome to Caldetra Summit\" \"Updated: Welcome to Caldetra Summit\"";
        // finally puts the server file back even if the script fails, so later tests see the
        // original title.
        try {
            device.play("edit " + edit + "\nwait 10m\n");
        } finally {
            device.play("edit convention-3.json \"Updated: Welcome\" \"Welcome\"\n");
        }
        // The stored title must carry the prefix, which shows that the edited file was downloaded.
        assertTrue(DatabaseController.getDaoSession().getNewsDao().load(521L).getTitle().startsWith("Updated: "));
    }

    @Test
    public void newAppVersionNoticeWaitsForTheInstanceTexts() throws Exception {
        // a new process: no notice shown yet
        java.lang.reflect.Field shown = MeaUpdateManager.class.getDeclaredField("updateAlertAlreadyShowing");
        shown.setAccessible(true);
        shown.set(null, false);
        String screen = launch().play(START);
        assertTrue(screen, screen.contains("New version") && screen.contains("Version 1.1 of the app is available."));
    }

    @Test
    public void approvalIsAskedBeforeThePrivateInstanceOpens() throws Exception {
        Device device = launch();
        device.play("tap \"Later\"\ntap eventCodeButton\n");
        View pin = device.find("pin");
        // Each character goes into its own field, found by the tag "Pin#" plus its index, e.g.
        // field 0 gets the first character.
        for (int i = 0; i < "PARTNER25".length(); i++) {
            ((EditText) pin.findViewWithTag("Pin#" + i)).setText("PARTNER25".substring(i, i + 1));
        }
        String screen = device.play("tap dialogPositiveButton\ntap \"Enter event\"\nwait\ntap splashscreenImage\ntap \"English\"\n"
                + "tap \"Use this language\"\nwait\ntap splashscreenImage\n");
        // After the event and language steps, the approval text must appear before login is
        // offered.
        assertTrue(screen, screen.contains("By using this app you accept"));
        screen = device.play("tap approvalAcceptButton\n");
        assertTrue(screen, screen.contains("To login") && GlobalPreferences.getInstance().wasApprovalAccepted());
    }

    @Test
    public void credentialsStayEncryptedAcrossARestart() throws Exception {
        Device device = launch();
        device.play(START + LOGIN.replace("%s", "anna@example.org").replace("%p", "Anna#Summit25"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                MeaUserManager.getInstance().getCurrentUserId(), Context.MODE_PRIVATE);
        // The preference file named after the user id must not hold the mail in plain text, yet
        // the manager returns it decrypted.
        assertFalse(prefs.getAll().toString(), prefs.getAll().toString().contains("anna@example.org"));
        assertEquals("anna@example.org", MeaUserManager.getInstance().getCurrentUserPreferences().getUserEmail());
        device = restart(device);
        String screen = device.play("wait\ntap splashscreenImage\n");
        // After the restart only the splash tap is replayed; being logged in shows that the
        // credentials were read back from storage.
        assertTrue(screen, SessionController.getInstance().isLoggedIn() && screen.contains("Caldetra Summit"));
    }

    @Test
    public void forgotPasswordSetsANewOneThatFollowsThePolicy() throws Exception {
        Device device = launch();
        device.play(START + "tap \"To login\"\ntap loginForgotPassword\ntype mailInput dora@example.org\ntap sendButton\ntap \"OK\"\n");
        // 424 messages: a dictionary word, then the password in use, then a fresh one
        String screen = device.play("mail dora@example.org\nwait\ntype passwordInput caldetra2025\ntype passwordRepeatInput caldetra2025\ntap sendButton\n");
        assertTrue(screen, screen.contains(L.get("generalui//label//lbl_pw_not_allowed")));
        screen = device.play("type passwordInput Dora#Summit25\ntype passwordRepeatInput Dora#Summit25\ntap sendButton\n");
        assertTrue(screen, screen.contains(L.get("generalui//label//lbl_already_used_pw")));
        // The accepted password is then used to log in from the login form the flow returns to.
        screen = device.play("type passwordInput Dora#Forum26\ntype passwordRepeatInput Dora#Forum26\ntap sendButton\n"
                + "type loginMailInput dora@example.org\ntype loginPasswordInput Dora#Forum26\ntap loginButton\n");
        assertTrue(screen, SessionController.getInstance().isLoggedIn());
    }

    @Test
    public void registerAndSetPasswordThroughMailedLink() throws Exception {
        Device device = launch();
        // OK dismisses the notice; the mail command then follows the link sent to that address.
        device.play(START + "tap \"Create account\"\ntype registrationMailInput carla@example.org\ntap registrationButton\ntap \"OK\"\n");
        String screen = device.play("mail carla@example.org\nwait\ntype passwordInput Carla#Summit25\ntype passwordRepeatInput Carla#Summit25\ntap sendButton\n"
                + "type loginMailInput carla@example.org\ntype loginPasswordInput Carla#Summit25\ntap loginButton\n");
        // logged in, the new account is asked for its personal details
        assertTrue(screen, SessionController.getInstance().isLoggedIn() && screen.contains("Personal details"));
    }
}
