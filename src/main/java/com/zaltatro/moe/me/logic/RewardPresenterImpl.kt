/*
 * Drives the reward settings screen. load fetches the setting through GetRewardSettingUseCase and
 * caches it, and setImage records a local file. submit picks either that file or the cached image
 * URL, fills in default text when the content is empty, and saves through a lazily created
 * ReplyRewardUseCase. release cancels both use cases and nulls every view reference, so callbacks
 * that arrive afterwards reach nothing.
 */
package com.zaltatro.moe.me.logic

import android.text.TextUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.RewardSettingEntity
import java.io.File

class RewardPresenterImpl(private var settingLoadingView: LoadingView?, private var saveLoadingView: LoadingView?, private var messageView: TitleCallback?, private var progressView: StatusView?, private var view: RewardContract.RewardView?) : RewardContract.RewardPresenter {
    private val api = RetrofitApiClient.getInstance().createService(UserApi::class.java)

    private val loadSettingUseCase = GetRewardSettingUseCase(api)

    private var uploader: ReplyRewardUseCase? = null

    private var imageFile: File? = null


    /**
     * Holds the last loaded setting, and submit reads its img as the fallback picture. It stays
     * null until a load succeeds.
     */
    private var setting: RewardSettingEntity? = null

    override fun load() {
        progressView?.showContent()
        loadSettingUseCase.execute(ObserverHelper.observeDataWithToast(settingLoadingView, progressView,
                { data ->
                    view?.showRewardSetting(data)
                    setting = data
                }))
    }

    override fun submit(content: String) {

        val url = setting?.img
        // A picture is required. For example, if the setting was never loaded (url is null) and no
        // file was set, error_reward_img_empty is shown and nothing is sent.
        if (TextUtils.isEmpty(url) && imageFile == null) {
            messageView?.setTitleRes(R.string.error_reward_img_empty)
            return
        }

        var msg = content

        if (TextUtils.isEmpty(content)) msg = MyApplication.getContext().getString(R.string.hint_reward_text)

        // A chosen file wins over the stored URL. url!! cannot fail here, because the check above
        // returns when both are missing.
        val params = if (imageFile != null) ReplyRewardUseCase.RewardParams(msg, imageFile!!) else ReplyRewardUseCase.RewardParams(msg, url!!)

        if (uploader == null) {
            uploader = ReplyRewardUseCase(api)
        }

        uploader?.execute(ObserverHelper.observeResult(saveLoadingView, messageView, {
            view?.showSaveSuccess()
        }), params)
    }

    override fun setImage(file: File) {
        imageFile = file
    }

    override fun release() {
        loadSettingUseCase.cancel()
        uploader?.cancel()
        view = null
        saveLoadingView = null
        settingLoadingView = null
        messageView = null
        progressView = null
    }
}
