/*
 * Edits a description made of text and images and returns it to the caller as JSON holding
 * "images" and "content". getCreateData stores the incoming JSON, initViews parses it into the
 * rich layout and imageFiles, and addListeners wires up image picking and saving. On save,
 * ImageUploadTask runs on a background thread: it uploads local images through saveImages, then
 * builds the result from the layout items. imageFiles and submitId are shared between the UI
 * thread and that thread. Each save increments submitId, and a task whose id no longer matches
 * stops at its next check.
 */
package com.zaltatro.moe.plan.ui

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.widget.TextView
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.google.gson.reflect.TypeToken
import com.zaltatro.apmlib.common.NetworkUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.ApiClient
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.community.entity.SendTxtImgEntity
import com.zaltatro.moe.community.utils.PostContentUtils
import com.zaltatro.moe.plan.entity.PlanRaiseEditContentEntity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.richmodule.view.RichEdittext
import kotlinx.android.synthetic.main.activity_plan_raise_detail_edit.*
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class PlanRaiseContentEditActivity: SingBaseCompatActivity() {
   /**
    * Save counter; each tap on save increments it and hands the new value to an ImageUploadTask,
    * which drops its work once the two differ.
    */
   private var submitId:Int = 100
   /**
    * Incoming "CONTENT_JSON" extra; initViews parses it only when it is longer than two
    * characters, so "" or "{}" starts a blank edit.
    */
   private var contentJson: String ?= ""
   private var saveButton: TextView ?= null
   private var loadingUtil: ProgressDialogManager ?=  null
   /**
    * Baseline for hasUnsavedChanges; stays null for a new edit or when parsing throws.
    */
   private var editEntity : PlanRaiseEditContentEntity?= null
   /**
    * Images in the order they were added; content entries of type 1001 refer to images by
    * position.
    */
   private val imageFiles = ArrayList<MoeImageFile>()
   /**
    * Joined text of the initial type 1000 entries, compared with the layout's current text to
    * detect edits.
    */
   private var contentText: String = ""

   /**
    * Built on first use and shared by the upload after picking and the upload on save.
    */
   private val okHttpClient: OkHttpClient by lazy { OkHttpClientUtil.getInstall().getOkHttpClient(60000) }
   
   override fun createContetntView(): Int = R.layout.activity_plan_raise_detail_edit

   override fun creatLogic(): BaseLogic = buildLogic()

   protected fun buildLogic(): ListJsonParser = ListJsonParser(TAG, this)

   override fun beginAction() { }

    override fun getCreateData(data: Intent?) {
		// A null intent leaves contentJson as "".
		data?.let { it ->
			contentJson = it.getStringExtra("CONTENT_JSON")
		}
    }

	override fun findViews() {
		initTitleBar()
	}

	override fun initTitleBar() {
		titleText = findViewById(R.id.title_text)
		backButton = findViewById(R.id.back_btn)
		saveButton = findViewById(R.id.next_btn)
		needStatistics = true
		//返回按钮的点击事件处理
		backButton.setOnClickListener {
			// Asks for confirmation only when something changed; otherwise the activity finishes
			// at once.
			if (hasUnsavedChanges()) {
				ConfirmDialog(this).apply {
					setMessage("退出页面将丢失已编辑的内容,确定退出吗?")
					setCancelText("取消")
					setConfirmText("确定")
					setConfirmListener(object : ConfirmDialog.ConfirmListener {
						override fun onConfirm() {
							finish()
						}
					})
				}.show()
			} else {
				finish()
			}
		}
	}

   override fun initViews() {
	   loadingUtil = ProgressDialogManager(this)
	   titleText.text = "编辑详情说明"
	   saveButton?.text = "保存"
	   saveButton?.setTextColor(resources.getColor(R.color.b_color_c8))

		contentJson?.let {
			if (it.isNotEmpty() && it.length > 2) {
				parseEditContent(it)
				// The first rich edit text gets focus only when parsing produced an entity.
				editEntity?.let {
					val editText = moe_rich_layout.getFirstRichEditText()
					if (editText != null && editText is RichEdittext) {
						editText.isFocusableInTouchMode = true
						editText.requestFocus()
					}
				}
			}
		}
   }

   override fun addListeners() {
	   registerRichEditListener()
	   add_img_btn.setOnClickListener({ v -> pickImages() })

	   // Checks run in this order: text present, at least one image, network available; only then
	   // does the dialog show and a worker thread start.
	   saveButton?.setOnClickListener(
		   { v ->
			   if (isContentEmpty()) {
				   showToast("请先输入内容")
				   return@setOnClickListener
			   }
			   if (imageFiles.size == 0) {
				   showToast("请上传详情图")
				   return@setOnClickListener
			   }
			   if (!NetworkUtils.isNetworkAvailable(v.context)) {
				   showToast("无网络链接")
				   return@setOnClickListener
			   }

			   loadingUtil?.showDialog()
			   // Incrementing before the thread starts makes any task still running see a stale
			   // id.
			   submitId++
			   Thread(ImageUploadTask(submitId)).start()
		   }
	   )
   }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        // Code 2 is the failure path used by saveImages: hide the dialog and show the message, if
        // there is one.
        if (callbackCode== 2) {
			loadingUtil?.hideDialog()
			if (!TextUtils.isEmpty(geter!!.message))
				showToast(geter.message)
		}
    }

	//post内容，图片解析
	private fun parseEditContent(editJson: String) {
		// Parses the entity, then its content string as a list of entries. Type 1000 appends text
		// to the last edit text and to contentText. Type 1001 inserts images[index]. For example,
		// [text "a", image 0, text "b"] fills contentText with "ab". Any exception resets
		// editEntity to null.
		try {
			editEntity = GsonUtils.getGson().fromJson(editJson,PlanRaiseEditContentEntity::class.java)
			editEntity?.let {
				var strts: ArrayList<SendTxtImgEntity> = GsonUtils.getGson().fromJson(it.content, ImageEntryListToken().type)
				val sb = StringBuilder()
				strts?.forEach { st ->
					if(st.type == 1000){
						moe_rich_layout.setLastEditTextContent(st.content)
						sb.append(st.content)
					}else if(st.type == 1001){
						moe_rich_layout.insertImageAtCursor(it.images[st.index].path)
					}

				}
				contentText = sb.toString();
				it.images.forEach { imgEntity ->
					imageFiles.add(MoeImageFile(imgEntity))
				}
			}
		}  catch (e : Exception){
			if (KGLog.isDebug()) {
				e.printStackTrace()
			}
			editEntity = null
		}
	}

	/**
	 * Gives Gson the generic list type needed to parse the content entries.
	 */
	class ImageEntryListToken: TypeToken<java.util.ArrayList<SendTxtImgEntity?>?>()

	private fun  pickImages(){
		/**
		 * Picking stops once DEFAULT_UPLOAD_IMG_SIZE images exist.
		 */
		if (imageFiles.size >= DEFAULT_UPLOAD_IMG_SIZE) {
			showToast("最多支持" + DEFAULT_UPLOAD_IMG_SIZE + "张图片")
			return
		}
		if (imageFiles.size > 0) {
			// Resets the shared ImageUtils path list and refills it with the current images' paths
			// before opening the picker.
			ImageUtils.clearImagePaths()
			for (i in imageFiles.indices) {
				val one = imageFiles[i]
				ImageUtils.addImagePath(one.realImagUrl)
			}
		} else {
			ImageUtils.clearImagePaths()
		}
		DetailTracker.reportDetailTabTwoClick("1");
		SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "EDIT_POST_ONLIE_IMAGE_COUNT", MoeImageFile.getOnlineImgSize(imageFiles));
		val intent = Intent(this@PlanRaiseContentEditActivity, ImageGridChoiceActivity::class.java)
		/**
		 * The picker is opened in single-select mode for one image.
		 */
		intent.putExtra("MULTI_SELECT",false).putExtra("UPLOAD_IMG_SIZE",1)
		ActivityLauncher.from(this@PlanRaiseContentEditActivity).startActivityForResult(intent){ resultCode, data -> handleImageResult(data) }
	}


	private fun handleImageResult(data: Intent?) {
		data?.let {
			val files = data.getStringArrayListExtra("RESULT_IMG_PATH");
			if (files == null || files.size == 0) {
				return
			}

			val file = files.get(0)
			val imgInf = ImageUtils.getImageBounds(file)
			// Rejects the image when either bound exceeds 8000, for example 9000x600; the check
			// applies only when at least two bounds come back.
			if (imgInf.size > 1 && (imgInf[0] > 8000 || imgInf[1] > 8000)) {
				ToastUtils.show(this@PlanRaiseContentEditActivity, "暂不支持该图片尺寸~");
				return
			}
			for (i in files.indices) {
				imageFiles.add(MoeImageFile(files[i]))
			}
			// Passes the whole list to PostContentUtils for upload before the image is shown in
			// the layout.
			PostContentUtils.uploadImagesWithPath(imageFiles, "", okHttpClient)

			moe_rich_layout.insertImageAtCursor(files[0])


		}
	}


	/**
	 * Runs on a plain Thread. After saveImages succeeds, it turns each layout item into an entry.
	 * Non-empty text becomes type 1000 with index 0. An image becomes type 1001 with a running
	 * index, so [text, image, image] gives image indexes 0 and 1. The result nests the content
	 * list as a JSON string next to the images array.
	 */
	inner class ImageUploadTask(private val threadId:Int): Runnable {

    	override fun run() {
			val imgsArray = JSONArray()
			if(!saveImages(imgsArray,threadId)){
				return
			}
			// saveImages returns true when it notices a newer save, so this check is what discards
			// the stale task.
			if (threadId != submitId) {
				return
			}
			val contentEntityList = java.util.ArrayList<SendTxtImgEntity>()
			var i = 0
			val itemList = moe_rich_layout.getContentItems()
			for (item in itemList) {
				val strEdit = item.getEditText()
				if (strEdit != null && strEdit.text != null) {
					val text = strEdit.text.toString()
					if (text.isEmpty()) {
						continue
					}
					val textItem = SendTxtImgEntity(1000, text, 0)
					contentEntityList.add(textItem)
				} else if (item.getImage() != null) {
					val imgItem = SendTxtImgEntity(1001, "", i++)
					contentEntityList.add(imgItem)
				}
			}
			if (threadId != submitId) {
				return
			}
			// The dialog is hidden, the result set and finish called from the worker thread.
			loadingUtil?.hideDialog()
			val content = GsonUtils.getGson().toJson(contentEntityList)
			val resultJson = JSONObject()
			resultJson.put("images", imgsArray)
			resultJson.put("content", content)
			if (KGLog.isDebug()) {
				KGLog.d("resultJson  : $resultJson")
			}
			val intent = Intent()
			intent.putExtra("RESULT_JSON", resultJson.toString())
			setResult(RESULT_OK, intent)
			finish()
		}
    }

    /**
     * First syncs imageFiles with the images still in the layout and cancels the pending upload.
     * Remote images reuse their stored url and size. Local images are taken from appendCachedImage
     * when possible; otherwise they are compressed with Luban and uploaded. Any failure is
     * reported through onLogicCallback code 2 on the UI thread, unless the activity is finishing,
     * and returns false.
     */
    private fun saveImages(imgsArray:JSONArray,threadId:Int): Boolean {
		try {
			if (imageFiles.size > 0) {
				PostContentUtils.syncImageFiles(moe_rich_layout.getRichEditTextAllImgs(), imageFiles)
				PostContentUtils.cancelUpload()
				var i = 0
				val size = imageFiles.size
				while (i < size) {
					if(threadId != submitId){
						return true
					}
					val imgFile = imageFiles[i]
					// Already-online images need no upload.
					if (!imgFile.isLoaclFile) {
						val imgUnit = JSONObject()
						imgUnit.put("url", imageFiles[i].postImage.path)
						imgUnit.put("size", imageFiles[i].postImage.size)
						imgsArray.put(imgUnit)
					} else {
						val imgPath = imageFiles[i].realImagUrl
						if (!PostContentUtils.appendCachedImage(imgsArray, imgPath)) {
							val file = Luban.with(this@PlanRaiseContentEditActivity).setFocusAlpha(false)
								.ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(imgPath)
							// Compression can take a while, so the stale check is repeated before
							// uploading.
							if (threadId != submitId) return true
							val uploadUIController = ApiClient.getInstance().uploadImage(okHttpClient, file, TAG)
							if (!uploadUIController.isSuccess) {
								if (isFinishing) {
									return false
								}
								runOnUiThread{ onLogicCallback(uploadUIController, 2) }
								return false
							}
							val imagTitle = uploadUIController.returnObject as String
							if (TextUtils.isEmpty(imagTitle)) {
								if (isFinishing) {
									return false
								}
								runOnUiThread{ onLogicCallback(uploadUIController, 2) }
								return false
							}
							val imgUnit = JSONObject()
							// Records the list position in the url; for example, the third image
							// gets "?position=2".
							imgUnit.put("url", "$imagTitle?position=$i")
							imgUnit.put("size", getImageSize(file))
							imgsArray.put(imgUnit)
						}
					}
					i++
				}
			}
			return true
		} catch (e: java.lang.Exception) {
			e.printStackTrace()

			// Any exception is reported with a generic message.
			if (isFinishing) {
				return false
			}
			runOnUiThread {
				val uiController = UIGeter()
				uiController.isSuccess = (false)
				uiController.setMessage("图片保存失败，请稍候再试")
				onLogicCallback(uiController, 2)

			}
		}

    	return false
   }
   
   private fun getImageSize(imgFile: File): String {
        // Decodes bounds only, so no bitmap is allocated; the result reads like "1080x1920".
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imgFile.path, options)
        return "" + options.outWidth + "x" + options.outHeight
    }

	/**
	 * Content counts as empty with no items, or with exactly one item that is an edit text holding
	 * no text. A single image item, or several blank items, count as non-empty.
	 */
	private fun isContentEmpty(): Boolean {
		val itemList = moe_rich_layout.getContentItems()
		var contentEmpty = itemList.size <= 0
		if (!contentEmpty) {
			if (itemList.size == 1) {
				val item = itemList[0]
				val txtView = item.getEditText()
				if (txtView != null) {
					contentEmpty = TextUtils.isEmpty(txtView.text.toString())
				}
			}
		}
		return contentEmpty
	}

	private fun hasUnsavedChanges(): Boolean {
		// Without a baseline, any content counts as a change. With one, a change means emptied
		// content, different text, a different image count, or a different path at the same
		// position.
		val entity = editEntity ?: return !isContentEmpty()

		if (isContentEmpty()) {
			return  true
		}
		if (!TextUtils.equals(moe_rich_layout.getRichEditTextAllContent(), contentText)) {
			return  true
		}

		if (imageFiles.size != entity.images.size) {
			return  true
		}

		var i = 0
		val size = entity.images.size
		while (i < size) {
			val one = imageFiles[i]
			if (!TextUtils.equals(one.realImagUrl, entity.images[i].path)) {
				return  true
			}
			i++
		}
		return false
	}

	private fun registerRichEditListener() {
		moe_rich_layout.richEditCloseImgListener = closeImg@{ imgUri, dataIndex ->
			if (dataIndex < 0 || dataIndex >= imageFiles.size) {
				return@closeImg
			}
			for (i in imageFiles.indices) {
				val one = imageFiles[i]
				if (TextUtils.equals(one.realImagUrl, imgUri)) {
					imageFiles.removeAt(i)
					break
				}
			}
		}
	}



	companion object {
		/**
		 * Cap checked in pickImages.
		 */
		const val DEFAULT_UPLOAD_IMG_SIZE = 5
	}

}
