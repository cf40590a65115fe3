package com.zaltatro.shortvideoapp.common.entity;

/**
 * One exposed list item for the browse-depth (exposure) statistics: the video's id and its
 * position in the list, as text.
 */
public class BrowesDepthEntity {
    public String videoId;
    public String position;
    /** The sub-category label id the item was listed under, or null. */
    public String tag;

    @Override
    public String toString() {
        return videoId + ":" + position;
    }
}
