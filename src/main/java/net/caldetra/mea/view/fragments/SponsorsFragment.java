package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.SponsorImageAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

/**
 * The sponsors (drawer type "sponsors"): one logo grid per sponsor category of the drawer entry,
 * in the entry's order. The first category is shown large (one logo per row), the second as
 * banners, any further one as small logos (two or three per row).
 */
public class SponsorsFragment extends MeaFragment {

    private static final String TAG = "SponsorsFragment";
    private static final String[] DISPLAY_SIZES = {"l", "m", "s"};

    private static final String ARG_CATEGORY_IDS = "CATEGORY_IDS";

    private String mName;
    /** the drawer entry's category ids, a JSON array text such as "[3,7]" */
    private String mCategoryIds;

    /**
     * Public for re-creation; the category ids come back from the arguments.
     */
    public SponsorsFragment() {
    }

    public SponsorsFragment(String categoryIds) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_IDS, categoryIds);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategoryIds = getArguments().getString(ARG_CATEGORY_IDS);
        View layout = inflater.inflate(R.layout.detail_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        LinearLayout grids = (LinearLayout) layout.findViewById(R.id.detailList);
        int spacing = getResources().getDimensionPixelSize(R.dimen.sponsorImageBoxMargin);
        try {
            JSONArray categories = new JSONArray(mCategoryIds);
            for (int i = 0; i < categories.length(); i++) {
                ExpandableHeightGridView grid = new ExpandableHeightGridView(mActivity);
                grid.setExpanded(true);
                grid.setHorizontalSpacing(spacing);
                grid.setVerticalSpacing(spacing);
                grid.setPadding(0, 0, 0, spacing);
                grid.setAdapter(new SponsorImageAdapter(mActivity, categories.getLong(i), grid,
                        DISPLAY_SIZES[Math.min(i, DISPLAY_SIZES.length - 1)]));
                grids.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "no sponsor categories: " + mCategoryIds);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.SPONSORS, null, mActivity.getApplicationContext());
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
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
