/*
 * Shows a share card for a wish, with cover, avatar, nickname, style text, remaining percent and a
 * 94dp QR code of the download URL, all read from the nullable shareEntity during onCreate. Each
 * platform button renders the card layout to an image through createShareEntity and passes the
 * result to ShareHelper, with this dialog as the ShareListener. The listener callbacks show a
 * toast on success and on cancel. On start and on error they only log, and only when KGLog reports
 * debug.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.common.callback.CancelMsg
import com.zaltatro.common.callback.CompleteMsg
import com.zaltatro.common.callback.ErrorMsg
import com.zaltatro.common.callback.ShareListener
import com.zaltatro.common.share2.ShareHelper
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.fanxing.core.qrcode.QrCodeEncoder
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.plan.entity.WishPhotoShareContent
import com.zaltatro.moe.plan.entity.WishShareEntity
import com.zaltatro.moe.plan.util.ImageSaver
import com.zaltatro.moe.plan.widget.RoundCornerConstraintLayout
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.listener.DebouncedClickListener

/**
 * Description:分享弹窗
 */
class ShareDialog(context: Context, private val shareEntity: WishShareEntity?) : Dialog(context, R.style.dialogStyle2), ShareListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plan_raise_share_layout)
        findViewById<FrescoDraweeView>(R.id.plan_raise_pic_icon).setCustomImgUrl(shareEntity?.coverUrl)
        findViewById<FrescoDraweeView>(R.id.user_icon).setCustomImgUrl(shareEntity?.avatar)
        (findViewById<View>(R.id.qr_code_iv) as ImageView).setImageBitmap(QrCodeEncoder.encodeToBitmap(
                shareEntity?.downloadUrl,
                DimenUtils.dpToPx(context, 94f),
                DimenUtils.dpToPx(context, 94f)
        ))
        findViewById<TextView>(R.id.name_tv).text = shareEntity?.nickName
        // Kotlin templates print null for a missing shareEntity or field, so the text then
        // contains the word null.
        findViewById<TextView>(R.id.one_tv).text = "想看我的cos${shareEntity?.style}吗?快来Cosama支持我!"
        (findViewById<BoldTextView>(R.id.progress_num_tv)).text = "${shareEntity?.remainingPercent}%"
        findViewById<TextView>(R.id.plan_raise_name_tv).text = shareEntity?.nickName

        findViewById<ImageView>(R.id.plan_raise_share_close_btn).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.share_wx_iv).setOnClickListener {
            // The local name shadows the constructor property. Inside these lambdas, this still
            // refers to the dialog, which is passed as the listener.
            val shareEntity = createShareEntity()
            shareEntity?.let {
                ShareHelper.shareToWeChat(context, shareEntity, this)
            }
        }

        findViewById<ImageView>(R.id.share_wx_friend_iv).setOnClickListener {
            val shareEntity = createShareEntity()
            shareEntity?.let {
                ShareHelper.shareToWeChatMoments(context, shareEntity, this)
            }
        }
        findViewById<ImageView>(R.id.share_qq_iv).setOnClickListener {
            val shareEntity = createShareEntity()
            ShareHelper.shareToQq(context, shareEntity, this)
        }

        findViewById<ImageView>(R.id.share_qzone_iv).setOnClickListener {
            val shareEntity = createShareEntity()
            shareEntity?.let {
                ShareHelper.shareToQzone(context, shareEntity, this)
            }
        }
        // Only this button goes through DebouncedClickListener with 1500; the other buttons call
        // createShareEntity and share on every tap.
        findViewById<ImageView>(R.id.share_sina_iv).setOnClickListener(object : DebouncedClickListener(1500) {
            override fun onDebouncedClick(view: View) {
                val shareEntity = createShareEntity()
                shareEntity?.let {
                    // Inside the anonymous object, this would be the click listener, so the dialog
                    // is named explicitly as the ShareListener.
                    ShareHelper.shareToSina(context, shareEntity, 106, this@ShareDialog)
                }
            }
        })
    }

    /**
     * Renders the card layout currently in the dialog, so it must run after onCreate has filled
     * the views. A null path from ImageSaver becomes an empty string, so both a null and an empty
     * result show the failure toast and return null. The callers that check for null then skip
     * sharing.
     */
    private fun createShareEntity(): WishPhotoShareContent? {
        val saveImgPath = ImageSaver.saveViewAsImage(context, findViewById<RoundCornerConstraintLayout>(R.id.share_content_layout)) ?: ""
        if (KGLog.isDebug()) {
            KGLog.d("saveImgPath :$saveImgPath")
        }
        if (TextUtils.isEmpty(saveImgPath)) {
            ToastUtils.show(context, "保存图片失败")
            return null
        }
        return WishPhotoShareContent(saveImgPath)
    }

    override fun onComplete(shareType: Int, msg: CompleteMsg?) {
        if (KGLog.isDebug()) {
            KGLog.d("onComplete ")
        }
        "分享成功".showToast()
    }

    override fun onCancel(shareType: Int, msg: CancelMsg?) {
        if (KGLog.isDebug()) {
            KGLog.d("onCancel ")
        }
        "取消分享".showToast()
    }

    /**
     * Errors show no toast; the message is only logged when KGLog reports debug.
     */
    override fun onError(shareType: Int, msg: ErrorMsg?) {
        if (KGLog.isDebug()) {
            KGLog.d("onError errorMsg:$msg")
        }
    }

    override fun onStart(shareType: Int) {
        if (KGLog.isDebug()) {
            KGLog.d("onStart shareType:$shareType")
        }
    }

}
