package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's support fragment
 * (com.google.android.youtube.player.YouTubePlayerSupportFragment), which no registry here serves.
 * Its view is a plain text view; once the view exists the listener given to
 * {@link #initialize} gets a player that shows the loaded video id and its play state as text
 * instead of playing the video. The loaded id survives a saved instance state, and the restored
 * player is reported with wasRestored = true.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String STATE_VIDEO_ID = "youtube_video_id";

    private String mDeveloperKey;
    private YouTubePlayer.OnInitializedListener mListener;
    private TextView mTextView;
    private TextPlayer mPlayer;

    /** Keeps key and listener; the player is handed over once the fragment's view exists. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mDeveloperKey = developerKey;
        mListener = listener;
        if (mTextView != null) {
            initPlayer(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextView = new TextView(inflater.getContext());
        mTextView.setGravity(Gravity.CENTER);
        return mTextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPlayer(savedInstanceState == null ? null : savedInstanceState.getString(STATE_VIDEO_ID));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null && mPlayer.mVideoId != null) {
            outState.putString(STATE_VIDEO_ID, mPlayer.mVideoId);
        }
    }

    @Override
    public void onDestroyView() {
        mTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null && !mPlayer.mReleased) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /** Reports success with a new player (restored when a video id was saved), or a missing key. */
    private void initPlayer(String restoredVideoId) {
        if (mListener == null) {
            return;
        }
        if (TextUtils.isEmpty(mDeveloperKey)) {
            mListener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        mPlayer = new TextPlayer();
        if (restoredVideoId != null) {
            mPlayer.loadVideo(restoredVideoId, 0);
        }
        mListener.onInitializationSuccess(this, mPlayer, restoredVideoId != null);
    }

    /** Player that shows what it would play in the fragment's text view. */
    private class TextPlayer implements YouTubePlayer {
        private String mVideoId;
        private boolean mPlaying;
        private boolean mReleased;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // The text player has no controls to style; only the release state matters.
            checkNotReleased();
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            checkNotReleased();
            mVideoId = videoId;
            mPlaying = true;
            show("YouTube video " + videoId + " playing from " + timeMillis / 1000 + " s");
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return mPlaying;
        }

        @Override
        public void pause() {
            checkNotReleased();
            mPlaying = false;
            show("YouTube video " + mVideoId + " paused");
        }

        @Override
        public void release() {
            mReleased = true;
            mPlaying = false;
        }

        private void checkNotReleased() {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private void show(String text) {
            if (mTextView != null) {
                mTextView.setText(text);
            }
        }
    }
}
