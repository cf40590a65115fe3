/*
 * Creates an Alipay order. The OrderRequest fills an ArrayMap, ApiSigner adds its signature to
 * that map, and the signed map is posted through OrderApi.createAlipayOrder. The request goes out
 * only when the returned Observable is subscribed.
 */
package com.zaltatro.moe.order.usecase

import android.util.ArrayMap

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.AlipayOrderEntity
import com.zaltatro.moe.order.entity.OrderRequest

import io.reactivex.Observable

class AlipayCreateUseCase(private val api: OrderApi) : BaseUseCase<ResponseWrapper<AlipayOrderEntity>, OrderRequest>() {
    override fun buildObservable(params: OrderRequest): Observable<ResponseWrapper<AlipayOrderEntity>> {
        val paramsMap = params.fillParams(ArrayMap<String, Any>())
        val signedMap = ApiSigner.addSignatureMap(paramsMap)
        return api.createAlipayOrder(signedMap);
    }
}
