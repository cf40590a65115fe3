/*
 * Requests a verification code with a query map of platform, business id and whichever of user id
 * or mobile the params carry. It passes the map raw and through RequestSigner.signedParams to
 * MobileCodeApi.sendMobileCode.
 */
package com.zaltatro.moe.login.presenter

import com.zaltatro.common.login.RequestSigner
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.login.api.MobileCodeApi
import com.zaltatro.moe.me.entity.KGVerifyCodeEntity

import io.reactivex.Observable

class SendVerifyCodeUseCase(private val api: MobileCodeApi) : BaseUseCase<KGVerifyCodeEntity, SendVerifyCodeUseCase.SendVerifyCodeParams>() {

    override fun buildObservable(params: SendVerifyCodeParams): Observable<KGVerifyCodeEntity> {
        val queryParams = mutableMapOf<String, Any>().apply {
            put("plat", 1)
            put("businessid", params.businessId)
            // Each params constructor sets exactly one of these two fields, so only one of userid
            // or mobile is sent.
            params.userId?.let { put("userid", it) }
            params.mobile?.let { put("mobile", it) }
        }
        return api.sendMobileCode(RequestSigner.signedParams(queryParams), queryParams)
    }

    class SendVerifyCodeParams {
        val businessId: Int
        var userId: String? = null
            private set
        var mobile: String? = null
            private set

        constructor(businessId: Int, userId: String) {
            this.businessId = businessId
            this.userId = userId
        }

        /**
         * The swapped parameter order, (String, Int) versus (Int, String), tells this overload
         * apart from the user-id one.
         */
        constructor(mobile: String, businessId: Int) {
            this.businessId = businessId
            this.mobile = mobile
        }
    }
}
