/*
 * Gson-mapped record of one supporter: the user from JSON key "user" and the reward list from
 * "return_on_txt", exposed through getters.
 */
package com.zaltatro.moe.plan.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.List;

public class SupporterInfo {

    @SerializedName("return_on_txt")
    private List<RewardEntity> rewards;

    @SerializedName("user")
    private MoeUserEntity user;

    public List<RewardEntity> getRewards() {
        return rewards;
    }

    public MoeUserEntity getUser() {
        return user;
    }

}
