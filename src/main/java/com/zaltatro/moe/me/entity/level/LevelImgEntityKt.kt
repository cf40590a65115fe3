/*
 * Looks up image URLs for a level in the list held by MyApplication, taking the first entry whose
 * level matches. Both lookups return an empty string when that list is null or no entry has the
 * level.
 */
@file:JvmName("LevelImgEntityKt")

package com.zaltatro.moe.me.entity.level

import com.zaltatro.moe.MyApplication

/**
 * Example: with preferredSmall true and a null or empty smallMedalImg, bigMedalImg is returned
 * instead, and that value can itself be null.
 */
fun getUserLevelImg(level: Int, preferredSmall: Boolean = true): String? {
    val userLevelImgList = MyApplication.getUserLevelImgList()
    if (userLevelImgList != null) {
        val userLevelImg = userLevelImgList.firstOrNull { it.level == level }
        if (userLevelImg != null) {
            return if (preferredSmall) {
                // Fall back to the big medal when no small one is set
                if (userLevelImg.smallMedalImg.isNullOrEmpty()) {
                    userLevelImg.bigMedalImg
                } else {
                    userLevelImg.smallMedalImg
                }
            } else {
                userLevelImg.bigMedalImg
            }
        } else {
            return ""
        }
    } else {
        return ""
    }
}

fun getUserHangingImgUrl(level: Int): String {
    val userLevelImgList = MyApplication.getUserLevelImgList()
    if (userLevelImgList != null) {
        val userLevelImg = userLevelImgList.firstOrNull { it.level == level }
        if (userLevelImg != null) {
            return userLevelImg.hangingImg ?: ""
        } else {
            return ""
        }
    } else {
        return ""
    }
}
