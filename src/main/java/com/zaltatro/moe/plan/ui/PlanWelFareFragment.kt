/*
 * Lets the user attach the images each reward of a wish-photo post asks for, plus one optional
 * extra image, and then publishes the post from a background thread. The entity from the arguments
 * seeds imgArrayMap (one list per reward) and selectedImage, picker results add to them, and each
 * change re-checks the submit button. Submit bumps requestCounter and runs SubmitTask. The task
 * uploads reward images into welfareMap, the extra image into imageUrl and the work images into a
 * JSON array, then calls publishPost on the logic. Dismissing the loading dialog or submitting
 * again also bumps requestCounter, so an older task stops at its next check.
 */
package com.zaltatro.moe.plan.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.common.ApiClient
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.community.entity.MoePlanWorkImageFile
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import com.zaltatro.moe.community.logic.PostPublishLogic
import com.zaltatro.moe.community.utils.PostContentUtils
import com.zaltatro.moe.plan.adapter.PlanWelFareAdapter
import com.zaltatro.moe.plan.entity.PublishWishPhotoEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.lihang.ShadowLayout
import de.greenrobot.event.EventBus
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class PlanWelFareFragment() : SingBaseSupportFragment() {
    companion object {
        fun createArguments(entity: PublishWishPhotoEntity): Bundle {
            return Bundle().apply {
                // Stored under the same key that initData reads back.
                putParcelable("KEY_WELFARE_ENTITY", entity)
            }
        }
    }

    lateinit var publishWishPhotoEntity: PublishWishPhotoEntity
    private var selectedImage: MoeImageFile? = null
    private var adapter: PlanWelFareAdapter? = null
    private var rewardCount: Int = 0
    /**
     * Per-reward image lists keyed by the reward's index as a string ("0", "1", ...), not by
     * returnId; buildWelfareMap maps each index back to its returnId.
     */
    private val imgArrayMap = hashMapOf<String, ArrayList<MoeImageFile>>()
    /**
     * Built once on first use and shared by the early work-image upload in onReady and every
     * upload in SubmitTask.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClientUtil.getInstall().getOkHttpClient(80000)
    }
    val loadingDialog: LoadingDialog2 by lazy {
        LoadingDialog2(context).apply {
            // Dismissing the dialog invalidates the running submit task
            setOnDismissListener {
                requestCounter++
            }
        }
    }
    /**
     * Id of the current submit; each SubmitTask keeps the value it started with and stops once the
     * two differ. E.g. a submit makes it 1001, then dismissing the dialog makes it 1002, so task
     * 1001 quits at its next check.
     */
    private var requestCounter: Int = 1000
    /**
     * Filled by buildWelfareMap as returnId mapped to a JSON array of {url, size} objects, and
     * sent as extraData.
     */
    val welfareMap: JSONObject = JSONObject()
    /**
     * Remote url of the uploaded extra image; it stays empty when no extra image is chosen.
     */
    private var imageUrl: String = ""

    protected fun createPresenter(): PostPublishLogic {
        return PostPublishLogic(tag, this)
    }

    override fun createLogic(): BaseLogic? {
        return createPresenter()
    }

    override fun initData(bundle: Bundle?) {
        val challengePostItem = bundle?.getParcelable<PublishWishPhotoEntity>("KEY_WELFARE_ENTITY")
        if (challengePostItem == null) {
            "数据有误".showToast()
            activity?.finish()
        }
        if (challengePostItem != null) {
            publishWishPhotoEntity = challengePostItem
        }
        // A reward without a returnId reads its images under an empty key, but its list is still
        // stored under the reward's index.
        rewardCount = publishWishPhotoEntity.rewards?.size ?: 0
        for (i in 0 until rewardCount) {
            val returnId = publishWishPhotoEntity.rewards?.get(i)?.returnId ?: ""
            val moeImageFiles = ArrayList<MoeImageFile>()
            val moeImages = publishWishPhotoEntity.imageMap?.get(returnId) ?: emptyList()
            moeImages.forEach {
                moeImageFiles.add(
                    MoeImageFile(
                    PostImage().apply {
                        size = it.size
                        path = it.url
                    }
                )
                )
            }
            imgArrayMap[i.toString()] = moeImageFiles
        }
        // A saved imagePath becomes the preselected extra image, with a fixed size of "1x1".
        if (!publishWishPhotoEntity.imagePath.isNullOrEmpty()) {
            val postImage = PostImage().apply {
                path = publishWishPhotoEntity.imagePath
                size = "1x1"
            }
            selectedImage = MoeImageFile(postImage)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_welfare
    }

    override fun onReady() {
        // Work images start uploading as soon as the view is ready, before any submit; SubmitTask
        // passes the same list through uploadImageList again.
        val workImages = publishWishPhotoEntity.workImages
        if (workImages != null) {
            val uploadFiles: java.util.ArrayList<MoeImageFile> = java.util.ArrayList()
            uploadFiles.addAll(workImages)
            PostContentUtils.uploadImages(uploadFiles, okHttpClient)
        }
    }

    override fun bindViews(view: View) {
    }

    /**
     * Runs on the SubmitTask thread. For each reward, it turns the images at that index into a
     * {url, size} array under the reward's returnId, then uploads the extra image and keeps the
     * url of the array's first entry. Returns false as soon as any upload fails or the request
     * turns stale, leaving welfareMap partly filled.
     */
    private fun buildWelfareMap(requestId: Int): Boolean {
        for (index in 0 until rewardCount) {
            val moeImageFiles = imgArrayMap[index.toString()]
            val id = publishWishPhotoEntity.rewards?.get(index)?.returnId ?: ""
            val array = JSONArray()
            // A missing list is passed as null, which uploadImageList treats as nothing to upload,
            // returning true with an empty array.
            val result = uploadImageList(array, requestId, moeImageFiles)
            if (!result) return false
            welfareMap.put(id, array)
        }
        selectedImage?.let {
            val array = JSONArray()
            val uploadFiles: java.util.ArrayList<MoeImageFile> = java.util.ArrayList()
            uploadFiles.add(it)
            val result = uploadImageList(array, requestId, uploadFiles)
            if (!result) return false
            imageUrl = array.getJSONObject(0).optString("url")
        }
        return true
    }

    /**
     * Appends one {url, size} object per file, in file order. Remote files keep their path and
     * size. Local ones are taken from PostContentUtils via appendCachedImage, or else compressed
     * with Luban and uploaded, with the size read from the compressed file. Returns false on a
     * stale requestId, a failed or empty upload, or any exception. All but the stale case also
     * post a type-2 callback on the UI thread unless the activity is finishing.
     */
    private fun uploadImageList(array: JSONArray, requestId: Int, uploadFiles: java.util.ArrayList<out MoeImageFile>?): Boolean {
        try {
            if (uploadFiles != null && uploadFiles.size > 0) {
                PostContentUtils.cancelUpload()
                val uploadCount = uploadFiles.size
                for (i in 0 until uploadCount) {
                    // Checked before each file, so a dismissed or replaced request stops between
                    // uploads.
                    if (requestId != requestCounter) {
                        return false
                    }
                    if (!uploadFiles[i].isLoaclFile()) {
                        val uploadImageObj = JSONObject()
                        uploadImageObj.put("url", uploadFiles[i].postImage.path)
                        uploadImageObj.put("size", uploadFiles[i].postImage.size)
                        array.put(uploadImageObj)
                    } else {
                        var completedFilePath = uploadFiles[i].realImagUrl
                        if (!PostContentUtils.appendCachedImage(array, completedFilePath)) {
                            val file = Luban.with(MyApplication.getContext())
                                .setFocusAlpha(false)
                                .ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE)
                                .get(completedFilePath)
                            // Checked again after compression, right before the network upload.
                            if (requestId != requestCounter) {
                                return false
                            }
                            val uploadImageGeter = ApiClient.getInstance().uploadImage(okHttpClient, file, tag)
                            if (!uploadImageGeter.isSuccess) {
                                if (isActivityFinishing()) {
                                    return false
                                }
                                activity?.runOnUiThread {
                                    onLogicCallback(uploadImageGeter, 2)
                                }
                                return false
                            }
                            // returnObject is cast to String; any other type throws and ends in
                            // the catch below.
                            val imageUrl = uploadImageGeter.returnObject as String
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (isActivityFinishing()) {
                                    return false
                                }
                                activity?.runOnUiThread {
                                    onLogicCallback(uploadImageGeter, 2)
                                }
                                return false
                            }
                            val uploadImageObj = JSONObject()
                            uploadImageObj.put("url", imageUrl)
                            uploadImageObj.put("size", getImageSize(file))
                            array.put(uploadImageObj)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from compression, upload or JSON becomes a generic failure message,
            // unless the activity is already finishing.
            if (isActivityFinishing()) {
                return false
            }
            activity?.runOnUiThread {
                val geter = UIGeter()
                geter.isSuccess = false
                geter.message = "发送失败，请稍候再试"
                onLogicCallback(geter, 2)
            }
            return false
        }
        return true
    }
    override fun initViews() {
    }

    override fun addListeners() {
        // The adapter is given imgArrayMap and reports item changes and clicks back through
        // adapterListener.
        view!!.findViewById<RecyclerView>(R.id.plan_welfare_ll_rv).layoutManager =
            LinearLayoutManager(context)
        adapter = PlanWelFareAdapter(adapterListener, publishWishPhotoEntity)
        adapter?.photoMap = imgArrayMap
        view!!.findViewById<RecyclerView>(R.id.plan_welfare_ll_rv).adapter = adapter
    }

    /**
     * Picks exactly one image for the extra slot; the first returned path replaces selectedImage
     * and is handed to the adapter as wechatImage.
     */
    private fun openImagePicker() {
        ImageUtils.clearImagePaths()
        val intent = Intent()
        intent.setClass(activity!!, ImageGridChoiceActivity::class.java)
        intent.putExtra("MULTI_SELECT", false)
        intent.putExtra("UPLOAD_IMG_SIZE", 1)
        intent.putExtra("UPLOAD_MIN_IMG_SIZE", 1)
        intent.putExtra("from", "FROM_NULL")
        ActivityLauncher.from(activity).startActivityForResult(
            intent,
            object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val getPath = data.getStringArrayListExtra("RESULT_IMG_PATH")
                        var paths: ArrayList<String> = if (getPath != null) {
                            getPath
                        } else {
                            // With no result list there is nothing to change, so the callback
                            // leaves early.
                            return
                        }
                        if (paths.size == 0) return
                        selectedImage = (MoeImageFile(paths[0]))
                        adapter?.wechatImage = selectedImage
                        adapter?.notifyDataSetChanged()
                        updateSubmitButton()
                    }
                }
            }
        )
    }

    /**
     * Item changes re-check the submit button, and an item click opens a multi-picker for that
     * reward. The extra-image add action opens the single picker, and delete clears that image.
     */
    private val adapterListener = object : PlanWelFareAdapter.WelfareListener {
        override fun onItemChanged(pos: Int, maxSize: Int) {
            updateSubmitButton()
        }

        override fun onItemClick(position: Int) {
            pickImages(position)
        }

        override fun onAddWechat() {
            openImagePicker()
        }

        override fun onDeleteWechat() {
            // imageUrl is cleared too, so a later submit without a new image sends an empty url.
            selectedImage = null
            imageUrl = ""
            updateSubmitButton()
        }
    }

    private fun pickImages(position: Int) {
        // The picker limit is the reward's count minus the images already attached. E.g. count 3
        // with 1 attached opens the picker for up to 2 images; at 0 or below, nothing opens.
        val imageCount = publishWishPhotoEntity.rewards?.get(position)?.count ?: 0
        val uploadCount = imgArrayMap[position.toString()]?.size ?: 0
        val maxCout = imageCount - uploadCount
        if (maxCout <= 0) {
            return
        }
        ImageUtils.clearImagePaths()
        val intent = Intent(context, ImageGridChoiceActivity::class.java)
        intent.putExtra("MULTI_SELECT", true)
        intent.putExtra("UPLOAD_IMG_SIZE", maxCout)
        intent.putExtra("UPLOAD_MIN_IMG_SIZE", 1)
        intent.putExtra("from", "FROM_NULL")
        ActivityLauncher.from(activity)
            .startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK && null != data) {
                        val pickedOptionalImageFiles = data.getStringArrayListExtra("RESULT_IMG_PATH")
                        appendImagePaths(position, pickedOptionalImageFiles)
                        updateSubmitButton()
                    }
                }
            })
    }

    /**
     * Each path is inserted at index 0, so picking [a, b] onto [x] gives [b, a, x]. A missing list
     * for the index is created and stored first.
     */
    private fun appendImagePaths(position: Int, pickedOptionalImageFiles: java.util.ArrayList<String>?) {
        if (pickedOptionalImageFiles == null || pickedOptionalImageFiles.size == 0) return
        var optionalImages = imgArrayMap[position.toString()]
        if (null == optionalImages) {
            optionalImages = java.util.ArrayList<MoeImageFile>()
            imgArrayMap[position.toString()] = optionalImages
        }
        for (path in pickedOptionalImageFiles) {
            optionalImages.add(0, MoeImageFile(path))
        }
        adapter?.notifyDataSetChanged()
    }

    override fun beginAction() {
        view!!.findViewById<ShadowLayout>(R.id.submit_btn).setOnClickListener {
            loadingDialog.show()
            // The new id both starts this task and makes any earlier task stale.
            requestCounter++
            Thread(SubmitTask(requestCounter)).start()
        }
    }

    /**
     * Ready when every reward has at least its count of images and, if rewardEnabled, an extra
     * image is chosen. E.g. counts [2, 1] with list sizes [2, 0] return false. With no rewards,
     * only the extra-image rule applies.
     */
    private fun isAllImagesReady(): Boolean {
        val itemCount = publishWishPhotoEntity.rewards?.size ?: 0
        for (i in 0 until itemCount) {
            val imageCount = publishWishPhotoEntity.rewards?.get(i)?.count ?: 0
            val uploadCount = imgArrayMap[i.toString()]?.size ?: 0
            if (uploadCount < imageCount) {
                return false
            }
        }
        if (publishWishPhotoEntity.rewardEnabled && selectedImage == null) {
            return false
        }
        return true
    }

    fun updateSubmitButton() {
        val submitBtn = view!!.findViewById<ShadowLayout>(R.id.submit_btn)
        val isAllImagesReady = isAllImagesReady()
        if (isAllImagesReady) {
            submitBtn.isEnabled = true
            submitBtn.alpha = 1F
        } else {
            submitBtn.isEnabled = false
            submitBtn.alpha = 0.5F
        }
    }

    /**
     * Type 1 is handled as a successful publish and type 2 as a failure. A failure shows its
     * message only when one is set.
     */
    override fun onLogicCallback(uiGeter: UIGeter?, type: Int) {
        when (type) {
            1 -> {
                // Dismissing fires the dialog's dismiss listener, which bumps requestCounter.
                loadingDialog.dismiss()
                EventBus.getDefault().post(SendPlanPicEvent(1, publishWishPhotoEntity.description))
                activity?.finish()
                AppNavigator.openSendPlanWorkSuccess(context, publishWishPhotoEntity.description)
            }
            2 -> {
                loadingDialog.dismiss()
                if (!TextUtils.isEmpty(uiGeter?.message)) {
                    showToast(uiGeter?.message ?: "未知异常")
                }
            }
        }
    }

    public fun onUploadFailed() {
        // The dismiss here also bumps requestCounter through the dialog's listener, so a task
        // still running stops at its next check.
        loadingDialog.dismiss()
        "上传数据失败，请稍后再试".showToast()
    }

    private fun reportUploadFailed(requestId: Int) {
        // Posted to the UI thread, and shown only if requestId is still current, so a task
        // cancelled by a dismiss or a resubmit ends silently.
        activity?.runOnUiThread {
            if (requestId == requestCounter) {
                onUploadFailed()
            }
        }
    }

    inner class SubmitTask(private val requestId: Int) : Runnable {
        /**
         * Steps run in order: reward and extra images, then work images, then price and fans
         * level, then publish. Any failure reports through reportUploadFailed and ends the task.
         */
        override fun run() {
            if (!buildWelfareMap(requestId)) {
                reportUploadFailed(requestId)
                return
            }
            // welfareMap is never cleared between submits, so a key from an earlier attempt stays
            // unless the same returnId overwrites it.
            val extraData = welfareMap.toString()
            val challengesArray = JSONArray()
            if (!uploadImageList(challengesArray, requestId, publishWishPhotoEntity.workImages ?: ArrayList())) {
                reportUploadFailed(requestId)
                return
            }
            if (!fillPriceAndFans(challengesArray, publishWishPhotoEntity.workImages ?: ArrayList())) {
                reportUploadFailed(requestId)
                return
            }

            val postType = publishWishPhotoEntity.style ?: ""
            // A newer submit or a dismissed dialog makes this task stale
            if (requestId != requestCounter) {
                return
            }
            // From here the dialog can't be cancelled with the back key, so the user can no longer
            // abort the publish through the dialog.
            loadingDialog.setCancelable(false)
            (logic as PostPublishLogic).publishPost(
                postType,
                publishWishPhotoEntity.voteEnabled,
                publishWishPhotoEntity.title,
                publishWishPhotoEntity.classId,
                publishWishPhotoEntity.remark,
                publishWishPhotoEntity.content,
                publishWishPhotoEntity.description,
                challengesArray.toString(),
                if (publishWishPhotoEntity.collectEnabled) 1 else 0,
                if (publishWishPhotoEntity.collected) 0 else 1,
                extraData,
                "",
                imageUrl,
                publishWishPhotoEntity.bankInfo?.bank_no,
                publishWishPhotoEntity.bankInfo?.bank_name,
                publishWishPhotoEntity.bankInfo?.bank_sub_name,
                publishWishPhotoEntity.bankInfo?.bank_location
            )
        }
    }

    /**
     * 用于填充价格和关注度等级
     */
    private fun fillPriceAndFans(uploadImageArray: JSONArray, imageFiles: java.util.ArrayList<MoePlanWorkImageFile>): Boolean {
        // Adds price and fans_level from imageFiles[i] to the i-th uploaded object, pairing them
        // by position. This relies on uploadImageList keeping one entry per file, in order. A
        // shorter imageFiles list or a non-object entry throws inside the try and returns false.
        val uploadImageCount = uploadImageArray.length()
        for (i in 0 until uploadImageCount) {
            val uploadImageObj = uploadImageArray.optJSONObject(i)
            try {
                uploadImageObj.put("price", imageFiles[i].price)
                uploadImageObj.put("fans_level", imageFiles[i].fansLevel)
            } catch (e: Exception) {
                if (KGLog.isDebug()) e.printStackTrace()
                return false
            }
        }
        return true
    }

    private fun getImageSize(uploadFile: File): String {
        // Decodes only the bounds, not the pixels, and formats them as width x height, e.g.
        // "1080x1920". A file that can't be decoded leaves both values at -1, giving "-1x-1".
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(uploadFile.path, opt)
        return "${opt.outWidth}x${opt.outHeight}"
    }

    public fun isActivityFinishing(): Boolean {
        // A detached fragment with no activity counts as finishing, so callers skip posting UI
        // work.
        return activity?.isFinishing ?: true
    }

    public fun getImageUrl(): String {
        return imageUrl
    }
}
