/*
 * Lenient Gson adapter for String fields. A read always yields a non-null string: numbers keep
 * their text, and other non-string values become "" with a log line. Writing null emits "".
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

/**
 * 类描述：容错读取字符串，null、布尔值及"null"均转为空字符串
 */
public class StringTypeAdapter extends TypeAdapter {

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        try {
            if (value == null) {
                value = "";
            }
            out.value((String) value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Never returns null, so callers can use the result without a null check.
     */
    public String readString(JsonReader jsonReader) {
        String s = null;
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a string");
                return "";
            }

            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a string");
                return "";
            }

            if (jsonReader.peek() == JsonToken.STRING) {
                s = jsonReader.nextString();
                // The "null" test ignores case, so "NULL" and "Null" also become "", as does an
                // empty string.
                if (!TextUtils.isEmpty(s) && !TextUtils.equals("null", s.toLowerCase())) {
                    return s;
                } else {
                    return "";
                }
            } else {
                // Numbers come back as their text, so 12 gives "12". Objects and arrays are
                // skipped and end as "".
                JsonToken token = jsonReader.peek();
                // skipValue consumes the whole nested value, so the fields after it still decode.
                if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                    jsonReader.skipValue();
                    KGLog.e("TypeAdapter", token + " is not a string");
                    return "";
                }
                s = jsonReader.nextString();
                if (s == null) {
                    return "";
                }
                return s;
            }
        } catch (Exception e) {
            // Any other token, such as a property name or the end of an object, makes nextString
            // throw and lands here with "".
            KGLog.e("TypeAdapter", "Not a string  :" + e.getMessage());
            return "";
        }
    }
}
