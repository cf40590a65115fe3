package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * One comment fetched on its own (the first-level comment).
 */
public class SVCommentDetailResult implements ImageMarker {
    public SVComment oneComment;
}
