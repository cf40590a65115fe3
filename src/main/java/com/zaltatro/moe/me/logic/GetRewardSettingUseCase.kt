/*
 * A use case with no parameters that yields UserApi.getReward, a ResponseWrapper holding the
 * RewardSettingEntity. RewardPresenterImpl runs it to fill the reward settings screen.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.ObserverUseCase
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.RewardSettingEntity
import io.reactivex.Observable

class GetRewardSettingUseCase(private var api: UserApi) : ObserverUseCase<ResponseWrapper<RewardSettingEntity>>() {

    override fun buildObservable(params: ObserverUseCase.NoParams): Observable<ResponseWrapper<RewardSettingEntity>> {
        return api.getReward()
    }
}
