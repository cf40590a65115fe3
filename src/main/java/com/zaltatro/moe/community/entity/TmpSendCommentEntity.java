/*
 * Holds temporary state around sending a comment: a sent flag, replies queued for deletion, a list
 * position, and a scroll position given as the first visible item and a top offset.
 */
package com.zaltatro.moe.community.entity;

import java.util.ArrayList;

public class TmpSendCommentEntity {
    public boolean isSendComent = false;
    /**
     * Starts empty, not null. getWillDelList hands out this same list, so changes made by callers
     * show up here.
     */
    public ArrayList<CmyReplyEntity> willDelList = new ArrayList<CmyReplyEntity>();
    private int firstVisiblePosition;
    private int top;
    public int position;

    public TmpSendCommentEntity() {
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public int getTop() {
        return top;
    }

    public ArrayList<CmyReplyEntity> getWillDelList() {
        return willDelList;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isSendComent() {
        return isSendComent;
    }

    public void setSendComent(boolean sendComent) {
        isSendComent = sendComent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
