/*
 * Lets the user review picked images as a horizontal swipe gallery or as one vertical long-image
 * list, attach background music, crop the visible gallery image, pick a cover, and return all of
 * it to the caller. getCreateData reads the image paths ("RESULT_IMG_PATH") and the config
 * ("KEY_ImgConfigInfos") from the Intent and decides mIsLong. initViews then either builds the
 * gallery or checks the long-image radio button after a delay, and that button's listener drives
 * setLongImgMode. Both adapters share imgUrlList, and the gallery title is parked in
 * client_layer_title_text.tag while the long view shows its own text. Crop and cover results
 * arrive through onActivityResult, and finishWithResult packs everything back under the same two
 * keys.
 */
package com.zaltatro.moe.activity.choiceimage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.text.TextUtils
import android.view.View
import android.view.ViewStub

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.adapter.ImageLabelAdapter
import com.zaltatro.moe.activity.choiceimage.adapter.LongImageAdapter
import com.zaltatro.moe.activity.choiceimage.dialog.MusicListDialog
import com.zaltatro.moe.activity.choiceimage.entity.MusicImgConfigEntity
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.ui.ChooseCoverImgActivity
import com.zaltatro.moe.activity.choiceimage.util.ExposureReporter
import com.zaltatro.moe.activity.choiceimage.util.LongImageChecker
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.player.RecordPlayManager
import com.zaltatro.moe.community.utils.MusicCoverTipsHelper
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_image_music.*

import java.io.File
import java.util.ArrayList

class ImageMusicActivity : SingBaseCompatActivity() {

    /**
     * True shows the vertical long-image list and false the horizontal gallery; finishWithResult
     * encodes it as image_type 0 or 1.
     */
    var mIsLong = false// 是否是长图
    var mHaveBigLongImg = false
    /**
     * Starting gallery page from the Intent; updateTitleText scrolls to it only when it lies in 1
     * until imgUrlList.size.
     */
    var imagePosition = 0
    var recyclerViewPagerAdapter: ImageLabelAdapter? = null      // 图集适配器
    var recyclerViewPagerLongImgAdapter: LongImageAdapter? = null       // 长图适配器
    var mMusicImgConfigEntity: MusicImgConfigEntity? = null

    /**
     * 音乐选择列表
     */
    var musicListDialog: MusicListDialog? = null

    /**
     * 管理普通模式下面横向滑动的
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Falls back to the first image path when still empty after getCreateData, and is replaced by
     * the cover chooser's result.
     */
    var chooseCoverImgPath: String? = ""
    var onPageChangeListener: SnapPageListener? = null
    /**
     * Index of the image sent to the cropper, or -1 when none; handleCropResult writes the cropped
     * path back at this index.
     */
    var currentCropPosition: Int = -1
    /**
     * Attached to the gallery list in initViews so a scroll settles on one page; SnapPageListener
     * asks it which view is the current page.
     */
    val snapHelper = PagerSnapHelper()
    var selectMusicInfoEntity: MusicInfoEntity? = null
    /**
     * The same list instance is handed to both adapters, so replacing an entry after a crop
     * reaches whichever adapter is later notified.
     */
    var imgUrlList: ArrayList<String> = arrayListOf()

    override fun creatLogic(): BaseLogic {
        return createPresenter()
    }

    protected fun createPresenter(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun getCreateData(data: Intent?) {
        if (data != null) {
            imgUrlList = data.getStringArrayListExtra("RESULT_IMG_PATH")
            imagePosition = data.getIntExtra("image_position", 0)
            val obj = if (data.extras != null) data.extras!!.getSerializable("KEY_ImgConfigInfos") else null
            if (obj != null && obj is MusicImgConfigEntity) {
                mMusicImgConfigEntity = obj
                mMusicImgConfigEntity?.let {
                    chooseCoverImgPath = it.chooseCoverImgPath
                    selectMusicInfoEntity = it.musicInfoEntity
                }
            }
        }
        // An empty list ends the activity at once, so the code after this can index imgUrlList[0].
        if (imgUrlList.isEmpty()) {
            "数据有误".showToast()
            finish()
            return
        }
        if (TextUtils.isEmpty(chooseCoverImgPath)) {
            chooseCoverImgPath = imgUrlList[0]
        }
        if (mMusicImgConfigEntity != null) {
            // 图片类型未知时，根据图片本身判断是否为长图
            if (mMusicImgConfigEntity?.image_type == -1) {
                mIsLong = LongImageChecker.isOverLimit(imgUrlList)
                mHaveBigLongImg = LongImageChecker.hasLongImage(imgUrlList)
            } else {
                // image_type 0 means long mode and any other known value means gallery, e.g. 1
                // gives mIsLong false with mHaveBigLongImg left false; with no config both flags
                // stay false.
                mIsLong = mMusicImgConfigEntity?.image_type == 0
                if (mIsLong) mHaveBigLongImg = LongImageChecker.hasLongImage(imgUrlList)
            }
        }

    }

    /**
     * Exposure is reported before super.onDestroy and playback is stopped after it.
     */
    override fun onDestroy() {
        ExposureReporter.report()
        super.onDestroy()
        RecordPlayManager.getInstance().stop()

    }

    override fun initViews() {
        MusicCoverTipsHelper.showTips(findViewById<ViewStub>(R.id.cover_tips_vs))
        lifecycle.addObserver(music_select_float_layout)
        snapHelper.attachToRecyclerView(music_rv_list)
        if (mIsLong) {
            client_layer_title_text.text = ""
            // The title is cleared so refreshLongImgView stores the default "图集(1/n)" as the tag;
            // checking the button 200 ms later fires the listener from addListeners, which calls
            // setLongImgMode(true).
            long_img_rb.postDelayed({ long_img_rb.isChecked = mIsLong }, 200)
        } else {
            setupHorizontalPager()
            updateTitleText()
        }
        selectMusicInfoEntity?.let {
            music_select_float_layout.setVisible()
            music_select_float_layout.loadMusic(it)
        }


        mMusicImgConfigEntity?.let { mi ->
            if (mi.isImgSetPriceModel) {
                // Price-model image sets hide the long-image toggle while keeping its layout
                // space.
                long_img_rb.setInvisible()
            }
        }
    }

    private fun updateTitleText() {
        // Position 0 or an out-of-range value shows page 1 without scrolling; e.g. position 2 of 5
        // scrolls to index 2 and shows 图集(3/5).
        if (imagePosition > 0 && imagePosition < imgUrlList.size) {
            music_rv_list.scrollToPosition(imagePosition)
            client_layer_title_text.text = "图集(" + (imagePosition + 1) + "/" + imgUrlList.size + ")"
        } else {
            client_layer_title_text.text = "图集(" + 1 + "/" + imgUrlList.size + ")"
        }
    }

    /**
     * Builds the gallery only once; later calls from setLongImgMode find the adapter non-null and
     * change nothing. The layout manager is kept because cropCurrentImage reads the current page
     * from it.
     */
    private fun setupHorizontalPager() {
        if (linearLayoutManager == null) {
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        }
        if (recyclerViewPagerAdapter == null) {
            // 初始化图集
            music_rv_list.layoutManager = linearLayoutManager
            recyclerViewPagerAdapter = ImageLabelAdapter(imgUrlList, this)
            recyclerViewPagerAdapter?.setBaseUrl("file://")
            music_rv_list.adapter = recyclerViewPagerAdapter
            recyclerViewPagerAdapter?.notifyDataSetChanged()
            // Title and dot indicator are updated only when the snapped page actually changes.
            onPageChangeListener = SnapPageListener(snapHelper, {
                client_layer_title_text.text = "图集(" + (it + 1) + "/" + imgUrlList.size + ")"
                send_post_photo_indicator.setCurrentPage(it)
            })
            send_post_photo_indicator.setCount(imgUrlList.size)
            onPageChangeListener?.let { music_rv_list.addOnScrollListener(it) }
            setIndicatorVisibility(View.VISIBLE)
        }
    }

    /**
     * With a single image the indicator stays gone whatever visibility is requested.
     */
    private fun setIndicatorVisibility(visibility: Int) {
        if (imgUrlList.size > 1) {
            send_post_photo_indicator.visibility = visibility
        } else {
            send_post_photo_indicator.visibility = View.GONE
        }
    }

    /**
     * 长图板块
     */
    private fun setupLongImgPager() {

        // The first entry into long mode shows a loading image and defers the switch by 300 ms; if
        // the user has left long mode by then, only the loading image is hidden. Later entries
        // switch immediately.
        if (recyclerViewPagerLongImgAdapter == null) {
            change_loading_iv.setVisible()
            change_loading_iv.postDelayed({ if (mIsLong) refreshLongImgView() else change_loading_iv.setGone() }, 300)
        } else {
            refreshLongImgView()
        }
        if (recyclerViewPagerLongImgAdapter == null) {
            // 初始化长图列表
            music_rv_list_long.layoutManager = LinearLayoutManager(this)
            recyclerViewPagerLongImgAdapter = LongImageAdapter(imgUrlList)
            recyclerViewPagerLongImgAdapter?.setBaseUrl("file://")
            music_rv_list_long.adapter = recyclerViewPagerLongImgAdapter
        }
        // Notified on every entry so that paths replaced by cropping in gallery mode are shown
        // here too.
        recyclerViewPagerLongImgAdapter?.notifyDataSetChanged()
    }

    private fun refreshLongImgView() {
        // Saves the current gallery title into the tag before it is overwritten, so
        // setLongImgMode(false) can restore it.
        var tag: String = client_layer_title_text.text.toString()
        if (tag.isEmpty()) {
            tag = "图集(" + 1 + "/" + imgUrlList.size + ")"
        }
        client_layer_title_text.tag = tag
        client_layer_title_text.text = "已合成长图"
        music_rv_list_long.setVisible()
        setIndicatorVisibility(View.GONE)
        music_rv_list.setGone()
        change_loading_iv.setGone()
    }

    /**
     * The dialog is created once and reused. While it shows, the bottom bar, indicator and music
     * float layout are hidden; on dismiss they return, the float layout only when music is
     * selected.
     */
    private fun showMusicDialog() {
        if (musicListDialog == null) {
            musicListDialog = MusicListDialog(this)
            musicListDialog?.let {
                it.selectedMusic = selectMusicInfoEntity
                it.setOnDismissListener {
                    img_music_bottom_layout.setVisible()
                    setIndicatorVisibility(if (mIsLong) View.GONE else View.VISIBLE)
                    if (selectMusicInfoEntity != null) {
                        music_select_float_layout.setVisible()
                        music_select_float_layout.startRotation()
                    }
                }
                it.setOnShowListener {
                    img_music_bottom_layout.setGone()
                    setIndicatorVisibility(View.GONE)
                    music_select_float_layout.setGone()
                }
                // Selecting updates the shared selectMusicInfoEntity, and deselecting clears it,
                // so finishWithResult then returns no music.
                it.musicSelectListener = { isSelect, musicInfoEntity ->
                    if (isSelect) {
                        //设置浮窗
                        selectMusicInfoEntity = musicInfoEntity
                        music_select_float_layout.musicInfoEntity = musicInfoEntity
                        music_select_float_layout.setSongName(musicInfoEntity?.songname ?: "")
                    } else {
                        selectMusicInfoEntity = null
                        music_select_float_layout.setGone()
                    }
                }
            }
        }

        musicListDialog?.let {
            // A showing dialog is dismissed first, so show() always starts from a fresh display.
            if (it.isShowing) it.dismiss()
            it.show()
        }
    }

    /**
     * 长图跟图集模式的设置
     */
    private fun setLongImgMode(b: Boolean) {
        // Cropping takes its position from the gallery layout manager, so the crop button is
        // greyed and disabled while the long list is shown.
        mIsLong = b
        if (mIsLong) {
            val drawable = resources.getDrawable(R.drawable.moe_send_post_uncrop_icon)
            crop_btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            crop_btn.setTextColor(resources.getColor(R.color.b_color_c2))
            crop_btn.isEnabled = false
            setupLongImgPager()
        } else {
            val drawable = resources.getDrawable(R.drawable.moe_send_post_crop_icon)
            crop_btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            crop_btn.setTextColor(resources.getColor(R.color.b_color_t4))
            crop_btn.isEnabled = true
            setupHorizontalPager()
            // Restores the title saved by refreshLongImgView; if long mode was never shown the tag
            // is null, and an empty title gets the page-1 default.
            val savedTitle = client_layer_title_text.tag
            if (savedTitle != null) client_layer_title_text.text = savedTitle.toString()
            else if (client_layer_title_text.text.isEmpty()) client_layer_title_text.text = "图集(" + 1 + "/" + imgUrlList.size + ")"
            music_rv_list_long.setGone()
            music_rv_list.setVisible()
            setIndicatorVisibility(View.VISIBLE)
        }

    }

    override fun addListeners() {
        music_select_float_layout.setOnClickListener {
            music_select_float_layout.togglePlayPause()
        }
        music_btn.setOnClickListener {
            showMusicDialog()
        }
        crop_btn.setOnClickListener { cropCurrentImage() }
        cover_btn.setOnClickListener {
            openCoverChooser()
        }
        // This listener is the only caller of setLongImgMode, both for user taps and for the
        // delayed check in initViews.
        long_img_rb.setOnCheckedChangeListener { _, isChecked -> setLongImgMode(isChecked) }
        client_layer_back_button.setOnClickListener { finish() }
        next_btn.setOnClickListener {
            finishWithResult()
        }
    }

    private fun openCoverChooser() {
        // Request code 100 is matched in onActivityResult to read the chosen cover.
        ChooseCoverImgActivity.start(this@ImageMusicActivity, 100, imgUrlList)
    }

    private fun finishWithResult() {

        val intent = Intent()
        val bundle = Bundle()
        bundle.putStringArrayList("RESULT_IMG_PATH", imgUrlList)
        // Returns image_type 0 for long and 1 for gallery, the same values getCreateData reads;
        // the price-model flag passes through and is false when no config arrived.
        bundle.putSerializable("KEY_ImgConfigInfos", MusicImgConfigEntity(selectMusicInfoEntity, if (mIsLong) 0 else 1, chooseCoverImgPath, mMusicImgConfigEntity?.isImgSetPriceModel ?: false))
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun cropCurrentImage() {
        // With the pager snapped, the last visible item is the current page; -1 when the gallery
        // was never built or nothing is visible, which aborts the crop.
        val currentPosition = linearLayoutManager?.findLastVisibleItemPosition() ?: -1
        currentCropPosition = currentPosition
        if (currentCropPosition < 0 || currentCropPosition >= imgUrlList.size) {
            currentCropPosition = -1
            return
        }

        // The apply block returns from cropCurrentImage when the file does not exist, leaving
        // currentCropPosition set to that index.
        val uri = Uri.fromFile(File(imgUrlList[currentCropPosition].apply {
            if (!File(this).exists()) return
        }))
        val imageBounds = ImageUtils.getImageBounds(imgUrlList[currentCropPosition])
        ImageUtils.startPostCrop(this@ImageMusicActivity, uri, imageBounds)
    }

    override fun findViews() {

    }

    override fun beginAction() {
        ExposureReporter.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A crop error is reported whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式")
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                UCrop.REQUEST_CROP -> handleCropResult(data)
                100 -> {
                    data?.let {
                        // The value under this key is stored as the cover path, which
                        // finishWithResult returns.
                        chooseCoverImgPath = data.getStringExtra("IMG_COVER_POSITION")
                        if (KGLog.isDebug()) KGLog.d("chooseCoverImgPosition  ：$chooseCoverImgPath")
                    }
                }
            }
        }
    }

    private fun handleCropResult(result: Intent?) {
        if (result == null) return
        val resultUri = UCrop.getOutput(result)
        resultUri?.apply {

            val filePath = path
            if (KGLog.isDebug()) KGLog.d("filePath : $filePath")
            // Guards the write below, since the index may be -1 or the list position no longer
            // valid.
            if (currentCropPosition < 0 || currentCropPosition >= imgUrlList.size) return
            // 保存裁剪的图片
            filePath?.let {

                // The cropped file is recorded in CropPathCache and replaces the entry; only the
                // gallery is refreshed here, and the long list picks it up on its next entry.
                CropPathCache.addCropPath(it)
                imgUrlList[currentCropPosition] = it
                recyclerViewPagerAdapter?.notifyDataSetChanged()
            }
        }

    }


    override fun onLogicCallback(geter: UIGeter?, requestCode: Int) {

    }

    /**
     * Reports a page index on each scroll-state change whose snapped view differs from the last
     * reported one; starting at -1 means the first settle, even on page 0, is reported. A missing
     * layout manager or snap view skips the check.
     */
    class SnapPageListener(private val snapHelper: SnapHelper, private val pageCallback: ((Int) -> Unit)?)
        : RecyclerView.OnScrollListener() {
        private var lastSnapPosition = -1
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val layoutManager = recyclerView.layoutManager ?: return
            val findSnapView = snapHelper.findSnapView(layoutManager) ?: return
            val snapPosition = layoutManager.getPosition(findSnapView)
            if (snapPosition != lastSnapPosition) {
                lastSnapPosition = snapPosition
                pageCallback?.invoke(lastSnapPosition)
            }
        }


    }

    override fun createContetntView(): Int {
        return R.layout.activity_image_music
    }
}
