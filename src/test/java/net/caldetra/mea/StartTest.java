package net.caldetra.mea;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.DashboardFragment;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start path: marketplace, instance splash, login or guest access, convention overview, sync
 * and dashboard. Native graphics as on the device stand-in, so
 * views are measured as on a phone (the nine code fields fit the dialog).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /**
     * First start: dismisses the update prompt, enters "Caldetra Events", picks English on the
     * splash and taps it again, which opens the login mask.
     */
    private Device toLoginMask() throws Exception {
        Device device = launch();
        device.play("tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\ntap splashscreenImage\n"
                + "tap \"English\"\ntap \"Use this language\"\ntap splashscreenImage");
        return device;
    }

    /** The start lists the marketplace; entering an instance loads its configuration and splash image. */
    @Test
    public void startShowsMarketplaceThenInstanceSplash() throws Exception {
        Device device = launch();
        assertTrue(device.screen().contains("Caldetra Events"));
        String screen = device.play("tap \"Later\"\ntap \"Caldetra Events\"\ntap \"Enter event\"\nwait");

        assertTrue(screen, screen.contains("Tap to start"));
        assertTrue(RequestDefinitions.apiURL, RequestDefinitions.apiURL.startsWith("https://127.0.0.1:"));
        String splash = GlobalPreferences.getInstance().getSplashscreenImage();
        assertTrue(splash, splash.endsWith("/files/splash.png"));
        assertTrue(new File(AppSettings.rootDir + "/GenericContent/" + splash.hashCode()).length() > 0);
        assertNotNull(((ImageView) device.find("splashscreenImage")).getDrawable());
        assertTrue(GlobalPreferences.getInstance().getLoginEnabled());
    }

    /** Update prompt, search, redeeming a code, entering that instance and leaving it again. */
    @Test
    public void marketplaceRedeemsEntersAndLeavesInstance() throws Exception {
        Device device = launch();
        assertTrue(device.screen().contains("Update available"));
        assertTrue(device.play("tap \"Later\"\ntype search_src_text Partner").contains("No events found."));
        assertTrue(device.play("type search_src_text Events").contains("Caldetra Events"));

        String screen = device.play("type search_src_text\ntap eventCodeButton\ntype pin PARTNER25\ntap dialogPositiveButton");
        assertTrue(screen, screen.contains("Caldetra Partner Days") && screen.contains("Enter event"));
        device.play("tap \"Enter event\"");
        assertEquals("2", GlobalPreferences.getInstance().getCurrentInstance());
        assertTrue(RequestDefinitions.apiURL, RequestDefinitions.apiURL.startsWith("https://localhost:"));

        // this instance asks for approval after the language; accepting it opens the login mask
        screen = device.play("tap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\ntap \"OK\"\n"
                + "tap skipButton\ntap leaveInstanceButton\ntap \"Accept\"");
        assertTrue(screen, screen.contains("My events") && screen.contains("Caldetra Partner Days"));
        assertEquals("", GlobalPreferences.getInstance().getCurrentInstance());
    }

    /** Below the marketplace's minimum version the update prompt can't be put aside. */
    @Test
    public void marketplaceRequiresUpdateBelowMinimumVersion() throws Exception {
        Path market = Device.dataDir().resolve("market.json");
        byte[] original = Files.readAllBytes(market);
        try {
            Files.write(market, new String(original, StandardCharsets.UTF_8)
                    .replace("\"minimum\": \"1.0\"", "\"minimum\": \"1.1\"").getBytes(StandardCharsets.UTF_8));
            Device device = launch();
            String screen = device.play("back");
            assertTrue(screen, screen.contains(device.activity().getString(R.string.app_update_required_title))
                    && !screen.contains("Later"));
        } finally {
            Files.write(market, original);
        }
    }

    /** A scanned event code is redeemed like a typed one. */
    @Test
    public void marketplaceRedeemsScannedCode() throws Exception {
        String screen = launch().play("tap \"Later\"\ntap scannerButton\ntap \"Allow camera access\"\ngrant\nscan net.caldetra.mea.gims://redeem/PARTNER25\nwait\n");
        assertTrue(screen, screen.contains("Caldetra Partner Days") && screen.contains("Enter event"));
    }

    /** With camera access given before, the scanner's camera runs on opening and again after the phone was locked. */
    @Test
    public void scannerScansAgainAfterThePhoneWasLocked() throws Exception {
        Device device = launch();
        String screen = device.play("tap \"Later\"\ngrant CAMERA\ntap scannerButton\nwait\nlock\nunlock\nwait\n"
                + "scan net.caldetra.mea.gims://redeem/PARTNER25\nwait\n");
        assertTrue(screen, screen.contains("Caldetra Partner Days"));
        // the enter dialog's window would stay for the next test
        device.play("tap \"Cancel\"\n");
    }

    /** A wrong password shows the error; the right one logs in and lists the conventions. */
    @Test
    public void loginShowsErrorThenLogsIn() throws Exception {
        Device device = toLoginMask();
        String screen = device.play("tap loginButton\ntype loginMailInput anna@example.org\n"
                + "type loginPasswordInput Anna#Summit24\ntap loginButton");
        assertTrue(screen, screen.contains("E-mail or password is wrong."));
        assertFalse(SessionController.getInstance().isLoggedIn());

        screen = device.play("type loginPasswordInput Anna#Summit25\ntap loginButton");
        assertTrue(SessionController.getInstance().isLoggedIn());
        assertEquals("Anna", SessionController.getInstance().getLoginData().getProfile().getFirstName());
        assertTrue(screen, screen.contains("Caldetra Summit"));
    }

    /** Guest access starts a session without login and lists the conventions. */
    @Test
    public void guestAccessListsConventions() throws Exception {
        String screen = toLoginMask().play("tap skipButton");
        assertTrue(SessionController.getInstance().isNoLoginSession());
        assertFalse(SessionController.getInstance().isLoggedIn());
        assertTrue(screen, screen.contains("Caldetra Summit"));
    }

    /** The overview lists the upcoming convention before the past one; back returns to the splash. */
    @Test
    public void overviewListsUpcomingAndPast() throws Exception {
        Device device = toLoginMask();
        String screen = device.play("tap skipButton");
        int upcoming = screen.indexOf("Upcoming event\nCaldetra Summit");
        int past = screen.indexOf("Past event\nCaldetra Forum");
        assertTrue(screen, upcoming >= 0 && past > upcoming);

        screen = device.play("back\nwait");
        assertTrue(screen, screen.contains("Tap to start") && !screen.contains("Caldetra Summit"));
    }

    /** The partner instance has a community; it lists its own events, which the overview leaves out. */
    @Test
    public void communityListsItsEvents() throws Exception {
        Device device = launch();
        String screen = device.play("tap \"Later\"\ntap eventCodeButton\ntype pin PARTNER25\ntap dialogPositiveButton\n"
                + "tap \"Enter event\"\ntap splashscreenImage\ntap \"English\"\ntap \"Use this language\"\ntap \"OK\"\ntap skipButton");
        assertTrue(screen, screen.contains("Caldetra Partner Network") && !screen.contains("Caldetra Partner Workshop"));
        screen = device.play("tap \"Caldetra Partner Network\"\ndrawer open\ntap \"Partner events\"");
        assertTrue(screen, screen.contains("Upcoming event\nCaldetra Partner Workshop"));
    }

    /** The overview on a tablet: a grid that switches between the upcoming and the past conventions. */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletGridSwitchesBetweenUpcomingAndPast() throws Exception {
        Device device = toLoginMask();
        String screen = device.play("tap skipButton");
        assertTrue(screen, screen.contains("Caldetra Summit") && !screen.contains("Caldetra Forum"));
        screen = device.play("tap pastButton");
        assertTrue(screen, screen.contains("Caldetra Forum") && !screen.contains("Caldetra Summit"));
    }

    /** Entering a convention shows the sync screen, stores its data and ends on the dashboard. */
    @Test
    public void enteringConventionSyncsIt() throws Exception {
        Device device = toLoginMask();
        device.play("tap skipButton");
        final List<String> shown = new ArrayList<>();
        ((FragmentActivity) device.activity()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentResumed(FragmentManager fm, Fragment f) {
                        shown.add(f.getClass().getSimpleName());
                    }
                }, true);

        device.play("tap \"Caldetra Summit\"");
        assertTrue(shown.toString(), shown.indexOf("SyncConventionDataFragment") >= 0
                && shown.indexOf("DashboardFragment") > shown.indexOf("SyncConventionDataFragment"));
        assertEquals("3", GlobalPreferences.getInstance().getCurrentConventionString());
        assertTrue(GlobalPreferences.getInstance().isConventionSync("3"));
        assertTrue(DatabaseController.getDaoSession().getDayDao().queryBuilder().where(DayDao.Properties.Convention_id.eq(3)).count() > 0);
        assertTrue(DatabaseController.getDaoSession().getBlockDao().queryBuilder().where(BlockDao.Properties.Convention_id.eq(3)).count() > 0);
    }

    /** "All events" in the drawer leaves the convention for the overview; it opens again from there. */
    @Test
    public void leavingConventionReturnsToOverview() throws Exception {
        Device device = toLoginMask();
        device.play("tap skipButton\ntap \"Caldetra Summit\"");
        String screen = device.play("drawer open\ntap \"All events\"");
        assertTrue(screen, screen.contains("Upcoming event\nCaldetra Summit"));
        assertEquals("", GlobalPreferences.getInstance().getCurrentConventionString());
        device.play("tap \"Caldetra Summit\"");
        assertTrue(ViewController.getCurrentFragment() instanceof DashboardFragment);
    }

    /** The dashboard of a logged-in user shows its tiles filled from the synced data. */
    @Test
    public void dashboardShowsTiles() throws Exception {
        String screen = toLoginMask().play("tap loginButton\ntype loginMailInput anna@example.org\n"
                + "type loginPasswordInput Anna#Summit25\ntap loginButton\ntap \"Caldetra Summit\"");
        assertTrue(ViewController.getCurrentFragment() instanceof DashboardFragment);
        for (String tile : new String[]{"Caldetra Summit", "My QR code", "News", "Next sessions", "Opening keynote", "Wall of ideas", "Map"}) {
            assertTrue(tile + "\n" + screen, screen.contains(tile));
        }
    }
}
