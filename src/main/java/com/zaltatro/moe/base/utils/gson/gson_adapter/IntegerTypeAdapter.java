/*
 * Gson adapter for int fields. read hands each value to readInt, which peeks at the token type and
 * returns 0 instead of failing, while write puts null out as 0.
 */
package com.zaltatro.moe.base.utils.gson.gson_adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

/**
 * Lenient int reader, like LongTypeAdapter. Null, booleans, bad strings and any read error become
 * 0 after a log line, so read never throws.
 */
public class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public Object read(JsonReader reader) throws IOException {
        return readInt(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        try {
            if (value == null) {
                value = 0;
            }
            // A value that is not an Integer fails this cast; the error is printed and nothing is
            // written.
            out.value((Integer) value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer readInt(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                KGLog.e("TypeAdapter", "null is not a number");
                return 0;
            }

            if (jsonReader.peek() == JsonToken.BOOLEAN) {
                // nextBoolean consumes the token, so the reader moves past it before 0 is
                // returned.
                KGLog.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0;
            }

            if (jsonReader.peek() == JsonToken.STRING) {
                String s = jsonReader.nextString();
                if (NumberChecker.isInt(s)) {
                    return Integer.parseInt(s);
                } else {
                    KGLog.e("TypeAdapter", s + " is not a int number");
                    return 0;
                }
            }

            try {
                // For 3.5, or an object or array, nextInt throws without consuming the token;
                // skipValue steps past the whole value so the next field still reads, and the
                // rethrow lands in the catch below, which returns 0.
                return jsonReader.nextInt();
            } catch (NumberFormatException | IllegalStateException e) {
                jsonReader.skipValue();
                throw e;
            }
        } catch (Exception e) {
            KGLog.e("TypeAdapter", "Not a number :" + e.getMessage());
            return 0;
        }
    }
}
