/*
 * Plays one YouTube video inside a support fragment. newInstance stores the video id under "url"
 * and starts player initialization with this fragment as listener. On success the video loads from
 * its start unless the player was restored; on failure the library's error dialog appears.
 * onDestroy pauses and releases the player only if it is playing.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import net.caldetra.mea.util.Log;

/**
 * YoutubePlayer Fragment
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment
        implements YouTubePlayer.OnInitializedListener {

    YouTubePlayer mPlayer;
    final String TAG = "YoutubeFragment";

    /**
     * Public for re-creation; newInstance sets arguments and starts initialization.
     */
    public YoutubeFragment(){

    }

    /**
     * Arguments are set before init, so the success callback can read the id.
     */
    public static YoutubeFragment newInstance(String youtubeID){
        Log.d("YoutubeFragment", "Youtube Fragment - new Instance");
        Bundle b = new Bundle();
        b.putString("url", youtubeID);
        YoutubeFragment f = new YoutubeFragment();
        f.setArguments(b);
        f.init();
        return f;
    }

    /**
     * Initialize of the youtubeFragment
     */
    private void init(){
        // Results arrive in onInitializationSuccess or onInitializationFailure below.
        initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     *  activated on successfull initialization
     * @param provider
     * @param player
     * @param wasRestored
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {

        Log.e(TAG, "onInitializationSuccess");

        mPlayer = player;
        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // A restored player keeps its own state; a fresh one loads the video at 0 ms.
        if(!wasRestored) {
            mPlayer.loadVideo(getArguments().getString("url"), 0);
        }
    }

    /**
     *  activated on failed initialization
     * @param provider
     * @param youTubeInitializationResult
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {
        // Shows the dialog the library provides for this result, with request code 0.
        youTubeInitializationResult.getErrorDialog(getActivity(), 0).show();
    }

    /**
     * activated on destroy of running YoutubePlayer
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        try {
            // An IllegalStateException is swallowed so super.onDestroy still runs.
            if(mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.release();
                mPlayer = null;
            }
        }catch (IllegalStateException e) {

        }
        super.onDestroy();
    }

}
