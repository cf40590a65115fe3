/*
 * Keeps a list of kaomoji strings in memory, fetched from the comment API and mirrored as JSON in
 * shared preferences. fetchKaomojis replaces both copies when the lifecycle-bound call succeeds,
 * and getCachedKaomojis serves memory first and refills it from preferences when empty. readString
 * does the lookup: preferences first, then an asset file, and LevelCache uses it too.
 */
package com.zaltatro.moe.base.utils.city

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.jalratia.wsing.base.BaseLogic
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.city.entity.EmojiDataEntity
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.offsetBy200
import java.io.BufferedReader
import java.io.InputStreamReader

object KaomojiCache {
    private var kaomojis: List<String> = ArrayList()

    private val service by lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(CommentApi::class.java)
    }

    fun fetchKaomojis(owner: LifecycleOwner) {
        val call = service.getKaomojis()
        // The callback is registered with tag 1000 and reacts only when the tag it receives equals
        // 1000.offsetBy200(); any other tag is ignored.
        call.bindOwnerCallback(owner, BaseLogic.LogicCallback { geter, tag ->
            if (tag == 1000.offsetBy200()) {
                try {
                    if (geter != null) {
                        val result = geter.returnObject
                        if (result is EmojiDataEntity) {
                            kaomojis = result.kaomoji
                            SharedPrefsUtil.putSharedString(MyApplication.getContext(), "", GsonUtils.getGson().toJson(kaomojis))
                        }
                    }
                } catch (e: Exception) {
                    // Parsing or storage failures are swallowed, and the stack trace is printed
                    // only when KGLog reports debug mode.
                    if (KGLog.isDebug()) {
                        e.printStackTrace()
                    }
                }
            }
        }, 1000)
    }

    fun getCachedKaomojis(): List<String> {
        // A non-empty in-memory list skips the preference read, but an empty list triggers a fresh
        // read and parse on every call.
        if (kaomojis.isNotEmpty()) {
            return kaomojis
        }

        val context = MyApplication.getContext()
        val cachedString = readString(context, "", "")
        if (cachedString.isNotEmpty()) {
            kaomojis = GsonUtils.fromJsonList(cachedString, String::class.java)
        }
        return kaomojis
    }

    // Returns the value stored under prefsKey, otherwise the content of the given asset file.
    fun readString(context: Context, assetsName: String?, prefsKey: String): String {
        val cacheString = SharedPrefsUtil.getSharedString(MyApplication.getContext(), prefsKey, "")
        // A stored preference value wins over the asset, so the asset only supplies data until
        // something has been saved under that key.
        if (cacheString.isNotEmpty()) {
            return cacheString
        }
        if (assetsName.isNullOrEmpty()) {
            return ""
        }
        val result = StringBuilder()
        // A missing or unreadable asset is swallowed, and whatever was read before the failure is
        // returned, possibly an empty string.
        try {
            val assets = context.assets
            val bf = BufferedReader(InputStreamReader(assets.open(assetsName)))
            // Lines are joined without separators, so newlines from the asset are dropped.
            var line = bf.readLine()
            while (line != null) {
                result.append(line)
                line = bf.readLine()
            }
        } catch (e: Exception) {
        }

        return result.toString()
    }
}
