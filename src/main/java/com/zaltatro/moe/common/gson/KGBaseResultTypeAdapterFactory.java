/*
 * Hooks the reading of ApiResponse: when status is a primitive whose string form is not "1", the
 * data field is moved into message before binding. For example {"status":0,"data":"expired"} binds
 * as {"status":0,"message":"expired"}, replacing any message already there.
 */
package com.zaltatro.moe.common.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.moe.base.ApiResponse;

public class KGBaseResultTypeAdapterFactory extends HookTypeAdapterFactory<ApiResponse> {

    private static final String SUCCESS_STATUS = String.valueOf(1);

    public KGBaseResultTypeAdapterFactory() {
        super(ApiResponse.class);
    }

    /**
     * status不为成功时，把data字段移到message字段
     *
     * @param tree 解析之前的json对象树,用来拿到status和data字段
     */
    @Override
    protected void beforeRead(JsonElement tree) {
        // getAsJsonObject throws if the response body is not a JSON object.
        JsonObject treeObj = tree.getAsJsonObject();
        JsonElement statusElement = treeObj.get("status");
        // A missing or non-primitive status leaves the tree untouched.
        if (statusElement != null && statusElement.isJsonPrimitive()) {
            // Compared as strings, so both 1 and "1" count as success.
            if (!SUCCESS_STATUS.equals(statusElement.getAsString())) {
                JsonElement dataElement = treeObj.get("data");
                if (dataElement == null) {
                    return;
                }
                treeObj.remove("data");
                treeObj.add("message", dataElement);
            }
        }
    }

}
