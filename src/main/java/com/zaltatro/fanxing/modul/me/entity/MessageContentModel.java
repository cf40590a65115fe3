/*
 * A plain message record that converts itself to and from org.json objects. MessageCache uses
 * toJsonObject to persist kept messages, and fromJson rebuilds a model field by field, with
 * defaults for anything absent.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知内容系实体类
 */
public class MessageContentModel implements ImageMarker {

    /**
     * 消息类型
     */
    public int type;
    /**
     * 消息发送时间
     */
    public long time;
    /**
     * 消息内容
     */
    public String msg;

    public boolean hasRead = false;

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("msg", msg);
            jsonObject.put("hasRead", hasRead);
        } catch (JSONException e) {
            //never happen
        }
        return jsonObject;
    }

    /**
     * A null object yields a default model (type 0, time 0, msg null, unread). A missing key gets
     * the opt default instead, so a msg saved as null, which org.json's put drops from the object,
     * comes back as an empty string.
     */
    public static MessageContentModel fromJson(JSONObject jsonObject) {
        MessageContentModel msg = new MessageContentModel();
        if (jsonObject != null) {
            msg.type = jsonObject.optInt("type");
            msg.time = jsonObject.optLong("time");
            msg.msg = jsonObject.optString("msg");
            msg.hasRead = jsonObject.optBoolean("hasRead");
        }
        return msg;
    }
}
