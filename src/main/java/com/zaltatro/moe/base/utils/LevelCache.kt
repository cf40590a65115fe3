/*
 * Saves the application-wide level image entity as JSON in shared preferences and restores it,
 * reading the bundled asset when no preference is stored.
 */
package com.zaltatro.moe.base.utils

import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.city.KaomojiCache
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.me.entity.level.LevelImgEntity

object LevelCache {
    fun saveLevel() {
        // A null entity writes nothing, so an earlier saved value stays in place.
        if (MyApplication.levelImgEntity != null)
            SharedPrefsUtil.putSharedString(MyApplication.getContext(), "KEY_USER_LEVEL_DATA", GsonUtils.getGson().toJson(MyApplication.levelImgEntity))
    }

    @JvmStatic
    fun loadLevel() {
        val level = KaomojiCache.readString(MyApplication.getContext(), "user_level_img.json", "KEY_USER_LEVEL_DATA")
        if (level.isNotEmpty())
            MyApplication.levelImgEntity = GsonUtils.getGson().fromJson(level, LevelImgEntity::class.java)
    }
}
