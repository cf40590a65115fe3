package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * One page of an opus's comments as the server sends it: the comment thread id (childrenid), the
 * total count and the number of pages.
 */
public class SVCommentListResult implements ImageMarker {
    public String childrenid;
    public int count;
    public int maxPage;
    public List<SVComment> list;
}
