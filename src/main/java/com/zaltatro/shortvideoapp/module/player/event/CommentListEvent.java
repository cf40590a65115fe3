package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted when a page of an opus's comments was loaded: type 1 loaded (count new comments), 2 the
 * request failed, 3 no comments at all, 4 no more comments. firstPage is 1 for the first page.
 */
public class CommentListEvent {
    public String opusId;
    public int type;
    public int page;
    public int count;
    public int firstPage;
    /** Whether a loaded page may be followed by another. */
    public boolean hasMore;

    public CommentListEvent(String opusId, int type, int page, int count) {
        this.opusId = opusId;
        this.type = type;
        this.page = page;
        this.count = count;
        this.firstPage = page == 1 ? 1 : 0;
        this.hasMore = type == 1 && count > 0;
    }
}
