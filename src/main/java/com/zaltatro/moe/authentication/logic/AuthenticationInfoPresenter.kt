/*
 * Drives the certification info screen. loadAuthInfo shows the stored user's avatar and name, then
 * requests the identity list and shows the medal count and six certification items. applyCertType
 * records the chosen type and checks cached or freshly fetched bind info to open the application
 * or ask for phone binding. fetchBindInfo and setBindInfo can fill that cache beforehand. detach
 * drops the views and cancels both use cases.
 */
package com.zaltatro.moe.authentication.logic

import com.zaltatro.moe.authentication.entity.AuthenticationInfosEntity
import com.zaltatro.moe.authentication.entity.AuthenticationItem
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.base.utils.UserViewUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.logic.BindInfoUseCase
import com.zaltatro.moe.user.MoeUserDao

class AuthenticationInfoPresenter(private var loadingView: LoadingView?, private var titleCallback: TitleCallback?, private var statusView: StatusView?, private var view: AuthenticationInfoContract.AuthenticationInfoView?) : AuthenticationInfoContract.Presenter {

    private val api = RetrofitApiClient.getInstance().createService(UserApi::class.java)

    private var authInfosUseCase = AuthenticationInfosUseCase(api)

    /**
     * Created on first use by fetchBindInfo or applyCertType and then reused, so detach has a
     * single instance to cancel.
     */
    private var bindInfoUseCase: BindInfoUseCase? = null

    private var bindInfo: BindInfoEntity.BindInfoBean? = null

    private var maxMedalCount = 0
    /** 认证类型 */
    private var certType = 2

    /**
     * Read once when the presenter is built; loadAuthInfo updates its identity's shown medals in
     * place, and buildAuthInfoList reads that same identity.
     */
    private var userInfo = MoeUserDao.getMoeUserEntity()

    override fun loadAuthInfo() {
        // Avatar and name appear at once with a medal count of 0, which is replaced by the server
        // count when the request succeeds.
        view?.showUserMedalInfo(0, userInfo.avatar, userInfo.nickname)
        authInfosUseCase.execute(ObserverHelper.observeResultWithToast(loadingView, statusView, {
            maxMedalCount = it.maxMedalCount
            userInfo.identity?.showedMedals = it.showedMedals
            view?.showUserMedalInfo(it.medalCount, userInfo.avatar, userInfo.nickname)
            view?.showAuthenticationInfo(buildAuthInfoList(it))
        }))
    }

    /**
     * Prefetch with no title callback; the cached result lets applyCertType answer without waiting for a
     * request.
     */
    fun fetchBindInfo() {
        if (bindInfoUseCase == null) {
            bindInfoUseCase = BindInfoUseCase(api)
        }
        bindInfoUseCase?.execute(ObserverHelper.observeData<BindInfoEntity>(title = null) { sBindInfo -> bindInfo = sBindInfo.getBind_info() }, BindInfoUseCase.BindInfoParams(MoeUserDao.getUserID()))
    }

    override fun applyCertType(certType: Int) {
        this.certType = certType
        // A local copy lets the null check hold for the call below even though the field is
        // mutable.
        val bindInfo = bindInfo
        if (bindInfo != null) {
            showApplyOrBind(bindInfo, certType)
        } else {
            if (bindInfoUseCase == null) {
                bindInfoUseCase = BindInfoUseCase(api)
            }

            bindInfoUseCase?.execute(ObserverHelper.observeData<BindInfoEntity>(title = titleCallback) { bindInfoEntity ->
                val bindInfoBean = bindInfoEntity.bind_info
                // When bind_info is missing nothing is shown, and storing null below makes the
                // next applyCertType request again.
                if (bindInfoBean != null) {
                    showApplyOrBind(bindInfoBean, certType)
                }
                this@AuthenticationInfoPresenter.bindInfo = bindInfoBean
            }, BindInfoUseCase.BindInfoParams(MoeUserDao.getUserID()))
        }
    }

    override fun getCertType(): Int = certType

    override fun setBindInfo(bindInfo: BindInfoEntity.BindInfoBean?) {
        this.bindInfo = bindInfo
    }

    private fun showApplyOrBind(bindInfoBean: BindInfoEntity.BindInfoBean, certType: Int) {
        // Example: with a bound phone and certType 3 the view opens the type 3 application;
        // otherwise it is asked to bind a phone.
        if (bindInfoBean.isPhoneBound) {
            view?.showApplyAuth(certType)
        } else {
            view?.showBindPhone()
        }
    }

    /**
     * Makes one item for each id from 1 to 6, holding its icon, label, blurb, the matching server
     * field and whether its medal is showing. Items the identity already holds come first, and
     * each group keeps id order. Example: a photographer who is also a hanfu wearer gets ids 2, 4,
     * 1, 3, 5, 6.
     */
    private fun buildAuthInfoList(returnedEntity: AuthenticationInfosEntity): List<AuthenticationItem> {
        val result = mutableListOf<AuthenticationItem>()
        val selected = mutableListOf<AuthenticationItem>()
        val unselected = mutableListOf<AuthenticationItem>()

        val identity = userInfo.identity
        val names = UserViewUtils.getMedalIcons(identity, true, false)

        (if (identity?.isCoser == true) selected else unselected)
                .add(AuthenticationItem(1, names[1], "coser认证", "coser身份标识、搜索优先等福利等着你~", returnedEntity.coser, identity?.isMedalShowing(1) == true))
        (if (identity?.isCamerist == true) selected else unselected)
                .add(AuthenticationItem(2, names[2], "摄影认证", "专属摄影icon、还有定期约拍福利~", returnedEntity.photographer, identity?.isMedalShowing(2) == true))
        (if (identity?.isJK == true || identity?.isDK == true) selected else unselected)
                .add(AuthenticationItem(3, names[3], "制服达人", "JK&DK爱好者，快来激活制服达人icon", returnedEntity.uniform, identity?.isMedalShowing(3) == true))
        (if (identity?.isHanFu == true) selected else unselected)
                .add(AuthenticationItem(4, names[4], "汉服达人", "汉服达人，快来领取国风专属icon吧~", returnedEntity.hanfu, identity?.isMedalShowing(4) == true))
        (if (identity?.isLolita == true) selected else unselected)
                .add(AuthenticationItem(5, names[5], "Lo娘", "资深Lo娘，快来点亮lolita标识吧~", returnedEntity.lo, identity?.isMedalShowing(5) == true))
        (if (identity?.isDance == true) selected else unselected)
                .add(AuthenticationItem(6, names[6], "舞见", "宅舞达人，快来点亮舞见标识", returnedEntity.dance, identity?.isMedalShowing(6) == true))

        result.addAll(selected)
        result.addAll(unselected)
        return result
    }

    /**
     * Clearing the view first means results that still arrive change nothing on screen.
     */
    override fun detach() {
        this.view = null
        authInfosUseCase.cancel()
        bindInfoUseCase?.cancel()
        loadingView = null
        statusView = null
    }

}
