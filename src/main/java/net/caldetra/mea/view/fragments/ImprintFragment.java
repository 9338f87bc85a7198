/*
 * Builds a tabbed screen of legal sections followed by a libraries page. Each constructor fills
 * mTabbedNavigation with section ids in a fixed order. Terms, cookie and realization are included
 * only when their content or flag is present. The list maps pager positions to ids, and
 * ImprintPagerAdapter reads the same list to create each page and its title. The static
 * mCurrentSelection holds a position, not an id, and can be set by the preSelection constructor,
 * the "tab" argument or initDeepLinkParams; onStart selects that tab after wiring the pager.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class ImprintFragment extends MeaFragment {

    private static final String TAG = "ImprintFragment";
    private View mImprintLayout;
    /**
     * Static, so the selected position outlives this instance and is shared by all instances. The
     * no-argument and fromConvention constructors leave it untouched, so a new screen opens on
     * whatever position was last stored.
     */
    private static int mCurrentSelection;
    private boolean mFromConvention;
    /**
     * Holds section ids by pager position. Ids 0 and 1 are always at positions 0 and 1, and 5 is
     * always last. With terms empty, cookie text present and realization shown, the list is [0, 1,
     * 3, 4, 5], so cookie id 3 sits at position 2.
     */
    private List<Integer> mTabbedNavigation = new ArrayList<>();

    public ImprintFragment() {

        mTabbedNavigation.clear();
        mTabbedNavigation.add(0);
        mTabbedNavigation.add(1);
        // The terms tab is added only if the prepared terms text is non-empty; the same test gates
        // the cookie tab below.
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(2);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(3);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(4);
        }
        mTabbedNavigation.add(5);
        mFromConvention = false;
    }

    public ImprintFragment(int preSelection) {
        mTabbedNavigation.clear();
        mTabbedNavigation.add(0);
        mTabbedNavigation.add(1);
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(2);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(3);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(4);
        }
        mTabbedNavigation.add(5);
        mFromConvention = false;
        // Turns the wanted section id into a position. indexOf gives -1 for an absent id, and
        // Math.max maps that to 0. With [0, 1, 3, 5], preSelection 3 gives 2 and preSelection 2
        // gives 0.
        mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(preSelection));
    }

    public ImprintFragment(boolean fromConvention) {
        mTabbedNavigation.clear();
        mTabbedNavigation.add(0);
        mTabbedNavigation.add(1);
        if (!Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()) {
            mTabbedNavigation.add(2);
        }
        if (!Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()) {
            mTabbedNavigation.add(3);
        }
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(4);
        }
        mTabbedNavigation.add(5);
        // Only this constructor can set mFromConvention to true, which makes onStart keep the menu
        // button instead of showing a back button.
        mFromConvention = fromConvention;
    }

    private String mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        mImprintLayout = inflater.inflate(R.layout.imprint, container, false);
        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());

        // The "tab" argument selects the position of the named section, or 0 if it is absent. A value matching no case leaves
        // mCurrentSelection unchanged. "realization" falls back to position 0 when realization is
        // not shown.
        if (getArguments() != null) {
            String deeplink = getArguments().getString("tab");

            switch (deeplink) {
                case "imprint":
                    mCurrentSelection = 0;
                    break;
                case "policy":
                    mCurrentSelection = 1;
                    break;
                case "terms":
                    // indexOf yields a position, so with [0, 1, 3, 5] "cookie" gives 2. The
                    // "policy" case can use 1 directly because id 1 is always at position 1.
                    mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(2));
                    break;
                case "cookie":
                    mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(3));
                    break;
                case "realization":
                    if (mGlobalPreferences.getBrandingShowRealization()) {
                        mCurrentSelection = Math.max(0, mTabbedNavigation.indexOf(4));
                    } else mCurrentSelection = 0;
                    break;
            }
        }
        return mImprintLayout;
    }

    @Override
    public void onStart() {

        Log.d(TAG, "onStart");

        // When not opened from a convention, the menu button is replaced by a back button that
        // pops the back stack.
        if(!mFromConvention) {
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }
        else {
            enableMenuButton();
        }

        mPiwikTracker.trackScreenView("imprint", null, mActivity.getApplicationContext());

        setTitle(L.get("features//imprint//button//btn_segmented_control_imprint"));

        // Initialize the ViewPager and set an adapter
        ViewPager imprintPager = (ViewPager) mImprintLayout.findViewById(R.id.imprintViewPager);
        // The adapter receives the same list object, so its positions and this fragment's
        // selections agree. Child fragment manager keeps the pages nested in this fragment.
        final ImprintPagerAdapter adapter = new ImprintPagerAdapter(getChildFragmentManager(), mTabbedNavigation, this);
        imprintPager.setAdapter(adapter);

        final SmartTabLayout imprintTabBar = (SmartTabLayout) mImprintLayout.findViewById(R.id.viewpagertabImprint);
        mViewController.setSlideOutMenuEnabled(false);

        imprintTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
        imprintTabBar.setViewPager(imprintPager);
        imprintTabBar.setDividerColors(mColors.getSeparatorColor());
        imprintTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

        // The listener is attached before the initial tab click below, so moving to a stored
        // position also updates the tab colors, mCurrentSelection and the title.
        imprintTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeTextColor(imprintTabBar, position);
                mCurrentSelection = position;
                setTitle(adapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Position 0 is colored first because the pager starts there. mCurrentSelection must be a
        // valid position for getTabAt. When it is 0, the title set above, the imprint label for id
        // 0, already matches.
        changeTextColor(imprintTabBar, 0);
        imprintTabBar.getTabAt(mCurrentSelection).callOnClick();
        // Recolors explicitly, because onPageSelected does not fire when the target is already the
        // current page.
        changeTextColor(imprintTabBar, mCurrentSelection);

        super.onStart();
    }

    @Override
    public boolean initDeepLinkParams(String query) {
        // Only the second "/" segment is read, so "x/terms" selects the terms position, or 0 if
        // terms has no tab. A query without "/" leaves mCurrentSelection unchanged. This method
        // expects "cookies", while the tab argument uses "cookie".
        String[] params = query.split("/");
        if(params.length > 1) {
            switch(params[1]) {
                case "policy":
                    if(mTabbedNavigation.contains(1)) {
                        mCurrentSelection = mTabbedNavigation.indexOf(1);
                    } else {
                        mCurrentSelection = 0;
                    }
                    break;
                case "terms":
                    if(mTabbedNavigation.contains(2)) {
                        mCurrentSelection = mTabbedNavigation.indexOf(2);
                    } else {
                        mCurrentSelection = 0;
                    }
                    break;
                case "cookies":
                    if(mTabbedNavigation.contains(3)) {
                        mCurrentSelection = mTabbedNavigation.indexOf(3);
                    } else {
                        mCurrentSelection = 0;
                    }
                    break;
                case "realization":
                    if(mTabbedNavigation.contains(4)) {
                        mCurrentSelection = mTabbedNavigation.indexOf(4);
                    } else {
                        mCurrentSelection = 0;
                    }
                    break;
                default:
                    mCurrentSelection = 0;
                    break;
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void changeTextColor(SmartTabLayout tabStrip, int position) {

        // Assumes the tab layout's first child is a LinearLayout whose children are all TextViews,
        // one per tab in pager order.
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < view.getChildCount(); i++) {
            TextView textView = (TextView) view.getChildAt(i);
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                // Unselected tabs get the font color passed through changeColorSaturation with
                // 0.25; the selected tab gets the plain font color.
                textView.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25F));
            }
        }
    }

    public static class ImprintPagerAdapter extends FragmentPagerAdapter {

        List<Integer> mTabbedNavigation = new ArrayList<>();
        ImprintFragment mFragment;

        public ImprintPagerAdapter(FragmentManager fm, List<Integer> tabs, ImprintFragment frag) {
            super(fm);
            mTabbedNavigation = tabs;
            mFragment = frag;
        }

        @Override
        public int getCount() {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Id 5 maps to LibrariesFragment. Every other id becomes an ImprintDetailsFragment for
            // that section.
            if (mTabbedNavigation.get(position) == 5) {
                return new LibrariesFragment();
            } else
                return ImprintDetailsFragment.newInstance(mTabbedNavigation.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = "";

            // An id outside 0 to 5 matches no case and gives an empty title.
            switch (mTabbedNavigation.get(position)) {

                case 0:
                    title = L.get("features//imprint//button//btn_segmented_control_imprint");
                    break;
                case 1:
                    title = L.get("features//imprint//button//btn_segmented_control_policy");
                    break;
                case 2:
                    title = L.get("features//imprint//button//btn_segmented_control_terms");
                    break;
                case 3:
                    title = L.get("features//imprint//button//btn_segmented_control_cookies");
                    break;
                case 4:
                    title = L.get("features//imprint//button//btn_segmented_control_realization");
                    break;
                case 5:
                    title = L.get("features//imprint//button//btn_segmented_control_libraries");
                    break;
            }

            return title;
        }
    }
}
