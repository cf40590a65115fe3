/*
 * Supplies the share-sheet content for a finished plan: every text is built from the plan id, the
 * nickname and the optional title, with null nickname and image replaced by empty strings.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.common.callback.ShareContent
import com.zaltatro.moe.utils.AppConstants

class PlanShareInfo(val planId: String?, private val title: String?, private val nickName: String?, private val image: String?) : ShareContent {

    override fun getShareWebpageUrl(): String {
        // The plan id is put into the page path given to buildH5Url, and the resulting url is
        // reused inside the share and copy texts below.
        return String.format(AppConstants.buildH5Url("static/html/returnimg/?id=%s"), planId)
    }

    override fun getShareBitmapUrl(): String {
        return image ?: ""
    }

    override fun getShareContent(): String {
        return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~ \n %s %s", nickName ?: "", getShareWebpageUrl(), " （更多精彩动态，下载cosama app：https://h5.app.example/static/html/download.html）")
    }

    override fun getShareTitle(): String {
        // Elvis binds looser than plus, so a non-null title is returned unchanged and only a null
        // title falls back to nickname plus the fixed suffix.
        return title ?: (nickName ?: "") + "完成拍摄啦，快来查看返图吧"
    }

    override fun getShareSubtitleTitle(): String {
        return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~", nickName ?: "")
    }

    override fun getShareCopyContent(): String {
        return String.format("%s完成拍摄啦，快来查看返图吧！你想要的样子cosama都有，点击解锁全套~ \n %s", nickName ?: "", getShareWebpageUrl())
    }

    override fun getShareType(): Int {
        return 125
    }

    override fun getInShareType(): Int {
        return 4
    }
}
