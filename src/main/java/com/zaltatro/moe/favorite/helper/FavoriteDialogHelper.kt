/*
 * Shows the favorite-folder picker for a post and runs the favorite toggle against the server.
 * showDialog records the post and callback, builds the FavoriteListDialog on first use, then shows
 * it. Picking a folder runs FavoriteToggleUseCase with true and that folder's id, and its result
 * block dismisses the dialog and fires the stored callback. fetchFavorites runs the same use case
 * with false and no folder. The use case and ToastPresenter are created lazily and shared by both
 * paths, and dismiss cancels the use case before closing.
 */
package com.zaltatro.moe.favorite.helper

import android.app.Activity
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.favorite.api.FavoriteApi
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.presenter.FavoriteListPresenterImpl
import com.zaltatro.moe.favorite.presenter.FavoriteToggleUseCase
import com.zaltatro.moe.favorite.ui.FavoriteListDialog

class FavoriteDialogHelper(private val activity: Activity ) {

    /**
     * NONE skips locking, so the first read must happen on a single thread. The presenter is built
     * from the application context rather than from the activity.
     */
    private val lazyToastPresenter by lazy(LazyThreadSafetyMode.NONE) {
        ToastPresenter(activity.applicationContext)
    }
    private var dialog: FavoriteListDialog? = null
    private var toggleUseCase: FavoriteToggleUseCase? = null
    private var selectedPostId: Int = 0
    private var selectedCallback: (() -> Unit)? = null

    fun showDialog(postId: Int, callback: (() -> Unit)?) {
        // The dialog is built once and reused. Its listener uses the postId and callback from the
        // latest call.
        selectedPostId = postId
        selectedCallback = callback
        if (dialog == null) {
            dialog = FavoriteListDialog(activity).apply {
                // The presenter gets the dialog itself as its view and shares the helper's toast
                // presenter.
                setPresenter(FavoriteListPresenterImpl(this , getToastPresenter()))
                setListener(object : FavoriteListDialog.SelectListener {
                    override fun onFavoriteSelected(favorite: FavoriteEntity) {
                        // The listener reads selectedPostId and selectedCallback when the user
                        // picks a folder, not when the dialog is built, so a later showDialog call
                        // redirects it.
                        getToggleUseCase().execute(ObserverHelper.observeResult(title = getToastPresenter()) {
                            dialog?.dismiss()
                            selectedCallback?.invoke()
                        }, FavoriteToggleUseCase.Params(selectedPostId, true, favorite.id))
                    }
                })
            }
        }
        dialog?.show()
    }

    fun fetchFavorites(postId: Int, callback: (() -> Unit)?) {
        getToggleUseCase().execute(ObserverHelper.observeResult(title = getToastPresenter()) {
            callback?.invoke()
        }, FavoriteToggleUseCase.Params(postId, false))
    }

    fun dismiss() {
        // Cancel any pending toggle before closing. toggleUseCase stays null until the first toggle.
        toggleUseCase?.cancel()
        dialog?.dismiss()
    }

    private fun getToggleUseCase(): FavoriteToggleUseCase {
        if (toggleUseCase == null) {
            toggleUseCase = FavoriteToggleUseCase(
                RetrofitApiClient.getInstance().createService(FavoriteApi::class.java)
            )
        }
        // The null branch above has just assigned the field, so this non-null assertion holds.
        return toggleUseCase!!
    }

    private fun getToastPresenter() = lazyToastPresenter
}
