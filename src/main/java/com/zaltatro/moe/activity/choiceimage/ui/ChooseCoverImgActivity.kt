/*
 * Lets the user pick one image from a list of local paths as a cover, optionally crop it first,
 * and returns the chosen path to the caller. The path list arrives in the intent and feeds both a
 * horizontal thumbnail strip and a large preview. The list is state shared by several steps: a
 * thumbnail tap records currentCropPosition and shows that image, and the crop button sends the
 * adapter's selectedPath to UCrop. When the crop finishes, its output overwrites the list entry at
 * currentCropPosition. The confirm button returns the adapter's selectedPath under
 * IMG_COVER_POSITION.
 */
package com.zaltatro.moe.activity.choiceimage.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.adapter.ImageBottomCoverAdapter
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.widget.AttacherView
import com.yalantis.ucrop.UCrop
import java.io.File

class ChooseCoverImgActivity : SingBaseCompatActivity() {

    companion object {
        /**
         * Result extra key; despite its name, its value is the selected image path string, not a
         * numeric position.
         */
        const val IMG_COVER_POSITION = "IMG_COVER_POSITION"

        const val IMG_COVER_REQUEST_CODE = 100

        /**
         * The paths travel under the IMG_PATH key that getCreateData reads, and the chosen path
         * comes back to the caller's onActivityResult with the given requestCode.
         */
        fun start(activity: AppCompatActivity, requestCode: Int, imgUrlList: ArrayList<String>) {
            val intent = Intent(activity, ChooseCoverImgActivity::class.java)
            intent.putStringArrayListExtra("IMG_PATH", imgUrlList)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    var imgUrlList: ArrayList<String> = arrayListOf()
    /**
     * Index in imgUrlList that a finished crop replaces; it starts at 0 to match the first image,
     * which initMusicBottomRV preselects.
     */
    var currentCropPosition: Int = 0
    var imageBottomCoverAdapter: ImageBottomCoverAdapter? = null

    override fun creatLogic(): BaseLogic {
        return createCoverLogic()
    }

    protected fun createCoverLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }


    /**
     * A null intent keeps the empty default list, and an empty list is rejected with a toast and
     * finish().
     */
    protected override fun getCreateData(data: Intent?) {
        data?.let {
            imgUrlList = it.getStringArrayListExtra("IMG_PATH")
        }
        if (imgUrlList.size == 0) {
            "数据有误".showToast()
            finish()
        }
    }

    protected override fun createContetntView(): Int {
        return R.layout.activity_choose_crop_img
    }

    protected override fun findViews() {

    }

    protected override fun initViews() {
        // finish() only schedules closing, so this guard keeps imgUrlList[0] here and in
        // initMusicBottomRV from throwing on an empty list.
        if (imgUrlList.size == 0) {
            return
        }
        findViewById<AttacherView>(R.id.big_cover_image).setZoomable(false)
        findViewById<AttacherView>(R.id.big_cover_image).setImageUrl(imgUrlList[0])
        initMusicBottomRV()
    }


    protected override fun addListeners() {

        //裁剪
        findViewById<TextView>(R.id.crop_img_rv).setOnClickListener { cropCurrentImage() }
        //关闭
        findViewById<ImageView>(R.id.close_btn).setOnClickListener { finish() }
        //确定
        findViewById<ImageView>(R.id.ok_btn).setOnClickListener {
            val intent = Intent()
            // The adapter is null only if initViews returned early, and then the result carries no
            // path.
            intent.putExtra(IMG_COVER_POSITION, imageBottomCoverAdapter?.selectedPath)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /***
     * 裁剪当前图片
     */
    private fun cropCurrentImage() {
        imageBottomCoverAdapter?.apply {
            // A null or empty selection shows a prompt and crops nothing, and a path whose file no
            // longer exists is skipped without a message.
            if (TextUtils.isEmpty(selectedPath)) {
                "请先选择封面".showToast()

                return
            }
            selectedPath?.let { selectMusicPath ->
                val file = File(selectMusicPath)
                if (!file.exists()) {
                    return
                }
                val rect = ImageUtils.getImageBounds(selectMusicPath)
                ImageUtils.startCoverCrop(this@ChooseCoverImgActivity, Uri.fromFile(file), rect)
            }
        }
    }

    protected override fun beginAction() {

    }

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The error toast is shown for any request code, while only a successful result for
        // UCrop.REQUEST_CROP is applied.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式")
        }
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {//图片裁剪完成
            handleCropResult(data)
        }
    }

    /***
     * 裁剪结果处理
     *
     */
    private fun handleCropResult(data: Intent?) {
        data?.run {
            UCrop.getOutput(this)?.let { output ->
                val imgPath = output.path
                if (KGLog.isDebug()) {
                    KGLog.d("filePath : $imgPath")
                }
                // The index must lie in 0 until size. For example, with [a, b, c] and
                // currentCropPosition 1, an output path /x.jpg gives [a, /x.jpg, c], becomes the
                // adapter's selection and replaces the preview.
                if (currentCropPosition >= 0 && currentCropPosition < imgUrlList.size && imgPath != null) {
                    imgUrlList[currentCropPosition] = imgPath
                    imageBottomCoverAdapter?.apply {
                        selectedPath = imgPath
                        notifyDataSetChanged()
                    }
                    findViewById<AttacherView>(R.id.big_cover_image).setImageUrl(imgPath)
                }
            }
        }
    }

    private fun initMusicBottomRV() {
        val recyclerView = findViewById<RecyclerView>(R.id.crop_img_bottom_rv)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageBottomCoverAdapter = ImageBottomCoverAdapter(this, imgUrlList)
        imageBottomCoverAdapter?.apply {
            selectedPath = imgUrlList[0]
        }
        recyclerView.adapter = imageBottomCoverAdapter
        // Taps outside the list are ignored. A valid tap moves the preview and sets the index that
        // a later crop result is written back to.
        imageBottomCoverAdapter?.itemClickCallback = { position: Int ->
            if (position < imgUrlList.size) {
                currentCropPosition = position
                findViewById<AttacherView>(R.id.big_cover_image).setImageUrl(imgUrlList[position])
            }
        }
    }
}
