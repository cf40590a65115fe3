package com.zaltatro.fanxing.shortvideo.entity;

/** A configured place for a sticker: the sticker id (type) and the list index it goes to. */
public class SenseSortEntity {
    private String type;
    private int index;

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
