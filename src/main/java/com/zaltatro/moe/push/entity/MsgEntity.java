package com.zaltatro.moe.push.entity;

import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A push message as a vendor channel hands it over: its id, for the click statistics, and the
 * message body, which PushNavigator reads as a PushEntity. Serializable, so the Xiaomi receiver
 * can pass it to the launcher activity in an intent.
 */
public class MsgEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgid;
    private String message;

    /**
     * Reads the content that arrived on the given push action, a JSON object
     * {"msgid": ..., "message": ...}. Returns null when the content is empty or not such an object.
     */
    public static MsgEntity build(String content, String action) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            MsgEntity entity = new MsgEntity();
            entity.msgid = json.optString("msgid");
            entity.message = json.optString("message");
            return entity;
        } catch (Exception e) {
            KGLog.d("MsgEntity", "bad push content on " + action + ": " + content);
            return null;
        }
    }

    public String getMsgid() {
        return msgid;
    }

    public String getMessage() {
        return message;
    }
}
