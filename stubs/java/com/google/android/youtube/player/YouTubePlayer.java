package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player interface
 * (com.google.android.youtube.player.YouTubePlayer), which no registry here serves; implemented by
 * {@link YouTubePlayerSupportFragment}'s text player.
 */
public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT
    }

    /** What a player is initialized from (here the fragment). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    /** Loads the video and starts playing it at {@code timeMillis}. */
    void loadVideo(String videoId, int timeMillis);

    boolean isPlaying();

    void pause();

    /** After release every call throws IllegalStateException. */
    void release();
}
