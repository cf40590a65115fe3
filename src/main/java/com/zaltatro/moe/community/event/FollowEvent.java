package com.zaltatro.moe.community.event;

/**
 * Posted on the EventBus when the current user follows (1) or unfollows (0) a user, so that
 * every list showing that user can update its follow state.
 */
public class FollowEvent {

    private final String userId;
    private final int followState;

    public FollowEvent(String userId, int followState) {
        this.userId = userId;
        this.followState = followState;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 1 for followed, anything else for not followed.
     */
    public int getFollowState() {
        return followState;
    }
}
