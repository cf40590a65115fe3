/*
 * Shared helpers for composing a post. They upload local images in the background into an
 * in-memory cache of upload results, encode and decode mentioned users, and drive the user chooser
 * and its mention text. They also crop images to the small-picture size and reorder image and
 * record lists to match the order of their views. uploadImages cancels any running upload before
 * it starts a new one, and clearCache both empties the cache and cancels the upload. The cache and
 * the subscription live in this object, so all screens share them.
 */
package com.zaltatro.moe.community.utils

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.app.AppCompatDelegate
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.zaltatro.common.skin.SkinManager
import com.zaltatro.common.skin.base.BaseSkinLoaderAppCompatActivity
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.kotlin.logMessage
import com.zaltatro.moe.common.kotlin.printStackTrace
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.SendRecordEntity
import com.zaltatro.moe.community.ui.ChooseUserActivity
import com.zaltatro.moe.community.widget.RecordPlayStateView2
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.videoupload.util.FolderManager
import com.zaltatro.moe.widget.listener.DebouncedClickListener
import com.zaltatro.moe.widget.richmodule.txt_img.MoeRichImageView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

import okhttp3.OkHttpClient

object PostContentUtils {

    /**
     * Maps an original local image path to its upload result, a JSON object such as {"url": ...,
     * "size": "1080x1920"}. ImageUploadConsumer writes to it on the io thread.
     */
    val jsonCache = HashMap<String, JSONObject>() // 内存缓存

    @JvmField
    val smallPicWidth = MyApplication.getInstance().appConfigEntity.postSmallPicWidth
    /**
     * The height is the configured width times the configured rate, truncated; for example width
     * 300 and rate 1.5 give 450. Both values are read once, when the object is first initialised.
     */
    @JvmField
    val smallPicHeight = (smallPicWidth * MyApplication.getInstance().appConfigEntity.postSmallPicRate).toInt()

    /**
     * Each user becomes a token @{{"id":"…","name":"…"}}@ and the tokens are joined with no
     * separator, which is the shape parseAtUsers reverses. A null list gives an empty string.
     */
    fun buildAtText(list: ArrayList<MoeUserEntity>?): String {
        if (list == null) return ""
        val builder = StringBuilder()
        for (entity in list) {
            builder.append("@{{\"id\":\"").append(entity.userId).append("\",\"name\":\"").append(entity.nickname).append("\"}}@")
        }
        return builder.toString()
    }

    fun parseAtUsers(s: String?): ArrayList<MoeUserEntity> {
        if (TextUtils.isEmpty(s)) {
            return ArrayList()
        }
        s?.let {
            val builder = StringBuilder()
            builder.append("[")
            // Removing "@{" and turning "}@" into "," turns two joined tokens into {…},{…},.
            // Dropping the last comma and wrapping the result in brackets then gives a JSON array
            // of user objects.
            builder.append(it.replace("@{", "").replace("}@", ",").let { it.subSequence(0, it.length - 1).toString() })
            builder.append("]")
            builder.toString().logMessage()
            try {
                val list = GsonUtils.fromJsonList(builder.toString(), MoeUserEntity::class.java)
                // If the text cannot be parsed, the exception is printed and the method falls
                // through to return an empty list.
                return ArrayList(list)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ArrayList()
    }

    fun clearCache() {
        jsonCache.clear()
        cancelUpload()
    }

    fun cancelUpload() {
        // The subscription is disposed only when it is still live, and it is always nulled so the
        // next upload starts fresh.
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        disposable = null
    }

    /**
     * Copies the list so the caller's list is not changed, then appends imagePath as one more
     * image when it is not empty.
     */
    fun uploadImagesWithPath(list: ArrayList<MoeImageFile>?, imagePath: String?, okHttpClient: OkHttpClient) {
        val files = ArrayList<MoeImageFile>()
        list?.let {
            files.addAll(it)
        }
        if (!TextUtils.isEmpty(imagePath)) {
            files.add(MoeImageFile(imagePath!!))
        }
        uploadImages(files, okHttpClient)
    }

    fun uploadImages(list: ArrayList<MoeImageFile>?, okHttpClient: OkHttpClient) {
        // Cancelling first keeps only one upload stream alive at a time. Images are uploaded one
        // after another on the io scheduler, and cached or non-local images are filtered out.
        cancelUpload()
        disposable = Observable.fromIterable(list)
                .filter(LocalImageFilter)
                .subscribeOn(Schedulers.io())
                .subscribe(ImageUploadConsumer(okHttpClient), ErrorLogConsumer)
    }

    /**
     * With inJustDecodeBounds set, only the header is read and no pixels are loaded. The result
     * looks like "1080x1920", or "-1x-1" when the file cannot be decoded.
     */
    internal fun readImageSize(file: File): String {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.getPath(), options)
        return options.outWidth.toString() + "x" + options.outHeight
    }

    // 将缓存中存在的图片加入imageinfo数组
    fun appendCachedImage(images: JSONArray, sourceFilePath: String): Boolean {
        // Adds the cached upload result to images only when one exists, and returns whether it was
        // added.
        val jsonObject = jsonCache.get(sourceFilePath)
        if (jsonObject != null) {
            images.put(jsonObject)
            return true
        }
        return false
    }

    fun getCachedImage(sourceFilePath: String): JSONObject? {
        val jsonObject = jsonCache[sourceFilePath]
        if (jsonObject != null) {
            return jsonObject
        }
        return null
    }

    /**
     * The current selection goes to ChooseUserActivity as "source". The result comes back through
     * UserChooserCallback, which updates this same list and TextView.
     */
    fun openUserChooser(photoSource: ArrayList<MoeUserEntity>, mActivity: BaseSkinLoaderAppCompatActivity, atTv: TextView) {
        val intent = Intent(mActivity, ChooseUserActivity::class.java)
        intent.putExtra("source", photoSource)
        intent.putExtra("from", "FROM_OUT_BOUND")
        ActivityLauncher.from(mActivity).startActivityForResult(intent, UserChooserCallback(photoSource, atTv))
    }

    fun onUserChosen(data: Intent?, resultSource: ArrayList<MoeUserEntity>, atTv: TextView) {
        // A null Intent, for example after a cancel, leaves the selection and the text unchanged.
        // Otherwise the selection is replaced by the "res" list, and an empty result shows the
        // hint.
        data?.let {
            val mResSource = it.getParcelableArrayListExtra<MoeUserEntity>("res")
            resultSource.clear()
            if (mResSource != null && mResSource.size > 0) {
                resultSource.addAll(mResSource)
                showAtUsers(resultSource, atTv)
            } else {
                atTv.text = buildAtHint()
            }
        }
    }

    fun showAtUsers(resultSource: ArrayList<MoeUserEntity>, atTv: TextView) {
        var builder = StringBuilder()
        for (user in resultSource) {
            // Each user is written as " @nickname ", so two users read " @a  @b ".
            builder.append(" ").append("@").append(user.nickname).append(" ")
        }
        if (builder.isEmpty()) {
            atTv.text = buildAtHint()
        } else {
            atTv.text = builder.toString()
        }
    }

    fun buildAtHint(): SpannableStringBuilder {
        val at = SpannableString("@")
        at.setSpan(ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_c51)), 0, at.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val desc = SpannableString(" 如非站内用户，请标注在正文中哦~")
        // The size is 13 in density-independent units, and the hint text takes a different skin
        // colour from the "@".
        desc.setSpan(AbsoluteSizeSpan(13, true), 0, desc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        desc.setSpan(ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_t9)), 0, desc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val content = SpannableStringBuilder()
                .append(at)
                .append(desc)
        return content
    }

    fun buildMusicImgConfig(mPost: Post): MusicImgConfigEntity {
        // Only the first music entry is used. The orientation is 1 for a horizontal image and 0
        // otherwise, and a missing cover or cover URL becomes an empty string.
        var musicInfo: MusicInfoEntity? = if (mPost.musics == null || mPost.musics.size <= 0) null else mPost.musics.get(0)
        return MusicImgConfigEntity(musicInfo, if (mPost.isImageHorizontal) 1 else 0,
                if (mPost.cover == null) "" else if (TextUtils.isEmpty(mPost.cover.url)) "" else mPost.cover.url)
    }

    fun mergeUserIds(s: String?, photoUserList: ArrayList<MoeUserEntity>, outUserList: ArrayList<MoeUserEntity>): String {
        // Appends each user_id that the comma-separated list does not already hold, so s="3" with
        // users 3,5 and 5,7 gives "3,5,7". When s is null or empty, the result starts with a
        // comma, for example ",5,7".
        val builder = if (s == null) StringBuilder() else StringBuilder(s)

        for (user in photoUserList) {
            // The check splits the builder as it grows, so duplicates inside photoUserList, and
            // between the two lists, are also skipped.
            if (builder.toString().split(",").contains(user.user_id)) {
                continue
            }
            builder.append(",").append(user.user_id)
        }

        for (user in outUserList) {
            if (builder.toString().split(",").contains(user.user_id)) {
                continue
            }
            builder.append(",").append(user.user_id)
        }

        return builder.toString()
    }

    /**
     * The cropped path is written back into entity.chooseCoverImgPath, so callers read it from
     * there; the returned value is empty in every case. A null entity does nothing.
     */
    fun cropCoverImage(entity: MusicImgConfigEntity?): String {
        entity?.apply {
            chooseCoverImgPath = cropImage(entity.chooseCoverImgPath ?: "", smallPicWidth, smallPicHeight)
        }
        return ""
    }

    @JvmStatic
    fun cropImage(sourceFilePath: String, dstWidth: Int, dstHeight: Int): String {
        // imageBounds is used as width then height. An image that already fits in both dimensions
        // is returned as it is.
        val imageBounds = ImageUtils.getImageBounds(sourceFilePath)
        if (imageBounds[0] <= dstWidth && imageBounds[1] <= dstHeight) {
            return sourceFilePath
        }

        val bitmap: Bitmap?
        if (imageBounds[0] <= dstWidth && imageBounds[1] > dstHeight) {
            bitmap = BitmapFactory.decodeFile(sourceFilePath)
        } else {
            // If the width is too large, the image is scaled toward the target size, and the
            // original path is returned when scaling yields no bitmap.
            bitmap = ImageUtils.loadScaledBitmap(sourceFilePath, dstWidth, dstHeight) ?: return sourceFilePath

            // 缩放后高度已满足要求时直接保存，无需裁剪
            if (bitmap.height <= dstHeight) {
                // The file name comes from the current time in milliseconds, and the file goes
                // into the ucrop image folder.
                val dstFilePath = FolderManager.getManager().imageUcropDir + File.separator + System.currentTimeMillis() + ".jpg"
                val ret = ImageUtils.saveBitmapToFile(bitmap, dstFilePath)
                recycleBitmap(bitmap)
                return if (ret > 0) {
                    dstFilePath
                } else {
                    sourceFilePath
                }
            }

            // The bounds are updated to the scaled size so the crop offset below is computed on
            // the scaled bitmap.
            imageBounds[0] = bitmap.width
            imageBounds[1] = bitmap.height
        }

        // This is a vertical centre crop. A 300x600 bitmap cropped to 300x400 starts at y = (600 -
        // 400) / 2 = 100.
        val cropped = ImageUtils.cropBitmap(bitmap, 0, (imageBounds[1] - dstHeight) / 2, dstWidth, dstHeight, true)
        val dstFilePath = FolderManager.getManager().imageUcropDir + File.separator + System.currentTimeMillis() + ".jpg"
        val ret = ImageUtils.saveBitmapToFile(cropped, dstFilePath)
        recycleBitmap(cropped)

        // A non-positive save result falls back to the original path, so callers always get a
        // usable image path.
        return if (ret > 0) {
            dstFilePath
        } else {
            sourceFilePath
        }
    }

    private fun recycleBitmap(bitmap: Bitmap?) {
        // The guard skips null bitmaps and bitmaps that are already recycled.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Reorders mImageFiles in place to follow the order of the image views, matching each view's
     * path to realImagUrl.
     */
    fun syncImageFiles(imgList: List<MoeRichImageView>, mImageFiles: ArrayList<MoeImageFile>) {
        val temp = ArrayList(mImageFiles)
        try {
            // The reorder runs only when both lists are non-empty and the same size. A view with
            // no matching path is dropped, and duplicate paths all take the first match.
            if (imgList.isNotEmpty() && imgList.size == mImageFiles.size) {
                mImageFiles.clear()
                for (richImageView in imgList) {
                    val path = richImageView.getImgPath()
                    for (i in temp.indices) {
                        if (TextUtils.equals(temp[i].realImagUrl, path)) {
                            mImageFiles.add(temp[i])
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
            // On any exception, the original order saved in temp is restored.
            mImageFiles.clear()
            mImageFiles.addAll(temp)
        }
    }

    /**
     * Works like syncImageFiles, but entries are matched by the hash extracted from each path
     * rather than the raw path. On any exception, the original order is restored.
     */
    fun syncRecordFiles(recordViewList: List<RecordPlayStateView2>, sendRecordEntities: ArrayList<SendRecordEntity>) {
        val temp = ArrayList(sendRecordEntities)
        try {
            if (recordViewList.isNotEmpty() && recordViewList.size == sendRecordEntities.size) {
                sendRecordEntities.clear()
                for (recordView in recordViewList) {
                    val entity = recordView.entity
                    val path = extractHash(entity.path)
                    for (i in temp.indices) {
                        if (TextUtils.equals(extractHash(temp[i].path), path)) {
                            sendRecordEntities.add(temp[i])
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
            sendRecordEntities.clear()
            sendRecordEntities.addAll(temp)
        }
    }

    /**
     * A path containing "hash" is parsed as a URI, so "…?hash=abc" gives "abc", or "" when it has
     * no such query parameter. Any other path is returned whole, and null or empty gives "".
     */
    fun extractHash(s: String?): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        s?.apply {
            if (s.contains("hash")) {
                val uri = Uri.parse(s)
                return uri.getQueryParameter("hash") ?: ""
            }
            return s
        }
        return ""
    }

    @JvmStatic
    fun bindUploadRuleLink(delegate: AppCompatDelegate?) {
        if (delegate != null) {
            val uploadRuleTv = delegate.findViewById<View>(R.id.upload_rule_link_tv)
            if (uploadRuleTv != null) {
                uploadRuleTv.setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        H5Activity.startActivity(v.context, AppConstants.buildH5Url("static/html/vote/#/uploadRule/?for=app"), "")
                    }
                })
            }
        }
    }

    /**
     * Holds the running upload subscription, the only handle cancelUpload uses to stop it.
     */
    private var disposable: Disposable? = null
}
