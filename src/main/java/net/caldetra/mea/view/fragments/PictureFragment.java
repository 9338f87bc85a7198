/*
 * Shows one or more images full-page in a ViewPager, one ImageView per page loaded by Glide from a
 * list of URLs. Both filling constructors set the fields and copy them into the arguments through
 * keepInArguments; onCreateView restores them from there when the list is empty, as after
 * re-creation through the empty constructor. The title follows the current page through
 * showPosition. While started, the fragment registers itself as back-button listener and removes
 * itself on stop or on a back press.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PiwikTracker;

/**
 * Full-screen pictures: an album's photos, swipeable from the tapped one with "n / count" as
 * title, or a single picture with its caption (a wall-of-ideas post).
 */
public class PictureFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = "PictureFragment";

    /**
     * Pager page count and the "n / count" title both read this list, so its size decides between
     * album and single-picture behaviour.
     */
    private final List<String> mUrls = new ArrayList<>();
    private String mCaption;
    private int mStartIndex;
    /** -1 for a single picture */
    private long mAlbumId;
    private boolean mFullScreen;
    private String mName;

    /**
     * Public for re-creation; the pictures come back from the arguments.
     */
    public PictureFragment() {
    }

    /**
     * Album pages use each photo's thumbnail URL in the given order; index is the page shown
     * first.
     */
    public PictureFragment(List<Photo> photos, int index, long albumId) {
        for (Photo photo : photos) {
            mUrls.add(photo.getThumbnail());
        }
        mStartIndex = index;
        mAlbumId = albumId;
        mCaption = null;
        keepInArguments();
    }

    public PictureFragment(String imageUrl, String caption) {
        mUrls.add(imageUrl);
        mStartIndex = 0;
        // -1 marks a single picture; onStart then tracks the screen by its URL.
        mAlbumId = -1;
        mCaption = caption;
        keepInArguments();
    }

    /**
     * Copies the list so the arguments hold their own ArrayList, as putStringArrayList requires.
     */
    private void keepInArguments() {
        Bundle args = new Bundle();
        args.putStringArrayList("URLS", new ArrayList<>(mUrls));
        args.putString("CAPTION", mCaption);
        args.putInt("START_INDEX", mStartIndex);
        args.putLong("ALBUM_ID", mAlbumId);
        setArguments(args);
    }

    /**
     * Shown as a dialog (ViewController.addFragment), it covers the whole screen.
     */
    public void useFullScreen() {
        mFullScreen = true;
        // Needs the arguments a filling constructor sets; the flag is stored there too, so
        // full-screen survives re-creation.
        getArguments().putBoolean("FULL_SCREEN", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.picture_fragment, container, false);
        // An empty list means the fields were lost with re-creation, so all of them, including the
        // full-screen flag, come back from the arguments.
        if (mUrls.isEmpty()) {
            mUrls.addAll(getArguments().getStringArrayList("URLS"));
            mCaption = getArguments().getString("CAPTION");
            mStartIndex = getArguments().getInt("START_INDEX");
            mAlbumId = getArguments().getLong("ALBUM_ID");
            mFullScreen = getArguments().getBoolean("FULL_SCREEN");
        }
        ViewPager pager = (ViewPager) layout.findViewById(R.id.pictureViewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView itself, so identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                MeaGlide.with(PictureFragment.this).load(mUrls.get(position))
                        .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.placeholder_image)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with addView in instantiateItem so pages the pager drops leave the
                // container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // Set after the adapter is attached, so the start index refers to existing pages.
        pager.setCurrentItem(mStartIndex);

        TextView caption = (TextView) layout.findViewById(R.id.pictureCaption);
        // The caption is only shown when non-empty; otherwise the layout's own visibility stays.
        if (mCaption != null && !mCaption.isEmpty()) {
            caption.setText(mCaption);
            caption.setVisibility(View.VISIBLE);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a full-screen fragment shown as a dialog stretches its window to the whole screen.
        if (mFullScreen && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Albums are tracked by album id, single pictures by their one URL.
        mPiwikTracker.trackScreenView(PiwikTracker.PICTURE_DETAIL + "/" + (mAlbumId != -1 ? mAlbumId : mUrls.get(0)), null,
                mActivity.getApplicationContext());
        enableBackButton();
        // Sets the title for the current page directly, since onPageSelected is not relied on for
        // the page shown at start.
        showPosition(((ViewPager) getView().findViewById(R.id.pictureViewPager)).getCurrentItem());
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onStop() {
        mActivity.removeBackButtonListener(this);
        super.onStop();
    }

    private void showPosition(int position) {
        // With 5 URLs and position 2 the title is "3 / 5"; a single picture shows mName instead,
        // which may be null.
        setTitle(mUrls.size() > 1 ? (position + 1) + " / " + mUrls.size() : mName);
    }

    @Override
    public void backButtonPressed() {
        // The listener is removed before handling, so the same press is not handled by this
        // fragment again.
        mActivity.removeBackButtonListener(this);
        handleBackButton();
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
