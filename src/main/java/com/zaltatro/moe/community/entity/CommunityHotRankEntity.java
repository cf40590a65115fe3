package com.zaltatro.moe.community.entity;

import com.zaltatro.moe.user.MoeUserEntity;

/**
 * One user of a circle's hot rank (热度榜) with the user's repute value.
 */
public class CommunityHotRankEntity {

    private MoeUserEntity user_info;
    private int repute_value;

    public MoeUserEntity getUser_info() {
        return user_info;
    }

    public int getRepute_value() {
        return repute_value;
    }
}
