package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

/**
 * One message kept for the message center's summary rows: who sent it, its text and the title
 * of the video it is about.
 */
public class MsgContentEntity {
    public long kugou_id;
    public String nick_name;
    public String content;
    public String title;

    public MsgContentEntity(long kugouId, String nickName, String content, String title) {
        this.kugou_id = kugouId;
        this.nick_name = nickName;
        this.content = content;
        this.title = title;
    }
}
