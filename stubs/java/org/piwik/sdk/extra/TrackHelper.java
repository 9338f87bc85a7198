package org.piwik.sdk.extra;

import org.piwik.sdk.TrackMe;

/**
 * Stand-in for the Piwik SDK's hit builder (org.piwik.sdk.extra.TrackHelper), which no registry
 * here serves. A helper carries base parameters (the visit variables) into every screen hit it
 * builds.
 */
public class TrackHelper {

    private final TrackMe mBaseTrackMe = new TrackMe();

    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    /** Visit-scope variables ("_cvar") sent with every hit built by this helper. */
    public TrackHelper visitVariables(CustomVariables variables) {
        mBaseTrackMe.set("_cvar", variables.toString());
        return this;
    }

    public Screen screen(String path) {
        return new Screen(this, path);
    }

    /**
     * A screen view: the path becomes the hit's url, the title (or else the path) its action name,
     * and the variables go into the screen scope ("cvar").
     */
    public static class Screen {
        private final TrackHelper mHelper;
        private final String mPath;
        private final CustomVariables mVariables = new CustomVariables();
        private String mTitle;

        Screen(TrackHelper helper, String path) {
            mHelper = helper;
            mPath = path;
        }

        public Screen variable(int index, String name, String value) {
            mVariables.put(index, name, value);
            return this;
        }

        public Screen title(String title) {
            mTitle = title;
            return this;
        }

        /** Null when there is no path, since such a screen cannot be tracked. */
        public TrackMe build() {
            if (mPath == null) {
                return null;
            }
            return new TrackMe(mHelper.mBaseTrackMe)
                    .set("url", mPath)
                    .set("action_name", mTitle != null ? mTitle : mPath)
                    .set("cvar", mVariables.isEmpty() ? null : mVariables.toString());
        }
    }
}
