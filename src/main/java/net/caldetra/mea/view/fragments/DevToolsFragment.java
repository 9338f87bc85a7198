/*
 * Builds a page of full-width buttons, rebuilt on every start and after every simulation. One
 * button opens the canvas over this page. There is one more button per beacon region of the
 * current convention, which enters or leaves that region through BeaconController's test paths.
 * Each region button's label and action depend on whether the controller lists the region as
 * entered at the moment the buttons are built.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.fragments.dev.CanvasFragment;

/**
 * Developer tools (drawer type "dev-tools"): opens the PIN canvas and simulates entering and
 * leaving the convention's beacon regions (context hints and tracking as for a real beacon, the
 * hints' cooldown ignored).
 */
public class DevToolsFragment extends MeaFragment {

    private static final String TAG = DevToolsFragment.class.getSimpleName();

    /**
     * Used as the title until the drawer entry sets its own name.
     */
    private String mName = "Developer tools";
    private LinearLayout mTools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dev_tools_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mTools = (LinearLayout) layout.findViewById(R.id.devToolsList);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mName);
        enableBackButton();
        showTools();
    }

    private void showTools() {
        // The buttons are rebuilt from scratch, so a region's label flips after each simulation.
        mTools.removeAllViews();
        addTool("PIN canvas", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // over this page, whose title bar (back button) stays; the canvas has none
                mViewController.addFragment(new CanvasFragment(), true, true, false);
            }
        });
        List<BeaconRegion> regions = mDaoSession.getBeaconRegionDao().queryBuilder()
                .where(BeaconRegionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();
        for (final BeaconRegion region : regions) {
            // A region missing from the entered list counts as outside. The state is read once,
            // when the button is made.
            final boolean inside = Boolean.TRUE.equals(BeaconController.getEnteredRegionsList().get(region.getId()));
            addTool((inside ? "Leave" : "Enter") + " beacon region " + region.getId() + " (" + region.getMajor() + "/" + region.getMinor() + ")",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does the opposite of the current state: it leaves when
                            // inside and enters when outside.
                            simulate(region, !inside);
                        }
                    });
        }
    }

    private void addTool(String label, View.OnClickListener listener) {
        MeaButton tool = new MeaButton(mActivity);
        tool.setText(label);
        tool.setOnClickListener(listener);
        mTools.addView(tool, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs the controller's enter or exit path for the region; needs beacon monitoring on.
     */
    private void simulate(BeaconRegion region, boolean enter) {
        BeaconController beaconController = ((Main) mController.getCurrentApplication()).getBeaconController();
        // A missing controller and a result of 0 from the test call both count as beacon
        // monitoring being off.
        int done = beaconController == null ? 0
                : enter ? beaconController.testEntered(region, true) : beaconController.testExit(region, true);
        Log.b(TAG, (enter ? "enter" : "leave") + " region " + region.getId() + (done == 0 ? ": beacons off" : ""));
        if (done == 0) {
            Toast.makeText(mActivity, "Beacon monitoring is off", Toast.LENGTH_SHORT).show();
        }
        // Rebuilt even when nothing happened, so the labels follow the controller's current state.
        showTools();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
