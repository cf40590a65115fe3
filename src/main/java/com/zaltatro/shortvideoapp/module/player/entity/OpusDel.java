package com.zaltatro.shortvideoapp.module.player.entity;

/**
 * An entry of a delete request: what is deleted (type 1 an opus) and its id.
 */
public class OpusDel {
    public int type;
    public String id;
}
