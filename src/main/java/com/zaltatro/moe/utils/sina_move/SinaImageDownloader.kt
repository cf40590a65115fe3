/*
 * Makes local copies of a list of image URLs. Each URL is first looked up in Fresco's cache and
 * copied into the Weibo image folder, under a .png name taken from the MD5 of the URL. URLs that
 * are not cached, or whose copy fails, are fetched over the network to the same path. The failed
 * list, path list, total and cancel flag all live in the instance, and each downloadAll call
 * resets them. downloadAsync runs downloadAll on a background thread under a 20-second timeout and
 * posts the result to the main handler.
 */
package com.zaltatro.moe.utils.sina_move

import com.zaltatro.common.util.FileUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.Md5Utils
import com.zaltatro.moe.videoupload.util.FolderManager
import com.zaltatro.moe.widget.FrescoDraweeView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class SinaImageDownloader {

    companion object {
    }

    private val failedUrls = ArrayList<String>()
    private var totalCount = 0
    fun getTotalCount() = totalCount
    /**
     * downloadAll returns this same list, and it is cleared at the start of the next call.
     */
    val downloadedPaths = ArrayList<String>()

    /**
     * Checked before each file in saveImages and retryFailed, and reset to false by downloadAll.
     */
    var cancelled = false
    private var callback: DownloadCallback? = null
    /**
     * Runs on the main handler when the timeout fires. It stops the loops at the next check,
     * reports failure once and drops the callback so that nothing else reports.
     */
    private val cancelAction = {
        cancelled = true
        callback?.onFailure()
        callback = null
    }

    /**
     * 异步下载图片列表，超过20秒未完成则取消
     * @param imgList 图片地址列表
     * @param callback 下载结果回调
     */
    fun downloadAsync(imgList: List<String>, callback: DownloadCallback) {
        object : Thread() {
            override fun run() {
                super.run()
                this@SinaImageDownloader.callback = callback
                // The timeout is armed before downloading and removed afterwards, so finishing
                // within 20 seconds prevents it from firing.
                MyApplication.getInstance().mainHandler.postDelayed(cancelAction, 20000)
                downloadAll(imgList)
                MyApplication.getInstance().mainHandler.removeCallbacks(cancelAction)
                // Success requires a path for every URL; 4 URLs with 3 paths reports onFailure.
                if (downloadedPaths.size == totalCount) {
                    MyApplication.getInstance().mainHandler.post(object : Runnable {
                        override fun run() {
                            // If the timeout has already reported failure, this result is dropped
                            // so the caller hears only once.
                            if (cancelled) return
                            callback.onSuccess(downloadedPaths)
                        }
                    })
                } else {
                    MyApplication.getInstance().mainHandler.post(object : Runnable {
                        override fun run() {
                            if (cancelled) return
                            callback.onFailure()
                        }
                    })
                }
                this@SinaImageDownloader.callback = null
            }
        }.start()
    }

    /**
     * 下载所有图片，优先从Fresco缓存复制，缓存中没有的再从网络下载
     * @return 成功保存的本地图片路径
     */
    fun downloadAll(imgList: List<String>): ArrayList<String> {
        failedUrls.clear()
        downloadedPaths.clear()
        totalCount = imgList.size
        cancelled = false
        val successUrls = ArrayList<SinaImgEntity>()
        // Any exception ends the loop early, and whatever paths were saved so far are returned.
        try {
            for (url in imgList) {
                val srcFile = FrescoDraweeView.getCachedFile(url)
                if (srcFile != null) {
                    successUrls.add(SinaImgEntity(url, srcFile))
                } else {
                    failedUrls.add(url)
                }
            }
            saveImages(successUrls)
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
        return downloadedPaths
    }

    private fun saveImages(successUrls: List<SinaImgEntity>): Boolean {
        for (entity in successUrls) {
            if (cancelled) return false
            val srcFile = entity.srcFile
            // A cached file that no longer exists is queued for network download in retryFailed.
            if (srcFile.exists()) {
                val targetFilePath = getImageFilePath(entity.imgUrl)
                val targetFile = File(targetFilePath)
                // Creates the image folder when the target file does not yet exist.
                if (!targetFile.exists()) targetFile.parentFile?.mkdirs()
                val result = FileUtils.copyFile(srcFile, targetFile)
                if (result) {
                    downloadedPaths.add(targetFilePath)
                } else {
                    failedUrls.add(entity.imgUrl)
                }
            } else {
                // 缓存文件不存在，改为从网络下载
                failedUrls.add(entity.imgUrl)
            }
        }
        // When every image was copied from the cache, the network step is skipped.
        return if (downloadedPaths.size == totalCount) {
            true
        } else {
            val result = retryFailed()
            result
        }
    }

    private fun getImageFilePath(imgUrl: String): String {
        // The same URL always maps to the same file, so a repeated download overwrites the earlier
        // copy.
        return FolderManager.getManager().weiBoImageDir + File.separator + Md5Utils.md5UpperCase(imgUrl) + ".png"
    }

    /**
     * Downloads each remaining URL in turn and returns false at the first error, leaving the later
     * URLs undone.
     */
    private fun retryFailed(): Boolean {
        for(url in failedUrls){
            if(cancelled) return false
            val targetPath = getImageFilePath(url)
            var inputStream: InputStream? = null
            var out:FileOutputStream? = null
            try {
                val urlConnection = URL(url)
                val stream = urlConnection.openConnection().inputStream
                inputStream = stream
                val targetFile = File(targetPath)
                out = FileOutputStream(targetFile)
                if(inputStream == null) return false
                val buffer = ByteArray(1204)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    out.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                out.flush()
                downloadedPaths.add(targetPath)
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
                return false
            } finally {
                try{
                    inputStream?.close()
                }catch (e:IOException){
                    if (KGLog.isDebug()) {
                        e.printStackTrace()
                    }
                }
                try{
                    out?.close()
                 }catch (e:IOException){
                    if (KGLog.isDebug()) {
                        e.printStackTrace()
                    }
                }
            }
        }

        return downloadedPaths.size ==totalCount
    }

    interface DownloadCallback {
        // 下载超时或有图片下载失败
        fun onFailure()
        // 全部图片下载成功，返回本地图片路径
        fun onSuccess(paths: List<String>)
    }
}
