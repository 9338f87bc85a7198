package device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in: the phone that the app runs on here. It starts the backend stand-in
 * (stubs/server) on loopback, points the app's marketplace setting at it, starts the app from its
 * manifest (the Application Robolectric creates from it, then the launcher activity of the launch
 * intent) and plays what a person does, one action a line:
 * <pre>
 *   tap ID|"text"        type ID text        back        drawer open|close
 *   scroll ID|"text"     wait (3 s pass)     rotate      push {"message":..,"data":..}
 *   beacon enter|leave REGION_ID             shot NAME   tree (prints the views)   # comment
 * </pre>
 * After each step it prints the visible text of the screen. Between steps it idles the main
 * looper, runs the services the app started (as Android would) and waits for background tasks.
 */
public class Device {

    private static String sServerUrl;
    private static Path sDataDir;

    private final Application mApplication;
    private final String mPackage;
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final File mShotDir;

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
        }
        AndroidKeyStoreProvider.install();
        return sServerUrl;
    }

    public Device(File shotDir) {
        mApplication = RuntimeEnvironment.getApplication();
        mPackage = mApplication.getPackageName();
        mShotDir = shotDir;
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
                mControllers.remove(i);
            }
        }
        return mControllers.get(mControllers.size() - 1);
    }

    /** Plays a script and returns the screen text after the last step. */
    public String play(String script) throws Exception {
        String screen = screen();
        for (String line : script.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            screen = screen();
            System.out.println("> " + line + "\n" + screen);
        }
        return screen;
    }

    /** Runs one action line. */
    public void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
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
                // three seconds pass (a person waiting)
                for (int i = 0; i < 60; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                break;
            case "rotate": {
                boolean landscape = mApplication.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
                controller().configurationChange(new Configuration(mApplication.getResources().getConfiguration()));
                break;
            }
            case "push":
                push(new JSONObject(arg));
                break;
            case "beacon": {
                String[] a = arg.split("\\s+");
                beacon(a[0].equals("enter"), Long.parseLong(a[1]));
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
        Object daoSession = Class.forName(mPackage + ".controll.DatabaseController").getMethod("getDaoSession").invoke(null);
        Object dao = daoSession.getClass().getMethod("getBeaconRegionDao").invoke(daoSession);
        Object region = dao.getClass().getMethod("load", Object.class).invoke(dao, regionId);
        if (region == null) {
            throw new IllegalStateException("no beacon region " + regionId);
        }
        Region r = new Region(String.valueOf(regionId),
                Identifier.parse((String) region.getClass().getMethod("getUuid").invoke(region)),
                Identifier.fromInt(((Number) region.getClass().getMethod("getMajor").invoke(region)).intValue()),
                Identifier.fromInt(((Number) region.getClass().getMethod("getMinor").invoke(region)).intValue()));
        controller.getClass().getMethod(enter ? "didEnterRegion" : "didExitRegion", Region.class).invoke(controller, r);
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
            if (component == null || !component.getClassName().startsWith(mPackage)
                    && !component.getPackageName().equals(mPackage)) {
                System.out.println("intent for another app: " + intent + " " + intent.getExtras());
                continue;
            }
            boolean clear = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
            for (Iterator<ActivityController<? extends Activity>> it = mControllers.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> old = it.next();
                if (!old.get().isFinishing() && (clear && old.get().getClass().getName().equals(component.getClassName())
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)) {
                    old.pause().stop().destroy();
                    it.remove();
                }
            }
            Activity caller = activity();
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

    /** Finds a shown view by id name, or by its visible text when quoted; the topmost window wins. */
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
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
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

    /** Clicks the view, the nearest clickable view around it, or the list row it stands in. */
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
