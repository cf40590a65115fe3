package com.zaltatro.shortvideo.media.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to object through Gson.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /** The parsed object, or null when the text is not valid JSON for the type. */
    public static <T> T jsonToObj(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
