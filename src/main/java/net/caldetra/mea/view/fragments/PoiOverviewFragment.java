/*
 * Shows points-of-interest layers as ViewPager pages, one PoiFragment per layer, with a tab strip
 * only when there is more than one layer. The layer list comes from PoiQueries in one of three
 * ways: an unfiltered query, a JSON array of ids passed to the constructor, or a deep-link path
 * parsed by initDeepLinkParams. The selected page index and a pending POI id are static fields.
 * The static LayerPagerAdapter reads them and hands the POI id once to the page at the selected
 * index. onStart rebuilds the adapter and tabs on every start, and onDestroy resets the index to
 * 0.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MEAViewPager;

import org.json.JSONArray;
import org.json.JSONException;

public class PoiOverviewFragment extends MeaFragment {

    private static String TAG = PoiOverviewFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it. initDeepLinkParams and page selection write it,
     * onStart's setCurrentItem and the adapter's instantiateItem read it, and onDestroy resets it.
     */
    private static int mCurrentPosition = 0;
    /**
     * A POI id as a decimal string, where empty means nothing is pending.
     * LayerPagerAdapter.instantiateItem parses it with Long.parseLong and then empties it.
     */
    private static String mForwardQuery = "";
    private View mlayout;
    private List<PoiLayer> mLayerList = new ArrayList<PoiLayer>();
    private String mName = "";

    public PoiOverviewFragment() {
        // Writing through this still assigns the shared static field, so constructing any instance
        // drops a pending POI id.
        this.mForwardQuery = "";
        // Null filter, the same argument initDeepLinkParams passes for its "all" form.
        mLayerList = PoiQueries.getInstance().getPoiLayerList(null);
    }

    public PoiOverviewFragment(String layerIds) {
        this.mForwardQuery = "";
        List<Long> layerIdsLong = new ArrayList<Long>();

        // The literal text "null" skips parsing, so an empty id list is queried and stored.
        if (!layerIds.equals("null")) {
            try {
                JSONArray layer = new JSONArray(layerIds);

                // For "[3,7]" this adds 3 and then 7. A JSONException is only printed, and ids
                // added before the failing element stay in the list.
                for(int i = 0; i < layer.length(); i++){
                    layerIdsLong.add(layer.getLong(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mLayerList = PoiQueries.getInstance().getPoiLayerList(layerIdsLong);
        Bundle args = new Bundle();
        // Stored under LAYER_IDS so onCreateView can rebuild mLayerList. The cast holds because
        // the list was built as an ArrayList, which is Serializable.
        args.putSerializable("LAYER_IDS", (ArrayList<Long>) layerIdsLong);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mlayout = inflater.inflate(R.layout.poi_overview_fragment, container, false);
        mlayout.setBackgroundColor(mColors.getBackgroundColor());
        // a re-created page (no-argument constructor) gets its layers from the arguments again
        if (savedInstanceState != null && getArguments() != null) {
            mLayerList = PoiQueries.getInstance().getPoiLayerList((List<Long>) getArguments().getSerializable("LAYER_IDS"));
        }

        return mlayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mName != null && !mName.isEmpty()) {
            setTitle(mName);
        } else {
            setTitle(L.get("features//PointsOfInterest//Navigation//nav_item_title"));
        }

        final MEAViewPager layerViewPager = (MEAViewPager) mlayout.findViewById(R.id.layerViewPager);
        final SmartTabLayout layerTabBar = (SmartTabLayout) mlayout.findViewById(R.id.viewpagertabLayer);
        // Built with the child fragment manager, so the layer pages belong to this fragment and
        // are recreated along with this adapter on every onStart.
        final LayerPagerAdapter layerPagerAdapter = new LayerPagerAdapter(getChildFragmentManager(), mLayerList);

        // Keeps one neighbour on each side alive. Pages farther away go through destroyItem, which
        // drops them from the adapter's registry.
        layerViewPager.setOffscreenPageLimit(1);
        layerViewPager.setAdapter(layerPagerAdapter);
        layerViewPager.setPagingEnabled(false);
        layerViewPager.requestDisallowInterceptTouchEvent(false);
        layerTabBar.setDividerColors(mColors.getSeparatorColor());

        // With one layer the tab strip is hidden and only the single page is shown.
        if (mLayerList.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);
            layerTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            layerTabBar.setViewPager(layerViewPager);
            layerTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            layerTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Set once and never cleared, so this listener schedules at most one delayed retry
                // over its whole life, not one per page.
                boolean isRetry = false;

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(final int position) {
                    changeTextColor(layerTabBar, position);
                    // Stored before the fragment lookup so the retry and a later onStart both see
                    // the new index.
                    mCurrentPosition = position;

                    // The registry is empty at this position until instantiateItem has run for it,
                    // which can happen after the selection event.
                    if (layerPagerAdapter.getRegisteredFragment(position) != null) {
                        layerPagerAdapter.getRegisteredFragment(position).addPoiImage();
                    } else {
                        if (!isRetry) {
                            isRetry = true;
                            // Fragment not registered yet: retry once after a short delay
                            Handler h = new Handler();

                            // The Handler belongs to the thread that called onPageSelected. After
                            // 250 ms it re-enters onPageSelected with the same position, this time
                            // with isRetry already true.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Utils.runInUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPageSelected(position);
                                        }
                                    });

                                }
                            }, 250);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Tab titles carry <b> markup from getPageTitle. This resets each tab view's typeface
            // to the default.
            removeTextViewBold(layerTabBar);
            changeTextColor(layerTabBar, 0);
            // Each call recolours every tab, so this second call decides the highlight. With
            // mCurrentPosition 2, tab 2 gets the font colour and all others the placeholder
            // colour.
            changeTextColor(layerTabBar, mCurrentPosition);
        } else {
            layerTabBar.setVisibility(View.GONE);
        }

        // Restores the shared index, for example the one chosen by initDeepLinkParams.
        layerViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    public void onDestroy() {
        mCurrentPosition = 0;
        super.onDestroy();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public boolean initDeepLinkParams(String params) {
        // Parses params split on "/". Segment 1 is "all" or a "-"-joined id list, segment 2 is the
        // layer id to select, and segment 3 is a POI id. Any exception, such as a non-numeric id,
        // returns false. Otherwise it returns true, even when no layer matched.
        try {
            boolean isValidLayer = false;
            mCurrentPosition = 0;
            String[] splitPoiString;

            splitPoiString = params.split("/");

            // A single segment, such as "poi", also loads every layer and keeps position 0.
            if (splitPoiString.length == 1 || (splitPoiString.length > 1 && splitPoiString[1].equals("all"))) {
                mLayerList = PoiQueries.getInstance().getPoiLayerList(null);

                if (splitPoiString.length > 2) {

                    for (int i = 0; i < mLayerList.size(); i++) {

                        // Index i is a position in the unfiltered list, so "poi/all/12" selects
                        // whichever page holds layer 12.
                        if (mLayerList.get(i) != null && mLayerList.get(i).getId() == Long.parseLong(splitPoiString[2])) {
                            mCurrentPosition = i;
                            isValidLayer = true;
                            break;
                        } else {
                            continue;
                        }
                    }
                }


            } else {
                List<Long> filter = new ArrayList<>();

                String[] poiLayer = splitPoiString[1].split("-");

                for (int i = 0; i < poiLayer.length; i++) {
                    filter.add(Long.parseLong(poiLayer[i]));
                }

                // Splitting "-" alone yields no pieces, which leads to this unfiltered fallback.
                if (filter.isEmpty()) {
                    mLayerList = PoiQueries.getInstance().getPoiLayerList(null);
                } else {

                    // Sorted ascending, so the selected index counts in id order. "poi/5-2/5/40"
                    // gives filter [2,5] and position 1.
                    Collections.sort(filter);

                    if (splitPoiString.length >= 3) {
                        for (Long elm : filter) {
                            if (splitPoiString[2].equals(elm.toString())) {
                                mCurrentPosition = filter.indexOf(elm);
                                isValidLayer = true;

                                break;
                            }
                        }
                    }

                    // The query runs after the index is found and receives the sorted filter.
                    mLayerList = PoiQueries.getInstance().getPoiLayerList(filter);
                }
            }

            // Only a four-segment path forwards a POI, and only when the layer matched and
            // doesPoiExist confirms the pair. "poi/5-2/5/40" stores "40".
            if (splitPoiString.length == 4) {
                boolean doesPoiExist = PoiQueries.getInstance().doesPoiExist(Long.parseLong(splitPoiString[2]), Long.parseLong(splitPoiString[3]));

                if (isValidLayer && doesPoiExist) {
                    this.mForwardQuery = splitPoiString[3];
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Static, so it reads the outer class's static mCurrentPosition and mForwardQuery directly.
     */
    public static class LayerPagerAdapter extends FragmentPagerAdapter {

        private List<PoiLayer> mPoiLayerList;

        /**
         * Live page fragments by position, filled in instantiateItem, cleared in destroyItem, and
         * read by onPageSelected.
         */
        SparseArray<PoiFragment> mRegisteredFragments = new SparseArray<>();

        public LayerPagerAdapter(FragmentManager fm, List<PoiLayer> mPoiLayerList) {
            super(fm);
            this.mPoiLayerList = mPoiLayerList;
        }

        @Override
        public int getCount() {
            return mPoiLayerList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The second argument is true only when the pager has more than one layer.
            return PoiFragment.newInstance(this.mPoiLayerList.get(position).getId(), mPoiLayerList.size() > 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Wraps the layer name in bold HTML with a trailing line break and renders it through
            // Utils.prepareContent.
            return Utils.prepareContent("<b>" + this.mPoiLayerList.get(position).getName() + "</b> <br/>");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass returns the fragment the manager already holds for this position, or
            // one created by getItem.
            PoiFragment fragment = (PoiFragment) super.instantiateItem(container, position);

            // Only the page at the current index receives the pending POI, and clearing it makes
            // this one-shot. With "40" pending and index 1, page 1 gets 40 and pages 0 and 2 get
            // -1.
            if (!mForwardQuery.isEmpty() && mCurrentPosition == position) {
                fragment.deeplinkPoi(Long.parseLong(mForwardQuery));
                mForwardQuery = "";
            } else {
                fragment.deeplinkPoi(-1);
            }

            mRegisteredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public PoiFragment getRegisteredFragment(int position) {
            return mRegisteredFragments.get(position);
        }
    }

    /**
     * Child 0 of the SmartTabLayout is taken as the strip holding one TextView per tab. The
     * selected tab gets the font colour and every other tab the placeholder colour.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < view.getChildCount(); i++) {

            TextView textView = (TextView) view.getChildAt(i);
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                textView.setTextColor(mColors.getInputPlaceholderColor());
            }
        }
    }

    /**
     * Applies the default typeface to every tab TextView.
     */
    private void removeTextViewBold(SmartTabLayout tabStrip) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < view.getChildCount(); i++) {
            TextView textView = (TextView) view.getChildAt(i);
            textView.setTypeface(Typeface.DEFAULT);
        }
    }
}
