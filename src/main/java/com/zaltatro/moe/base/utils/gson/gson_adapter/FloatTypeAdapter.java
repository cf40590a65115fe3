/*
 * Reads a Float leniently for Gson. JSON null, booleans and strings that do not parse give 0.0f
 * with a log line. Numeric strings and number tokens are parsed, and writing turns null into 0.0f.
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readFloat(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        try {
            if (value == null) {
                value = 0.00F;
            }
            out.value((Float) value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Float readFloat(JsonReader jsonReader) {
        String s = null;
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0.00F;
            }

            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.00F;
            }

            if (jsonReader.peek() == JsonToken.STRING) {
                s = jsonReader.nextString();
                // A value beyond float range, such as "1e50", parses to infinity and does not
                // fail.
                if (NumberChecker.isFloat(s)) {
                    return Float.parseFloat(s);
                } else {
                    KGLog.e("TypeAdapter", s + " is not a number");
                    return 0.00F;
                }
            }

            // nextString returns a number token's own text, so 3.25 gives Float.valueOf("3.25"). A
            // parse failure here happens after the value is consumed and is caught below. Only an
            // object or array, which nextString rejects with IllegalStateException, needs the
            // skip.
            try {
                return Float.valueOf(jsonReader.nextString());
            } catch (IllegalStateException e) {
                jsonReader.skipValue();
                throw e;
            }
        } catch (Exception e) {
            KGLog.e("TypeAdapter", "Not a number :" + e.getMessage());
            return 0.00F;
        }
    }
}
