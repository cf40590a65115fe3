/*
 * Runs the block-user and delete-conversation actions for a chat, and shows the bottom menu and
 * confirmation dialogs that lead to them. The dialogs only invoke the caller's callbacks, and the
 * caller then chooses to call blockUser or deleteChat. Each of those builds its use case lazily on
 * first call and reports outcomes through the optional title view. dispose cancels whichever use
 * cases have been created so far.
 */
package com.zaltatro.moe.news.logic

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.community.dialog.BottomListDialog
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.logic.UserTermUseCase
import com.zaltatro.moe.news.api.NewsApi
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class ChatActionPresenter  constructor(
        private var view: TitleCallback? = null) {

    /**
     * Created on the first deleteChat call and reused afterwards; stays null if deleteChat never
     * runs, which dispose tolerates through the safe call.
     */
    private var deleteChatUseCase: ChatUserActionUseCase? = null
    /**
     * Created on the first blockUser call and reused for later blocks of any user.
     */
    private var blockUserUseCase: UserTermUseCase? = null

    /**
     * 屏蔽某个人
     */
    fun blockUser(userId: String, onBlockSuccess:(()->Unit)?){
        if(blockUserUseCase == null) {
            val userApi = RetrofitApiClient.getInstance().createService(UserApi::class.java)
            blockUserUseCase = UserTermUseCase(userApi)
        }
        blockUserUseCase?.execute(object : DefaultObserver<ResponseWrapper<Any>>(){
            override fun onNext(t: ResponseWrapper<Any>) {
                // The success callback runs only for a successful response, but the server message
                // below is shown in both cases.
                if (t.isSuccess()) {
                  onBlockSuccess?.invoke()
                }
                view?.setTitleText(t.message)
            }

            override fun onError(e: Throwable) {
                // Network or parsing failures become a displayable message instead of being thrown
                // to the caller.
                view?.setTitleText(ErrorMessages.getErrorMessage(e))
            }
        }, UserTermUseCase.UserTermParams(userId))
    }

    /**
     * 删除聊天-用户
     * onDeleteSuccess: 删除成功回调
     */
    fun deleteChat(userId: String, onDeleteSuccess: (() -> Unit)?) {
        if (deleteChatUseCase == null) {
            val newsApi = RetrofitApiClient.getInstance().createService(NewsApi::class.java)
            deleteChatUseCase = ChatUserActionUseCase(newsApi)
        }
        // No LoadingView is passed here, unlike ReadAllPresenter, while the title view is still
        // handed to ObserverHelper; the lambda is the result callback given to it.
        deleteChatUseCase?.execute(ObserverHelper.observeResult(null, view) { onDeleteSuccess?.invoke() }, ChatUserActionUseCase.ChatUserActionParams(userId))
    }

    /**
     * 展示操作(屏蔽 删除)的对话框
     * onBlock / onDelete 在确认后调用
     */
    fun showActionDialog(context: Context, onBlock: (() -> Unit)?, onDelete: (() -> Unit)?) {
        val dialog = BottomListDialog(context)
        // These labels are also the keys matched in the click listener, so both places must change
        // together.
        val items = listOf("屏蔽", "删除")
        dialog.setItems(items)
        dialog.setOnItemClickListener(object: BottomListDialog.ItemClickListener {
            override fun onItemClick(view: View, item: String?) {
                // A null item matches neither label because TextUtils.equals returns false, so the
                // click does nothing.
                if (TextUtils.equals("屏蔽", item)) {
                    // Confirming only invokes onBlock; the block request itself is up to the
                    // caller.
                    showConfirmDialog(context, "确认屏蔽该用户？屏蔽后对方不能私信及回复你的贴子","放他一马", onBlock)
                } else if (TextUtils.equals("删除", item)) {
                    showConfirmDialog(context,"确定要删除该对话吗?","取消", onDelete)
                }
            }

        })
        dialog.show()
    }

    /**
     * The confirm label is fixed, and only the confirm button is wired; onConfirmed may be null,
     * in which case confirming does nothing here.
     */
    private fun showConfirmDialog(context: Context, title:String, cancel: String, onConfirmed :(() -> Unit)?  ){
        ConfirmDialog(context)
                .setTitleText(title)
                .setCancelText(cancel)
                .setConfirmText("确定").setConfirmListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                       onConfirmed?.invoke()
                    }
                })
                .show()
    }

    /**
     * Safe calls let this run even if neither action was ever started.
     */
    fun dispose() {
        blockUserUseCase?.cancel()
        deleteChatUseCase?.cancel()
    }
}
