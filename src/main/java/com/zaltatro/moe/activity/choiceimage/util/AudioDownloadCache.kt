/*
 * Returns a local path for audio that has been fully saved to the download cache directory, and
 * otherwise returns the remote URL while starting a background download. The shared
 * downloadingPaths list marks paths in flight. A path is added before resolving the URL and
 * removed by a callback on each outcome, so an existing file is not returned while it is still
 * being written and the same path is not fetched twice. Only the redirect callback starts
 * FileDownloader; the other VideoUrlUtils outcomes just clear the mark.
 */
package com.zaltatro.moe.activity.choiceimage.util

import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.FileUtils
import com.zaltatro.moe.common.kotlin.logMessage
import com.zaltatro.moe.video.util.VideoUrlUtils
import java.io.File

object AudioDownloadCache {

    /**
     * Absolute save paths currently being downloaded; membership makes getCachedPath treat an
     * existing file as incomplete.
     */
    private val downloadingPaths = ArrayList<String>()

    fun getDownloadingPaths(): ArrayList<String> {
        return downloadingPaths
    }

    fun getCachedPath(fileName: String, url: String): String {
        val file = File(FileUtils.downloadCacheDir, fileName)
        val path = file.absolutePath

        // For example, a file on disk whose path is still listed returns the URL, and
        // startDownload's duplicate check then stops a second fetch.
        return if (file.exists() && !downloadingPaths.contains(path)) {
            path
        } else {
            startDownload(url, path)
            url
        }
    }

    private fun startDownload(url: String, savePath: String) {
        if (downloadingPaths.contains(savePath)) {
            return
        }

        downloadingPaths.add(savePath)
        VideoUrlUtils.resolveVideoUrl(url, DownloadCallback(savePath))
    }

    private class DownloadCallback(val path: String) : VideoUrlUtils.ResolveCallback {
        override fun onMessage(message: String?) {
            // No file is written on this outcome, so clearing the mark lets a later getCachedPath
            // call retry.
            AudioDownloadCache.getDownloadingPaths().remove(path)
        }

        override fun onFailure() {
            AudioDownloadCache.getDownloadingPaths().remove(path)
        }

        override fun onRedirect(url: String?) {
            if (KGLog.isDebug()) {
                KGLog.d("302 url:" + url)
            }

            // The redirect target is what gets saved to path; success and failure both clear the
            // mark.
            FileDownloader(path, url, object : FileDownloader.DownloadCallback {
                override fun onDownloadSucceeded(filePath: String?) {
                    "mp3下载成功".logMessage()
                    AudioDownloadCache.getDownloadingPaths().remove(path)
                }

                override fun onDownloadFailed() {
                    "mp3下载失败".logMessage()
                    AudioDownloadCache.getDownloadingPaths().remove(path)
                }
            }).start()

        }
    }
}
