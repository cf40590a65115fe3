/*
 * Builds the bill-list request for UserApi.listBill from money type, paging values and an optional
 * filter.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BillEntity
import io.reactivex.Observable

class BillListUseCase(private val api: UserApi) : BaseUseCase<ResponseWrapper<List<BillEntity>>, BillListUseCase.BillParams>() {

    class BillParams(val moneyType: Int, val filterType: Int, val pageIndex: Int, val pageSize: Int)

    override fun buildObservable(params: BillParams): Observable<ResponseWrapper<List<BillEntity>>> {
        val map = mutableMapOf("money_type" to params.moneyType, "page_index" to params.pageIndex, "page_size" to params.pageSize)
        /**
         * A filterType of 0 leaves base_type out of the query; e.g. filterType 3 adds base_type=3
         * as a fourth entry.
         */
        if (params.filterType != 0) {
            map["base_type"] = params.filterType
        }
        return api.listBill(map)
    }

}
