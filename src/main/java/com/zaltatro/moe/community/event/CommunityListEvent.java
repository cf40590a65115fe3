package com.zaltatro.moe.community.event;

/**
 * Switches the post detail reply list between all replies and the author's replies only (只看楼主).
 */
public class CommunityListEvent {

    public boolean onlyAuthor;
}
