/*
 * Uploads one local image per call: it compresses the file, uploads the compressed copy through
 * ApiClient with the injected OkHttpClient, and on success stores a url/size JSON object in
 * PostContentUtils.jsonCache. The work runs synchronously inside accept, on whatever scheduler the
 * stream uses. Failures are only printed in debug mode and leave no cache entry.
 */
package com.zaltatro.moe.community.utils

import android.text.TextUtils

import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.common.ApiClient
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.utils.AppConstants

import io.reactivex.functions.Consumer

import okhttp3.OkHttpClient

import org.json.JSONObject

class ImageUploadConsumer(private val okHttpClient: OkHttpClient) : Consumer<MoeImageFile> {
    @Throws(Exception::class)
    override fun accept(t: MoeImageFile) {
        uploadFile(t)
    }

    private fun uploadFile(file: MoeImageFile) {
        var fileUrl = file.realImagUrl
        val compressedFile = Luban.with(MyApplication.getContext())
                .setFocusAlpha(false)
                .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                .get(fileUrl)
        try {
            val uiGetter = ApiClient.getInstance().uploadImage(okHttpClient, compressedFile, "")
            if (uiGetter.isSuccess) {
                if (KGLog.isDebug()) {
                    KGLog.d("TAG", "fastUploadImg....upload success")
                }
                var imageUrl = uiGetter.returnObject as String
                // An empty returned URL is treated like a failure, so nothing is cached.
                if (!TextUtils.isEmpty(imageUrl)) {
                    var imageInfo = JSONObject()
                    imageInfo.put("url", imageUrl)
                    imageInfo.put("size", PostContentUtils.readImageSize(compressedFile))
                    // The key is the original uncompressed path, which is what LocalImageFilter
                    // and appendCachedImage look up. The size describes the compressed file that
                    // was actually uploaded.
                    PostContentUtils.jsonCache.put(fileUrl, imageInfo)
                }
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
    }
}
