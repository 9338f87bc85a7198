package device;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in: the phone that the app runs on here. It starts the backend stand-in
 * (stubs/server) on loopback, points the app's marketplace setting at it, starts the app from its
 * manifest (the Application Robolectric creates from it, then the launcher activity of the launch
 * intent) and plays what a person does, one action a line:
 * <pre>
 *   tap ID|"text"          type ID|"text" text      back          drawer open|close
 *   scroll ID|"text"       rate ID STARS            rotate        shot NAME
 *   wait [Nm] (3 s, or N minutes on the app's clock)                tree (prints the views)
 *   open LINK              mail ADDRESS (opens the link of the newest mail to it)
 *   scan TEXT (the scanner on screen decodes it)                    photo W H (the camera's picture)
 *   grant [PERMISSION…] (answers the app's request, or gives these)  bluetooth on|off
 *   lock                   unlock                   notifications  notification open|dismiss "text"
 *   restore (the system ended the app in the background; the activity comes back from its saved state)
 *   push {"message":..,"data":..}                   beacon enter|leave REGION_ID
 *   beacon range REGION_ID METRES (a beacon of that region is seen that far off while ranging)
 *   log TAG (the lines the app logged under it)     # comment
 *   edit FILE "old" "new" (the CMS editor changes a data file of the backend stand-in)
 * </pre>
 * After each step it prints the visible text of the screen and the toasts shown meanwhile.
 * Between steps it idles the main looper, runs the services the app started (as Android would),
 * hands bound services' binders over and waits for background tasks.
 */
public class Device {

    private static String sServerUrl;
    private static Path sDataDir;

    private final Application mApplication;
    private final String mPackage;
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final File mShotDir;
    /** Intents handed to other apps (camera, mail, calendar), newest last, with the activity that sent each. */
    private final List<Map.Entry<Activity, Intent>> mHandedOver = new ArrayList<>();
    private ShadowActivity.PermissionsRequest mAnswered;
    private int mToastsSeen;

    /** The data directory the backend stand-in of this JVM serves. */
    public static Path dataDir() {
        return sDataDir;
    }

    /**
     * Starts the backend stand-in once per JVM, in a process of its own on loopback (the test class
     * path holds its classes), and returns its base URL.
     */
    public static synchronized String startServer() throws Exception {
        if (sServerUrl == null) {
            File base = new File(System.getProperty("stub.dir", "stubs/server"));
            // each JVM's server reads its own copy of the data, so a test that changes a file
            // changes it for its own server only
            sDataDir = Files.createTempDirectory("stub-data");
            Path source = new File(base, "data").toPath();
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path copy = sDataDir.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(file, copy);
                    }
                }
            }
            File urlFile = File.createTempFile("stub-server", ".url");
            urlFile.delete();
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            Process server = new ProcessBuilder("java", "-cp", classPath, "StubServer", "0",
                    sDataDir.toString(), System.getProperty("stub.keystore"), "changeit", urlFile.getPath())
                    .redirectErrorStream(true).start();
            // Its log goes through this JVM's System.out (a forked test JVM's raw stdout is not shown).
            Thread log = new Thread(() -> new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream()))
                    .lines().forEach(System.out::println), "stub-server-log");
            log.setDaemon(true);
            log.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && (!urlFile.exists() || urlFile.length() == 0); i++) {
                Thread.sleep(100);
            }
            sServerUrl = new String(Files.readAllBytes(urlFile.toPath())).trim();
            System.setProperty("mea.marketUrl", sServerUrl + "/api");
            // bindService hands over the service's own binder, as Android does
            System.setProperty("robolectric.bindRealServices", "true");
        }
        AndroidKeyStoreProvider.install();
        return sServerUrl;
    }

    public Device(File shotDir) {
        mApplication = RuntimeEnvironment.getApplication();
        mPackage = mApplication.getPackageName();
        mShotDir = shotDir;
        // the phone has Bluetooth LE (switched off)
        shadowOf(mApplication.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Starts the launcher activity named by the manifest and waits until the app is idle. */
    public Device launch() throws Exception {
        Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mPackage);
        return start(intent);
    }

    /** Starts the activity an intent names (launcher, or a link the system would hand on). */
    @SuppressWarnings("unchecked")
    public Device start(Intent intent) throws Exception {
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mControllers.add(Robolectric.buildActivity(activity, intent).setup());
        idle();
        return this;
    }

    /** The activity on top: the last one started that has not finished. */
    public Activity activity() {
        return controller().get();
    }

    private ActivityController<? extends Activity> controller() {
        for (int i = mControllers.size() - 1; i > 0; i--) {
            if (mControllers.get(i).get().isFinishing()) {
                end(mControllers.remove(i));
            }
        }
        return mControllers.get(mControllers.size() - 1);
    }

    /**
     * Ends an activity as Android does: through the rest of its lifecycle to destroyed, then its
     * windows go, with the dialogs that it left open (leaked windows).
     */
    private void end(ActivityController<? extends Activity> controller) {
        IBinder token = controller.get().getActivityToken();
        controller.close();
        WindowManagerGlobal.getInstance().closeAll(token, controller.get().getClass().getName(), "Activity");
    }

    /** Plays a script and returns the screen text after the last step. */
    public String play(String script) throws Exception {
        String screen = screen();
        for (String line : script.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            screen = screen();
            System.out.println(screen);
        }
        return screen;
    }

    /** Runs one action line. */
    public void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        mToastsSeen = shadowOf(mApplication).getShownToasts().size();
        switch (parts[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "type": {
                // the field by id, or by its text or hint in quotes
                String[] a = arg.startsWith("\"") ? arg.split("(?<=.\")\\s+", 2) : arg.split("\\s+", 2);
                View view = find(a[0]);
                String text = a.length > 1 ? a[1] : "";
                if (view instanceof EditText) {
                    ((EditText) view).setText(text);
                    break;
                }
                // a group of fields (pin entry): key by key into the field that has the focus
                for (char c : text.toCharArray()) {
                    if (!(view.findFocus() instanceof EditText)) {
                        throw new IllegalStateException("not a text field and no focused field in it: " + a[0] + "\n--- screen ---\n" + screen());
                    }
                    ((EditText) view.findFocus()).append(String.valueOf(c));
                    idle();
                }
                break;
            }
            case "back":
                activity().onBackPressed();
                break;
            case "drawer": {
                DrawerLayout drawer = (DrawerLayout) first(DrawerLayout.class);
                if (arg.equals("open")) {
                    drawer.openDrawer(GravityCompat.START, false);
                } else {
                    drawer.closeDrawer(GravityCompat.START, false);
                }
                break;
            }
            case "scroll":
                scrollTo(arg);
                break;
            case "wait":
                if (arg.endsWith("m")) {
                    // minutes pass on the app's clock: its delayed work and alarms come due
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(arg.substring(0, arg.length() - 1))));
                    break;
                }
                // three seconds pass (a person waiting)
                for (int i = 0; i < 60; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            case "rotate": {
                // as Android: an activity whose manifest entry handles orientation and screen size
                // changes is told of the new configuration, any other is recreated
                boolean landscape = mApplication.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
                Configuration config = new Configuration(mApplication.getResources().getConfiguration());
                int turn = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
                if ((mApplication.getPackageManager().getActivityInfo(activity().getComponentName(), 0).configChanges & turn) == turn) {
                    activity().onConfigurationChanged(config);
                } else {
                    controller().configurationChange(config);
                }
                break;
            }
            case "restore":
                controller().recreate();
                break;
            case "rate": {
                String[] a = arg.split("\\s+");
                rate((RatingBar) find(a[0]), Integer.parseInt(a[1]));
                break;
            }
            case "open":
                open(arg);
                break;
            case "mail":
                open(mailedLink(arg));
                break;
            case "scan":
                scan(arg);
                break;
            case "grant":
                grant(arg.isEmpty() ? new String[0] : arg.split("\\s+"));
                break;
            case "photo": {
                String[] a = arg.split("\\s+");
                photo(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
                break;
            }
            case "bluetooth":
                bluetooth(arg.equals("on"));
                break;
            case "lock":
            case "unlock":
                lock(parts[0].equals("lock"));
                break;
            case "notifications":
                for (String shown : notifications()) {
                    System.out.println("notification: " + shown);
                }
                break;
            case "notification": {
                String[] a = arg.split("\\s+", 2);
                notification(a[0].equals("open"), a[1].replaceAll("^\"|\"$", ""));
                break;
            }
            case "log":
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(arg)) {
                    System.out.println(arg + ": " + item.msg);
                }
                break;
            case "edit":
                edit(arg);
                break;
            case "push":
                push(new JSONObject(arg));
                break;
            case "beacon": {
                String[] a = arg.split("\\s+");
                if (a[0].equals("range")) {
                    range(Long.parseLong(a[1]), Double.parseDouble(a[2]));
                } else {
                    beacon(a[0].equals("enter"), Long.parseLong(a[1]));
                }
                break;
            }
            case "shot":
                shot(arg);
                break;
            case "tree":
                for (View root : roots()) {
                    tree(root, "");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
        idle();
    }

    /** A finger on the middle of a rating bar's n-th star, lifted there. */
    private void rate(RatingBar bar, int stars) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        touch(bar, x, bar.getHeight() / 2f);
    }

    /** A finger's tap (down and up) at a point of a view. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens a link as the system does: the activity whose intent filter takes it (another app's is printed). */
    private void open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = mApplication.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            System.out.println("intent for another app: " + intent);
            return;
        }
        start(intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name)));
    }

    /** The link in the newest mail that the backend stand-in sent to an address (the person's mail app). */
    private static String mailedLink(String to) throws Exception {
        try (InputStream in = new URL(startServer() + "/stub/outbox").openStream()) {
            JSONArray mails = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("mails");
            for (int i = mails.length() - 1; i >= 0; i--) {
                if (mails.getJSONObject(i).getString("to").equals(to)) {
                    return mails.getJSONObject(i).getString("link");
                }
            }
        }
        throw new IllegalStateException("no mail to " + to);
    }

    /**
     * The scanner on screen decodes a code: as the scanner library does, it hands the result to its
     * handler once and scans on only when the app resumes it.
     */
    private void scan(String code) {
        ZXingScannerView scanner = (ZXingScannerView) first(ZXingScannerView.class);
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        if (handler == null || ReflectionHelpers.getField(scanner, "mCameraWrapper") == null) {
            throw new IllegalStateException("the scanner on screen is not scanning\n--- screen ---\n" + screen());
        }
        ReflectionHelpers.setField(scanner, "mResultHandler", null);
        handler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /**
     * Gives permissions: those named (as in the system settings; "CAMERA" stands for
     * android.permission.CAMERA), or without names those that the app's open request asks for, as
     * "Allow" does. An open request is answered.
     */
    private void grant(String... names) {
        Activity activity = activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        boolean open = request != null && request != mAnswered;
        List<String> permissions = new ArrayList<>();
        for (String name : names) {
            permissions.add(name.contains(".") ? name : "android.permission." + name);
        }
        if (permissions.isEmpty() && !open) {
            throw new IllegalStateException("the app asks for no permission\n--- screen ---\n" + screen());
        }
        if (permissions.isEmpty()) {
            permissions.addAll(Arrays.asList(request.requestedPermissions));
        }
        shadowOf(mApplication).grantPermissions(permissions.toArray(new String[0]));
        if (open) {
            mAnswered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = mApplication.checkSelfPermission(request.requestedPermissions[i]);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** The camera app takes a picture for the newest request of one: written where it asks, the result handed back. */
    private void photo(int width, int height) throws Exception {
        for (int i = mHandedOver.size() - 1; i >= 0; i--) {
            Intent request = mHandedOver.get(i).getValue();
            List<Parcelable> offers = new ArrayList<>(Collections.singletonList(request));
            if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
                offers.add(request.getParcelableExtra(Intent.EXTRA_INTENT));
                Parcelable[] initial = request.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                offers.addAll(Arrays.asList(initial == null ? new Parcelable[0] : initial));
            }
            for (Parcelable offer : offers) {
                if (offer instanceof Intent && MediaStore.ACTION_IMAGE_CAPTURE.equals(((Intent) offer).getAction())) {
                    Uri output = ((Intent) offer).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    picture.eraseColor(Color.rgb(70, 130, 180));
                    try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                            : mApplication.getContentResolver().openOutputStream(output)) {
                        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    shadowOf(mHandedOver.remove(i).getKey()).receiveResult(request, Activity.RESULT_OK, null);
                    return;
                }
            }
        }
        throw new IllegalStateException("no app asked the camera for a picture");
    }

    /** The newest intent that the app handed to another app (mail, calendar, share, camera), or null. */
    public Intent handedOver() {
        return mHandedOver.isEmpty() ? null : mHandedOver.get(mHandedOver.size() - 1).getValue();
    }

    /** Switches Bluetooth on or off; the system tells the apps. */
    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        mApplication.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The power button: locked, the key guard shows and the activity on top stops; unlocked, it comes back. */
    private void lock(boolean locked) {
        ShadowKeyguardManager keyguard = shadowOf(mApplication.getSystemService(KeyguardManager.class));
        keyguard.setinRestrictedInputMode(locked);
        keyguard.setKeyguardLocked(locked);
        if (locked) {
            controller().pause().stop();
        } else {
            controller().restart().resume();
        }
    }

    /** The system notifications shown: "title | text", with their count when above one. */
    public List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification bar : mApplication.getSystemService(NotificationManager.class).getActiveNotifications()) {
            shown.add(describe(bar.getNotification()));
        }
        return shown;
    }

    private static String describe(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + (n.number > 1 ? " (" + n.number + ")" : "");
    }

    /** Taps a system notification that shows a text (it may cancel itself), or swipes it away. */
    private void notification(boolean open, String text) throws Exception {
        NotificationManager manager = mApplication.getSystemService(NotificationManager.class);
        for (StatusBarNotification bar : manager.getActiveNotifications()) {
            Notification n = bar.getNotification();
            if (describe(n).contains(text)) {
                PendingIntent intent = open ? n.contentIntent : n.deleteIntent;
                if (intent != null) {
                    intent.send();
                }
                if (!open || (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(bar.getTag(), bar.getId());
                }
                return;
            }
        }
        throw new IllegalStateException("no notification shows " + text + ": " + notifications());
    }

    /** The CMS editor changes a data file of the backend stand-in: FILE "old" "new". */
    private static void edit(String arg) throws Exception {
        Matcher edit = Pattern.compile("(\\S+)\\s+\"(.*)\"\\s+\"(.*)\"").matcher(arg);
        if (!edit.matches()) {
            throw new IllegalArgumentException("edit FILE \"old\" \"new\": " + arg);
        }
        Path file = sDataDir.resolve(edit.group(1));
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (!text.contains(edit.group(2))) {
            throw new IllegalStateException("not in " + file + ": " + edit.group(2));
        }
        Files.write(file, text.replace(edit.group(2), edit.group(3)).getBytes(StandardCharsets.UTF_8));
    }

    /** Delivers a push message to the app's GCM service as the GCM client would. */
    public void push(JSONObject extras) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mPackage);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.get(key).toString());
        }
        mApplication.startService(intent.setClassName(mPackage, mPackage + ".google.GCMIntentService"));
    }

    /** Tells the app's beacon controller, as the beacon library would, that a region was entered or left. */
    public void beacon(boolean enter, long regionId) throws Exception {
        Object main = mApplication;
        Object controller = main.getClass().getMethod("getBeaconController").invoke(main);
        if (controller == null) {
            throw new IllegalStateException("beacons are off: no beacon controller");
        }
        controller.getClass().getMethod(enter ? "didEnterRegion" : "didExitRegion", Region.class).invoke(controller, region(regionId));
    }

    /**
     * Reports, as the beacon library does while it ranges, a beacon of that region seen at that
     * distance: handed to the app's range notifiers once for each ranged region that it matches.
     */
    private void range(long regionId, double metres) throws Exception {
        BeaconManager manager = BeaconManager.getInstanceForApplication(mApplication);
        Beacon beacon = new RangedBeacon(new Beacon.Builder().setIdentifiers(region(regionId).getIdentifiers()).build(), metres);
        boolean ranged = false;
        for (Region region : new ArrayList<>(manager.getRangedRegions())) {
            if (region.matchesBeacon(beacon)) {
                ranged = true;
                for (RangeNotifier notifier : new ArrayList<>(manager.getRangingNotifiers())) {
                    notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
                }
            }
        }
        if (!ranged) {
            throw new IllegalStateException("no region that matches beacon region " + regionId + " is being ranged");
        }
    }

    /** A beacon as the library's service reports it, with the distance that it worked out. */
    private static class RangedBeacon extends Beacon {
        RangedBeacon(Beacon beacon, double metres) {
            super(beacon);
            mDistance = metres;
        }
    }

    /** The library region of a beacon region of the app's database. */
    private Region region(long regionId) throws Exception {
        Object daoSession = Class.forName(mPackage + ".controll.DatabaseController").getMethod("getDaoSession").invoke(null);
        Object dao = daoSession.getClass().getMethod("getBeaconRegionDao").invoke(daoSession);
        Object region = dao.getClass().getMethod("load", Object.class).invoke(dao, regionId);
        if (region == null) {
            throw new IllegalStateException("no beacon region " + regionId);
        }
        return new Region(String.valueOf(regionId),
                Identifier.parse((String) region.getClass().getMethod("getUuid").invoke(region)),
                Identifier.fromInt(((Number) region.getClass().getMethod("getMajor").invoke(region)).intValue()),
                Identifier.fromInt(((Number) region.getClass().getMethod("getMinor").invoke(region)).intValue()));
    }

    /** Saves a PNG of the window (Robolectric native graphics) under the shot directory. */
    public File shot(String name) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (View dialog : roots()) {
            if (dialog != root && dialog.isShown()) {
                dialog.draw(new Canvas(bitmap));
            }
        }
        mShotDir.mkdirs();
        File file = new File(mShotDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
        return file;
    }

    /**
     * Idles the main looper, runs the services the app started and waits for background tasks
     * until nothing has happened for a while (or 20 seconds have passed). The looper clock runs
     * with real time meanwhile (delayed posts fire), and a java.util.Timer with a task due counts
     * as busy for up to 1.5 s after the last other work (the requests' minimum indicator time).
     */
    public void idle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        long lastBusy = System.currentTimeMillis();
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = runStartedServices() | runStartedActivities();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            lastBusy = busy ? System.currentTimeMillis() : lastBusy;
            busy |= timerDue() && System.currentTimeMillis() - lastBusy < 1500;
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a java.util.Timer thread waits for a scheduled task. */
    private static boolean timerDue() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts, as Android would, the app's activities that startActivity asked for; other apps'
     * (browser, mail, calendar) are only printed.
     */
    private boolean runStartedActivities() throws Exception {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(mApplication).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            Activity caller = activity();
            if (component == null || !component.getClassName().startsWith(mPackage)
                    && !component.getPackageName().equals(mPackage)) {
                System.out.println("intent for another app: " + intent + " " + intent.getExtras());
                mHandedOver.add(new AbstractMap.SimpleEntry<>(caller, intent));
                continue;
            }
            boolean clear = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
            for (Iterator<ActivityController<? extends Activity>> it = mControllers.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> old = it.next();
                if (!old.get().isFinishing() && (clear && old.get().getClass().getName().equals(component.getClassName())
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)) {
                    it.remove();
                    end(old);
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> started = Robolectric.buildActivity(activity, intent).setup();
            mControllers.add(started);
            if (started.get().isFinishing()) {
                // an activity started for a result that finished at once hands it to its caller
                try {
                    shadowOf(caller).receiveResult(intent, shadowOf(started.get()).getResultCode(),
                            shadowOf(started.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
            any = true;
        }
        return any;
    }

    /** Starts, as Android would, the app's services that startService asked for. */
    private boolean runStartedServices() throws Exception {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(mApplication).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(mPackage) && !component.getClassName().startsWith(mPackage)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            any = true;
        }
        return any;
    }

    /** Prints the view tree of a window: class, id, visibility, size and text (for writing scripts). */
    private void tree(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + idName(view) + " vis=" + view.getVisibility()
                + " " + view.getWidth() + "x" + view.getHeight()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** The visible text of all windows, one line a view, in drawing order. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        for (View root : roots()) {
            collectText(root, text);
        }
        List<Toast> toasts = shadowOf(mApplication).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(mToastsSeen, toasts.size()), toasts.size())) {
            text.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        return text.toString();
    }

    private void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                t = "[" + ((EditText) view).getHint() + "]";
            }
            if (t.toString().trim().length() > 0) {
                text.append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<View> hidden = new ArrayList<>();
        ActivityController<? extends Activity> top = mControllers.isEmpty() ? null : controller();
        for (ActivityController<? extends Activity> c : mControllers) {
            if (c != top) {
                hidden.add(c.get().getWindow().getDecorView());
            }
        }
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown() && !hidden.contains(view)) {
                roots.add(view);
            }
        }
        if (roots.isEmpty() && !mControllers.isEmpty()) {
            roots.add(activity().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * Finds a shown view by id name, or by its visible text (as printed; an empty field's hint) when
     * quoted; the topmost window wins.
     */
    public View find(String what) {
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) {
            collect(roots.get(i), what, found);
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("nothing to act on: " + what + "\n--- screen ---\n" + screen());
        }
        return found.get(0);
    }

    private void collect(View view, String what, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (what.startsWith("\"")) {
            String text = what.substring(1, what.length() - 1);
            CharSequence shown = view instanceof EditText && ((EditText) view).length() == 0 ? ((EditText) view).getHint()
                    : view instanceof TextView ? ((TextView) view).getText() : null;
            if (shown != null && shown.toString().trim().replace('\n', ' ').equalsIgnoreCase(text)) {
                found.add(view);
            }
        } else if (view.getId() != View.NO_ID && what.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), what, found);
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clicks the view, the nearest clickable view around it, or the list row it stands in; a check
     * box toggles, and a control that reads touches gets a finger's down and up.
     */
    private void tap(View view) {
        View target = view;
        while (target != null) {
            // a row's own click listener takes the touch before the list's item click
            if (target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target instanceof Checkable && target.isClickable()) {
                // a check box or radio button toggles itself, with or without a listener
                target.performClick();
                return;
            }
            if (shadowOf(target).getOnTouchListener() != null) {
                // a control that reads touches rather than clicks
                touch(target, target.getWidth() / 2f, target.getHeight() / 2f);
                return;
            }
            if (target.isClickable() && target.performClick()) {
                return;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        throw new IllegalStateException("nothing clickable at " + idName(view));
    }

    /** Scrolls a list (by id) to its end, or the list that holds a text until that text shows. */
    private void scrollTo(String what) throws Exception {
        if (!what.startsWith("\"")) {
            View list = find(what);
            if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
            } else if (list instanceof RecyclerView) {
                RecyclerView recycler = (RecyclerView) list;
                recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            } else {
                list.scrollBy(0, list.getHeight());
            }
            return;
        }
        for (int step = 0; step < 50; step++) {
            List<View> found = new ArrayList<>();
            for (View root : roots()) {
                collect(root, what, found);
            }
            if (!found.isEmpty()) {
                return;
            }
            View list = first(AbsListView.class, RecyclerView.class);
            list.scrollBy(0, Math.max(100, list.getHeight() / 2));
            if (list instanceof AbsListView) {
                AbsListView abs = (AbsListView) list;
                abs.setSelection(Math.min(abs.getCount() - 1, abs.getLastVisiblePosition() + 1));
            }
            idle();
        }
        throw new IllegalStateException("not found while scrolling: " + what);
    }

    private View first(Class<?>... types) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = first(roots.get(i), types);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("nothing to act on: no " + types[0].getSimpleName());
    }

    private View first(View view, Class<?>... types) {
        if (!view.isShown()) {
            return null;
        }
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), types);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
