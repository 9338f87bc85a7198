package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.ConventionGridViewAdapter;
import net.caldetra.mea.view.adapter.ConventionListAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.LeaveInstanceDialogHelper;

/**
 * One page of ConventionOverviewFragment: the communities (no-arg constructor) or the conventions,
 * optionally limited to some ids. Phones get a list with upcoming and past sections, tablets a grid
 * with an upcoming/past switch; a tap on an entry enters it. Inside a marketplace instance the page
 * also offers to leave the instance.
 */
public class ConventionFragment extends MeaFragment implements LeaveInstanceDialogHelper.LeaveInstanceDialogCallbacks {

    private static final String TAG = ConventionFragment.class.getSimpleName();
    private static final String ARG_CONVENTION_IDS = "conventionIds";

    private View mLayout;
    private String mName;
    private ConventionListAdapter mListAdapter;
    private ConventionGridViewAdapter mGridAdapter;
    private boolean mShowPast;

    /**
     * The community page.
     */
    public ConventionFragment() {
    }

    /**
     * The convention page.
     *
     * @param conventionIds "all", a JSON array of ids, or comma-separated ids (deep link)
     */
    public ConventionFragment(String conventionIds) {
        Bundle args = new Bundle();
        args.putString(ARG_CONVENTION_IDS, conventionIds);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.convention_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        String ids = getArguments() == null ? null : getArguments().getString(ARG_CONVENTION_IDS);
        boolean communities = ids == null;
        // The adapters read a JSON array or "all".
        if (communities || ids.isEmpty() || ids.equals("all")) {
            ids = "all";
        } else if (!ids.startsWith("[")) {
            ids = "[" + ids + "]";
        }

        if (Utils.isTablet(mActivity)) {
            mGridAdapter = new ConventionGridViewAdapter(mActivity, R.layout.item_convention_grid, this, communities, ids);
            GridView grid = (GridView) mLayout.findViewById(R.id.conventionGrid);
            grid.setAdapter(mGridAdapter);
            grid.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.conventionList).setVisibility(View.GONE);
            enableSaveGridViewPosition(grid);
            if (!communities) {
                initPeriodSwitch();
            }
        } else {
            mListAdapter = new ConventionListAdapter(mActivity, R.layout.item_convention, this, communities, ids);
            ListView list = (ListView) mLayout.findViewById(R.id.conventionList);
            list.setAdapter(mListAdapter);
            enableSaveListViewPosition(list);
        }

        MeaRegularTextView leave = (MeaRegularTextView) mLayout.findViewById(R.id.leaveInstanceButton);
        if (InstanceController.get().inInstanceContext()) {
            leave.setText(R.string.leave_instance);
            leave.setTextColor(mColors.getCorporateLinkColor());
            leave.disableColorChange();
            leave.setVisibility(View.VISIBLE);
            leave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeaveInstanceDialogHelper.createDialog(ConventionFragment.this).show();
                }
            });
        }
        return mLayout;
    }

    /**
     * Tablet grid of conventions: switches between upcoming and past ones.
     */
    private void initPeriodSwitch() {
        mLayout.findViewById(R.id.periodSwitch).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.periodSwitch).setBackgroundColor(mColors.getLighterBackgroundColor());
        MeaRegularTextView upcoming = (MeaRegularTextView) mLayout.findViewById(R.id.upcomingButton);
        MeaRegularTextView past = (MeaRegularTextView) mLayout.findViewById(R.id.pastButton);
        upcoming.setText(L.get("features//multievent//label//lbl_upcoming_events"));
        past.setText(L.get("features//multievent//label//lbl_past_events"));
        upcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPast(false);
            }
        });
        past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPast(true);
            }
        });
        showPast(mShowPast);
    }

    private void showPast(boolean past) {
        mShowPast = past;
        ((MeaRegularTextView) mLayout.findViewById(R.id.upcomingButton)).setTextColor(
                past ? mColors.getLighterFontColor() : mColors.getCorporateLinkColor());
        ((MeaRegularTextView) mLayout.findViewById(R.id.pastButton)).setTextColor(
                past ? mColors.getCorporateLinkColor() : mColors.getLighterFontColor());
        mGridAdapter.refreshData(past);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.CONVENTION_LIST, null, mActivity.getApplicationContext());
        // The stored conventions may have changed while the page was away.
        if (mListAdapter != null) {
            mListAdapter.refreshData();
        } else {
            mGridAdapter.refreshData(mShowPast);
        }
    }

    /**
     * Runs on the leave task's thread, before InstanceController shows the marketplace: a guest
     * session belonged to the instance that is left.
     */
    @Override
    public void onGoingToLeaveInstance() {
        mSessionController.stopNoLoginSession();
        MainMenuFragment.clearMenuNotifiers();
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
