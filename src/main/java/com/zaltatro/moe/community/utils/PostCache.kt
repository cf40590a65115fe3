/*
 * Holds viewed posts keyed by post_id in memory, loaded lazily from one JSON string in shared
 * preferences and written back in full on each cachePost. getPostCache reloads whenever the map is
 * empty, so after clearCache a read finds the blanked string and the map stays empty.
 */
package com.zaltatro.moe.community.utils

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.community.entity.Post

object PostCache {

    private var postCache: HashMap<Int, Post> = HashMap()

    fun getPostCache(): HashMap<Int, Post> {
        if (postCache.size == 0) {
            loadCache()
        }

        return postCache
    }

    private fun loadCache() {
        val readPostListMapString = SharedPrefsUtil.getSharedString(
            MyApplication.getContext(),
            "KEY_SYNC_OLD_PREFRE_DATA",
            ""
        )
        // Strings of 10 characters or fewer are skipped, so a stored "{}" leaves the map empty.
        if (!TextUtils.isEmpty(readPostListMapString) && readPostListMapString.length > 10) {
            val type = object : TypeToken<HashMap<Int, Post>>() {}.type
            val readPostCache: HashMap<Int, Post>
            // If parsing fails, an empty map replaces the current one.
            readPostCache = try {
                GsonUtils.getGson().fromJson(readPostListMapString, type)
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
                HashMap()
            }
            postCache = readPostCache

        }
    }

    fun cachePost(post: Post?) {
        if (post == null) {
            return
        }
        // Stamps the local view time before storing, so the saved copy carries it.
        post.local_look_time = System.currentTimeMillis()
        // A post with the same post_id replaces the earlier entry.
        getPostCache()[post.post_id] = post
        // The whole map is serialized on every call, so the cost grows with the number of cached
        // posts.
        SharedPrefsUtil.putSharedString(
            MyApplication.getContext(), "KEY_SYNC_OLD_PREFRE_DATA",
            GsonUtils.getGson().toJson(postCache)
        )
    }

    fun clearCache() {
        // The stored string is blanked as well, so the next load has nothing to parse.
        postCache.clear()
        SharedPrefsUtil.putSharedString(
            MyApplication.getContext(),
            "KEY_SYNC_OLD_PREFRE_DATA",
            ""
        )
    }
}
