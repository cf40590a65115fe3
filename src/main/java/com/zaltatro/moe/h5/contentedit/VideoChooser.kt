/*
 * Lets an H5 page pick a local video and upload it, reporting each stage back as a JSON string
 * through VideoInfoCallback, tagged by a "cmd" field: 1 for the cover, 2 for progress, 3 for the
 * finished hash and 4 for failure. pickVideo opens the local video list. VideoPickResultListener
 * stores the pick in pendingVideo, sends the cover and starts the upload. VideoUploadListener
 * turns the upload's events into the JSON messages. All state lives in the companion, so
 * startUpload cancels any running uploader before starting a new one, and pickPendingVideo can
 * upload the stored video again later.
 */
package com.zaltatro.moe.h5.contentedit

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.common.FileUploadThread
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.h5.H5Fragment
import com.zaltatro.moe.videoupload.localvideo.LocalVideoListActivity
import org.json.JSONObject
import java.io.File

/**
 * 选择视频工具类
 */
class VideoChooser {

    interface VideoInfoCallback {
        fun onJsonResult(resultJson: String)
    }

    /**
     * Duration and size travel with the path so that the final cmd 3 message can report them as
     * len and file_size.
     */
    class VideoInfo(val videoPath: String, val videoTime: Long, val videoSize: Long)

    companion object {

        /**
         * Last picked video, kept so that pickPendingVideo can restart its upload with a different
         * callback.
         */
        private var pendingVideo: VideoInfo? = null

        /**
         * Last percentage sent, shared by all uploads, used to drop repeated progress values.
         */
        private var progress = 0

        private var uploader: FileUploadThread? = null

        @JvmStatic
        fun cancelUpload() {
            uploader?.apply {
                stopUpload()
            }
        }

        /**
         * 点击选择视频
         */
        @JvmStatic
        fun pickVideo(mH5Fragment: H5Fragment, onChooseVideoInfoCallBack: VideoInfoCallback) {
            val intent = Intent(mH5Fragment.context, LocalVideoListActivity::class.java)
            intent.putExtra("from", 2)
            ActivityLauncher.from(mH5Fragment.activity).startActivityForResult(intent, VideoPickResultListener(onChooseVideoInfoCallBack))
        }

        private fun startUpload(path: String, duration: Long, size: Long, callback: VideoInfoCallback) {
            val videoFile = File(path)
            // Stops the running upload before the reference is overwritten, so a second pick does
            // not leave two uploads reporting at once.
            cancelUpload()
            uploader = FileUploadThread(VideoUploadListener(callback, duration, size))
            uploader?.startUpload(videoFile)
        }

        private fun sendCover(path: String, coverSize: String, callback: VideoInfoCallback) {
            // An empty thumbnail path sends nothing, so the page gets no cmd 1 message for that
            // pick.
            if (path.isNotEmpty()) {
                val resultJson = JSONObject()
                resultJson.put("cmd", "1")
                resultJson.put("cover_url", path)
                resultJson.put("size", coverSize)
                if (KGLog.isDebug()) {
                    KGLog.d("resultJson :$resultJson")
                }
                callback.onJsonResult(resultJson.toString())
            }
        }

        private fun sendMd5(md5: String?, duration: Long, size: Long, callback: VideoInfoCallback) {
            val resultJson = JSONObject()
            resultJson.put("cmd", "3")
            // A null md5 makes JSONObject.put remove the key, so the message then carries no hash
            // field.
            resultJson.put("hash", md5)
            resultJson.put("len", duration)
            resultJson.put("file_size", size)
            resultJson.put("video_source", "0")
            if (KGLog.isDebug()) {
                KGLog.d("resultJson :$resultJson")
            }
            callback.onJsonResult(resultJson.toString())
        }

        private fun sendProgress(percent: Int, callback: VideoInfoCallback) {
            // Consecutive equal percentages are dropped; for example, reports of 40, 40 and 41
            // send only 40 and 41.
            if (progress == percent) return
            progress = percent

            val resultJson = JSONObject()
            resultJson.put("cmd", "2")
            resultJson.put("progress", percent)
            if (KGLog.isDebug()) {
                KGLog.d("resultJson :$resultJson")
            }
            callback.onJsonResult(resultJson.toString())
        }

        private fun sendUploadFailure(callback: VideoInfoCallback) {
            val resultJson = JSONObject()
            resultJson.put("cmd", "4")
            if (KGLog.isDebug()) {
                KGLog.d("resultJson :$resultJson")
            }
            callback.onJsonResult(resultJson.toString())
        }

        @JvmStatic
        fun pickPendingVideo(onChooseVideoInfoCallBack: VideoInfoCallback) {
            // Restarts the stored video with the given callback; when nothing has been picked, the
            // page receives a cmd 4 failure instead.
            pendingVideo?.run {
                startUpload(videoPath, videoTime, videoSize, onChooseVideoInfoCallBack)
            } ?: sendUploadFailure(onChooseVideoInfoCallBack)
        }

        private class VideoPickResultListener(private val callback: VideoInfoCallback) : ActivityLauncher.ActivityResultCallback {
            override fun onActivityResult(resultCode: Int, intent: Intent?) {
                // A cancelled pick or a result without extras is ignored, and no message reaches
                // the page.
                if (resultCode == RESULT_OK && intent?.extras != null) {
                    val videoPath = intent.extras!!.getString("VIDEO_PATH") ?: ""
                    val duration = intent.extras!!.getLong("VIDEO_TIME")
                    val size = intent.extras!!.getLong("VIDEO_SIZE")
                    val path = intent.extras!!.getString("THUMB_PATH") ?: ""
                    val coverSize = intent.extras!!.getString("THUMB_SIZE") ?: ""
                    // The pick is stored and the cover sent before the path check, so an empty
                    // video path still replaces pendingVideo and can still send a cover.
                    pendingVideo = VideoInfo(videoPath, duration, size)
                    sendCover(path, coverSize, callback)

                    if (KGLog.isDebug()) {
                        Log.d("ChooseVideoUtil", "videoPath:$videoPath  thumbPath:$path  thumbSize: $coverSize")
                    }
                    if (TextUtils.isEmpty(videoPath)) {
                        "视频文件不存在".showToast()
                        return
                    }
                    startUpload(videoPath, duration, size, callback)
                }
            }
        }

        /**
         * Forwards FileUploadThread events to the JSON senders, carrying the picked duration and
         * size so that the success message can include them.
         */
        private class VideoUploadListener(private val callback: VideoInfoCallback,
                                          private val duration: Long, private val size: Long) : FileUploadThread.UploadCallback {
            override fun onProgress(progress: Int) {
                if (KGLog.isDebug()) {
                    Log.d("ChooseVideoUtil", "onUploadProgress() called with: progress = [$progress]")
                }
                sendProgress(progress, callback)
            }

            override fun onSuccess(md5: String) {
                if (KGLog.isDebug()) {
                    Log.d("ChooseVideoUtil", "md5 :$md5")
                }
                sendMd5(md5, duration, size, callback)
            }

            override fun onError(errorMsg: String) {
                if (KGLog.isDebug()) {
                    Log.d("ChooseVideoUtil", "onUploadFail() called with: errorMsg = [$errorMsg]")
                }
                sendUploadFailure(callback)
            }
        }
    }
}
