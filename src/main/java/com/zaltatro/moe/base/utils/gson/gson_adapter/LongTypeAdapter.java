/*
 * Reads a Long leniently for Gson. JSON null, booleans and non-numeric strings give 0 with a log
 * line. Quoted and bare whole numbers are parsed, and writing turns null into 0.
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readLong(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        try {
            if (value == null) {
                value = 0L;
            }
            out.value((Long) value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch consumes the current value before returning, so 0 replaces a bad value without
     * disturbing the rest of the object.
     */
    public Long readLong(JsonReader jsonReader) {
        String s = null;
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0L;
            }

            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0L;
            }

            if (jsonReader.peek() == JsonToken.STRING) {
                s = jsonReader.nextString();
                // Quoted values are parsed as a long. A string that is not a long logs and gives 0.
                try {
                    // Example: "42" gives 42, while "4.2" and "9223372036854775808", which
                    // overflows long, both give 0.
                    return Long.parseLong(s);
                } catch (NumberFormatException e) {
                    KGLog.e("TypeAdapter", s + " is not a long number");
                    return 0L;
                }
            }

            // A fractional number such as 1.5 fails here, is skipped and gives 0.
            try {
                // A number with an exact whole value, such as 2.0, is accepted by nextLong and
                // gives 2.
                return jsonReader.nextLong();
            } catch (NumberFormatException | IllegalStateException e) {
                jsonReader.skipValue();
                throw e;
            }
        } catch (Exception e) {
            KGLog.e("TypeAdapter", "Not a number :" + e.getMessage());
            return 0L;
        }
    }
}
