/*
 * Contract for audio with a start/end window, remote URL and local path, sharing one base URL.
 */
package com.zaltatro.moe.activity.choiceimage.entity

import com.zaltatro.moe.utils.AppConstants

interface MusicMp3Source {
    fun getMp3StartTime(): Long
    fun getMp3EndTime(): Long
    fun getMp3Url(): String
    fun getMp3Path():String
    fun getBaseUrl(): String{
        return AppConstants.API_BASE_URL + "circle/music_url/"
    }
}
