/*
 * Defines the two sides of the certification info screen. The presenter loads the certification
 * list and handles a chosen type. It tells the view either to open that type's application or to
 * bind a phone first.
 */
package com.zaltatro.moe.authentication.logic

import com.zaltatro.moe.authentication.entity.AuthenticationItem
import com.zaltatro.moe.me.entity.BindInfoEntity

interface AuthenticationInfoContract {
    interface AuthenticationInfoView {
        fun showApplyAuth(type: Int)
        fun showBindPhone()
        fun showUserMedalInfo(medalCount: Int, avatar: String, userName: String)
        fun showAuthenticationInfo(info: List<AuthenticationItem>)
    }

    interface Presenter {
        fun loadAuthInfo()
        fun applyCertType(certType: Int)
        fun setBindInfo(bindInfo: BindInfoEntity.BindInfoBean?)
        fun getCertType(): Int
        fun detach()
    }
}
