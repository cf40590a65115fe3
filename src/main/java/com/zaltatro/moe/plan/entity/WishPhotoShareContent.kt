/*
 * Share content for a saved image. It supplies a local bitmap path and a fixed promotional text,
 * and returns empty strings for title, subtitle, web page url and copy text.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.common.callback.ShareContent

class WishPhotoShareContent (
    private val saveImgPath:String):ShareContent {

    override fun getShareType(): Int {
       return 124
    }

    override fun getShareTitle(): String {
        return ""
    }

    override fun getShareContent(): String {
        return " （更多精彩动态，下载example app：https://h5.app.example/static/html/download.html）"
    }

    /**
     * The path given at construction is the only per-instance data; every other getter returns a
     * constant.
     */
    override fun getShareBitmapUrl(): String {
        return saveImgPath
    }

    override fun getShareWebpageUrl(): String {
        return ""
    }

    override fun getInShareType(): Int {
        return 1002;
    }

    override fun getShareCopyContent(): String {
        return ""
    }

    override fun getShareSubtitleTitle(): String {
        return ""
    }

}
