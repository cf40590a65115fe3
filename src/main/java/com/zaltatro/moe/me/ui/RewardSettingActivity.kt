/*
 * Edits the user's reward setting, which is an image plus a short text of at most 15 characters.
 * onCreate shows the user's avatar and nickname, wires the clicks, and builds RewardPresenterImpl
 * with a loading switcher, a progress dialog, toasts and an error view. It then calls load, and
 * the presenter answers through showRewardSetting. A picked image returns through onActivityResult
 * and goes to presenter.setImage, while the button sends the trimmed text through
 * presenter.submit. After a save, showSaveSuccess reports RESULT_OK and closes the screen, and
 * onDestroy releases the dialog, progress controller and presenter.
 */
package com.zaltatro.moe.me.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.community.LengthLimitWatcher
import com.zaltatro.moe.me.dialog.RewardHelpDialog
import com.zaltatro.moe.me.entity.RewardSettingEntity
import com.zaltatro.moe.me.logic.RewardContract
import com.zaltatro.moe.me.logic.RewardPresenterImpl
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.LinearLayoutLoading
import java.io.File
import com.zaltatro.moe.common.kotlin.showToast

class RewardSettingActivity : BaseCompatActivity(), View.OnClickListener, RewardContract.RewardView {


    /**
     * Assigned once in onCreate; every use goes through ?. so nothing runs before then.
     */
    private var presenter: RewardContract.RewardPresenter? = null
    /**
     * Created on the first help click, reused afterwards, and dismissed in onDestroy.
     */
    private var dialog: Dialog? = null
    /**
     * The same controller is handed to the presenter, and it is released here in onDestroy.
     */
    private var progressHelper: LoadingDialogController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_setting)
        findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_reward_setting)
        val user = MoeUserDao.getMoeUserEntity()
        // With no stored user, the avatar and name keep whatever the layout shows.
        if (user != null) {
            findViewById<FrescoDraweeView>(R.id.dv_reward_setting_avatar).setImageUrlWithDpSize(user.avatar, 80, 80)
            findViewById<TextView>(R.id.tv_reward_setting_name).text = user.nickname

        }
        findViewById<ImageView>(R.id.client_layer_back_button).setOnSingleClickListener(this)
        findViewById<ImageView>(R.id.iv_reward_setting_help).setOnSingleClickListener(this)
        findViewById<View>(R.id.dv_reward_setting).setOnSingleClickListener(this)
        findViewById<View>(R.id.btn_reward_setting).setOnSingleClickListener(this)
        // The watcher gets the same EditText to enforce the 15-character limit and shows the error
        // text when input goes past it.
        findViewById<EditText>(R.id.et_reward_setting).addTextChangedListener(LengthLimitWatcher(
            findViewById<EditText>(R.id.et_reward_setting),
            15,
            getString(R.string.error_reward_text_too_long)
        ))
        progressHelper = LoadingDialogController(this)
        val vsError = findViewById<ViewStub>(R.id.vs_error)
        val tipsStubView = TipsStubView(vsError, findViewById<NestedScrollView>(R.id.content))
        // Tapping the error view retries the same load call that onCreate makes.
        tipsStubView.setErrorClickListener {
            presenter?.load()
        }
        val root = findViewById<LinearLayoutLoading>(R.id.loading_root)
        val content = findViewById<NestedScrollView>(R.id.content)
        // Passing this as the view lets the presenter call showRewardSetting and showSaveSuccess
        // back on this activity.
        presenter = RewardPresenterImpl(
                LoadingContentSwitcher(root, content),
                progressHelper,
                ToastPresenter(this),
                tipsStubView, this
        )
        presenter?.run {
            load()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.client_layer_back_button -> {
                onBackPressed()
            }
            R.id.iv_reward_setting_help -> {
                showRewardDialog()
            }
            R.id.dv_reward_setting -> {
                // 1002 is the request code that onActivityResult checks to recognise the picker's
                // answer.
                AppNavigator.pickImagesForResult(this, false, 1, 1002, null)
            }
            R.id.btn_reward_setting -> {
                submitReward()
            }
        }
    }

    private fun showRewardDialog() {
        if (dialog == null) dialog = RewardHelpDialog(this)
        dialog?.run {
            show()
        }

    }

    private fun submitReward() {
        UserTracker.reportUserIdExposure()
        // Surrounding whitespace is dropped, so "  thanks " is sent as "thanks". An empty string
        // is still passed on, and the presenter decides what to do with it.
        val reward = findViewById<EditText>(R.id.et_reward_setting).text!!.trim().toString()
        presenter?.submit(reward)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here means no help dialog stays attached once the activity is gone.
        dialog?.dismiss()
        progressHelper?.release()
        presenter?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK answer to request 1002 is handled; a cancelled pick keeps the previous image.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                val paths = data?.getStringArrayListExtra("RESULT_IMG_PATH")
                // A missing or empty list is ignored, and only the first path is used.
                if (paths == null || paths.size == 0) return
                val file = File(paths[0])
                // The local file is previewed at once, and the presenter keeps it for the later
                // submit.
                findViewById<FrescoDraweeView>(R.id.dv_reward_setting).setImageUriWithSize(Uri.fromFile(file), null)
                presenter?.setImage(file)
                // Once an image exists, the re-upload hint becomes visible.
                findViewById<TextView>(R.id.tv_reward_setting_upload_again).visibility = View.VISIBLE
            }
        }
    }

    override fun showSaveSuccess() {
        getString(R.string.save_reward_setting_success).showToast()
        // RESULT_OK tells the caller the setting was saved before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showRewardSetting(setting: RewardSettingEntity) {
        // A null or empty image hides the re-upload hint. Otherwise the remote image loads at 150
        // by 200 dp and the hint is shown.
        if (TextUtils.isEmpty(setting.img)) {
            findViewById<TextView>(R.id.tv_reward_setting_upload_again).visibility = View.GONE
        } else {
            findViewById<FrescoDraweeView>(R.id.dv_reward_setting).setImageUrlWithDpSize(setting.img!!, 150, 200)
            findViewById<TextView>(R.id.tv_reward_setting_upload_again).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.et_reward_setting).setText(setting.text)
        // Puts the cursor at the end of the loaded text so typing continues from there.
        findViewById<EditText>(R.id.et_reward_setting).setSelection(findViewById<EditText>(R.id.et_reward_setting).text.length)
    }

    companion object {
    }
}
