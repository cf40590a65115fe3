/*
 * Holds the paging state of a comment list: the current page, the total, a loaded flag, a pending
 * count and the comments gathered so far. The comments list starts empty, not null, and
 * getComments returns the field itself, so callers that add to it change this state directly.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.CmyCommentEntity;

import java.util.ArrayList;

public class CommentListState {

    public boolean loaded = false;
    public int pending;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    private int page;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private int total;

    public ArrayList<CmyCommentEntity> getComments() {
        return comments;
    }

    public ArrayList<CmyCommentEntity> comments = new ArrayList<>();

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public void setPending(int pending) {
        this.pending = pending;
    }
}
