/*
 * Reposts a list of Weibo entries into a circle plate after the user confirms. Confirming shows a
 * loading dialog and starts one thread per entry. Each thread gets local copies of the entry's
 * images through SinaImageDownloader, compresses and uploads them, and then submits the post. The
 * singleton's shared state (callback, success count, failed list and total) is reset by
 * startBatchSend. Every way a thread can finish reports through checkFinished, which invokes the
 * callback once the success and failure counts add up to the total. Dismissing the loading dialog
 * opens a cancel prompt whose confirm button shows the loading dialog again.
 */
package com.zaltatro.moe.utils.sina_move

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.android.volley.VolleyError
import com.jalratia.wsing.api.ResponseCallback
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.common.ApiClient
import com.zaltatro.moe.community.api2.CircleApi
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.community.ui.SendCommunityActivity
import com.zaltatro.moe.me.entity.WeiboEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.utils.CacheCleaner
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 从新浪微博批量发帖圈子
 */
object SinaBatchSendPostUtil {
    val TAG = "SinaBatchSendPostUtil"
    /**
     * Held until checkFinished reports the batch, then set to null so that a later checkFinished
     * call cannot report a second time.
     */
    var callback: OnBatchSendPostCallBack? = null
    /**
     * Read by each thread between its stages and by uploadImages before each image; startBatchSend
     * sets it back to false.
     */
    var isCancelled = false
    val failedPosts = ArrayList<WeiboEntity>()
    /**
     * Replaced with a fresh counter for each batch and incremented only by
     * PostResultCallback.onSuccess.
     */
    var successCount = AtomicInteger(0)
        private set

    /**
     * The number of entries in the current batch, which checkFinished compares against.
     */
    private var totalCount = 0
    /**
     * Created lazily by initClient and then reused for uploads in later batches.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * 点击确定批量将微博帖子发往圈子
     */
    fun showBatchSendConfirm(activity: Activity, plate: Plate, weiboEntityArrayList: ArrayList<WeiboEntity>) {
        // This one dialog manager is shared by the confirm listener and by every cancel prompt
        // opened from it.
        val loadingUtil = ProgressDialogManager(activity)
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.setMessage(String.format("确认批量将微博贴子发往%s圈子", plate.title))
        confirmDialog.setCancelText("取消")
        confirmDialog.setConfirmText("确定")
        confirmDialog.setConfirmListener(BatchSendConfirmListener(loadingUtil, activity, plate, weiboEntityArrayList))
        confirmDialog.show()
    }

    class BatchSendConfirmListener
    (
            private val loadingUtil: ProgressDialogManager,
            private val activity: Activity,
            private val plate: Plate,
            private val weiboList: ArrayList<WeiboEntity>
    ) : ConfirmDialog.ConfirmListener {
        override fun onConfirm() {
            loadingUtil.showDialog()
            // Installed before sending starts, so that dismissing the loading dialog mid-batch
            // asks whether to cancel.
            loadingUtil.setDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    showCancelConfirm(activity,loadingUtil)
                }
            })
            SinaBatchSendPostUtil.startBatchSend(plate.id,weiboList, object : OnBatchSendPostCallBack {
                override fun onPartialFailure(failSendPost: ArrayList<WeiboEntity>) {
                    val intent = Intent()
                    // The entries that failed go back to the caller under this key, still with
                    // RESULT_OK; onAllSent returns RESULT_OK with no extra.
                    intent.putParcelableArrayListExtra("KEY_BATCH_WEIBO_POST",failSendPost)
                    activity.setResult(Activity.RESULT_OK,intent)
                    activity.finish()
                    // The listener is cleared before hiding, so that hiding the dialog on
                    // completion does not open the cancel prompt.
                    loadingUtil.setDismissListener(null)
                    loadingUtil.hideDialog()
                }

                override fun onAllSent() {
                    val intent = Intent()
                    activity.setResult(Activity.RESULT_OK,intent)
                    activity.finish()
                    loadingUtil.setDismissListener(null)
                    loadingUtil.hideDialog()
                }

            })
        }
    }

    /**
     * 显示取消批量发帖的确认窗口
     */
    fun showCancelConfirm(activity: Activity, newLoadingUtil: ProgressDialogManager) {
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.setMessage("确定要取消批量发送贴子吗？")
        confirmDialog.setCancelText("取消")
        confirmDialog.setConfirmText("继续发送")
        // The confirm button is labelled "continue sending" and shows the loading dialog again;
        // the cancel button's listener does nothing.
        confirmDialog.setConfirmListener(CancelSendListener(newLoadingUtil,activity))

        confirmDialog.setCancelListener(object : ConfirmDialog.CancelListener{
            override fun onCancel() {
            }
        })
        confirmDialog.show()
    }

    /**
     * Shows the loading dialog again and reinstalls the dismiss listener, so that each further
     * dismissal asks again.
     */
    class CancelSendListener
    (
            private val loadingUtil: ProgressDialogManager,
            private val activity:Activity
    ):ConfirmDialog.ConfirmListener{
        override fun onConfirm() {
            loadingUtil.showDialog()
            loadingUtil.setDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    SinaBatchSendPostUtil.showCancelConfirm(activity, loadingUtil)
                }
            })
        }

    }

    /**
     * 批量发帖使用线程
     */
    fun startBatchSend(block_id: String, weiboEntityList: List<WeiboEntity>, onBatchSendPostCallBack: OnBatchSendPostCallBack) {
        // State left over from a previous batch is reset before any thread starts, because threads
        // read and update it straight away.
        callback = onBatchSendPostCallBack
        successCount = AtomicInteger(0)
        isCancelled = false
        failedPosts.clear()
        totalCount = weiboEntityList.size
        if (KGLog.isDebug()) {
            KGLog.d(TAG, "weiboEntityList ----》${weiboEntityList.size}")
        }
        // With an empty list no thread starts, so checkFinished is never reached and neither
        // callback method runs.
        for (weibo in weiboEntityList) {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "启动线程 ----weibo id 》${weibo.id}")
            }
            // One thread per entry with no limit, so results and failedPosts updates arrive from
            // many threads at once.
            BatchSendThread(weibo, block_id).start()
        }
    }

    /**
     * Runs three stages (local images, upload, post), checking isCancelled before each. A failed
     * stage records the entry and calls checkFinished. After a successful post, PostResultCallback
     * does the reporting.
     */
    class BatchSendThread(private val weiboEntity: WeiboEntity, private val blockId: String) : Thread() {
        override fun run() {
            super.run()
            if (isCancelled) return
            // 下载缓存中的图片
            val downloader = SinaImageDownloader()
            val images = weiboEntity.images
            val collection = downloader.downloadAll(images!!)
            val pathList = ArrayList<String>(collection)
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "图片数量：${pathList.size}")
            }
            // Fewer local paths than image URLs means some image could be neither copied nor
            // downloaded; for example, 3 images and 2 paths fail the entry.
            if (pathList.size < weiboEntity.images.size) {
                synchronized(SinaBatchSendPostUtil) { failedPosts.add(weiboEntity) }
                checkFinished()
                return
            }
            if (isCancelled) return
            val jsonArray = JSONArray()
            uploadImages(jsonArray, weiboEntity, pathList)
            // uploadImages stops at the first failed image, so a short array marks the entry as
            // failed; for example, 3 paths with the second upload failing leaves a length of 1.
            if (jsonArray.length() != pathList.size) {
                synchronized(SinaBatchSendPostUtil) { failedPosts.add(weiboEntity) }
                checkFinished()
                return
            }
            if (isCancelled) return
            postWeibo(jsonArray, weiboEntity, blockId)
        }
    }

    /**
     * Each outcome is counted before this runs. With 5 entries, 3 successes and 2 failures reach
     * 5, so it calls onPartialFailure with 2 entries. The shared image cache is cleared only after
     * the last entry finishes.
     */
    @Synchronized
    private fun checkFinished() {
        if (successCount.get() + failedPosts.size == totalCount) {
            CacheCleaner.clearWeiboImageCache()
            // The callback is read once into a local, so the calls below and the reset afterwards
            // all use the same value.
            val callback1 = callback
            if (failedPosts.size > 0) {
                callback1?.onPartialFailure(failedPosts)
            } else {
                callback1?.onAllSent()
            }
            callback = null
        }
    }

    // 上传失败时停止，由调用方根据上传数量判定该帖子失败
    private fun uploadImages(jsonArray: JSONArray, weiboEntity: WeiboEntity, pathList: ArrayList<String>) {
        initClient()
        for (path in pathList) {
            if (isCancelled) return
            try {
                // Each local image is compressed first, and the compressed file is what gets
                // uploaded and measured.
                val desFile = Luban.with(MyApplication.getContext())
                        .setFocusAlpha(false)
                        .ignoreBy(AppConstants.IMAGE_SMALL)
                        .get(path)
                val response = ApiClient.getInstance().uploadImage(okHttpClient, desFile, TAG)
                // The upload counts only if it returns a non-empty String. Each array entry
                // becomes {"url": that string, "size": "WxH"}.
                if (response.isSuccess && !TextUtils.isEmpty(response.getReturnObject() as String)) {
                    val json = response.getReturnObject() as String
                    val uploadJson = JSONObject().also { it.put("url", json) }.also { it.put("size", getImageSize(desFile)) }
                    jsonArray.put(uploadJson)
                } else {
                    break
                }
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    private fun postWeibo(jsonArray: JSONArray, weiboEntity: WeiboEntity, blockId: String) {
        // The title is derived from the entry's content; the request's outcome arrives at
        // PostResultCallback.
        val title = SendCommunityActivity.getWeiBoTitle(weiboEntity.content)
        CircleApi.getInstance().sendPostSimple(PostResultCallback(weiboEntity), weiboEntity.id, blockId, jsonArray, null, title,
                weiboEntity.content, "", "", false, false, false, null, 10000, TAG)
    }

    /**
     * An error records the entry as failed and a success increments the counter; both then call
     * checkFinished.
     */
    class PostResultCallback(private val weiboEntity: WeiboEntity) : ResponseCallback {
        override fun onError6(error: VolleyError, code: Int) {
            synchronized(SinaBatchSendPostUtil) { failedPosts.add(weiboEntity) }
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "发帖失败....")
            }
            checkFinished()
        }

        override fun onSuccess(response: JSONObject, code: Int) {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "发帖成功....")
            }
            successCount.getAndAdd(1)
            checkFinished()
        }
    }

    /**
     * Decodes only the bounds, without loading pixels; a 1080×720 image gives "1080x720". If the
     * file can't be decoded, Android leaves both values at -1.
     */
    private fun getImageSize(file: File): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        val width = options.outWidth
        val height = options.outHeight
        val sizeStr = width.toString() + "x" + height
        return sizeStr
    }

    private fun initClient() {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClientUtil.getInstall().getOkHttpClient(300000)
        }
    }

    interface OnBatchSendPostCallBack {
        /**
         * Receives the shared failedPosts list itself, not a copy.
         */
        fun onPartialFailure(pendingCachePosts: ArrayList<WeiboEntity>)
        fun onAllSent()
    }
}
