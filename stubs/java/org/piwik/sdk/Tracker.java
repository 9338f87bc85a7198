package org.piwik.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Piwik SDK's tracker (org.piwik.sdk.Tracker), which no registry here serves.
 * Each hit is completed with the site id and the app's base url, as the SDK does before sending,
 * and then kept in memory ({@link #getHits()}) and written to the log instead of being sent.
 */
public class Tracker {

    private static final String TAG = "PiwikTracker";

    private final String mBaseUrl;
    private final TrackerConfig mConfig;
    private final List<TrackMe> mHits = new ArrayList<>();

    Tracker(String packageName, TrackerConfig config) {
        mBaseUrl = "http://" + packageName;
        mConfig = config;
        Log.i(TAG, "tracker " + config.getTrackerName() + " for " + config.getApiUrl() + " site "
                + config.getSiteId() + (Piwik.usingTlsModification ? " (TLS modification)" : ""));
    }

    /** The SDK sends queued hits in batches at this interval; here nothing is sent, so it is only logged. */
    public void setDispatchInterval(long dispatchInterval) {
        Log.i(TAG, mConfig.getTrackerName() + " dispatch interval " + dispatchInterval + " ms");
    }

    /**
     * Completes the hit (site id, record flag, absolute url under the app's base url) and keeps it.
     */
    public synchronized void track(TrackMe trackMe) {
        String url = trackMe.get("url");
        if (url != null && !url.startsWith("http")) {
            trackMe.set("url", mBaseUrl + (url.startsWith("/") ? "" : "/") + url);
        }
        trackMe.set("idsite", String.valueOf(mConfig.getSiteId())).set("rec", "1");
        mHits.add(trackMe);
        Log.i(TAG, "track " + trackMe);
    }

    /** Hits tracked so far, oldest first. */
    public synchronized List<TrackMe> getHits() {
        return new ArrayList<>(mHits);
    }
}
