/*
 * Creates or edits one favorite folder, depending on whether an existing folder arrived in the
 * intent. initViews fills the form from that folder, then builds a FavoriteSavePresenter with the
 * loading dialog controller and the folder, and attaches this screen as its view. Saving hands the
 * trimmed title and the privacy box to the presenter, and a picked cover file is passed to it
 * beforehand. The presenter answers through showSaveSuccess and through the TitleCallback methods,
 * which appear as toasts. onDestroy detaches the presenter and releases the dialog controller.
 */
package com.zaltatro.moe.favorite.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.presenter.FavoriteSaveContract
import com.zaltatro.moe.favorite.presenter.FavoriteSavePresenter
import com.zaltatro.moe.widget.FrescoDraweeView
import java.io.File

/**
 * Creates a favorite folder, or edits the one passed as "FAVORITE_PARAM": title, cover and
 * privacy. A successful save finishes with RESULT_OK and the saved folder as "FAVORITE_RESULT".
 */
class CreateEditFavoriteActivity : SingBaseCompatActivity(), FavoriteSaveContract.SaveView, TitleCallback {

    companion object {
        /**
         * Request code for the image picker. onActivityResult ignores results for any other code.
         */
        private const val REQUEST_COVER = 1

        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            // No FAVORITE_PARAM is put in the intent, so a screen opened this way always creates a
            // new folder.
            activity.startActivityForResult(Intent(activity, CreateEditFavoriteActivity::class.java), requestCode)
        }
    }

    /**
     * Null means create mode. This value picks the screen title and is handed to the presenter.
     */
    private var favorite: FavoriteEntity? = null
    private var presenter: FavoriteSaveContract.SavePresenter? = null
    private var loadingController: LoadingDialogController? = null

    private lateinit var titleEdit: EditText
    private lateinit var privateCheck: CheckBox
    private lateinit var coverView: FrescoDraweeView

    override fun creatLogic(): BaseLogic? = null

    override fun getCreateData(intent: Intent) {
        favorite = intent.getParcelableExtra("FAVORITE_PARAM")
    }

    override fun createContetntView(): Int = R.layout.activity_create_edit_favorite

    override fun findViews() {
        initTitleBar()
        titleEdit = findViewById<View>(R.id.et_favorite_title) as EditText
        privateCheck = findViewById<View>(R.id.cb_favorite_private) as CheckBox
        coverView = findViewById<View>(R.id.iv_favorite_cover) as FrescoDraweeView
    }

    override fun initViews() {
        titleText.text = if (favorite == null) "新建收藏夹" else "编辑收藏夹"
        favorite?.let {
            titleEdit.setText(it.title)
            privateCheck.isChecked = it.isPrivate()
            // A null or empty cover leaves the cover view as the layout set it.
            if (!it.cover.isNullOrEmpty()) {
                coverView.setImageURI(it.cover)
            }
        }
        val loading = LoadingDialogController(this)
        loadingController = loading
        // The presenter is attached before it is stored, so it can already call back the first
        // time it is used.
        presenter = FavoriteSavePresenter(loading, this, favorite).also { it.attachView(this) }
    }

    override fun addListeners() {
        coverView.setOnClickListener { AppNavigator.pickImagesForResult(this, false, 1, REQUEST_COVER, null) }
        (findViewById<View>(R.id.tv_favorite_save) as View).setOnClickListener {
            // The title is trimmed first, so a title of only spaces reaches the presenter as an
            // empty string.
            presenter?.saveFavorite(titleEdit.text.toString().trim(), privateCheck.isChecked)
        }
    }

    override fun beginAction() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_COVER || resultCode != Activity.RESULT_OK) {
            return
        }
        // Only the first returned path is used. A null intent, a missing list or an empty list
        // ends here.
        val path = data?.getStringArrayListExtra("RESULT_IMG_PATH")?.firstOrNull() ?: return
        val file = File(path)
        // A path that is not an existing regular file is ignored, so the presenter keeps any cover
        // it was given earlier.
        if (file.isFile) {
            presenter?.setCoverFile(file)
            coverView.setImageURI("file://" + file.absolutePath)
        }
    }

    override fun showSaveSuccess(favorite: FavoriteEntity) {
        // The folder returned here is the one the presenter reports as saved, not the one this
        // screen was opened with.
        setResult(Activity.RESULT_OK, Intent().putExtra("FAVORITE_RESULT", favorite))
        finish()
    }

    override fun setTitleText(title: CharSequence?) {
        // Presenter messages go to a toast instead of the title bar. Null or empty text shows
        // nothing.
        if (!title.isNullOrEmpty()) {
            showToast(title.toString())
        }
    }

    override fun setTitleRes(resId: Int) {
        showToast(resId)
    }

    override fun onLogicCallback(geter: UIGeter?, action: Int) {
    }

    override fun onDestroy() {
        // The presenter is detached first, so its view reference is dropped before the loading
        // dialog controller is released.
        presenter?.detachView()
        loadingController?.release()
        super.onDestroy()
    }
}
