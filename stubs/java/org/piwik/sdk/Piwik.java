package org.piwik.sdk;

import android.content.Context;

/**
 * Stand-in for the Piwik (Matomo) Android SDK entry point (org.piwik.sdk.Piwik), which no registry
 * here serves. It hands out {@link Tracker}s that keep their hits in memory and in the log; no
 * analytics server is contacted.
 */
public class Piwik {

    /**
     * Set by the app to ask for the TLS-adjusted connection of the SDK build it was made with.
     * Nothing is sent here, so the flag only shows in each new tracker's log line.
     */
    public static boolean usingTlsModification;

    private static Piwik sInstance;

    private final Context mContext;

    private Piwik(Context context) {
        mContext = context;
    }

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik(context.getApplicationContext());
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(mContext.getPackageName(), config);
    }
}
