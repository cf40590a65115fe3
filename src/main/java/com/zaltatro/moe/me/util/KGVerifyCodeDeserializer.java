/*
 * Gson deserializer that turns a verification-code response into a KGVerifyCodeEntity. A status of
 * 1 reads captcha and count from the data object. Any other status reads error_code and treats
 * data as an error string. Numbers may arrive as JSON numbers or as numeric strings, and parseInt
 * handles both.
 */
package com.zaltatro.moe.me.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.moe.me.entity.KGVerifyCodeEntity;

import java.lang.reflect.Type;

public class KGVerifyCodeDeserializer implements JsonDeserializer{
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parseEntity(json,typeOfT,context);
    }
    /**
     * 解析json
     */
    public KGVerifyCodeEntity parseEntity(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsJsonObject throws IllegalStateException when the root is not an object. A missing
        // or non-primitive status returns null instead of an entity.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement statusEl = jsonObject.get("status");
        if (!(statusEl instanceof JsonPrimitive)) {
            return null;
        }
        int statusCode = parseInt((JsonPrimitive)statusEl);
        KGVerifyCodeEntity response = new KGVerifyCodeEntity();
        response.setStatus(statusCode);
        // Fields that are absent or of the wrong JSON type are skipped and keep the entity's
        // defaults.
        if (1 == statusCode) {
            JsonElement dataEl = jsonObject.get("data");
            if (dataEl instanceof JsonObject) {
                JsonObject dataObj = (JsonObject)dataEl;
                JsonElement msgEl = dataObj.get("msg");
                if (msgEl instanceof JsonPrimitive) {
                    response.setCaptcha(msgEl.getAsString());
                }
                JsonElement countEl = dataObj.get("count");
                if (countEl instanceof JsonPrimitive) {
                    response.setCount(parseInt((JsonPrimitive)countEl));
                }
            }
        } else {
            JsonElement errorCodeEl = jsonObject.get("error_code");
            if (errorCodeEl instanceof JsonPrimitive) {
                response.setErrorCode(parseInt((JsonPrimitive)errorCodeEl));
            }
            JsonElement dataEl = jsonObject.get("data");
            if (dataEl instanceof JsonPrimitive) {
                response.setError(dataEl.getAsString());
            }
        }
        return response;
    }
    /**
     * A numeric primitive is truncated by intValue, so 3.7 gives 3. The string "12" gives 12,
     * while "abc" fails Integer.parseInt and is rethrown as JsonSyntaxException so Gson reports a
     * parse error.
     */
    private static int parseInt(JsonPrimitive jp) throws JsonParseException {
        if (jp.isNumber()) {
            return jp.getAsNumber().intValue();
        }
        try {
            return Integer.parseInt(jp.getAsString());
        } catch (NumberFormatException ne) {
            throw new JsonSyntaxException(ne);
        }
    }
}
