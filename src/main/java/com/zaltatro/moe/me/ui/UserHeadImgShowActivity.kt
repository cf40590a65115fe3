/*
 * Shows a user's avatar at full size and lets the viewer save it or replace it. The user entity
 * arrives as a Serializable intent extra, and the views and listeners are bound from it. Replacing
 * the avatar goes through pickImage (request code 3), then onActivityResult, which crops the first
 * picked file with UCrop, then uploadImg. uploadImg uploads the cropped file, sends the returned
 * URL to the user API, reloads the image and posts UpdateUserInfo. The avatarUrl field is shared
 * between uploadImg and onDestroy.
 */
package com.zaltatro.moe.me.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.common.coroutines.bindLifecycle
import com.zaltatro.common.coroutines.runSuspendCatching
import com.zaltatro.common.permissions.PermissionUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.common.kotlin.bindUserAvatar
import com.zaltatro.moe.common.kotlin.loadImage
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.lookbigimg.LookBigImgActivity
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.UpdateUserInfo
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.ImageUploader
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.yalantis.ucrop.UCrop
import de.greenrobot.event.EventBus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Serializable

class UserHeadImgShowActivity : BaseCompatActivity() {
    companion object {
        const val KEY_USER: String = "KEY_USER"

        @JvmStatic
        fun start(context: Context, moeUserEntity: MoeUserEntity) {
            val intent = Intent(context, UserHeadImgShowActivity::class.java)
            // The cast selects the Serializable overload of putExtra, which getCreateData reads
            // back with getSerializableExtra.
            intent.putExtra(KEY_USER, moeUserEntity as Serializable)
            context.startActivity(intent)
        }

        @JvmStatic
        fun toStartActivity(context: Context, entity: MoeUserEntity) {
            start(context, entity)
        }

        /**
         * Used as the crop output name, and later as a marker: a crop result is uploaded only when
         * its path contains this string.
         */
        const val USER_TEMP_HEAD_PATH: String = "user.png"
    }

    private var moeUserEntity: MoeUserEntity? = null

    /**
     * Lazy without synchronization; in the shown code these are only touched from the main thread,
     * including from the Main-dispatched coroutine.
     */
    private val _loadingDialog: LoadingDialog2 by lazy(LazyThreadSafetyMode.NONE) { LoadingDialog2(this) }
    private val userAPI: UserApi by lazy(LazyThreadSafetyMode.NONE) { createService(UserApi::class.java) }
    private val mainScope: CoroutineScope by lazy(LazyThreadSafetyMode.NONE) { MainScope() }

    override fun getCreateData(data: Intent?) {
        super.getCreateData(data)
        data?.let {
            moeUserEntity = it.getSerializableExtra(KEY_USER) as MoeUserEntity
        }
        // Reached with a null entity when no intent was delivered; the screen shows an error toast
        // and closes instead of rendering.
        if (moeUserEntity == null) {
            "数据有误".showToast()
            finish()
        }
    }

    override fun initViews() {
        moeUserEntity?.let {
            // A missing avatar is passed as an empty string rather than null.
            findViewById<ImageView>(R.id.img_iv).loadImage(it.avatar ?: "")
            findViewById<AvatarLayout>(R.id.user_level_img).bindUserAvatar(it)
        }
    }

    // 上传后的头像地址
    private var avatarUrl = ""

    override fun addListeners() {
        // Tapping anywhere on the root layout dismisses the viewer.
        findViewById<View>(R.id.root_layout).setOnSingleClickListener(View.OnClickListener {
            finish()
        })
        findViewById<TextView>(R.id.save_img).setOnSingleClickListener(View.OnClickListener {
            saveImage()
        })
        findViewById<TextView>(R.id.change_head_img).setOnSingleClickListener(View.OnClickListener {
            pickImage()
        })
        // One listener is shared by the four level and pendant views, so all of them open the same
        // pendant page.
        val contextClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                AppNavigator.openPendantPage(view.context)
            }

        }
        listOf<View>(
                findViewById(R.id.user_level_layout_bg),
                findViewById(R.id.user_level_enter),
                findViewById(R.id.txt_one),
                findViewById(R.id.txt_two)
        ).forEach {
            it.setOnSingleClickListener(contextClickListener)
        }
    }

    /**
     * 跳转选择图片
     */
    private fun pickImage() {
        // The picked image ends up uploaded, so picking is refused up front when there is no
        // network.
        if (!ScreenUtils.isNetworkAvailable(this)) {
            getString(R.string.err_no_net).showToast()
            return
        }
        // Request code 3 must match the first branch of onActivityResult.
        AppNavigator.pickImagesForResult(this, false, 1, 3, null)
    }

    /**
     * 保存图片
     */
    private fun saveImage() {
        // A false return means the permission is not held yet. In that case the callback calls
        // saveImage again once it is granted, and that second call passes this check. A denial
        // does nothing.
        if (!PermissionUtils.requestStoragePermission(this,
                        getString(R.string.req_permission_storage_tips),
                        "用于保存图片",
                        "拒绝cosama\"存储权限\"无法保存图片,请您重新授权!",
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                saveImage()
                            }

                            override fun onDenied() {

                            }

                        }))
            return
        moeUserEntity?.let {
            LookBigImgActivity.saveImage(it.avatar, _loadingDialog, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A crop error arrives with UCrop's error result code, which is not RESULT_OK, so its
        // toast has to come before the early return below.
        if (UCrop.RESULT_ERROR == resultCode)
            "裁剪失败：不支持的格式".showToast()
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            // 选择图片的返回,请求码与 pickImage() 一致
            3 -> {
                if (data == null) {
                    return
                }
                data.getStringArrayListExtra("RESULT_IMG_PATH")?.let {
                    if (it.isNotEmpty()) {
                        // Only the first selected path is cropped, even if several are returned.
                        ImageUtils.startCrop(this@UserHeadImgShowActivity,
                                Uri.fromFile(File(it[0])),
                                USER_TEMP_HEAD_PATH,
                                959,
                                959,
                                1f,
                                1f)
                    }
                }
            }
            UCrop.REQUEST_CROP -> {
                val output = UCrop.getOutput(data!!)
                output?.let {
                    val path = it.path
                    // 图片文件
                    File(path).let { img ->
                        if (img.isFile) {
                            // Uploads only when the path carries USER_TEMP_HEAD_PATH, so only a
                            // crop started by this screen is sent.
                            if (path != null && path.contains(USER_TEMP_HEAD_PATH)) {
                                uploadImg(img)
                            }
                        } else {
                            // The crop output URI did not point to an existing file.
                            getString(R.string.modify_userinfo_get_img_fail).showToast()
                        }
                    }
                } ?: getString(R.string.modify_userinfo_get_img_fail).showToast()
            }
            UCrop.RESULT_ERROR -> {
                getString(R.string.modify_userinfo_get_img_fail).showToast()
            }
        }
    }

    /**
     * The loading dialog is shown before launching. It is dismissed in each outcome: upload
     * failure, API failure or success.
     */
    private fun uploadImg(img: File) {
        _loadingDialog.show()
        mainScope.launch {
            // The upload blocks, so it runs on the IO dispatcher, and the coroutine resumes on the
            // main thread to touch views.
            val uiGetter = withContext(Dispatchers.IO) {
                ImageUploader.getInstance().uploadFile(img)
            }
            if (!uiGetter.isSuccess) {
                _loadingDialog.dismiss()
                "更新失败,请稍后再试".showToast()
                return@launch
            }
            // Kept in a field so onDestroy can tell that an upload has already produced a URL.
            avatarUrl = uiGetter.returnObject as String
            val params = linkedMapOf(
                    "avatar" to avatarUrl
            )
            // The API call is wrapped by runSuspendCatching, and success is judged by toUIGeter on
            // its result.
            val apiResponse = runSuspendCatching {
                userAPI.updateInfo(moeUserEntity?.userId.orEmpty(), SecureTokenUtil.token(params))
            }
            if (apiResponse.toUIGeter().isSuccess) {
                findViewById<ImageView>(R.id.img_iv).loadImage(avatarUrl)
                apiResponse.toUIGeter().message.showToast()
                _loadingDialog.dismiss()
                // Broadcasts the change so subscribers, including this screen's onEventMainThread
                // handler, can refresh the avatar.
                EventBus.getDefault().post(UpdateUserInfo())
            } else {
                _loadingDialog.dismiss()
                "更新失败,请稍后再试".showToast()
            }
        }.bindLifecycle(lifecycle)
    }

    // 通知更新
    fun onEventMainThread(event: UpdateUserInfo) {
        // Reads the current entity from MoeUserDao rather than the moeUserEntity field, which
        // still holds the avatar passed in the intent.
        findViewById<AvatarLayout>(R.id.user_level_img).bindUserAvatar(MoeUserDao.getMoeUserEntity())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uploads are cancelled only when avatarUrl is non-empty, that is, after an upload in this
        // screen has returned a URL.
        if (avatarUrl.isNotEmpty())
            ImageUploader.getInstance().cancelUploads()
    }

    override fun createContetntView(): Int = R.layout.fragment_user_head_img_show

}
