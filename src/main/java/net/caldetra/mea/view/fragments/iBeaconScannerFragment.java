/*
 * Lists beacon distances on a one-second loop: onResume posts a runnable that redraws the list and
 * reposts itself, and onPause removes it. Whether a search runs is a static flag set by
 * activateBeaconSearch and deactivateBeaconSearch, which also switch location tracking on the
 * application's beacon controller. showBeacons sorts a copy of that controller's map by distance
 * and writes one text line for each entry.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Beacon page of the scanner: while ScannerOverviewFragment has it active, the beacon controller
 * collects the beacons in range, and the page lists them, nearest first, once a second.
 */
public class iBeaconScannerFragment extends MeaFragment {

    private static final String TAG = iBeaconScannerFragment.class.getSimpleName();
    private static final long REFRESH_INTERVAL = 1000;

    /**
     * Shared: the pager may show another instance than the one the overview switches.
     */
    private static boolean sSearchActive = false;

    private MeaRegularTextView mBeaconList;
    private final Handler mHandler = new Handler();
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            showBeacons();
            // Reposting from inside run keeps the loop going until onPause removes the pending
            // callback.
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ibeacon_scanner_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mBeaconList = (MeaRegularTextView) layout.findViewById(R.id.beaconList);
        mBeaconList.setTextColor(mColors.getFontColor());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mRefresh);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, so no redraw runs while the page is paused.
        mHandler.removeCallbacks(mRefresh);
        super.onPause();
    }

    public void activateBeaconSearch() {
        sSearchActive = true;
        BeaconController beaconController = getBeaconController();
        // Without a controller only the flag changes; showBeacons then reports beacons off.
        if (beaconController != null) {
            beaconController.activateBeaconTrackingForLocations();
        }
    }

    public void deactivateBeaconSearch() {
        sSearchActive = false;
        BeaconController beaconController = getBeaconController();
        if (beaconController != null) {
            beaconController.deactivateBeaconTrackingForLocations();
        }
    }

    private BeaconController getBeaconController() {
        return ((Main) mController.getCurrentApplication()).getBeaconController();
    }

    /**
     * One line per beacon (uuid and smallest distance seen), or why there is none.
     */
    private void showBeacons() {
        BeaconController beaconController = getBeaconController();
        // A missing or uninitialized controller shows the "off" text even while a search is
        // flagged active.
        if (beaconController == null || !beaconController.isInitialized()) {
            mBeaconList.setText(L.get("features//scanner//label//lbl_beacons_off"));
            return;
        }
        List<Map.Entry<String, Double>> beacons;
        try {
            // Copying the entries into a list lets the sort run on a snapshot instead of the
            // controller's live map.
            beacons = new ArrayList<>(beaconController.getLocationBeacons().entrySet());
        } catch (ConcurrentModificationException e) {
            // ranging changed the list meanwhile: shown with the next refresh
            return;
        }
        // Checked after the copy, so an inactive search shows "searching" even when beacons are
        // still in the map.
        if (!sSearchActive || beacons.isEmpty()) {
            mBeaconList.setText(L.get("features//scanner//label//lbl_beacons_searching"));
            return;
        }
        Collections.sort(beacons, new Comparator<Map.Entry<String, Double>>() {
            @Override
            public int compare(Map.Entry<String, Double> a, Map.Entry<String, Double> b) {
                // Ascending Double comparison puts the nearest first; e.g. 0.8, 3.2, 1.5 sort to
                // 0.8, 1.5, 3.2.
                return a.getValue().compareTo(b.getValue());
            }
        });
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Double> beacon : beacons) {
            // A newline goes before every entry but the first; each line is the key, two spaces
            // and the distance to one decimal in the default locale, e.g. 3.14 becomes "3.1 m", or
            // "3,1 m" in a German locale.
            text.append(text.length() > 0 ? "\n" : "").append(beacon.getKey())
                    .append(String.format(Locale.getDefault(), "  %.1f m", beacon.getValue()));
        }
        mBeaconList.setText(text);
    }

    @Override
    public String getName() {
        // No name: this page sets no title, and setName discards its argument.
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
