/*
 * Keeps a list of cropped-image file paths as one JSON array string in shared preferences under a
 * single key, so the files can later be found and deleted. Every add or remove reads the whole
 * array, changes it and writes it back. clearCropPaths deletes each listed file and then resets
 * the stored string to empty, which every reader treats as an empty list. Parse failures are
 * swallowed and only printed in debug builds.
 */
package com.zaltatro.moe.activity.choiceimage

import com.google.gson.reflect.TypeToken
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.gson.GsonUtils
import java.io.File

object CropPathCache {

    /**
     * Builds a fresh list on each call. A missing or empty string, or JSON that fails to parse,
     * yields an empty list rather than an error.
     */
    fun getCropPaths(): ArrayList<String> {
        val json = SharedPrefsUtil.getSharedString(
            MyApplication.getContext(),
            "KEY_CROP_PATH_LIST",
            ""
        )
        return if (json.isNullOrEmpty()) {
            ArrayList()
        } else {
            var cropPathList = ArrayList<String>()
            try {
                val token = object : TypeToken<ArrayList<String>>() {}.type
                cropPathList = GsonUtils.getGson().fromJson(json, token)
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
            }
            cropPathList
        }
    }

    /**
     * Paths are appended without a duplicate check, so adding the same path twice stores it twice.
     * If the stored JSON cannot be parsed, the new path is not saved and the stored value stays as
     * it was.
     */
    fun addCropPath(imgPath: String) {
        val json = SharedPrefsUtil.getSharedString(
            MyApplication.getContext(),
            "KEY_CROP_PATH_LIST",
            ""
        )
        if (json.isNullOrEmpty()) {
            val cropList = ArrayList<String>()
            cropList.add(imgPath)
            SharedPrefsUtil.putSharedString(
                MyApplication.getContext(),
                "KEY_CROP_PATH_LIST",
                GsonUtils.getGson().toJson(cropList)
            )
        } else {
            try {
                val token = object : TypeToken<ArrayList<String>>() {}.type
                val cropList = GsonUtils.getGson().fromJson<ArrayList<String>>(json, token)
                cropList.add(imgPath)
                SharedPrefsUtil.putSharedString(
                    MyApplication.getContext(),
                    "KEY_CROP_PATH_LIST",
                    GsonUtils.getGson().toJson(cropList)
                )
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry. Nothing changes when nothing is stored
     * or the JSON fails to parse.
     */
    fun removeCropPath(imgPath: String) {
        val json = SharedPrefsUtil.getSharedString(
            MyApplication.getContext(),
            "KEY_CROP_PATH_LIST",
            ""
        )
        if (json.isNullOrEmpty()) {
            return
        } else {
            try {
                val token = object : TypeToken<ArrayList<String>>() {}.type
                val cropList = GsonUtils.getGson().fromJson<ArrayList<String>>(json, token)
                cropList.remove(imgPath)
                SharedPrefsUtil.putSharedString(
                    MyApplication.getContext(),
                    "KEY_CROP_PATH_LIST",
                    GsonUtils.getGson().toJson(cropList)
                )
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun clearCropPaths() {
        val cropList = getCropPaths()
        if (cropList.isNotEmpty()) {
            try {
                // File.delete reports failure by returning false, which is ignored here. A thrown
                // exception ends the loop for the remaining files, but the key is still reset
                // below.
                cropList.forEach {
                    File(it).delete()
                }
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
            }
        }
        // Runs even if some files were not deleted, so those paths stop being tracked.
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), "KEY_CROP_PATH_LIST", "")
    }

}
