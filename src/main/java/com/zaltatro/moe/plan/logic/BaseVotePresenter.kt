/*
 * Keeps the user's vote balance and sends votes for plans, reporting results to a VoteView and
 * network failures to a TitleCallback. refreshMoney and vote each build their use case on first
 * call, and both update votesLeft and voting, which canVote and isVoting read. A failed vote may
 * call refreshMoney. Subclasses share planApi and errorCallback.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.GetMoneyUseCase
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.LollyBalance
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.user.MoeUserDao
import kotlin.LazyThreadSafetyMode

/**
 * 封装投票相关逻辑
 */
open class BaseVotePresenter(
        private var listener: PlanVoteContract.VoteView?,
        private var loadingCallback: LoadingView?,
        errorCallback: TitleCallback?
) : PlanVoteContract.VotePresenter {

    /**
     * Subclasses can read it but not reassign it; release sets it to null.
     */
    protected var errorCallback: TitleCallback? = errorCallback
        private set

    private var moneyUseCase: GetMoneyUseCase? = null
    private var voteUseCase: VoteUseCase? = null
    private var voting = false
    /**
     * Starts at Int.MAX_VALUE so canVote is true until refreshMoney or a vote response supplies a
     * balance.
     */
    private var votesLeft = Int.MAX_VALUE.toFloat()
    /**
     * NONE mode takes no lock, so the first access to planApi should come from one thread.
     */
    private val planApiLazy = lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(PlanApi::class.java)
    }

    protected val planApi: PlanApi
        get() = planApiLazy.value

    override fun refreshMoney() {
        if (moneyUseCase == null) {
            moneyUseCase = GetMoneyUseCase(RetrofitApiClient.getInstance().createService(UserApi::class.java))
        }
        moneyUseCase?.execute(
            ObserverHelper.observeData<MoneyEntity>(
                null,
                null
            ) { data ->
                votesLeft = data.lolly
                // voting mirrors the server's isLollyGifted flag on each refresh.
                voting = data.isLollyGifted
                MoeUserDao.setMoneyEntity(data)
            }
        )
    }

    override fun vote(plan: PlanEntity, index: Int) {
        if (voteUseCase == null) voteUseCase = VoteUseCase(planApi)
        voteUseCase?.execute(
            ObserverHelper.observeCallbacks<ResponseWrapper<LollyBalance>>(
                loadingCallback,
                { response ->
                    if (response.isSuccess()) {
                        listener?.onVoteSuccess(plan, index)
                        response.data?.lolly?.let { votesLeft = it }
                    } else {
                        when (response.statusCode) {
                            100058 -> {
                                voting = true
                                // The message is read as the new balance, e.g. "3" gives 3f;
                                // refreshMoney runs only when the message is null or not a number,
                                // since let otherwise yields Unit.
                                response.message?.toFloatOrNull()?.let { votesLeft = it } ?:
                                    refreshMoney()
                            }
                            // A zero balance makes canVote false until a later refresh or
                            // successful vote updates it.
                            100057 -> votesLeft = 0f
                        }
                        listener?.onVoteError(plan, response.statusCode, response.message)
                    }
                },
                { throwable ->
                    errorCallback?.setTitleText(ErrorMessages.getErrorMessage(throwable))
                }
            ),
            VoteUseCase.VoteParams(plan.trainId.orEmpty(), index)
        )
    }

    /**
     * At least 1: a balance of exactly 1f returns true.
     */
    override fun canVote(): Boolean = votesLeft >= 1f

    override fun isVoting(): Boolean = voting

    override fun release() {
        moneyUseCase?.cancel()
        voteUseCase?.cancel()
        loadingCallback?.hide()
        loadingCallback = null
        errorCallback = null
        // With the callbacks null, results that arrive after release reach no view.
        listener = null
    }
}
