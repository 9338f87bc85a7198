package org.piwik.sdk;

/**
 * Stand-in for the Piwik SDK's tracker configuration (org.piwik.sdk.TrackerConfig), which no
 * registry here serves: server API url, site id and tracker name.
 */
public class TrackerConfig {

    private final String mApiUrl;
    private final int mSiteId;
    private final String mTrackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
        mTrackerName = trackerName;
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public int getSiteId() {
        return mSiteId;
    }

    public String getTrackerName() {
        return mTrackerName;
    }
}
