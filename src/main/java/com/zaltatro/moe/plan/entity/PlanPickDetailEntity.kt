/*
 * Extends a plan with a recommendation list and a comm_obj value read from JSON. It also supplies
 * share text and links through the ShareContent overrides. These overrides are built from the
 * inherited user's nickname and avatar and from trainId.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.utils.AppConstants

/**
 * The no-argument constructor passes a freshly obtained Parcel to the parent's Parcel constructor.
 * Gson then sets the fields from JSON.
 */
class PlanPickDetailEntity protected constructor() : PlanEntity(android.os.Parcel.obtain()), ShareContent {

    @SerializedName(value = "length")
    private val length = 0

    @SerializedName(value = "rec")
    val recList: List<PlanEntity>? = null

    @SerializedName(value = "comm_obj")
    val commObj: CommObj? = null

    override fun getShareType(): Int {
        return 123
    }

    override fun getInShareType(): Int {
        return 4
    }

    override fun getShareWebpageUrl(): String {
        // trainId fills the placeholder in AppConstants.TRAIN_URL. A null trainId is formatted as
        // the text "null".
        return String.format(AppConstants.TRAIN_URL, trainId)
    }

    override fun getShareBitmapUrl(): String {
        // Falls back to an empty string when either the user or the avatar is null.
        return user?.avatar ?: ""
    }

    override fun getShareTitle(): String {
        val nickName = user?.nickname ?: ""
        return String.format("%s发起心动pick，快来参与！", nickName)
    }

    override fun getShareSubtitleTitle(): String {
        val nickName = user?.nickname ?: ""
        return String.format("%s拍什么，你说了算！快来拍板吧", nickName)
    }

    /**
     * A null user gives an empty nickname. The message ends with shareWebpageUrl, built from
     * trainId.
     */
    override fun getShareContent(): String {
        val nickName = user?.nickname ?: ""
        return String.format("%s拍什么，你说了算！快来拍板吧 \n %s %s", nickName, shareWebpageUrl, " （更多精彩动态，下载example app：https://h5.app.example/static/html/download.html）")
    }

    override fun getShareCopyContent(): String {
        val nickName = user?.nickname ?: ""
        return String.format("%s拍什么，你说了算！快来拍板吧 \n %s", nickName, shareWebpageUrl)
    }
}
