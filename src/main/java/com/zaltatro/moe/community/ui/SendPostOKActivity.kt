/*
 * Shows the screen seen after a post is published, with share targets and the post's circle.
 * start() sends the Post as the "post" extra, and getCreateData stores it through mPost into post.
 * If no Post arrives, the screen shows a toast and finishes. initViews fills in or hides the
 * circle section from post.block. Each share button reports the post through PostActionLogic, logs
 * a share event with its own code through ShareTracker, and then calls ShareHelper with this
 * activity as the ShareListener. Only onComplete reacts to a share, by showing a toast.
 */
package com.zaltatro.moe.community.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.common.callback.CancelMsg
import com.zaltatro.common.callback.CompleteMsg
import com.zaltatro.common.callback.ErrorMsg
import com.zaltatro.common.callback.ShareListener
import com.zaltatro.common.share2.ShareHelper
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ShareTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.logic.PostActionLogic
import kotlinx.android.synthetic.main.activity_send_ok_show.*

class SendPostOKActivity : SingBaseCompatActivity(), ShareListener {
    // This backing field for mPost is read directly by initViews, while the listeners go through
    // mPost, so both see the same value.
    private var post: Post? = null
    var mPost: Post?
        get() = post
        set(mPost) {
            this.post = mPost
        }

    override fun creatLogic(): BaseLogic {
        return buildLogic()
    }

    override fun onStart(shareType: Int) {

    }

    // Only a completed share gives the user feedback; start, cancel and error are ignored.
    override fun onComplete(type: Int, paramCompleteMsg: CompleteMsg?) {
        "分享成功".showToast()
    }

    override fun onCancel(type: Int, cancelMsg: CancelMsg?) {

    }

    override fun onError(type: Int, errorMsg: ErrorMsg?) {

    }

    protected fun buildLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun getCreateData(data: Intent?) {
        if (data != null) {
            val serializableExtra = data.getSerializableExtra("post")
            // If the extra is missing or is not a Post, mPost stays null, and the check below then
            // closes the screen.
            if (serializableExtra is Post) {
                mPost = serializableExtra
            }
        }

        if (mPost == null) {
            "数据有误".showToast()
            finish()
        }
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.text = "发布成功"

        // The attend count and title are set only when the post has a block; otherwise the check
        // below hides the section.
        post?.let {
            it.block?.let {block ->
                care_circle_num_tv.text = block.attend_cnt.toString()
                circle_name_tv.text = block.title
            }
        }

        // Hide the circle info when the post belongs to no circle
        if (post == null || post!!.block == null) {
            circle_name_tv.setGone()
            circle_info_layout.setGone()
        }
    }

    override fun createContetntView(): Int {
        return R.layout.activity_send_ok_show
    }

    override fun addListeners() {
        wechat_layout.setOnClickListener {
            PostActionLogic.getInstance().reportPost(mPost, TAG)
            // All five share listeners follow the same order: report, track, share. Only the
            // tracking code differs, from 102 to 106. If mPost were null, the id would be sent as
            // the string "null".
            ShareTracker.reportTzShare("20", mPost?.post_id.toString(), 102)
            ShareHelper.shareToWeChat(this, mPost, this)
        }

        wehcat_friend_layout.setOnClickListener {
            PostActionLogic.getInstance().reportPost(mPost, TAG)
            ShareTracker.reportTzShare("20", mPost?.post_id.toString(), 103)
            ShareHelper.shareToWeChatMoments(this, mPost, this)
        }

        sina_layout.setOnClickListener {
            PostActionLogic.getInstance().reportPost(mPost, TAG)
            ShareTracker.reportTzShare("20", mPost?.post_id.toString(), 106)
            // Sina is the only share call that also receives the code, and it is the same 106 that
            // was tracked.
            ShareHelper.shareToSina(this, mPost, 106, this)
        }

        qq_layout.setOnClickListener {
            PostActionLogic.getInstance().reportPost(mPost, TAG)
            ShareTracker.reportTzShare("20", mPost?.post_id.toString(), 104)
            ShareHelper.shareToQq(this, mPost, this)
        }

        qzone_layout.setOnClickListener {
            PostActionLogic.getInstance().reportPost(mPost, TAG)
            ShareTracker.reportTzShare("20", mPost?.post_id.toString(), 105)
            ShareHelper.shareToQzone(this, mPost, this)
        }

        circle_name_tv.setOnClickListener {
            val block = mPost?.block
            // With no block, circleId is null; the tracker gets null, and the circle list opens
            // with id 0.
            val circleId = block?.id
            try {
                ShareTracker.reportQzClick("29", circleId)
                AppNavigator.openCircleInfoList(it.context, "", circleId?.toInt() ?: 0, "", null)
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun beginAction() {

    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    companion object {
        /**
         * If either argument is null, a toast is shown and nothing starts; otherwise the Post goes
         * under the "post" key that getCreateData reads.
         */
        fun start(context: Context?, post: Post?) {
            if (post == null || context == null) {
                "数据有误".showToast()
                return
            }
            val intent = Intent(context, SendPostOKActivity::class.java)
            intent.putExtra("post", post)
            context.startActivity(intent)
        }
    }

}
