package com.zaltatro.fanxing.core.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the extra string of a statistics event: the given keys and values as a JSON object.
 */
public class StatisticsParams {

    private final JSONObject json = new JSONObject();

    public static StatisticsParams create() {
        return new StatisticsParams();
    }

    /** Adds the pair; a null value leaves the key out. */
    public StatisticsParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public String build() {
        return json.toString();
    }
}
