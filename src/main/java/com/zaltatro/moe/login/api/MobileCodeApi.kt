/*
 * Declares the Retrofit calls that send a mobile verification code, check that code and update the
 * mobile number, each returning an RxJava Observable. Each call carries a fixed Domain-Name
 * header, and callers supply the queries, bodies and extra headers as maps.
 */
package com.zaltatro.moe.login.api

import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.me.entity.KGVerifyCodeEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Keeps Map<String, Any?> free of wildcard types in the Java signatures, because Retrofit rejects
 * wildcards in parameter types.
 */
@JvmSuppressWildcards
interface MobileCodeApi {
    @Headers("Domain-Name:kglogin")
    @POST("v7/send_mobile_code")
    fun sendMobileCode(
        @QueryMap req: Map<String, Any?>,
        @Body body: Map<String, Any?>
    ): Observable<KGVerifyCodeEntity>

    @Headers("Domain-Name:kglogin")
    @POST("v3/check_mobile_code")
    fun checkMobileCode(@Body body: Map<String, Any?>): Observable<ApiResponse<Any>>

    @Headers("Domain-Name:kgupdate")
    @POST("v2/update_mobile")
    fun updateMobile(
        @QueryMap req: Map<String, Any?>,
        @Body body: Map<String, Any?>,
        @HeaderMap headers: Map<String, Any?>
    ): Observable<ApiResponse<Any>>
}
