/*
 * Drives the authentication application screen for one type and the current user. loadUserInfo
 * fetches any existing application and puts its photos into slots 1 to 3. uploadPhoto sends an
 * image and stores the returned URL in the chosen slot. applyAuthentication checks every field and
 * all three slots before submitting. The photos array is the state these methods share: it is
 * filled by loading and uploads, and read at submit time. detach cancels running requests and
 * drops every view reference, so results that arrive later reach no view.
 */
package com.zaltatro.moe.authentication.logic

import android.text.TextUtils
import android.util.SparseArray
import com.zaltatro.moe.R
import com.zaltatro.moe.authentication.entity.AuthApplicationInfoEntity
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.logic.UploadImageUseCase
import com.zaltatro.moe.user.MoeUserDao
import java.io.File

class AuthenticationPresenter(
        private val type : Int,
        loadingSwitcher : LoadingView?,
        loadingDialog : LoadingView?,
        messageView : TitleCallback?,
        statusView : StatusView?,
        view : AuthenticationContract.AuthenticationView?) : AuthenticationContract.Presenter {

    // uploaded photo urls keyed by slot 1 to 3
    private val photos = SparseArray<String>(3)
    private var api : UserApi
    private var loadUseCase : AuthApplicationInfoUseCase
    /**
     * The submit and upload use cases are created on first use and reused after that, so detach
     * cancels them only if they exist.
     */
    private var submitUseCase : AuthApplyUseCase? = null
    private var uploadUseCase : UploadImageUseCase? = null
    private var view : AuthenticationContract.AuthenticationView? = view
    private var loadingDialog : LoadingView? = loadingDialog
    private var loadingSwitcher : LoadingView? = loadingSwitcher
    private var messageView : TitleCallback? = messageView
    private var statusView : StatusView? = statusView
    /**
     * Read once at construction; every request from this presenter uses this user id.
     */
    private val userId : String

    init {
        api = RetrofitApiClient.getInstance( ).createService<UserApi>(UserApi::class.java)
        loadUseCase = AuthApplicationInfoUseCase(api)
        userId = MoeUserDao.getUserID( )
    }

    fun loadUserInfo( ) {
        statusView?.showContent( )
        val useCase = loadUseCase
        val observer = ObserverHelper.observeDataWithToast(loadingSwitcher, statusView, { info : AuthApplicationInfoEntity ->
            view?.showAuthApplicationInfo(info)
            if (info.isApplied && info.pics.isNotEmpty( )) {
                // "|" is the same separator used when submitting. For example "a|b" fills slots 1
                // and 2 and leaves slot 3 as it was, and an empty pics string skips restoring
                // entirely.
                val arr = info.pics.split("|")
                if (arr != null && arr.isNotEmpty( )) {
                    var i = 0
                    fun showPhoto(index : Int, pic : String) {
                        photos.put(index, pic)
                        view?.showPhoto(index, pic)
                    }

                    while (i < arr.size) {
                        // Piece i goes to slot i+1. A fourth piece or beyond returns from the
                        // whole callback, so any extra URLs are ignored.
                        when (i) {
                            0 -> showPhoto(1, arr[i])
                            1 -> showPhoto(2, arr[i])
                            2 -> showPhoto(3, arr[i])
                            else -> return@observeDataWithToast
                        }
                        i++
                    }
                }
            }
        })
        useCase.execute(observer, AuthApplicationInfoUseCase.Params(userId, type))
    }

    override fun applyAuthentication(gender : Int, realName : String, platform : String,
                                     nickname : String, province : String, city : String, postLink : String) {
        // Checks run in this order, and the first failure shows its message and stops, so the user
        // sees one error at a time.
        if (TextUtils.isEmpty(realName)) {
            messageView?.setTitleRes(R.string.error_realname_empty)
            return
        }
        if (TextUtils.isEmpty(platform)) {
            messageView?.setTitleRes(R.string.error_platform_empty)
            return
        }
        if (TextUtils.isEmpty(nickname)) {
            messageView?.setTitleRes(R.string.error_nickname_empty)
            return
        }
        // A missing city or a missing province gives the same message.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
            messageView?.setTitleRes(R.string.error_city_empty)
            return
        }
        // type 1 requires a gender of 0 or 1
        if (type == 1 && gender != 1 && gender != 0) {
            messageView?.setTitleRes(R.string.error_gender_empty)
            return
        }
        if (TextUtils.isEmpty(postLink)) {
            messageView?.setTitleRes(R.string.error_post_link_empty)
            return
        }
        // A slot counts as filled only when it holds a non-empty URL, from either uploadPhoto or
        // loadUserInfo.
        if (photos.get(1).isNullOrEmpty()) {
            messageView?.setTitleRes(R.string.error_makeup_photo1_empty)
            return
        }
        if (photos.get(2).isNullOrEmpty()) {
            messageView?.setTitleRes(R.string.error_makeup_photo2_empty)
            return
        }
        if (photos.get(3).isNullOrEmpty()) {
            messageView?.setTitleRes(R.string.error_social_platform_photo_empty)
            return
        }
        if (submitUseCase == null) {
            submitUseCase = AuthApplyUseCase(api)
        }
        submitUseCase?.apply {
            // Joins the three slots in order, for example "u1|u2|u3", which is the format
            // loadUserInfo splits.
            val pics = String.format("%s|%s|%s", photos.get(1), photos.get(2), photos.get(3))
            val params = AuthApplyUseCase.ApplyParams(userId, type, gender, realName, platform,
                    nickname, province, city, postLink, pics)
            val observer = ObserverHelper.observeCallbacks<ResponseWrapper<Any>>(loadingDialog, {
                if (it.isSuccess()) {
                    view?.showApplySuccess( )
                }
                // The server's message is shown on success and on a rejected response alike.
                messageView?.setTitleText(it.message)
            }, {
                messageView?.setTitleText(ErrorMessages.getErrorMessage(it))
            })
            execute(observer, params)
        }
    }

    override fun uploadPhoto(id : Int, file : File) {
        if (uploadUseCase == null) {
            uploadUseCase = UploadImageUseCase( )
        }
        uploadUseCase?.apply {
            val observer = ObserverHelper.observeCallbacks<String>(loadingDialog, {
                // Putting a URL in a slot that already has one replaces it, so uploading again for
                // the same slot keeps only the latest URL.
                photos.put(id, it)
                view?.showUploadSuccess(id, file)
            }, {
                messageView?.setTitleText(ErrorMessages.getErrorMessage(it))
            })
            execute(observer, UploadImageUseCase.UploadParams(file))
        }
    }

    /**
     * There is no way to set the views again, so after detach this presenter can no longer show
     * anything.
     */
    override fun detach( ) {
        loadUseCase.cancel( )
        submitUseCase?.cancel( )
        uploadUseCase?.cancel( )
        loadingSwitcher = null
        loadingDialog = null
        messageView = null
        statusView = null
        view = null
    }
}
