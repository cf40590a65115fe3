/*
 * Shows full-size images in a horizontal list that snaps one page at a time, and lets the user
 * save the image in view. Callers start it through the companion launchers with either plain URLs
 * or entities that carry a buy flag. getCreateData turns either form into the imageUrls list,
 * clamps the start index and strips a suffix from each URL. initViews and the snap scroll listener
 * keep pagerPosition and the indicator text in step, and the save button uses pagerPosition to
 * pick its URL. saveImage downloads into the public Pictures folder, and SaveCallback closes the
 * dialog, asks the media scanner to index the file and shows a toast.
 */
package com.zaltatro.moe.lookbigimg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.text.TextUtils
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.common.permissions.PermissionUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.adapter.ImageDetailsAdapter
import com.zaltatro.moe.activity.download.ImageDownloader
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.adapter.SnapScrollListener
import com.zaltatro.moe.community.utils.ImageUrlUtil
import com.zaltatro.moe.lookbigimg.entity.LookImgEntity
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import kotlinx.android.synthetic.main.activity_look_big_img.*
import java.io.File

class LookBigImgActivity : SingBaseCompatActivity() {

    /**
     * Index of the page in view: read from the intent, updated by the scroll listener, and used
     * both to pick the URL to save and to look up the buy flag.
     */
    private var pagerPosition = 0
    /**
     * Set once in initViews from the final list size and used as the total in the indicator.
     */
    private var imgCount = 0

    private val snapHelper = PagerSnapHelper()
    private var layoutManager: LinearLayoutManager? = null
    /**
     * 是否允许保存图片，默认允许
     */
    private var canDown = true
    /**
     * 保存图片的加载框
     */
    private var loadingDialog: LoadingDialog2? = null

    private var imageUrls: ArrayList<String>? = ArrayList()
    /**
     * Filled only when the URL extra is missing or empty, so the per-image buy flag exists only
     * for launches made with toStartActivityToBuy.
     */
    private var imageEntities: ArrayList<LookImgEntity>? = ArrayList()


    override fun creatLogic(): BaseLogic {
        return createPresenter()
    }

    protected fun createPresenter(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun getCreateData(data: Intent?) {
        if (data != null && data.extras != null) {
            // Negative indexes are clamped here; an index past the end is clamped once the list is read.
            pagerPosition = data.getIntExtra(EXTRA_IMAGE_INDEX, 0)
            if (pagerPosition < 0) {
                pagerPosition = 0
            }

            imageUrls = data.getStringArrayListExtra(EXTRA_IMAGE_URLS)
            // An absent or empty URL list falls back to the entity extra, which
            // getImageUrlsFromEntities always turns into a non-null list.
            if ((imageUrls?.size ?: 0) == 0) {
                imageEntities = data.getParcelableArrayListExtra(EXTRA_IMAGE_URLS_ENTITY)
                imageUrls = getImageUrlsFromEntities()
            }

            // Defaults to true when the extra is missing.
            canDown = data.getBooleanExtra(EXTRA_IS_SAVE_IMG, true)

            imageUrls?.let {
                if (it.size <= 0) {
                    ToastUtils.show(this, "数据有误")
                    finish()
                    return
                }

                // With 3 URLs and an index of 5, pagerPosition becomes 2.
                if (pagerPosition >= it.size) {
                    pagerPosition = it.size - 1
                }

                // The stripped URLs are built in a new list and copied back into the same list
                // object, so imageUrls keeps its reference.
                val list = ArrayList<String>()
                it.forEach { url ->
                    val realUrl = ImageUrlUtil.stripImageSuffix(url)
                    list.add(realUrl)
                }

                it.clear()
                it.addAll(list)
            }
        }
    }

    /**
     * Entities with a null url become empty strings, which keeps each URL at the same index as its
     * entity for the buy check.
     */
    private fun getImageUrlsFromEntities(): ArrayList<String> {
        if (imageEntities != null && imageEntities!!.isNotEmpty()) {
            val list = ArrayList<String>()
            imageEntities?.forEach {
                val url = it.url ?: ""
                list.add(url)
            }
            return list
        }
        return ArrayList()
    }

    override fun createContetntView(): Int {
        return R.layout.activity_look_big_img
    }

    override fun findViews() {
    }

    override fun initViews() {
        // The snap helper is attached before the layout manager is set; paging comes from the
        // helper, not from the list itself.
        snapHelper.attachToRecyclerView(big_img_list_rv)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        big_img_list_rv.layoutManager = layoutManager
        imgCount = imageUrls?.size ?: 0
        val adapter = ImageDetailsAdapter(imageUrls)
        // Passes finish to the adapter's listener.
        adapter.setListener { finish() }
        big_img_list_rv.adapter = adapter

        // The indicator is 1-based: pagerPosition 0 with 4 images fills the format with 1 and 4.
        indicator.text = getString(R.string.viewpager_indicator, pagerPosition + 1, imgCount)
    }

    /**
     * Returns true only when entities exist, the current index is inside them and that entity's
     * toBuy is true; URL-only launches always get false.
     */
    private fun isCurrentImageSavable(): Boolean {
        return if (imageEntities != null && imageEntities!!.isNotEmpty()
                && pagerPosition < imageEntities!!.size) {
            imageEntities?.get(pagerPosition)?.toBuy ?: false
        } else {
            false
        }
    }

    override fun addListeners() {
        // The snap listener reports the page that settled into view, and that page becomes both
        // the save target and the indicator value.
        big_img_list_rv.addOnScrollListener(SnapScrollListener(snapHelper) { position ->
            pagerPosition = position
            indicator.text = getString(R.string.viewpager_indicator, position + 1, imgCount)
        })

        photoLoad.setOnSingleClickListener(View.OnClickListener {
            // Saving is refused only when the launch disallowed it and the current image is not
            // marked toBuy, so a toBuy image can still be saved with saving turned off.
            if (!canDown && !isCurrentImageSavable()) {
                showToast("作者已设置禁止保存")
                return@OnClickListener
            }

            // A false result ends the click here and leaves saving to onGranted; a true result
            // falls through and saves at once.
            if (!PermissionUtils.requestStoragePermission(
                        it.context,
                        getString(R.string.req_permission_storage_tips),
                        "用于保存图片",
                        "拒绝cosama\"存储权限\"无法保存图片,请您重新授权!",
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                saveCurrentImage()
                            }

                            override fun onDenied() {
                            }
                        }
                )) {
                return@OnClickListener
            }

            saveCurrentImage()
        })
    }

    private fun saveCurrentImage() {
        // Uses pagerPosition, so the image saved is whichever page the scroll listener last
        // reported.
        val url = imageUrls?.get(pagerPosition)
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(this)
        }
        // The dialog is created on the first save and then reused for later saves.
        saveImage(url, loadingDialog, this)
    }

    override fun beginAction() {
        // Position 0 needs no scroll, and an index outside the list is ignored.
        if (pagerPosition <= 0 || pagerPosition >= (imageUrls?.size ?: 0)) {
            return
        }

        big_img_list_rv.scrollToPosition(pagerPosition)
    }

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {

    }


    companion object {

        const val EXTRA_IMAGE_INDEX = "image_index"
        const val EXTRA_IMAGE_URLS = "image_urls"
        const val EXTRA_IMAGE_URLS_ENTITY = "image_urls_entity"
        const val EXTRA_IS_SAVE_IMG = "img_save"

        /**
         * Wraps a single URL in a list and opens it at index 0 with saving allowed.
         */
        @JvmStatic
        fun toStartActivity(mContext: Context, imgUrl: String) {
            val imgUrls = ArrayList<String>()
            imgUrls.add(imgUrl)
            toStartActivity(mContext, imgUrls, 0)
        }

        /**
         * 以图片列表的形式打开，可以左右滑动
         */
        @JvmStatic
        fun toStartActivity(mContext: Context, imgUrls: ArrayList<String>) {
            toStartActivity(mContext, imgUrls, 0)
        }

        /**
         * @param matrixPosition  第matrixPosition个图片
         */
        @JvmStatic
        fun toStartActivity(mContext: Context, imgUrls: ArrayList<String>,
                            matrixPosition: Int) {
            toStartActivity(mContext, imgUrls, matrixPosition, true)
        }

        /**
         * @param matrixPosition  第matrixPosition个图片
         */
        @JvmStatic
        fun toStartActivity(mContext: Context, imgUrls: ArrayList<String>,
                            matrixPosition: Int, showSave: Boolean) {
            // Only the URL extra is set, so the buy check stays false unless the list is empty and
            // the entity extra is read instead.
            val intent = Intent(mContext, LookBigImgActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_URLS, imgUrls)
            intent.putExtra(EXTRA_IMAGE_INDEX, matrixPosition)
            intent.putExtra(EXTRA_IS_SAVE_IMG, showSave)
            mContext.startActivity(intent)
        }

        /**
         * @param matrixPosition  第matrixPosition个图片
         */
        @JvmStatic
        fun toStartActivityToBuy(mContext: Context, imgUrls: ArrayList<LookImgEntity>,
                                 matrixPosition: Int, showSave: Boolean) {
            val intent = Intent(mContext, LookBigImgActivity::class.java)
            // Only the entity extra is set, so getCreateData builds the URLs from the entities'
            // url fields.
            intent.putParcelableArrayListExtra(EXTRA_IMAGE_URLS_ENTITY, imgUrls)
            intent.putExtra(EXTRA_IMAGE_INDEX, matrixPosition)
            intent.putExtra(EXTRA_IS_SAVE_IMG, showSave)
            mContext.startActivity(intent)
        }

        /**
         * Returns without any message when the URL is null or empty or when external storage is
         * not mounted.
         */
        fun saveImage(url: String?, dialog: LoadingDialog2?, mActivity: Activity) {
            if (url.isNullOrEmpty()) {
                return
            }
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                return
            }


            // The file name is the text after the last slash, so "a/b/c.jpg" becomes "c.jpg"; a
            // URL with no slash is used whole.
            val fileName = url.substring(url.lastIndexOf("/") + 1)

            val fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // The folder is created when it is missing or when the path exists but is not a
            // directory.
            if (fileDir.exists()) {
                if (!fileDir.isDirectory) {
                    fileDir.mkdirs()
                }
            } else {
                fileDir.mkdirs()
            }

            val path = fileDir.toString() + File.separator + fileName

            val file = File(path)
            // A file with the same name counts as already saved: the toast is shown and no
            // download or dialog is started.
            if (file.exists()) {
                "已保存到图库".showToast()
                return
            } else {
                if (dialog != null) {
                    dialog.show()
                }

                // The dialog is shown before the download starts, and SaveCallback hides it when
                // the download ends.
                val imageDownloader2 = ImageDownloader(path, url, SaveCallback(mActivity, dialog))
                imageDownloader2.start()
            }
        }

        /**
         * Receives the download result and holds the activity and dialog given to saveImage.
         */
        class SaveCallback(private val activity: Activity,
                           private val dialog: LoadingDialog2?) : ImageDownloader.DownloadCallback {
            override fun onSuccess(path: String) {
                // If the activity is finishing, it returns before touching the dialog or showing a
                // toast.
                if (activity.isFinishing) {
                    return
                }
                dialog?.cancel()

                try {
                    // 通知媒体库扫描新保存的图片
                    if (TextUtils.isEmpty(path)) {
                        return
                    }

                    val file = File(path)
                    if (file.exists()) {
                        // Broadcasts a file URI for the saved path so the media scanner adds the
                        // image to the gallery.
                        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + path)))
                    }
                } catch (e: Exception) {
                    // A failure in the scan step is only printed in debug builds, and the success
                    // toast is still shown.
                    if (KGLog.isDebug()) {
                        e.printStackTrace()
                    }
                }

                "已保存到图库".showToast()

            }

            /**
             * Closes the dialog and shows a failure toast unless the activity is already
             * finishing.
             */
            override fun onError() {
                if (activity.isFinishing) {
                    return
                }
                dialog?.cancel()

                "图片保存失败".showToast()
            }

        }
    }

}
