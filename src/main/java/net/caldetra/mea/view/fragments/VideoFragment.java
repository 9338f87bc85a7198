/*
 * Shows one video on its own page: the inflated layout gets a child player built from the stored
 * video id. Each start records a screen view, chooses the back or menu button from the back stack
 * depth and sets the title from the name given through setName.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.util.PiwikTracker;

/**
 * A YouTube video as a page of its own (drawer entry "youtube", its url the video id): the title
 * bar over the player (YoutubeFragment).
 */
public class VideoFragment extends MeaFragment {

    private static final String TAG = "VideoFragment";

    private final String mVideoId;
    private String mName;

    public VideoFragment() {
        this(null);
    }

    public VideoFragment(String videoId) {
        mVideoId = videoId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.video_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        // After a recreation the child manager already holds the restored player, so a new player
        // is added only when the container is empty; otherwise a second one would be added.
        if (getChildFragmentManager().findFragmentById(R.id.videoContainer) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.videoContainer, YoutubeFragment.newInstance(mVideoId)).commit();
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.VIDEO, mVideoId, mActivity.getApplicationContext());
        // A non-empty back stack means this page was pushed over another, so back returns there.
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
