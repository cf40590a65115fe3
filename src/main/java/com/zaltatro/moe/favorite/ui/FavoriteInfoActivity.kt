/*
 * Lists the posts of one favorite folder page by page on TDataListActivity. launch passes the
 * folder id and title, which getCreateData reads back. The screen starts its first load through
 * onRefresh. Each page request goes to PostFavoriteListLoader with the folder id, and the loaded
 * posts fill dataList, shown in a vertical list by FavoriteInfoAdapter.
 */
package com.zaltatro.moe.favorite.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.jalratia.wsing.template.list.TDataListActivity
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.favorite.adapter.FavoriteInfoAdapter
import com.zaltatro.moe.favorite.presenter.PostFavoriteListLoader

/**
 * The posts collected in one favorite folder, page by page.
 */
class FavoriteInfoActivity : TDataListActivity<PostFavoriteListLoader, Post, FavoriteInfoAdapter>() {

    companion object {
        private const val KEY_ID = "favorite_id"
        private const val KEY_TITLE = "favorite_title"

        fun launch(context: Context, id: String, title: String?) {
            val intent = Intent(context, FavoriteInfoActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_TITLE, title)
            context.startActivity(intent)
        }
    }

    private var folderId: String = ""
    private var folderTitle: String? = null

    override fun getCreateData(intent: Intent) {
        // A missing id becomes an empty string, and that empty string is still sent with every
        // page request.
        folderId = intent.getStringExtra(KEY_ID) ?: ""
        folderTitle = intent.getStringExtra(KEY_TITLE)
    }

    override fun createContetntView(): Int = R.layout.activity_favorite_info

    override fun findViews() {
        initTitleBar()
        super.findViews()
    }

    override fun initViews() {
        super.initViews()
        // A null title leaves the title bar empty.
        titleText.text = folderTitle ?: ""
    }

    override fun beginAction() {
        super.beginAction()
        // The first page is requested here, through onRefresh.
        onRefresh()
    }

    override fun newLogic(): PostFavoriteListLoader = PostFavoriteListLoader(TAG, this)

    /**
     * The list's page index is shifted by one, so the first page, 0, goes out as page_index 1, and
     * page 2 goes out as 3.
     */
    override fun requestPageData() {
        // loadPosts hands its second and third arguments on as page_index and page_size.
        (logic as PostFavoriteListLoader).loadPosts(folderId, pageIndex + 1, pageSize)
    }

    override fun getDataAdapter(): FavoriteInfoAdapter = FavoriteInfoAdapter(this, dataList)

    override fun getDataLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)
}
