/*
 * Represents one picture-and-text message with title, text, an action code and extra parameters,
 * and derives its display layout type. getMsgTypeId recomputes the type on every call, so a value
 * given to setMsgTypeId is overwritten on the next read. Equality and hashing use only id.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SVMsgPixTxtEntity implements ImageMarker {
    public long id;
    public long create_time;
    public String img = "";
    public String title = "";
    public String content = "";
    public int action_type;
    public ExtraParams extra;

    /**
     * As a non-static inner class, each instance is bound to an enclosing SVMsgPixTxtEntity. Its
     * fields default to empty strings rather than null.
     */
    public class ExtraParams implements ImageMarker {
        public String videoId = "";
        public String topicId = "";
        public String activityUrl = "";
        public String audio_id = "";
        public String user_audio_id = "";
        public String oriVideoId = "";
        public String event = "";
        public String vip_code= "";
    }

    @MsgTypeId
    private int msgTypeId=MsgTypeId.SMALL_PIC_TXT;

    @MsgTypeId
    public int getMsgTypeId() {
        // action_type 112 gives VIDEO_PIC_TXT, and 119, 120 or 122 give TYPE_UPLOAD_APPLY. Any
        // other value gives ONLY_TXT when img is null or empty, otherwise SMALL_PIC_TXT.
        // BIG_PIC_TXT and FOOTER_TV never come from here.
        if(action_type == 112) {
            msgTypeId = MsgTypeId.VIDEO_PIC_TXT;
        } else if(action_type == 119 || action_type == 120 || action_type == 122) {
            msgTypeId = MsgTypeId.TYPE_UPLOAD_APPLY;
        } else {
            if(TextUtils.isEmpty(img)) {
                msgTypeId = MsgTypeId.ONLY_TXT;
            } else {
                msgTypeId = MsgTypeId.SMALL_PIC_TXT;
            }
        }
        return msgTypeId;
    }

    public void setMsgTypeId(@MsgTypeId int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SVMsgPixTxtEntity)) {
            return false;
        }
        SVMsgPixTxtEntity o1 = (SVMsgPixTxtEntity) o;
        return id == o1.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so it agrees with
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    public @interface MsgTypeId {
        int BIG_PIC_TXT = 0;
        int SMALL_PIC_TXT = 1;
        int VIDEO_PIC_TXT = 2;
        int ONLY_TXT = 3;
        int FOOTER_TV = 4;
        int TYPE_UPLOAD_APPLY = 6;

        int TYPE_COUNT = 5;
    }
}
