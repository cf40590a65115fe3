package com.zaltatro.moe.news.entity;

/**
 * Tells the message tab that a red-dot counter changed. index names the counter (100 at, 101
 * reply, 102 like, 103 private message, 0 notice); changeType 1 means it was read and is cleared.
 */
public class DotEvent {

    private int index;
    private int count;
    private int changeType;

    public DotEvent(int index, int count, int changeType) {
        this.index = index;
        this.count = count;
        this.changeType = changeType;
    }

    public int getIndex() {
        return index;
    }

    public int getChangeType() {
        return changeType;
    }
}
