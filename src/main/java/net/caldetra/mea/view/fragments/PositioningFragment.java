package net.caldetra.mea.view.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Modal that switches beacon hints on (settings' iBeacon switch): it explains them, asks for the
 * location permission beacon scanning needs, switches Bluetooth on and starts the beacon
 * controller (Main starts it itself once Bluetooth is on). The dismiss listener is told when it
 * closes, whether beacons are on or not.
 */
public class PositioningFragment extends MeaFragment {

    private static final String TAG = PositioningFragment.class.getSimpleName();

    private final PermissionHelper mPermissionHelper = new PermissionHelper();

    public PositioningFragment(DialogInterface.OnDismissListener onDismissListener) {
        setOnDismissListener(onDismissListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.positioning_fragment, container, false);
        layout.setBackgroundColor(mColors.getLighterBackgroundColor());
        MeaRegularTextView title = (MeaRegularTextView) layout.findViewById(R.id.positioningTitle);
        title.setText(L.get("features//settings//label//lbl_ibeacon"));
        title.setTextColor(mColors.getFontColor());
        MeaRegularTextView text = (MeaRegularTextView) layout.findViewById(R.id.positioningText);
        text.setText(L.get("features//settings//label//lbl_ibeacon_desc"));
        text.setTextColor(mColors.getLighterFontColor());

        MeaButton cancel = (MeaButton) layout.findViewById(R.id.positioningCancel);
        cancel.setText(L.get("generalui//button//btn_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MeaButton enable = (MeaButton) layout.findViewById(R.id.positioningEnable);
        enable.setText(L.get("generalui//button//btn_continue"));
        enable.setBackgroundColor(mColors.getCorporateBackgroundColor());
        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPermissionHelper.requestLocationPermission(PositioningFragment.this)) {
                    enableBeacons();
                }
            }
        });
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableBeacons();
        } else {
            Log.w(TAG, "location permission denied, beacons stay off");
            dismiss();
        }
    }

    /**
     * Switches Bluetooth on if needed and starts the beacon controller; while Bluetooth is still
     * switching on, Main starts it again once it is on.
     */
    private void enableBeacons() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
        ((Main) mController.getCurrentApplication()).initBeaconController();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getOnDismissListener().onDismiss(dialog);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
