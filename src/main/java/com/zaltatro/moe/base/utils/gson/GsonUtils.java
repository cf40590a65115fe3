/*
 * Supplies one shared Gson set up to read loosely typed server JSON. Number and string fields go
 * through lenient adapters, any List field tolerates bad input, and GsonBean types are decoded
 * with a plain Gson. fromJsonList decodes a JSON array element by element with that shared
 * instance. buildParameterizedType builds nested generic Type values for calls that need them.
 */
package com.zaltatro.moe.base.utils.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.moe.base.utils.gson.gson_adapter.DoubleTypeAdapter;
import com.zaltatro.moe.base.utils.gson.gson_adapter.FloatTypeAdapter;
import com.zaltatro.moe.base.utils.gson.gson_adapter.IntegerTypeAdapter;
import com.zaltatro.moe.base.utils.gson.gson_adapter.LongTypeAdapter;
import com.zaltatro.moe.base.utils.gson.gson_adapter.StringTypeAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gson解析工具类
 *
 */
public class GsonUtils {

    private static Gson gson;

    private GsonUtils() {
    }

    /**
     * Builds the instance lazily, once, under the class lock. Later calls return the same object,
     * so the registered adapters cannot change after the first call.
     */
    public static Gson getGson() {
        synchronized (GsonUtils.class) {
            if (gson == null) {

                // Only primitive int gets the integer adapter, so an Integer field uses Gson's
                // default handling. Double, long and float are covered in both primitive and boxed
                // form.
                GsonBuilder gsonBuilder = new GsonBuilder();

                //注册类型转换适配器
                gsonBuilder.registerTypeAdapter(int.class, new IntegerTypeAdapter())
                        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                        .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                        .registerTypeAdapter(Long.class, new LongTypeAdapter())
                        .registerTypeAdapter(long.class, new LongTypeAdapter())
                        .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                        .registerTypeAdapter(float.class, new FloatTypeAdapter())
                        .registerTypeAdapter(String.class, new StringTypeAdapter());

                // As a hierarchy adapter this also covers ArrayList and other List subtypes. It
                // only decodes, since no serializer is registered.
                gsonBuilder.registerTypeHierarchyAdapter(List.class, new JsonDeserializer<List<?>>() {
                    @Override
                    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return readList(json, typeOfT, context);
                    }

                    public List<?> readList(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                        // A non-array value such as null, "" or {} becomes an empty list instead
                        // of an error.
                        if (!json.isJsonArray()) {
                            return new ArrayList<>();
                        }

                        try {
                            JsonArray jsonArray = json.getAsJsonArray();
                            // The element type is the first type argument, so a raw List field
                            // fails this cast. That failure, like any element that fails to
                            // decode, empties the whole list through the catch.
                            Type innerType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                            List<Object> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                Object result = context.deserialize(jsonArray.get(i), innerType);
                                list.add(result);
                            }
                            return list;
                        } catch (Exception e) {
                            return new ArrayList<>();
                        }
                    }
                });

                // Applies to every type that implements GsonBean.
                gsonBuilder.registerTypeHierarchyAdapter(GsonBean.class, new JsonDeserializer<GsonBean>() {
                    @Override
                    public GsonBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return readBean(json, typeOfT, context);
                    }

                    public GsonBean readBean(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        if (json.isJsonObject()) {
                            // A fresh plain Gson is used, so fields inside the bean are read with
                            // Gson's defaults, not the lenient adapters above. Calling
                            // context.deserialize here would re-enter this same adapter.
                            Gson gson = new Gson();
                            return gson.fromJson(json, typeOfT);
                        }
                        // Primitives, arrays and JSON null decode to null instead of failing.
                        return null;
                    }
                });

                //创建Gson对象
                gson = gsonBuilder.create();
            }
        }
        return gson;
    }

    /**
     * 输入为空时返回{@link Collections#emptyList()}
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        // From here on the list is mutable. A parse error or non-array input logs and returns the
        // elements decoded before the failure, possibly none.
        List<T> list = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(json).getAsJsonArray();
            for (final JsonElement jsonElement : array) {
                T bean = getGson().fromJson(jsonElement, clazz);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Folds the types from the right into one nested generic type, and each earlier type takes the
     * next as its single argument. Example: (List, Set, String) gives Set<String> on the first
     * pass and List<Set<String>> on the second. Null or empty input gives null, and a single type
     * is returned as it is.
     */
    public static Type buildParameterizedType(Type... args) {
        if (args != null && args.length != 0) {
            if (args.length == 1) {
                return args[0];
            } else {
                Type lastType = null;

                for (int i = args.length - 1; i > 0; --i) {
                    Type pre = args[i - 1];
                    // TypeToken.getParameterized checks argument counts. Each type except the last
                    // must be a class with exactly one type parameter, or this throws.
                    lastType = TypeToken.getParameterized(pre, lastType == null ? args[i] : lastType).getType();
                }

                return lastType;
            }
        } else {
            return null;
        }
    }
}
