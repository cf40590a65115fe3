/*
 * Declares the Retrofit endpoints for user account features: certification, real-name checks,
 * original-account binding, rewards and withdrawal, bills, following, blocking and sign-in tasks.
 * The older calls return RxJava Observables, which send the request only when subscribed. The
 * newer calls are suspend functions that return the parsed body directly and must run in a
 * coroutine. Results come wrapped in ResponseWrapper, except for the two endpoints carrying a
 * Domain-Name header, which take both a query map and a body and return ApiResponse.
 */
package com.zaltatro.moe.me.api

import com.zaltatro.moe.authentication.entity.AuthApplicationInfoEntity
import com.zaltatro.moe.authentication.entity.AuthenticationInfosEntity
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.login.findaccount.entity.FindAccountBindEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.entity.SearchAccountInfoEntity
import com.zaltatro.moe.me.entity.AuthEntity
import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.zaltatro.moe.me.entity.BillEntity
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.entity.FirstTaskInfoEntity
import com.zaltatro.moe.me.entity.InviteInfoEntity
import com.zaltatro.moe.me.entity.KGBindInfoEntity
import com.zaltatro.moe.me.entity.KGUserDetailEntity
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.entity.RewardSettingEntity
import com.zaltatro.moe.me.entity.SignInfoEntity
import com.zaltatro.moe.me.entity.SignSuccessEntity
import com.zaltatro.moe.me.entity.level.LevelImgEntity
import com.zaltatro.moe.self.entity.RecommendCareUserEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * This applies to every method, so generic parameter types such as Map<String, String> reach
 * Retrofit without Java wildcards like ? extends String, which Retrofit rejects as unresolvable
 * parameter types.
 */
@JvmSuppressWildcards
interface UserApi {

    /**
     * Bodies typed Map<String, String> cannot hold null values, unlike the Any? maps used by
     * several other endpoints.
     */
    @POST("user/apply_three_certificate/")
    fun applyThreeCertificate(@Body body: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * Values here may be null; how a null entry is written depends on the converter Retrofit is
     * built with.
     */
    @POST("user/kg_mobile_bind/")
    fun kgMobileBind(@Body params: Map<String, Any?>): Observable<ResponseWrapper<Any>>

    /**
     * userId is URL-encoded and put into the path, while the map goes in the request body.
     */
    @POST("user/bind_info/{userId}/")
    fun bindInfo(@Path("userId") userId: String, @Body params: Map<String, String>): Observable<ResponseWrapper<BindInfoEntity>>

    /**
     * 获取用户信息
     */
    @Headers("Domain-Name:kguserinfo")
    @POST("v1/get_user_info_h5")
    fun getUserInfoH5(@QueryMap queryParams: Map<String, Any>, @Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ApiResponse<KGUserDetailEntity>>

    /**
     * 获取用户绑定状态
     */
    @Headers("Domain-Name:kguserinfo")
    @POST("v1/get_bind_status")
    fun getBindStatus(@QueryMap queryParams: Map<String, Any>, @Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ApiResponse<KGBindInfoEntity>>

    @GET("user/list_identity/")
    fun getIdentityList(): Observable<ResponseWrapper<AuthenticationInfosEntity>>

    /**
     * 获取用户奖励
     */
    @GET("user/get_reward/")
    fun getReward(): Observable<ResponseWrapper<RewardSettingEntity>>

    @POST("user/modify_reward/")
    fun modifyReward(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 实名认证
     */
    @GET("user/realname_get_face_id/")
    fun getRealnameFaceId(@Query("idno") idno: String, @Query("name") name: String,
                          @Query("mid") mid: String): Observable<ResponseWrapper<AuthSDKInitInfoEntity>>

    /**
     * 实名认证结果
     */
    @GET("user/realname_get_result/")
    fun getRealnameResult(@Query("order_no") order_no: String, @Query("sign") sign: String,
                          @Query("code") code: String, @Query("mid") mid: String): Observable<ResponseWrapper<AuthEntity>>

    /**
     * 查询当前用户是否实名认证了
     *
     */
    @GET("user/realname/")
    fun getRealname(): Observable<ResponseWrapper<AuthEntity>>

    /**
     * 获取邀请列表信息
     *
     */
    @GET("user/invite_info/")
    fun getInviteInfo(): Observable<ResponseWrapper<InviteInfoEntity>>

    /**
     * 获取账单列表
     *
     */
    @GET("user/list_bill/")
    fun listBill(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<List<BillEntity>>>

    /**
     * 获取原账号实名信息
     *
     */
    @GET("user/orig_account_real_info/")
    fun origAccountRealInfo(@Query("idno") idno: String, @Query("name") name: String,
                            @Query("mid") mid: String): Observable<ResponseWrapper<AuthSDKInitInfoEntity>>

    /**
     * 原账号实名认证检测
     *
     */
    @GET("user/orig_account_real_verify/")
    fun origAccountRealVerify(@Query("order_no") order_no: String, @Query("sign") sign: String,
                              @Query("code") code: String, @Query("mid") mid: String): Observable<ResponseWrapper<AuthEntity>>

    /**
     * 查询拥有相同实名的原账号
     *
     */
    @GET("user/find_orig_get_account/")
    fun findOrigGetAccount(@Query("content") content: String, @Query("realname_token") realnameToken: String): Observable<ResponseWrapper<SearchAccountInfoEntity>>

    /**
     * 原账号预绑定
     *
     */
    @POST("user/find_orig_pre_bind/")
    fun findOrigPreBind(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseWrapper<FindAccountPreBindEntity>>

    /**
     * 确认绑定原账号
     *
     */
    @POST("user/find_orig_comfirm_bind/")
    fun findOrigComfirmBind(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseWrapper<FindAccountBindEntity>>

    /**
     * 圈子账号解绑
     *
     */
    @POST("circle/move_unbind/")
    fun circleMoveUnbind(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 刷新圈子账号信息
     *
     */
    @POST("circle/move_refresh/")
    fun circleMoveRefresh(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 提现(发起提现请求)
     *
     */
    @POST("user/withdraw_invited_award/")
    fun withdrawInvitedAward(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 领取邀请奖励，award_type 1 为棒棒糖，2 为淘宝奖励
     */
    @POST("user/receive_invited_award/")
    fun receiveAward(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<ResponseWrapper<Any>>

    /**
     * 展示用户提现额度
     *
     */
    @GET("user/money/")
    fun getMoney(): Observable<ResponseWrapper<MoneyEntity>>

    /**
     * In a suspend call a non-2xx response throws HttpException instead of returning, so callers
     * need a try/catch or a coroutine error handler; the same holds for every suspend method
     * below.
     */
    @GET("user/follow_recommand/")
    suspend fun followRecommend(@Query("page_index") pageIndex: Int, @Query("page_size") pageSize: Int): ResponseWrapper<MutableList<RecommendCareUserEntity>>

    /**
     * When userId is null, Retrofit leaves the user_id query parameter out entirely instead of
     * sending an empty value.
     */
    @GET("user/follow_recommand_top/")
    suspend fun followRecommendTop(@Query("user_id") userId: String?): ResponseWrapper<List<RecommendCareUserEntity>>

    /**
     * The leading slash makes this path resolve from the host root and drops any path segments of
     * the base URL. The same holds for the other slash-prefixed paths below.
     */
    @POST("/user/focus_batch/")
    suspend fun focusBatch(@Body params: Map<String, String>): ResponseWrapper<Any>

    /**
     * This is the same endpoint as followUserRx. This suspend form runs when awaited, while the Rx
     * form fires only once subscribed.
     */
    @POST("user/focus/")
    suspend fun followUser(@Body params: Map<String, String>): ResponseWrapper<Any>
    /**
     * 加关注接口
     */
    @POST("user/focus/")
    fun followUserRx(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    @POST("user/cancel_focus/")
    fun cancelFocus(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    @POST("user/make_user_black/")
    fun makeUserBlack(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * The body maps string keys to task entities, so each task is found by its key, not by its
     * position.
     */
    @GET("/user/get_beginner_first_task_info/")
    suspend fun getBeginnerFirstTaskInfo(): ResponseWrapper<Map<String, FirstTaskInfoEntity>>

    @POST("/circle/day_task_sign/")
    suspend fun daySignTask(@Body params: Map<String, String>): ResponseWrapper<SignSuccessEntity>

    @GET("/user/check_user_first_sign/")
    suspend fun checkUserFirstSign(): ResponseWrapper<SignInfoEntity>

    /**
     * accountId fills the path segment, and the string map is sent as the body.
     */
    @POST("user/update_info/{accountId}/")
    suspend fun updateInfo(@Path("accountId") accountId: String, @Body params: Map<String, String>): ResponseWrapper<Any>

    /**
     * A GET with no body or query, so only the userId in the path decides which user it applies
     * to.
     */
    @GET("user/mask_user/{userId}/")
    suspend fun maskUser(@Path("userId") userId: String): ResponseWrapper<Any>

    /**
     * 获取用户等级勋章图片
     */
    @GET("user/get_user_level_medal_imgs/")
    suspend fun getUserLevelMedalImgs(): ResponseWrapper<LevelImgEntity>

    /**
     * certType goes out as the cert_type query value next to the userId path segment, for example
     * ?cert_type=2.
     */
    @GET("user/three_cert_apply/{userId}/")
    fun getThreeCertApply(@Path("userId") userId: String, @Query("cert_type") certType: Int): Observable<ResponseWrapper<AuthApplicationInfoEntity>>


}
