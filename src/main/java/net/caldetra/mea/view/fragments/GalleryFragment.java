/*
 * Shows a pager with one AlbumFragment page per album id. The id list is parsed from the drawer's
 * JSON text in the argument constructor and copied into the arguments. After re-creation through
 * the no-argument constructor, the list is empty and onCreateView refills it from the arguments
 * before building the pager. Numbered tabs are shown only when there are two or more albums.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.customViews.MEAViewPager;

/**
 * The photo gallery (drawer type "gallery"): one AlbumFragment page per album of the drawer entry,
 * with numbered tabs when there is more than one album.
 */
public class GalleryFragment extends MeaFragment {

    private static final String TAG = "GalleryFragment";

    private static final String ARG_ALBUM_IDS = "ALBUM_IDS";

    private String mName;
    /**
     * Filled either by the JSON constructor or, after re-creation, from the arguments.
     */
    private final List<Long> mAlbumIds = new ArrayList<>();

    /**
     * Public for re-creation; the album ids come back from the arguments.
     */
    public GalleryFragment() {
    }

    /**
     * @param albumIds the drawer entry's album ids, a JSON array text such as "[3,7]"
     */
    public GalleryFragment(String albumIds) {
        // "[3,7]" gives [3, 7]. If the text cannot be parsed, the list stays empty. If one element
        // is not a number, the ids added before it remain: "[3,\"x\",7]" gives [3].
        try {
            JSONArray albums = new JSONArray(albumIds);
            for (int i = 0; i < albums.length(); i++) {
                mAlbumIds.add(albums.getLong(i));
            }
        } catch (JSONException | NullPointerException e) {
            Log.w(TAG, "no albums: " + albumIds);
        }
        Bundle args = new Bundle();
        // A serializable ArrayList copy goes into the arguments, and an empty list is stored as
        // well.
        args.putSerializable(ARG_ALBUM_IDS, new ArrayList<>(mAlbumIds));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.poi_overview_fragment, container, false);
        // The list is refilled only when it is empty, so the ids are not added twice if the view
        // is created again on a kept instance. If no albums were found, the stored list is empty
        // and nothing is added.
        if (mAlbumIds.isEmpty()) {
            mAlbumIds.addAll((List<Long>) getArguments().getSerializable(ARG_ALBUM_IDS));
        }
        layout.setBackgroundColor(mColors.getBackgroundColor());
        MEAViewPager pager = (MEAViewPager) layout.findViewById(R.id.layerViewPager);
        // Pages are nested inside this fragment, so they are managed by the child fragment
        // manager.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return AlbumFragment.newInstance(mAlbumIds.get(position));
            }

            @Override
            public int getCount() {
                return mAlbumIds.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles count from 1, so the first album is "1".
                return String.valueOf(position + 1);
            }
        });
        SmartTabLayout tabs = (SmartTabLayout) layout.findViewById(R.id.viewpagertabLayer);
        // With zero or one album the tabs are hidden; with zero albums the pager has no pages.
        if (mAlbumIds.size() > 1) {
            tabs.setBackgroundColor(mColors.getLighterBackgroundColor());
            tabs.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            tabs.setDividerColors(mColors.getSeparatorColor());
            tabs.setViewPager(pager);
        } else {
            tabs.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.PICTURES, null, mActivity.getApplicationContext());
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
