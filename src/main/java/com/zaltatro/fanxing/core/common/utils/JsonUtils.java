/*
 * Two Gson instances are kept. The plain one serves toJson and the fromJson overloads that take no
 * Gson. The Uri-aware one is handed out by getGson() for callers to pass to the overloads that
 * take a Gson. The Uri adapter writes a Uri as its toString() text and reads it back with
 * Uri.parse. toMap and toJsonObject convert between org.json objects and maps without using Gson.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gson in one place: objects to JSON text and back. getGson() also reads and writes Uri fields
 * (as their string form), which plain Gson cannot rebuild.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so these shared statics can serve every caller at once.
     */
    private static final Gson GSON = new Gson();
    private static final UriTypeAdapter URI_ADAPTER = new UriTypeAdapter();
    private static final Gson URI_GSON = new GsonBuilder().registerTypeAdapter(Uri.class, URI_ADAPTER).create();

    public static Gson getGson() {
        return URI_GSON;
    }

    /**
     * Returned as Object so callers can register the same adapter on their own GsonBuilder without
     * seeing the private class.
     */
    public static Object getUriTypeAdapter() {
        return URI_ADAPTER;
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJson(Object obj, Gson gson) {
        return gson.toJson(obj);
    }

    /** Null for null or empty text; throws on malformed JSON. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, clazz, GSON);
    }

    public static <T> T fromJson(String json, Class<T> clazz, Gson gson) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * Takes a Type so generic targets, such as a list type from a TypeToken, keep their element
     * type; it always uses the plain Gson.
     */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    /** Each key of the object with its value as text. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives numbers, booleans and nested objects as their text, so the map loses
            // the original value types.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The map as a JSONObject; null gives an empty one. */
    public static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // Keys become text through String.valueOf, so a null key is stored as "null". A
                // value that put rejects, such as a NaN double, is skipped by the empty catch.
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    private static class UriTypeAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.toString());
        }

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return json == null || json.isJsonNull() ? null : Uri.parse(json.getAsString());
        }
    }
}
