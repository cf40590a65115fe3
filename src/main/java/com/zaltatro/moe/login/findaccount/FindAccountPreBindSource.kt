/*
 * Wraps one signed pre-bind request in an Observable that does its work only when subscribed. On
 * each subscription it reads the fields of a find-account result, signs them and sends them
 * through the user API. The lifecycle-bound callback then becomes an onNext followed by
 * onComplete, or an onError. The companion factory is what the login helpers' flatMap steps call,
 * so the request starts only once their chain reaches that step.
 */
package com.zaltatro.moe.login.findaccount

import android.arch.lifecycle.Lifecycle
import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindLifecycleCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.login.fragment.FindAccountSearchFragment
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountResultEntity
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FindAccountPreBindSource(private val entity: FindAccountResultEntity?,
                               private val lifecycle: Lifecycle?) : ObservableOnSubscribe<FindAccountPreBindEntity> {
    /**
     * The service is built on the first getApi call and reused by later subscriptions to the same
     * source instance.
     */
    private val apiLazy = lazy {
        RetrofitApiClient.getInstance().createService(UserApi::class.java)
    }

    override fun subscribe(emitter: ObservableEmitter<FindAccountPreBindEntity>) {
        // A null result cannot become request arguments, so the stream fails at once and no
        // network call is made.
        if(entity ==null ){
            emitter.onError(MoeLoginException())
            return
        }
        // LinkedHashMap keeps insertion order, so the signer sees the arguments in the order
        // written here. Every nullable field becomes an empty string rather than being left out,
        // so the set of keys stays fixed.
        val args = LinkedHashMap<String, Any>()
        args["status"] = entity.state ?: ""
        args["realname_token"] = entity.realNameToken ?: ""
        args["code"] = entity.code ?: ""
        args["user_id"] = entity.userId ?: ""
        args["kg_user_id"] = entity.kgUserId ?: ""
        args["kg_token"] = entity.kgToken ?: ""
        args["open_id"] = entity.openId ?: ""
        args["access_token"] = entity.token ?: ""
        args["reg_type"] = entity.regType
        // The request sends the signed map, not args.
        val pressedMap = ApiSigner.addSignatureMap(args)

        // Branches on the action code given to the callback; a code that matches neither branch is
        // ignored and leaves the stream without a terminal event.
        getApi().findOrigPreBind(pressedMap).bindLifecycleCallback(lifecycle, { geter, action ->
            when (action) {
                300.offsetBy200() -> {
                    // A success code still fails the stream when the returned object is missing or
                    // of another type, and shows the same request error as a failure code.
                    if (geter != null && geter.returnObject is FindAccountPreBindEntity) {
                        emitter.onNext((geter.returnObject as FindAccountPreBindEntity))
                        emitter.onComplete()
                    } else {
                        FindAccountSearchFragment.showRequestError(geter)
                        emitter.onError(MoeLoginException())
                    }
                }
                filterCode(300, action) -> {
                    FindAccountSearchFragment.showRequestError(geter)
                    emitter.onError(MoeLoginException())
                }
                else -> Unit
            }
        }, 300)


    }

    private fun getApi() = apiLazy.value

    companion object FindAccountPreBindFactory {
        fun create(entity: FindAccountResultEntity?, lifecycle: Lifecycle?): Observable<FindAccountPreBindEntity> {
            return Observable.create(FindAccountPreBindSource(entity, lifecycle))
        }
    }
}
