package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

/**
 * A user named with "@" in a comment: the index-th "@" of the text (counted from 1) starts the
 * name.
 */
public class AtUserEntity {
    public int index;
    public String nick_name;
    public long kugou_id;
}
