/*
 * Decides at construction whether Bluetooth LE beacon scanning can run, and if so sets up the
 * Android Beacon Library's BeaconManager, builds one Region per stored BeaconRegion row and binds
 * itself as the service consumer. After onBeaconServiceConnect sets initialized, monitoring
 * callbacks look up the database row and keep per-region entered state in a static map so repeated
 * enters or exits are ignored. A real transition starts or stops ranging, informs registered
 * BeaconRegionListeners, shows or hides context-hint notifications and sends a tracking request
 * for trackable regions. Ranging results update product distances and feed an optional ranging
 * callback and a nearest-distance map. testEntered and testExit run the same enter and exit path
 * by hand.
 */
package net.caldetra.mea.controll;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.BeaconQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.ProductQueries;
import net.caldetra.mea.interfaces.BeaconRegionListener;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.network.request.TrackingRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ProductsFragment;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills four library roles at once: bootstrap notifier for RegionBootstrap, consumer bound to the
 * beacon service, monitor notifier added after connect, and BeaconRegionListener that fans events
 * out to the registered listeners.
 */
public class BeaconController implements BootstrapNotifier, BeaconConsumer, MonitorNotifier, BeaconRegionListener{

    private static final String TAG = BeaconController.class.getSimpleName();

    public static final String ACTION_BEACON_STATE_CHANGED = "net.caldetra.mea.beaconStateChanged";
    public static final String EXTRA_STATE = "net.caldetra.mea.beaconExtraState";
    public static final int BEACON_STATE_ON = 13;
    public static final int BEACON_STATE_OFF = 14;

    /**
     * Android Beacon Library layout format: m matches the type code, the three i fields are id1
     * (16 bytes), id2 and id3 (2 bytes each), p is the measured power byte, and the AltBeacon
     * layout adds one d data byte.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static final String ALT_BEACON_LAYOUT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

    /**
     * Set only when every prerequisite in initBeaconManager passes; obtained once from the
     * application and reused after that.
     */
    private BeaconManager beaconManager;
    /**
     * Replaced by loadRegions whenever at least one region is stored; disabled by disable() and
     * before each reload.
     */
    private RegionBootstrap regionBootstrap;
    private Context context;

    private ProductsFragment.RangingCallback rangingCallback;


    /**
     * Guarded by its own lock in addRegionListener and removeRegionListener, which keep it free of
     * duplicates.
     */
    private final List<BeaconRegionListener> regionListeners = new ArrayList<>();

    /**
     * True from service connect until disable(); testEntered and testExit return 0 while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * Rebuilt from the database on each loadRegions; each Region's unique id is the row id as a
     * string.
     */
    private List<Region> loadedRegions = new ArrayList<>();

    /**
     * Static, so shared by every instance; keyed by BeaconRegion row id, true after an enter and
     * false after an exit, and a missing key counts as not entered. It is cleared on init, unbind,
     * disable and reload, so the next monitoring event fires again.
     */
    private static Map<Long, Boolean> enteredRegionList = new HashMap<>();

    /**
     * Maps a beacon's id1 string to the smallest distance seen while location tracking is active.
     */
    private Map<String, Double> beaconLocationList = new HashMap<>();

    private boolean locationTracking = false;

    /**
     * True only for the duration of testEntered or testExit; prepareNotifications passes it to the
     * context-hint query.
     */
    private boolean ignoreCoolDown = false;



    /**
     * Initialization runs at once; if any prerequisite fails, no manager is created and nothing is
     * bound.
     */
    public BeaconController(Context context){
        super();
        this.context = context;
        initBeaconManager();
    }

    /**
     * Background scans of 500 ms with 300 ms pauses, a 0.8 s cycle. updateScanPeriods pushes the
     * periods to the running service, and any exception it throws is only printed.
     */
    public void quickScan(){
        beaconManager.setBackgroundBetweenScanPeriod(300l);
        beaconManager.setBackgroundScanPeriod(500l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * Background scans of 1000 ms with 3000 ms pauses, a 4 s cycle.
     */
    public void slowScan(){
        beaconManager.setBackgroundBetweenScanPeriod(3000l);
        beaconManager.setBackgroundScanPeriod(1000l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * The middle setting, 2000 ms scans with 1000 ms pauses; onBeaconServiceConnect applies it on
     * connect.
     */
    public void scan(){
        beaconManager.setBackgroundBetweenScanPeriod(1000l);
        beaconManager.setBackgroundScanPeriod(2000l);
        try {
            beaconManager.updateScanPeriods();
        } catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * The checks are chained with &&, so once one fails the rest are skipped. isBluetoothAvailable
     * runs before getDefaultAdapter().isEnabled(), so a null adapter is never dereferenced.
     */
    private void initBeaconManager(){
        boolean bindPossible = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        bindPossible = bindPossible && GlobalPreferences.getInstance().isBeaconEnabled();
        bindPossible = bindPossible && hasBluetoothPermissions();
        bindPossible = bindPossible && hasLocationPermissions();
        bindPossible = bindPossible && isBluetoothAvailable();
        bindPossible = bindPossible && BluetoothAdapter.getDefaultAdapter().isEnabled();

        if(bindPossible) {
            finishBeaconManagerInitialization();
        }
    }

    private void finishBeaconManagerInitialization(){
        if(beaconManager == null) {
            BeaconManager.setDebug(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                BeaconManager.setAndroidLScanningDisabled(true);
            } else {
                BeaconManager.setAndroidLScanningDisabled(true);
            }
            beaconManager = BeaconManager.getInstanceForApplication(Controller.getInstance().getCurrentApplication());
        }

        // Cleared on every initialization so regions already inside are reported as entered again.
        enteredRegionList.clear();

        // Parsers are cleared before the two layouts are added, so repeated initialization does
        // not stack duplicate parsers.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(ALT_BEACON_LAYOUT));

        // Regions and their bootstrap are built before bind, so monitoring is already set up when
        // the service connects.
        loadRegions();

        beaconManager.bind(this);
    }

    /**
     * Only acts while bound. Clearing the entered state means a later bind treats every region as
     * fresh, and a failing unbind is only logged.
     */
    public void unbind(){
        if(beaconManager != null && beaconManager.isBound(this)) {
            try {
                beaconManager.unbind(this);
                enteredRegionList.clear();
            } catch (Exception x) {
                Log.ee(TAG, "cannot unbind beacon consumer from beacon manager");
            }
        }
    }

    /**
     * Android Beacon Library calls this when it connects.
     */
    @Override
    public void onBeaconServiceConnect(){
        // Marked initialized before the notifiers are added, so the test methods work even if
        // adding a notifier throws.
        initialized = true;

        scan();

        try{
            // For each ranged beacon, looks up its row by id1 upper-cased, then id3, then id2, the
            // same argument order used on enter and exit, and stores its distance on that region's
            // products.
            beaconManager.addRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                    BeaconRegion dBEntity = null;
                    boolean notify = false;

                    for (Beacon b: collection) {
                        dBEntity = BeaconQueries.getInstance().getRegion(b.getId1().toString().toUpperCase(), b.getId3().toInt(), b.getId2().toInt());

                        // The split keeps the update running for every beacon while notify records
                        // whether any update returned true. Example: updates returning false,
                        // true, false give notify true, and all three rows are written.
                        if(!notify) {
                            notify = ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(dBEntity.getId(), (float) b.getDistance());
                        } else {
                            ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(dBEntity.getId(), (float) b.getDistance());
                        }
                    }

                    if(rangingCallback != null){
                        rangingCallback.callback(notify);
                    }

                    // Only while activateBeaconTrackingForLocations is in effect.
                    if(locationTracking){
                        addToLocationList(collection);
                    }
                }

            });
            // The monitor notifier is added after the range notifier; any exception from either
            // call is only logged.
            beaconManager.addMonitorNotifier(this);

        }catch (Exception x){
            Log.ee(TAG, "addRangeNotifier RemoteException");
        }
    }

    /**
     * Androidbeaconlibrary needs this method to be implemented.
     */
    public Context getApplicationContext(){
        // The library binds and unbinds through these three methods, which all use the application
        // from Controller, so the binding is tied to the application rather than to this object's
        // context.
        return Controller.getInstance().getCurrentApplication();
    }

    /**
     * Needed for BeaconConsumer interface
     *
     * @param serviceConnection
     */
    public void unbindService(ServiceConnection serviceConnection){
        Controller.getInstance().getCurrentApplication().unbindService(serviceConnection);
    }

    /**
     * Needed for BeaconConsumer interface
     *
     * @param intent
     * @param serviceConnection
     * @param i
     * @return
     */
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i){
        return Controller.getInstance().getCurrentApplication().bindService(intent, serviceConnection, i);
    }

    private boolean hasBluetoothPermissions(){
        PackageManager pm = context.getPackageManager();

        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted.
        return (pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasLocationPermissions(){
        PackageManager pm = context.getPackageManager();

        // Either fine or coarse location is enough.
        return (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ||
        pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean isBluetoothAvailable(){
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Does nothing unless initialized. Disables the bootstrap, forgets entered regions and drops
     * the ranging callback, but leaves the consumer bound to the service.
     */
    public void disable(){
        if(initialized) {
            initialized = false;
            if (regionBootstrap != null) regionBootstrap.disable();
            enteredRegionList.clear();
            rangingCallback = null;
        }
    }

    /**
     * Runs on the UI thread. The old bootstrap is disabled before loadRegions builds a new one,
     * and clearing the entered state makes regions the device is already in fire enter again.
     */
    public void reloadBootstraps(){
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if(regionBootstrap != null) {
                    regionBootstrap.disable();
                }
                enteredRegionList.clear();
                loadRegions();
            }
        });
    }

    /**
     * Turns each row into a Region with id1 from the parsed uuid, id2 from major and id3 from
     * minor. With zero rows no new bootstrap is created and regionBootstrap keeps its previous
     * reference.
     */
    private void loadRegions(){
        loadedRegions.clear();
        BeaconRegion dbEntity = null;
        List<BeaconRegion> entities = BeaconQueries.getInstance().getAllRegions();
        for(Iterator<BeaconRegion> it = entities.iterator(); it.hasNext();){
            dbEntity = it.next();
            Identifier major;
            Identifier minor;
            // Major and minor must be non-null, since each Integer is unboxed into fromInt.
            Integer x = dbEntity.getMajor();
            major = Identifier.fromInt(x);
            x = dbEntity.getMinor();
            minor = Identifier.fromInt(x);
            Region region = new Region(String.valueOf(dbEntity.getId()), Identifier.parse(dbEntity.getUuid()), major, minor);
            loadedRegions.add(region);
        }

        if(loadedRegions.size() > 0) {
            regionBootstrap = new RegionBootstrap(this, loadedRegions);
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        // Only logs; state is the library's MonitorNotifier.INSIDE or OUTSIDE value.
        Log.w(TAG, "### didDetermineStateForRegion - region: " + region.getUniqueId() + " state: " + state);
    }

    @Override
    public void didEnterRegion(Region region) {

        BeaconRegion beaconRegion = BeaconQueries.getInstance().getRegion(region.getId1().toString().toUpperCase(), region.getId3().toInt(), region.getId2().toInt());
        // Acts only if the region is not yet marked entered, whether its entry is missing or
        // false. Marking it before anything else makes a second enter event for the same row a
        // no-op.
        if (enteredRegionList.get(beaconRegion.getId()) == null || !enteredRegionList.get(beaconRegion.getId())) {
            enteredRegionList.put(beaconRegion.getId(), true);

            try {
                beaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Listeners are told after ranging starts and before notifications are handled.
            onEnter(region);
            prepareNotifications(beaconRegion, BeaconTracking.Type.ENTER);
            // Hides this region's non-sticky leave notifications so they do not stay beside the
            // new enter ones.
            removeNotification(beaconRegion, BeaconTracking.Type.LEAVE);

            if (beaconRegion.getTrackable()) {
                sendTrackingRequest(beaconRegion, BeaconTracking.Type.ENTER);
            }
        }
    }

    @Override
    public void didExitRegion(Region region) {
        BeaconRegion beaconRegion = BeaconQueries.getInstance().getRegion(region.getId1().toString().toUpperCase(), region.getId3().toInt(), region.getId2().toInt());
        // Acts only if the region is marked entered; an exit for a region never entered, or
        // already exited, is ignored.
        if (enteredRegionList.get(beaconRegion.getId()) != null && enteredRegionList.get(beaconRegion.getId())) {

            enteredRegionList.put(beaconRegion.getId(), false);

            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            onExit(region);

            // reset product distance on beacon region
            ProductQueries.getInstance().updateProductDistanceOnBeaconRegion(beaconRegion.getId(), null);

            // Shows leave hints and hides the non-sticky enter ones, the mirror of didEnterRegion.
            prepareNotifications(beaconRegion, BeaconTracking.Type.LEAVE);
            removeNotification(beaconRegion, BeaconTracking.Type.ENTER);

            if (beaconRegion.getTrackable()) {
                sendTrackingRequest(beaconRegion, BeaconTracking.Type.LEAVE);
            }

            // Always signals a change here, because the region's product distances were just reset
            // to null.
            if(rangingCallback != null){
                rangingCallback.callback(true);
            }
        }
    }

    /**
     * handles the new notifications for beacon region enter and exit.
     *  @param eventType - enter or exit
     * @param beaconRegion - the beaconregion which is a context
     */
    private void prepareNotifications(BeaconRegion beaconRegion, final BeaconTracking.Type eventType) {
        // ignoreCoolDown is passed so that test calls can change which hints the query returns.
        List<ContextHint> contextHints  = BeaconQueries.getInstance().getRegionContextHints(beaconRegion.getId(), eventType, ignoreCoolDown);
        // One anonymous PushData serves all hints: its fields are overwritten on each pass before
        // insertTempNotification and the display call.
        PushData pushData = new PushData() {
            @Override
            public void setType() {
                mType = NotificationConst.eNotificationType.BEACON;
            }
        };


        Iterator<ContextHint> it = contextHints.iterator();
        ContextHint ch = null;
        Intent pushIntent = null;
        JSONObject jsonObject = null;
        while (it.hasNext()){
            ch = it.next();
            // Each returned hint gets last_access_ts set to the current time and is saved via
            // insertOrReplace before it is shown.
            ch.setLast_access_ts(System.currentTimeMillis());
            DatabaseController.getDaoSession().getContextHintDao().insertOrReplace(ch);

            pushData.mReferenceId = String.valueOf(ch.getId());
            pushData.mConventionId = ch.getConvention_id();
            pushData.mMessage = ch.getTeaser();
            if (ch.getTarget().startsWith(context.getResources().getString(R.string.custom_schema))) {
                pushData.mLink = ch.getTarget().split("://")[1];
            } else {
                pushData.mLink = ch.getTarget();
            }

            try {
                jsonObject = new JSONObject();
                jsonObject.put("beacon_state", eventType.name());
                jsonObject.put("beacon_hint_id", ch.getId());
                pushData.mExtraPushDataJson = jsonObject;
            } catch (JSONException e) {
                // The above should always work.
            }


            // persist temp notification
            NotificationQueries.getInstance().insertTempNotification(pushData);

            // In the foreground with the screen unlocked, a broadcast carries the hint to the
            // running UI; otherwise a system notification is shown.
            if(Utils.isInForeground(context) && !Utils.isScreenLocked(context)) {
                pushIntent = new Intent(IntentDefinitions.Push.ACTION);
                pushIntent.putExtra("push_id", pushData.mReferenceId);
                pushIntent.putExtra("convention_id", pushData.mConventionId);
                pushIntent.putExtra("beacon_state", eventType.name());
                pushIntent.putExtra("beacon_hint_id", ch.getId());
                pushIntent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());
                context.sendBroadcast(pushIntent);
            } else {
                MeaSystemNotificationManager.displayBeaconNotification(pushData.mReferenceId, pushData.mConventionId, ch.getId(), eventType, pushData.mMessage, getApplicationContext());
            }
        }
    }

    /**
     * sends a tracking request to the backend
     * @param region - the beacon region to track
     * @param action - ENTER/LEAVE
     */
    private void sendTrackingRequest(final BeaconRegion region, final BeaconTracking.Type action) {
        // interrupted() calls sendTrackingRequest again, so each interruption starts a new request
        // for the same region and action.
        TrackingRequest trackingRequest = new TrackingRequest() {
            @Override
            protected void interrupted() {
                sendTrackingRequest(region, action);
            }
        };
        trackingRequest.execute(new BeaconTracking(region.getUuid(), action), region.getConvention_id());
    }

    /**
     * removes / hides the visible notifications
     * @param beaconRegion - the beacon region
     * @param eventType - whether the notifications of the beacon for enter state or leave state should be removed.
     */
    public static void removeNotification(BeaconRegion beaconRegion, BeaconTracking.Type eventType) {
        List<ContextHint> contextHints;
        // get notifications for this region
        contextHints = BeaconQueries.getInstance().getRegionContextHints(beaconRegion.getId(), eventType);

        Iterator<ContextHint> contextHintIterator = contextHints.iterator();
        ContextHint ch = null;
        while(contextHintIterator.hasNext()) {
            ch = contextHintIterator.next();

            // Sticky hints stay visible; only non-sticky ones are removed.
            if(!ch.getSticky()) {
                MeaSystemNotificationManager.removeBeaconNotification(ch.getId());
            }
        }
    }

    public void activateBeaconTrackingForLocations(){
        locationTracking = true;
        // Each tracking session starts with an empty map; deactivating keeps the map so
        // getLocationBeacons can read it afterwards.
        beaconLocationList.clear();
    }

    public void deactivateBeaconTrackingForLocations(){
        locationTracking = false;
    }

    public Map<String, Double> getLocationBeacons(){
        // Returns the live map, not a copy.
        return beaconLocationList;
    }

    /**
     * Keeps the minimum distance per id1, so beacons that share id1 but differ in major or minor
     * share one entry. Example: readings of 2.5, 1.8 and 3.0 leave 1.8.
     */
    private void addToLocationList(Collection<Beacon> collection){
        for(Beacon beacon : collection) {
            if (!beaconLocationList.containsKey(beacon.getId1().toString())) {
                beaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
            } else {
                double oldVal = beaconLocationList.get(beacon.getId1().toString());
                if(oldVal > beacon.getDistance()){
                    beaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
                }
            }
        }
    }

    /**
     * Add a regionlistener to be notified of events
     * @param regionListener the region listener
     */
    public void addRegionListener(@NonNull BeaconRegionListener regionListener){
        // Adding a listener that is already registered has no effect.
        synchronized (regionListeners) {
            if(!regionListeners.contains(regionListener)) {
                regionListeners.add(regionListener);
            }
        }
    }

    /**
     * Removes a regionlistener from being notified of changes
     * @param regionListener the region listener
     */
    public void removeRegionListener(@NonNull BeaconRegionListener regionListener){
        synchronized (regionListeners){
            if(regionListeners.contains(regionListener)) {
                regionListeners.remove(regionListener);
            }
        }
    }

    /**
     * Called from didEnterRegion after ranging starts; forwards to each listener in registration
     * order.
     */
    @Override
    public void onEnter(Region region) {
        for(BeaconRegionListener regionListener : regionListeners){
            regionListener.onEnter(region);
        }
    }

    /**
     * Called from didExitRegion after ranging stops and before product distances are reset.
     */
    @Override
    public void onExit(Region region) {
        for(BeaconRegionListener regionListener : regionListeners){
            regionListener.onExit(region);
        }
    }

    @Override
    public void onInvalidRegion(Region region) {
        for(BeaconRegionListener regionListener : regionListeners){
            regionListener.onInvalidRegion(region);
        }
    }

    /**
     * The callback gets the notify flag after each ranging pass and true after each exit;
     * disable() sets it back to null.
     */
    public void setRangingCallback(ProductsFragment.RangingCallback rangingCallback){
        this.rangingCallback = rangingCallback;
    }

    public ProductsFragment.RangingCallback getRangingCallback(){
        return this.rangingCallback;
    }

    public boolean isInitialized(){
        return this.initialized;
    }

    /**
     * Returns the live static map, shared by every instance.
     */
    public static Map<Long, Boolean> getEnteredRegionsList(){
        return enteredRegionList;
    }

    /**
     * Returns 0 if not initialized, else 1. The Region is built as loadRegions does and goes
     * through didEnterRegion, so a region already marked entered does nothing, even with
     * ignoreCoolDown.
     */
    public int testEntered(BeaconRegion beaconRegion, boolean ignoreCoolDown){
        if(!initialized) return 0;

        this.ignoreCoolDown = ignoreCoolDown;
        Identifier major;
        Identifier minor;
        Integer x = beaconRegion.getMajor();
        major = Identifier.fromInt(x);
        x = beaconRegion.getMinor();
        minor = Identifier.fromInt(x);
        Region region = new Region(String.valueOf(beaconRegion.getId()), Identifier.parse(beaconRegion.getUuid()), major, minor);
        didEnterRegion(region);
        // Reset right after the call, so later real events use the normal cooldown.
        this.ignoreCoolDown = false;

        return 1;
    }

    /**
     * Returns 0 if not initialized, else -1. As with testEntered, didExitRegion only acts if the
     * region is marked entered.
     */
    public int testExit(BeaconRegion beaconRegion, boolean ignoreCoolDown){
        if(!initialized) return 0;

        this.ignoreCoolDown = ignoreCoolDown;
        Identifier major;
        Identifier minor;
        Integer x = beaconRegion.getMajor();
        major = Identifier.fromInt(x);
        x = beaconRegion.getMinor();
        minor = Identifier.fromInt(x);
        Region region = new Region(String.valueOf(beaconRegion.getId()), Identifier.parse(beaconRegion.getUuid()), major, minor);
        didExitRegion(region);
        this.ignoreCoolDown = false;

        return -1;
    }

}
