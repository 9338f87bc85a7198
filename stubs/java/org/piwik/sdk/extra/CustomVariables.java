package org.piwik.sdk.extra;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Piwik SDK's custom variables (org.piwik.sdk.extra.CustomVariables), which no
 * registry here serves: numbered name/value slots, written in the tracking API's JSON form
 * {"1":["name","value"],...}.
 */
public class CustomVariables {

    private final Map<Integer, String[]> mVars = new TreeMap<>();

    public CustomVariables put(int index, String name, String value) {
        mVars.put(index, new String[]{name, value});
        return this;
    }

    boolean isEmpty() {
        return mVars.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<Integer, String[]> entry : mVars.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":[")
                    .append(JSONObject.quote(entry.getValue()[0])).append(',')
                    .append(JSONObject.quote(entry.getValue()[1])).append(']');
        }
        return json.append('}').toString();
    }
}
