package net.caldetra.mea;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.GCMController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * The application: starts crash reporting, the controller (databases, login, localisation) and push,
 * and owns the beacon controller, which follows the beacon setting and the Bluetooth state.
 */
public class Main extends Application {

    private static final String TAG = Main.class.getSimpleName();

    private BeaconController mBeaconController;

    @Override
    public void onCreate() {
        super.onCreate();
        Sentry.init(this);
        Controller.getInstance().initialize(this);
        GCMController.get();
    }

    /**
     * Starts beacon monitoring when beacons are enabled and the device has Bluetooth, then tells
     * listeners (ProductsFragment) that beacons are on.
     */
    public void initBeaconController() {
        if (!GlobalPreferences.getInstance().isBeaconEnabled() || BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }
        if (mBeaconController == null || !mBeaconController.isInitialized()) {
            if (mBeaconController != null) {
                mBeaconController.unbind();
            }
            mBeaconController = new BeaconController(this);
        }
        sendBeaconState(BeaconController.BEACON_STATE_ON);
    }

    /** Starts or releases the beacon controller as Bluetooth is switched on or off. */
    public void initBluetoothReceiver() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.d(TAG, "bluetooth state " + state);
                if (state == BluetoothAdapter.STATE_ON) {
                    initBeaconController();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    releaseBeaconController();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public BeaconController getBeaconController() {
        return mBeaconController;
    }

    public boolean isBeaconControllerInit() {
        return mBeaconController != null && mBeaconController.isInitialized();
    }

    public void releaseBeaconController() {
        if (mBeaconController != null) {
            mBeaconController.disable();
            mBeaconController.unbind();
            mBeaconController = null;
            sendBeaconState(BeaconController.BEACON_STATE_OFF);
        }
    }

    private void sendBeaconState(int state) {
        sendBroadcast(new Intent(BeaconController.ACTION_BEACON_STATE_CHANGED)
                .putExtra(BeaconController.EXTRA_STATE, state));
    }
}
