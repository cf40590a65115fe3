/*
 * Collects which music items were shown and sends them to the server in batches. recordExposure
 * keys each item as scid_mixsongid with a count of 1. report serializes the whole map to JSON
 * under scid_cnt, signs it, posts it on the IO scheduler and remembers the sent keys. When the
 * request finishes, removeSent drops exactly those keys, leaving entries recorded meanwhile for
 * the next report. Every access to the map and to sentKeys holds the exposureMap lock.
 */
package com.zaltatro.moe.activity.choiceimage.util

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.music.MusicApi
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.RetrofitApiClient
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 曝光上报
 */
object ExposureReporter {
    //曝光上报
    //scid_cnt 是个json字符串
    private val exposureMap = hashMapOf<String, Int>()
    /**
     * Keys included in the request in flight; a second report before the first returns adds and
     * resends the same keys.
     */
    private val sentKeys = hashSetOf<String>()

    private fun removeSent() {
        synchronized(exposureMap) {
            // Removing by key instead of clearing keeps later exposures: with a and b sent and c
            // recorded meanwhile, only c remains.
            exposureMap.keys.removeAll(sentKeys)
            sentKeys.clear()
        }
    }

    fun clear() {
        synchronized(exposureMap) { exposureMap.clear() }
    }

    fun recordExposure(musicInfoEntity: MusicInfoEntity?) {
        musicInfoEntity?.let {
            // Setting rather than incrementing means repeated views of the same item still send a
            // count of 1.
            synchronized(exposureMap) { exposureMap.set("${musicInfoEntity.scid}_${musicInfoEntity.mixsongid}", 1) }
        }
    }

    //曝光上报
    fun report(): Unit = synchronized(exposureMap) {
        if (exposureMap.size > 0) {
            val params = linkedMapOf<String, String>()
            params.set("scid_cnt", GsonUtils.getGson().toJson(exposureMap))
            sentKeys.addAll(exposureMap.keys)
            val musicApi = RetrofitApiClient.getInstance().createService(MusicApi::class.java)
            musicApi.exposeMusic(ApiSigner.addSignature(params))
                    .subscribeOn(Schedulers.io())
                    .subscribe(ReportSuccessConsumer, ReportErrorConsumer)
        }
    }

    private object ReportSuccessConsumer : Consumer<ResponseWrapper<Any>> {
        override fun accept(response: ResponseWrapper<Any>) {
            // Sent entries are removed on success and on error alike, so failed exposures are dropped
            // rather than retried.
            removeSent()
        }
    }

    private object ReportErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            removeSent()

        }
    }
}
