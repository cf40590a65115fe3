/*
 * Lists the locally cached recently viewed posts, newest first, with no paging. requestPageData
 * copies every post from PostCache into dataList, sorts the list by local_look_time, and turns off
 * the refresh and load-more views. Otherwise it shows the empty view. The clear button wipes the
 * cache and the list together. The adapter is built over dataList and unregisters its events in
 * onDestroy.
 */
package com.zaltatro.moe.community.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListActivity
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.logMessage
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.community.adapter.RecordLookPostAdapter
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.utils.PostCache

class RecentLookPostActivity : TDataListActivity<ListJsonParser, Post, RecordLookPostAdapter>() {

    // Newest look time first
    class LookTimeComparator<T> : Comparator<T> {

        /**
         * Negating both times turns the ascending compareValues into a descending order. For times
         * 100 and 200, comparing -100 with -200 puts 200 first. Any element that is not a Post
         * throws ClassCastException.
         */
        override fun compare(o1: T, o2: T): Int {
            var look1 = -(o1 as Post).local_look_time
            var look2 = -(o2 as Post).local_look_time
            return compareValues(look1, look2)
        }
    }


    override fun newLogic(): ListJsonParser = createLogic()

    override fun getDataAdapter(): RecordLookPostAdapter {
        return createAdapter()
    }


    override fun createContetntView(): Int = R.layout.activity_recent_look_post

    override fun getCreateData(data: Intent?) {

    }

    override fun getDataLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun requestPageData() {
        // A null or empty cache shows the empty view. Otherwise every cached post is appended to
        // dataList.
        var cache = PostCache.getPostCache()
        if (cache == null || cache!!.size == 0) {
            showEmptyView()
        } else {

            // The cache's value order is not relied on, since the list is sorted afterwards.
            var list: Collection<Post> = cache.values
            for (post in list) {
                ("local_look_time " + post.local_look_time).logMessage()
                dataList.add(post)
            }

            if (dataList.size > 1) {
                dataList.sortWith(LookTimeComparator())
            }

            enableScroll()
            stopRefresh()
            (adapter as RecordLookPostAdapter).notifyDataSetChanged()
            // Removing the refresh and load-more views fits a list that already holds the whole
            // cache.
            listView.setRefreshView(null)
            listView.setLoadMoreView(null)
        }
    }

    override fun initViews() {
        super.initViews()
        titleText!!.text = "最近浏览"

        var tvClearRecord = findViewById<TextView>(R.id.client_layer_help_button)
        tvClearRecord!!.text = "清除记录"
        // The cache, dataList and the adapter are cleared together, so the screen and the stored
        // cache stay in step.
        tvClearRecord!!.setOnSingleClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PostCache.clearCache()
                dataList.clear()
                (adapter as RecordLookPostAdapter).notifyDataSetChanged()
                showEmptyView()
            }

        })
    }

    override fun findViews() {
        super.findViews()
        initTitleBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        (adapter as RecordLookPostAdapter).unregisterEvents()
    }

    /**
     * Overridden so that the back button simply finishes this activity.
     */
    override fun initTitleBar() {
        titleText = findViewById<TextView>(R.id.client_layer_title_text)
        backButton = findViewById(R.id.client_layer_back_button)
        resumed = true

        backButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    companion object {

        @JvmStatic
        fun toStart(context: Context) {
            Intent(context, RecentLookPostActivity::class.java).let {
                context.startActivity(it)
            }
        }
    }


    protected fun createLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    protected fun createAdapter(): RecordLookPostAdapter {
        // The adapter is built over dataList. Code that changes that list then calls
        // notifyDataSetChanged.
        return RecordLookPostAdapter(this, dataList)
    }
}
