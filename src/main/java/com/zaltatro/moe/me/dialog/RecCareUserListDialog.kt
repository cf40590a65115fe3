/*
 * Shows a non-cancelable list of recommended users with a follow-all button and a close button,
 * and counts each creation in FirstTaskGuideManager's local record. Follow-all joins the ids of
 * users not yet followed into one comma list and sends it through MoeCoroutineApi. On success it
 * shows a toast and closes; on failure it toasts the server message or a fallback string. The
 * success path and the close button both go through recordAndDismiss, but only the close button
 * also stores today's date as the last close.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ResultCallback
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.adapter.DialogRecCareUserAdapter
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import kotlinx.android.synthetic.main.dialog_rec_care_userlist.*

/**
 * 新手任务 推荐关注用户弹窗
 */
class RecCareUserListDialog(context: Context, private val mDataList: List<RecommendCareUserEntity>) : AppCompatDialog(context, R.style.dialogStyle2), SourcePath {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rec_care_userlist)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        ListTracker.trackExposure20185()
        rv_list.layoutManager = LinearLayoutManager(context)
        val adapter = DialogRecCareUserAdapter(this, mDataList)
        rv_list.adapter = adapter
        all_care_tv.setOnSingleClickListener {
            ListTracker.trackClick20187()
            val sb = StringBuilder()
            // Users with isCare below 1 count as not followed. For ids 3 and 7 this builds "3,7,"
            // and the trimming below yields "3,7", while an empty result is left unchanged.
            mDataList.filter { it.isCare < 1 }.forEach { sb.append(it.id).append(",") }
            val careIds = sb.toString()
            var finalIds = careIds
            if (careIds.isNotEmpty()) {
                finalIds = careIds.subSequence(0, careIds.length - 1).toString()
            }
            // 批量关注 MoeCoroutineApi
            MoeCoroutineApi.loadFollowStatus(finalIds, all_care_tv, object : ResultCallback<Any> {
                override fun onResult(result: ResponseWrapper<Any>?) {
                    if (result != null && result.isSuccess()) {
                        getStringRes(R.string.follow_notice_success).showToast()
                        recordAndDismiss()
                    } else {
                        // A null response, or one with no message, falls back to the local error
                        // string.
                        val msg = result?.message ?: getStringRes(R.string.find_account_req_error_tips)
                        msg.showToast()
                    }
                }
            })
        }

        close_iv.setOnSingleClickListener {
            recordAndDismiss()
            FirstTaskGuideManager.localRecord.lastUserCloseCareDialogDate = TimeUtils.getCurrentDateCompact()
            FirstTaskGuideManager.saveLocalRecord()
        }

        // This runs on every onCreate, so the count grows each time a new dialog instance is
        // shown, and it is saved immediately.
        FirstTaskGuideManager.localRecord.let {
            it.careDialogShowNum += 1
            FirstTaskGuideManager.saveLocalRecord()
        }
    }

    private fun recordAndDismiss() {
        FirstTaskGuideManager.pageVisitCount = 1
        dismiss()
    }

    override fun getOtherName(): String {
        return ""
    }

    override fun getSourcePath(): String {
        return ""
    }

}
