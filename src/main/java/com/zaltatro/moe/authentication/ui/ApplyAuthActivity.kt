/*
 * An Android screen where the user fills in and submits an application of one of four types, 1 to
 * 4, taken from the launch extra; each type sets its own title and post-link label. onCreate wires
 * the click handlers and builds an AuthenticationPresenter, which loads existing application info
 * and reports back through showAuthApplicationInfo, showPhoto, showUploadSuccess and
 * showApplySuccess. Fields change through input dialogs, a sex dialog, a city picker, a photo
 * picker and a post picker, and each change sets the shared edited flag so that leaving asks for
 * confirmation. Clicks are ignored until the info callback sets dataLoaded, and submit hands the
 * current field values to the presenter.
 */
package com.zaltatro.moe.authentication.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zaltatro.common.skin.SkinManager
import com.zaltatro.moe.R
import com.zaltatro.moe.authentication.entity.AuthApplicationInfoEntity
import com.zaltatro.moe.authentication.logic.AuthenticationContract
import com.zaltatro.moe.authentication.logic.AuthenticationPresenter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.city.CityDataLoader
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.community.MyPostActivity
import com.zaltatro.moe.me.dialog.NicknameDialog
import com.zaltatro.moe.me.dialog.SexDialog
import com.zaltatro.moe.utils.GenderUtils
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import java.io.File

/**
 *  认证申请页面
 */
class ApplyAuthActivity : BaseCompatActivity(), View.OnClickListener, AuthenticationContract.AuthenticationView {
    /**
     * Assigned at the end of onCreate and detached in onDestroy; every use goes through a safe
     * call, so a null presenter makes clicks and results do nothing.
     */
    private var presenter: AuthenticationContract.Presenter? = null

    /**
     * Set to true by every dialog, picker or activity result that changes a field, and never reset
     * here; once it is true, onBackPressed asks before leaving.
     */
    private var edited: Boolean = false
    /**
     * Only showAuthApplicationInfo sets this, for status -1 or any status other than 0 and 1, so a
     * pending (0) or passed (1) application leaves every field and the submit button inert through
     * onClick.
     */
    private var dataLoaded: Boolean = false

    /**
     * Province and city come from the loaded info or the city picker; submit sends an empty string
     * for either one that is still null.
     */
    private var province: String? = null
    private var city: String? = null
    /**
     * Kept only so that onDestroy can release it.
     */
    private var loadingDialog: LoadingDialogController? = null
    /**
     * The type defaults to 2 when the extra is missing; any value outside 1 to 4 reaches the else
     * branch in onCreate.
     */
    private var applyType = 2

    /**
     * Stays -1 until the user picks a gender or the loaded info has isApplied; submit sends it
     * unchanged, so types other than 1, which hide the gender row, send -1 unless loaded info set
     * it.
     */
    private var gender = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_auth)
        // With no extras the default type is kept.
        intent?.extras?.let {
            applyType = it.getInt(KEY_TYPE, applyType)
        }
        when (applyType) {
            2 -> {
                findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_apply_han_auth)
                findViewById<TextView>(R.id.tv_auth_post_link_label).setText(R.string.label_han_post_link)
            }
            3 -> {
                findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_apply_lo_auth)
                findViewById<TextView>(R.id.tv_auth_post_link_label).setText(R.string.label_lo_post_link)
            }
            1 -> {
                findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_apply_uniform_auth)
                findViewById<TextView>(R.id.tv_auth_post_link_label).setText(R.string.label_uniform_post_link)
            }
            4 -> {
                findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_apply_dance_auth)
                findViewById<TextView>(R.id.tv_auth_post_link_label).setText(R.string.label_dance_post_link)
            }
            else -> {
                // finish() only schedules closing, so the rest of onCreate still runs, including
                // the presenter load.
                finish()
            }
        }
        // The title back arrow goes through onBackPressed, so it gets the same unsaved-changes
        // prompt.
        findViewById<ImageView>(R.id.client_layer_back_button).setOnSingleClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_auth_nickname).setOnSingleClickListener(this)
        findViewById<LinearLayout>(R.id.ll_auth_realname).setOnSingleClickListener(this)
        findViewById<LinearLayout>(R.id.ll_auth_platform).setOnSingleClickListener(this)
        findViewById<LinearLayout>(R.id.ll_auth_city).setOnSingleClickListener(this)
        // The gender row is shown and clickable only for type 1.
        if (applyType == 1) {
            findViewById<LinearLayout>(R.id.ll_auth_gender).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_auth_gender).setOnSingleClickListener(this)
        } else {
            findViewById<LinearLayout>(R.id.ll_auth_gender).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_auth_copy_post_link).setOnSingleClickListener(this)
        findViewById<Button>(R.id.btn_auth_submit).setOnSingleClickListener(this)

        // The photo slots also route to onClick, but with the plain listener rather than the
        // single-click one.
        findViewById<FrescoDraweeView>(R.id.dv_auth_post_photo1).setOnClickListener(this)
        findViewById<FrescoDraweeView>(R.id.dv_auth_post_photo2).setOnClickListener(this)
        findViewById<FrescoDraweeView>(R.id.dv_auth_post_photo3).setOnClickListener(this)
        // The post-link warning is visible only for type 4.
        findViewById<TextView>(R.id.tv_auth_post_link_warning).visibility = if (applyType == 4) View.VISIBLE else View.GONE

        val loadingSwitcher = LoadingContentSwitcher(findViewById<View>(R.id.loading_layout), findViewById<NestedScrollView>(R.id.content))
        val errorView = TipsStubView(findViewById<ViewStub>(R.id.vs_error), findViewById<NestedScrollView>(R.id.content))
        val dialogController = LoadingDialogController(this)
        loadingDialog = dialogController
        // The presenter receives the type plus the loading, dialog, toast and error views, and
        // reports back through this activity as AuthenticationView.
        val authPresenter = AuthenticationPresenter(applyType, loadingSwitcher, dialogController, ToastPresenter(this), errorView, this)
        // The result arrives later through showAuthApplicationInfo, and until then onClick returns
        // early.
        authPresenter.loadUserInfo()
        presenter = authPresenter
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.release()
        presenter?.detach()
    }

    override fun onBackPressed() {
        if (edited) {
            // Leaving happens only on confirm; otherwise the activity stays open with its edits.
            showConfirmDialog(getString(R.string.exit_tips_content)) { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Fields can only be edited once the application info allows it
        if (!dataLoaded) {
            return
        }
        when (v?.id) {
            // The three text fields share one dialog with different limits: 24, 18 and 24
            // characters.
            R.id.ll_auth_nickname -> showInputDialog(R.string.label_nickname, R.string.nickname_limit, 24, findViewById(R.id.tv_auth_nickname))
            R.id.ll_auth_realname -> showInputDialog(R.string.label_real_name, R.string.real_name_limit, 18, findViewById(R.id.tv_auth_realname))
            R.id.ll_auth_platform -> showInputDialog(R.string.label_usual_platform, R.string.usual_platform_limit, 24, findViewById(R.id.tv_auth_platform))
            R.id.ll_auth_city -> showCityPicker()
            R.id.ll_auth_gender -> {
                val sexDialog = SexDialog(this)
                sexDialog.setListener { selectedGender ->
                    edited = true
                    gender = selectedGender
                    findViewById<TextView>(R.id.tv_auth_gender).text = GenderUtils.genderText(selectedGender)
                }
                sexDialog.showWithSex(gender)
            }
            // The chosen post returns in onActivityResult under REQUEST_PICK_POST, which is 1001
            // and cannot collide with the photo request codes 1 to 3.
            R.id.tv_auth_copy_post_link -> startActivityForResult(MyPostActivity.intentOf(this, 1, applyType == 4), REQUEST_PICK_POST)
            R.id.btn_auth_submit -> submit()
            // The request code tells which of the three photos is being replaced
            R.id.dv_auth_post_photo1 -> AppNavigator.pickPhoto(this, false, 1, 1, null)
            R.id.dv_auth_post_photo2 -> AppNavigator.pickPhoto(this, false, 1, 2, null)
            R.id.dv_auth_post_photo3 -> AppNavigator.pickPhoto(this, false, 1, 3, null)
        }
    }

    private fun submit() {
        // Each value is read from its TextView and trimmed of surrounding whitespace, so a field
        // left untouched is sent as whatever text it currently shows.
        val nickname = findViewById<TextView>(R.id.tv_auth_nickname).text.trim().toString()
        val realName = findViewById<TextView>(R.id.tv_auth_realname).text.trim().toString()
        val platform = findViewById<TextView>(R.id.tv_auth_platform).text.trim().toString()
        val postLink = findViewById<TextView>(R.id.tv_auth_post_link).text.trim().toString()
        presenter?.applyAuthentication(gender, realName, platform, nickname, province ?: "", city ?: "", postLink)
    }

    /**
     * The passed lambda is attached to the confirm button; a null lambda attaches nothing extra.
     */
    private fun showConfirmDialog(content: String, onConfirm: (() -> Unit)?) {
        val dialog = ConfirmDialog(this)
        dialog.setMessage(content)
        dialog.setConfirmText("\u786e\u5b9a")
        dialog.setCancelText("\u53d6\u6d88")
        dialog.setConfirmListener(onConfirm)
        dialog.show()
    }

    private fun showCityPicker() {
        // The picker is built inside runOnUiThread because it touches views; if the loader already
        // calls back on the main thread, the block runs at once.
        CityDataLoader.loadCities { provinces, cities, _ ->
            runOnUiThread {
                val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, _, _ ->
                    val provinceName = provinces[options1].name
                    val cityName = cities[options1][options2]
                    province = provinceName
                    city = cityName
                    findViewById<TextView>(R.id.tv_auth_city).text = String.format("%s %s", provinceName, cityName)
                    edited = true
                }).setTitleText("\u57ce\u5e02\u9009\u62e9")
                        .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
                        .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
                        .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
                        .setSubCalSize(20)
                        .isCenterLabel(true)
                        .build()
                // Only two levels are used; the loader's third list is ignored.
                pickerView.setPicker(provinces, cities)
                pickerView.show()
            }
        }
    }

    /**
     * One dialog type serves nickname, real name and platform: it opens pre-filled with the
     * target's current text and writes the confirmed text back into that same view.
     */
    private fun showInputDialog(titleRes: Int, hintRes: Int, maxLength: Int, target: TextView) {
        val inputDialog = NicknameDialog(this)
        inputDialog.setListener { text ->
            target.text = text
            edited = true
        }
        inputDialog.setTitle(getString(titleRes))
        inputDialog.setInputHint(getString(hintRes))
        inputDialog.limitInputLength(maxLength, getString(R.string.input_reach_max_length))
        inputDialog.showWithName(target.text.toString())
    }

    /**
     * Fills every field from the loaded info; null province or city become blanks, so both null
     * give a city text of a single space.
     */
    override fun showAuthApplicationInfo(info: AuthApplicationInfoEntity) {
        findViewById<TextView>(R.id.tv_auth_nickname).text = info.platformNickname
        findViewById<TextView>(R.id.tv_auth_realname).text = info.realName
        findViewById<TextView>(R.id.tv_auth_platform).text = info.platform
        findViewById<TextView>(R.id.tv_auth_city).text = String.format("%s %s", info.province ?: "", info.city ?: "")
        province = info.province
        city = info.city
        // Gender is shown and stored only when isApplied is true, otherwise it keeps its current
        // value.
        if (info.isApplied) {
            findViewById<TextView>(R.id.tv_auth_gender).text = GenderUtils.genderText(info.gender)
            gender = info.gender
        }
        findViewById<TextView>(R.id.tv_auth_post_link).text = info.postLink
        // Status -1 (rejected) shows the reason and unlocks editing; 0 greys the link and button
        // and stays locked; 1 dims the button to half opacity and stays locked; any other value
        // unlocks editing.
        when (info.status) {
            -1 -> {
                findViewById<Button>(R.id.btn_auth_submit).setText(R.string.btn_auth_rejected)
                showRejectedDialog(info.rejectedReason)
                dataLoaded = true
                findViewById<Button>(R.id.btn_auth_submit).isEnabled = true
            }
            0 -> {
                val copyLink = findViewById<TextView>(R.id.tv_auth_copy_post_link)
                copyLink.setTextColor(ContextCompat.getColor(copyLink.context, R.color.b_color_t3))
                findViewById<TextView>(R.id.tv_auth_copy_post_link)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rightmore_a0a0a0_icon, 0)
                findViewById<Button>(R.id.btn_auth_submit).setText(R.string.btn_auth_pending)
                findViewById<Button>(R.id.btn_auth_submit).setBackgroundResource(R.drawable.b_shape_circle_t10)
            }
            1 -> {
                findViewById<Button>(R.id.btn_auth_submit).setText(R.string.btn_auth_passed)
                findViewById<Button>(R.id.btn_auth_submit).alpha = 0.5f
            }
            else -> {
                dataLoaded = true
                findViewById<Button>(R.id.btn_auth_submit).isEnabled = true
            }
        }
    }

    /**
     * A single-button notice that cannot be dismissed by touching outside it.
     */
    private fun showRejectedDialog(reason: String?) {
        val dialog = ConfirmDialog(this)
        dialog.setMessage(reason)
        dialog.setSingleButton(true)
        dialog.setConfirmText("\u77e5\u9053\u4e86")
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * The activity closes right after a successful submission, without checking edited.
     */
    override fun showApplySuccess() {
        finish()
    }

    /**
     * Called after presenter.uploadPhoto finishes, with the same index that was passed in, so the
     * local file appears in the slot that was picked.
     */
    override fun showUploadSuccess(index: Int, file: File?) {
        showPhoto(index, Uri.fromFile(file))
    }

    /**
     * Index 1 to 3 selects the slot and other values are ignored; the background is cleared and a
     * placeholder set before the image loads in RGB_565.
     */
    private fun showPhoto(index: Int, uri: Uri) {
        fun setImage(uri: Uri, drawee: FrescoDraweeView) {
            drawee.hierarchy.setBackgroundImage(null)
            drawee.hierarchy.setPlaceholderImage(ContextCompat.getDrawable(this, R.drawable.cover_picdefault_pic))
            drawee.setImageUriWithSize(uri, Bitmap.Config.RGB_565)
        }
        when (index) {
            1 -> setImage(uri, findViewById(R.id.dv_auth_post_photo1))
            2 -> setImage(uri, findViewById(R.id.dv_auth_post_photo2))
            3 -> setImage(uri, findViewById(R.id.dv_auth_post_photo3))
        }
    }

    override fun showPhoto(index: Int, url: String?) {
        showPhoto(index, Uri.parse(url))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 1, 2 and 3 come from pickPhoto and double as the slot index given to
        // uploadPhoto; only the first returned path is used, and an empty or missing list changes
        // nothing.
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val paths = data.getStringArrayListExtra("RESULT_IMG_PATH")
                if (paths == null || paths.isEmpty()) {
                    return
                }
                edited = true
                presenter?.uploadPhoto(requestCode, File(paths.first()))
            }
        } else if (requestCode == REQUEST_PICK_POST && resultCode == Activity.RESULT_OK && data != null) {
            // The picked post URL replaces the link text as it is and counts as an edit.
            val postUrl = data.getStringExtra("post_url")
            findViewById<TextView>(R.id.tv_auth_post_link).text = postUrl
            edited = true
        }
    }

    companion object {
        const val KEY_TYPE = "type"
        const val REQUEST_PICK_POST = 1001

        @JvmStatic
        fun start(context: Context, type: Int) {
            val intent = Intent(context, ApplyAuthActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }
}
