/*
 * Holds the sign-in screen data: the reward items, the rule lines, a first-sign flag stored as an
 * integer, and an optional title read from the "text" key.
 */
package com.zaltatro.moe.me.entity

import com.google.gson.annotations.SerializedName

data class SignInfoEntity(@field:SerializedName("award_list") val awardList: List<SignRewardInfoEntity>,
                          @field:SerializedName("award_rule_list") val awardRuleList: List<String>,
                          @field:SerializedName("is_first_sign") val isFirstSign: Int,
                          @field:SerializedName("text") val title: String?)
