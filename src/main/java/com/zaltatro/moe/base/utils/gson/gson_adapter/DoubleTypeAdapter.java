/*
 * Reads a Double leniently for Gson. JSON null, booleans and strings that do not parse give 0.0
 * with a log line, numeric strings are parsed, and number tokens are read directly. Writing turns
 * null into 0.0.
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readDouble(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        try {
            if (value == null) {
                value = 0.00;
            }
            out.value((Double) value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path consumes the current value, so a bad field never leaves the reader stuck
     * mid-object and the following fields still decode.
     */
    public Double readDouble(JsonReader jsonReader) {
        String s = null;
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0.00;
            }

            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.00;
            }

            if (jsonReader.peek() == JsonToken.STRING) {
                s = jsonReader.nextString();
                // isDouble accepts whatever Double.parseDouble accepts, so "1e3" gives 1000.0 and
                // " 2.5 " gives 2.5 after trimming.
                if (NumberChecker.isDouble(s)) {
                    return Double.parseDouble(s);
                } else {
                    KGLog.e("TypeAdapter", s + " is not a number");
                    return 0.00;
                }
            } else {
                try {
                    return jsonReader.nextDouble();
                } catch (NumberFormatException | IllegalStateException e) {
                    // Skipping before the rethrow moves past an object or array that nextDouble
                    // rejected. The outer catch then returns 0.0.
                    jsonReader.skipValue();
                    throw e;
                }
            }
        } catch (Exception e) {
            KGLog.e("TypeAdapter", e.getMessage());
            return 0.00;
        }
    }
}
