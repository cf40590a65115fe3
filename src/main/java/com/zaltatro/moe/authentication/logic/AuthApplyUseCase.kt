/*
 * Submits a certification application. The ApplyParams fields are copied into a string map under
 * the server's field names, the map is signed with ApiSigner, and the signed result is sent
 * through UserApi.applyThreeCertificate. The wrapped, untyped response comes back as the use
 * case's Observable.
 */
package com.zaltatro.moe.authentication.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable

class AuthApplyUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<Any>, AuthApplyUseCase.ApplyParams>() {
    override fun buildObservable(params: ApplyParams): Observable<ResponseWrapper<Any>> {
        // A LinkedHashMap keeps the keys in the order they are inserted below, so the signer
        // receives them in that order. The integer fields type and gender are sent as their
        // decimal strings.
        val mapParams = LinkedHashMap<String, String>()
        mapParams["user_id"] = params.userId
        mapParams["cert_type"] = params.type.toString()
        mapParams["gender"] = params.gender.toString()
        mapParams["real_name"] = params.realName
        mapParams["post_platform"] = params.platform
        mapParams["platform_nickname"] = params.nickname
        mapParams["province"] = params.province
        mapParams["city"] = params.city
        mapParams["post_url"] = params.postLink
        mapParams["pics"] = params.pics

        return api.applyThreeCertificate(ApiSigner.signParams(mapParams, null))
    }

    public class ApplyParams(
            val userId: String,
            val type: Int,
            val gender: Int,
            val realName: String,
            val platform: String,
            val nickname: String,
            val province: String,
            val city: String,
            val postLink: String,
            val pics: String
    )

}
