package com.zaltatro.shortvideoapp.common.entity;

/**
 * One exposed list item for the browse-depth (exposure) statistics: the video's id and its
 * position in the list, as text.
 */
public class BrowesDepthEntity {
    public String videoId;
    public String position;

    @Override
    public String toString() {
        return videoId + ":" + position;
    }
}
