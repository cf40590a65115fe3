/*
 * Builds one shared Retrofit client for the app's API, using RxJava2 call adapters and Gson
 * conversion. Its OkHttp client is derived from the framework's shared client, with a domain-name
 * interceptor and a common-params interceptor added and connection-failure retry turned off. The
 * companion object builds that client first and then the single instance, which the constructor's
 * init block depends on. Callers get services through getInstance().createService.
 */
package com.zaltatro.moe.common

import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.moe.common.interceptor.CommonParamsInterceptor
import com.zaltatro.moe.common.interceptor.DomainNameInterceptor
import com.zaltatro.moe.utils.AppConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitApiClient private constructor() {
    private val retrofit : Retrofit

    /**
     * Retrofit returns an implementation of the given interface, and each of its calls runs
     * through the shared client and factories set up in init.
     */
    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    init {
        val builder = Retrofit.Builder()
                .baseUrl(AppConstants.API_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        builder.callFactory(okHttpClient)

        retrofit = builder.build()
    }

    companion object {
        // Must be initialized before the instance below, which uses it
        private val okHttpClient: OkHttpClient = run {
            val httpManager = OkHttpClientUtil.getInstall()
            // Each key maps to a base URL. A set JVM system property overrides the built-in
            // default, and the finished map is handed to DomainNameInterceptor.
            val domainMap = mapOf(
                    "kglogin" to System.getProperty("moe.kglogin.url", "https://login.user.app.example/"),
                    "kguserinfo" to System.getProperty("moe.kguserinfo.url", "https://userinfoservice.app.example/"),
                    "kgupdate" to System.getProperty("moe.kgupdate.url", "https://updateservice.app.example/")
            )

            val builder = httpManager.okHttpClient.newBuilder()
                    .addInterceptor(DomainNameInterceptor(domainMap))
                    .addInterceptor(CommonParamsInterceptor())
            // OkHttp won't silently retry a request after a connection failure.
            builder.retryOnConnectionFailure(false)
            builder.build()
        }

        private val instance = RetrofitApiClient()

        @JvmStatic
        fun getInstance(): RetrofitApiClient = instance
    }
}
