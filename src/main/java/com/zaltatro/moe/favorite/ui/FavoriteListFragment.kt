/*
 * Shows one user's favorite folders in a two-column grid, built on the TDataListFragment list
 * template and loaded through FavoriteListLoader for the userId passed to create. initData reads
 * the arguments bundle first. The base class then drives requestPageData and delivers results
 * through onLogicCallback. addListeners configures the adapter's mode and its create and edit
 * callbacks. Both callbacks open CreateEditFavoriteActivity through ActivityLauncher and call
 * reloadData when it returns RESULT_OK, which refreshes the whole list.
 */
package com.zaltatro.moe.favorite.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.favorite.adapter.FavoriteListAdapter
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.presenter.FavoriteListLoader
import com.zaltatro.moe.me.ui.ListContainer
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.SpaceItemDecoration
import com.zaltatro.moe.widget.zoom.ZoomLayout

/**
 * 收藏夹列表
 */
class FavoriteListFragment : TDataListFragment<FavoriteListLoader, FavoriteEntity, FavoriteListAdapter>(),
        ListContainer, ZoomLayout.ZoomCallback {

    /**
     * Defaults to 3 and is overwritten from the arguments in initData.
     */
    private var position: Int? = 3

    var userId: String = ""

    companion object {

        /**
         * The argument keys written here must match the ones read back in initData.
         */
        @JvmStatic
        fun create(userId: String, pageType: Int): FavoriteListFragment {
            val fragment = FavoriteListFragment()
            val arguments = Bundle()
            arguments.putString("userId", userId)
            arguments.putInt(AppConstants.FROM_KEY, pageType)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Both fields must be set before the first load, because requestPageData reads userId; with no
     * bundle the load runs for an empty userId. The folder list comes in one page, so there is no
     * next page to load.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            userId = bundle.getString("userId", "")
            position = bundle.getInt(AppConstants.FROM_KEY, 3)
        }
        setHasMore(false)
    }


    override fun newLogic(): FavoriteListLoader {
        return FavoriteListLoader(tag, this)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun requestPageData() {
        listLoader.loadByUser(userId)
    }

    override fun createAdapter(): FavoriteListAdapter {
        return FavoriteListAdapter(this, dataList)
    }

    override fun onLogicCallback(uiGeter: UIGeter, callbackCode: Int) {
        // Clears the adapter's hidden flag before the base class handles the loaded data.
        adapter.hidden = false
        super.onLogicCallback(uiGeter, callbackCode)
    }

    /**
     * After the base listeners are set, configures the adapter. manageMode is true when userId
     * differs from the logged-in user's ID. The adapter also receives the activity and the folder
     * callbacks.
     */
    override fun addListeners() {
        super.addListeners()
        // Only page type 2, as passed to create, moves the empty-list tips to the top; the default
        // 3 leaves them where the helper puts them.
        if (position != null
                && position == 2) {
            emptyTipsHelper?.alignTipsTop()
        }
        (adapter as FavoriteListAdapter).manageMode = !TextUtils.equals(MoeUserDao.getUserID(), userId)
        (adapter as FavoriteListAdapter).activity = activity
        (adapter as FavoriteListAdapter).listener3 = object : FavoriteListAdapter.FavoriteListener {
            override fun onCreateFolder() {
                DetailTracker.reportDetailTypeStringTwoClick("收藏夹列表")
                // The create screen gets no extras, so it opens empty; an OK result triggers a
                // full reload rather than inserting the returned folder.
                ActivityLauncher.from(activity).startActivity(CreateEditFavoriteActivity::class.java, object : ActivityLauncher.ActivityResultCallback {
                    override fun onActivityResult(result: Int, data: Intent?) {
                        if (result == Activity.RESULT_OK) {
                            reloadData()
                        }
                    }
                })
            }

            override fun onEditFolder(favoriteEntity: FavoriteEntity) {
                val intent = Intent(activity, CreateEditFavoriteActivity::class.java)
                // The folder being edited is passed under FAVORITE_PARAM; if the entity is not
                // Parcelable, the cast yields null and no folder is sent.
                intent.putExtra("FAVORITE_PARAM", (favoriteEntity as? Parcelable))
                ActivityLauncher.from(activity).startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                    override fun onActivityResult(result: Int, data: Intent?) {
                        if (result == Activity.RESULT_OK) {
                            reloadData()
                        }
                    }
                })
            }

        }
        // Adds spacing of 6dp and 16dp to the grid items, converted to pixels with the application
        // context.
        listView.recyclerView.addItemDecoration(SpaceItemDecoration(
                DimenUtils.dpToPx(MyApplication.getContext(), 6F),
                DimenUtils.dpToPx(MyApplication.getContext(), 16F)
        ))
    }

    /**
     * Null until listView has been set, so callers must handle a missing refresh view.
     */
    override fun getScrollableView(): View? {
        if (listView != null) {
            return listView.recyclerView
        } else
            return null
    }

    /**
     * Called by the create and edit callbacks and through ListContainer; it goes through
     * onRefresh, so the folder list is requested again.
     */
    override fun reloadData() {
        onRefresh()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_favorite_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
