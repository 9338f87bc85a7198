package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's initialization result
 * (com.google.android.youtube.player.YouTubeInitializationResult), which no registry here serves.
 * The stand-in player only fails when no developer key is given.
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID;

    /** A dialog naming the failure and the caller's request code. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage("YouTube player could not start: " + name() + " (" + requestCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
