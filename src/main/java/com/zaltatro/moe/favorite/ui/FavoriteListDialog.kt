/*
 * Shows a bottom-anchored dialog that lists the user's favorite folders so one can be picked, with
 * a button to create a new folder. A presenter injected through setPresenter is attached and asked
 * to load on every onStart, and detached on onStop. While attached, it pushes results back through
 * showLoading, hideLoading and showFavorites. Tapping a row hands that row's FavoriteEntity to the
 * SelectListener. The new-folder screen is started with request code 1, and because a Dialog
 * receives no activity result, the host activity must forward the result to handleResult so the
 * new folder is appended to the list.
 */
package com.zaltatro.moe.favorite.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.presenter.FavoriteListContract

/**
 * 收藏选择弹窗
 */
class FavoriteListDialog(activity: Activity) : Dialog(activity, R.style.shareV2Dialog), LoadingView, FavoriteListContract.FavoriteListView {

    /**
     * Created in onCreate, so loading calls that arrive before the dialog is first shown do
     * nothing.
     */
    private var loadingView: LoadingView? = null
    private var listener: SelectListener? = null
    private var presenter: FavoriteListContract.FavoriteListPresenter? = null
    private var adapter: FavoriteSelectAdapter? = null
    /**
     * The create-folder screen is launched from this Activity, so its result is delivered to that
     * Activity rather than to the dialog.
     */
    private var activity2: Activity = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = View.inflate(context, R.layout.dialog_favorite_list, null)
        setContentView(root)

        val window = window
        // A transparent background plus full width, wrap-content height and bottom gravity make
        // the content layout sit at the screen bottom like a sheet.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            window.attributes = layoutParams
        }

        val btnCreateFolder = root.findViewById<View>(R.id.tv_favorite_list_create)
        btnCreateFolder.setOnClickListener {
            DetailTracker.reportDetailTypeStringTwoClick("贴子详情页选中收藏时")
            CreateEditFavoriteActivity.start(activity2, 1)
        }

        val rvFavoriteList = root.findViewById<RecyclerView>(R.id.rv_favorite_list)
        val adapter = FavoriteSelectAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View, position: Int, id: Long) {
                // With no listener set, taps on rows are ignored.
                if (listener != null) {
                    val favoriteEntity = adapter.getItem(position)
                    listener?.onFavoriteSelected(favoriteEntity)
                }
            }
        })
        this.adapter = adapter

        rvFavoriteList.adapter = adapter
        rvFavoriteList.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(context, R.drawable.divider_line)
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        rvFavoriteList.addItemDecoration(dividerItemDecoration)

        loadingView = LoadingContentSwitcher(root.findViewById(R.id.fl_favorite_wrapper), rvFavoriteList)
    }

    fun handleResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Code 1 matches the request code passed to CreateEditFavoriteActivity.start above; other
        // codes, non-OK results and a null Intent leave the list unchanged.
        if (requestCode == 1) {//新建收藏夹
            if (resultCode == Activity.RESULT_OK
                    && result != null) {
                val favoriteEntity = result.getParcelableExtra<FavoriteEntity>("FAVORITE_RESULT")
                adapter?.add(favoriteEntity)
            }
        }
    }

    fun setListener(listener: SelectListener?) {
        this.listener = listener
    }

    override fun onStart() {
        super.onStart()
        // setPresenter must be called before the dialog is shown, otherwise nothing is ever
        // loaded; because this runs on each start, reopening the dialog reloads the folders.
        if (presenter != null) {
            presenter?.attachView(this)
            presenter?.loadFavorites()
        }
    }

    override fun onStop() {
        super.onStop()
        if (presenter != null) {
            presenter?.detachView()
        }
    }

    override fun showLoading() {
        if (loadingView != null) {
            loadingView?.show()
        }
    }

    override fun hideLoading() {
        if (loadingView != null) {
            loadingView?.hide()
        }
    }

    override fun showFavorites(favorites: List<FavoriteEntity>) {
        if (adapter != null) {
            adapter?.replaceAll(favorites)
        }
    }

    fun setPresenter(presenter: FavoriteListContract.FavoriteListPresenter) {
        this.presenter = presenter
    }

    interface SelectListener {
        fun onFavoriteSelected(favorite: FavoriteEntity)
    }

}
