/*
 * Describes one song and its playback window, and builds a signed music-url request for it.
 * getMp3Url and getMp3Path both put scid, hash, a hash-named mp3 file name and mixsongid on
 * getBaseUrl, signed through ApiSigner. getMp3Path then passes that URL to AudioDownloadCache to
 * get a path.
 */
package com.zaltatro.moe.activity.choiceimage.entity

import android.net.Uri
import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.activity.choiceimage.util.AudioDownloadCache
import com.zaltatro.moe.base.BaseEntity
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.LinkedHashMap

data class MusicInfoEntity (
    val timelength: Long,
    val song_id: String,
    val hash: String,
    val mixsongid:String,
    val scid:String,
    val start_time: Long,
    val singer: String,
    val end_time: Long,
    val img_url: String,
    val songname: String
) : BaseEntity, MusicMp3Source, Serializable {
    /**
     * Produces a one-element JSON array such as [{"scid":…,"mixsongid":…}].
     */
    fun toSendPostJson():String{
        val jsonObject = JSONObject()
        jsonObject.put("scid",scid)
        jsonObject.put("mixsongid",mixsongid)
        val jsonArray = JSONArray()
        jsonArray.put(jsonObject)
        return jsonArray.toString()
    }

    override fun getMp3StartTime(): Long{
        return this.start_time
    }

    override fun getMp3EndTime(): Long {
        return this.end_time
    }

    fun getMp3Len(): Long {
        return this.timelength
    }

    override fun getMp3Url(): String {
        val uri = Uri.parse(
            getBaseUrl()
        ).buildUpon().run {
            // LinkedHashMap keeps the insertion order, so the signer and the query see scid, hash,
            // cacheFileName, mixsongid in that order.
            val params = LinkedHashMap<String, String?>().apply {
                put("scid", scid)
                put("hash", hash)
                put("cacheFileName", "${hash}.mp3")
                put("mixsongid",mixsongid)
            }
            // If addSignature returns null, no parameters are appended and the bare base URL is
            // used.
            ApiSigner.addSignature(params)?.forEach {
                appendQueryParameter(it.key, it.value)
            }
            build()
        }
        return uri.toString()
    }

    override fun getMp3Path(): String {
        val uri = Uri.parse(
            getBaseUrl()
        ).buildUpon().run {
            val params = LinkedHashMap<String, String?>().apply {
                put("scid", scid)
                put("hash", hash)
                put("cacheFileName", "${hash}.mp3")
                put("mixsongid",mixsongid)
            }
            ApiSigner.addSignature(params)?.forEach {
                appendQueryParameter(it.key, it.value)
            }
            build()
        }
        // The cache key matches the cacheFileName sent in the query, so both refer to the same
        // hash.mp3 file.
        return  AudioDownloadCache.getCachedPath("$hash.mp3", uri.toString())
    }
}
