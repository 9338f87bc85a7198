package org.piwik.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Piwik SDK's hit (org.piwik.sdk.TrackMe), which no registry here serves: the
 * tracking API's query parameters of one hit, in insertion order.
 */
public class TrackMe {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public TrackMe() {
    }

    /** A hit that starts with the parameters of {@code base}. */
    public TrackMe(TrackMe base) {
        mParams.putAll(base.mParams);
    }

    /** Sets a parameter; null removes it. */
    public synchronized TrackMe set(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return this;
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    /** The hit as the query string the tracking API would get (unencoded, to stay readable). */
    @Override
    public synchronized String toString() {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            pairs.add(entry.getKey() + "=" + entry.getValue());
        }
        return TextUtils.join("&", pairs);
    }
}
