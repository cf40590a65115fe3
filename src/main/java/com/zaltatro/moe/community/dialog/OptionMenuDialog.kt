/*
 * Builds a four-column grid menu on top of ContentShareDialog. The grid holds a block of
 * share-channel entries, then post actions for the current user, then moderator actions when
 * ManagerCache reports the user as manager of the post's block. Each showFor* call clears
 * shareItems, refills it and notifies shareAdapter; the post-based variants skip the rebuild for
 * the same Post object until allowRefresh() is called. Clicks go through onShareItemClick, which
 * ignores placeholders and hands share channels to the superclass. Other entries go to
 * menuItemListener, and then either to postMenuListener (for PostMenuItem entries) or the dialog
 * dismisses itself.
 */
package com.zaltatro.moe.community.dialog

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zaltatro.common.share.adapter.ShareItemAdapter
import com.zaltatro.common.callback.ResultKey
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.common.share.dialog.ContentShareDialog
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.community.ManagerCache
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.SpaceItemDecoration

class OptionMenuDialog(activity: Activity, content: ShareContent?) : ContentShareDialog(activity, content) {

    /**
     * This listener receives entries that carry a post; the dialog does not dismiss itself for
     * them, so the listener owns closing it.
     */
    private var postMenuListener: ((PostMenuItem) -> Unit)? = null
    private var menuItemListener: ((ResultKey) -> Unit)? = null
    private var post: Post? = null
    private var showAllPosts = false
    /**
     * This is set after super.onCreate; setTitle uses it to choose between caching the title and
     * writing it to titleView.
     */
    private var created = false
    private var titleView: TextView? = null
    /**
     * The value is fixed at 4 and used for the grid span, the row padding and the divider filter
     * alike.
     */
    private val columnCount: Int
        get() = 4

    /**
     * This starts true, so the first post-based showFor* call always builds the menu.
     */
    private var allowRefresh = true

    private var showTitle: Boolean = true
    private var title: CharSequence? = activity.getString(R.string.title_share_to)

    /**
     * buildPostMenu reads this flag: true offers the "view all" entry (502), false the "owner
     * only" entry (503).
     */
    fun setShowAllPosts(show: Boolean) {
        this.showAllPosts = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        created = true
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        titleView = findViewById(R.id.title)
        if (showTitle) {
            titleView?.visibility = View.VISIBLE
            titleView?.text = title
        } else {
            titleView?.visibility = View.GONE
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, columnCount)
    }

    /**
     * 初始化底部的布局
     */
    override fun initShareItems() {
        shareAdapter = ShareItemAdapter(activity, shareItems, this)
        recyclerView.adapter = shareAdapter
        // 10dp is converted to pixels for the item spacing.
        var space = DimenUtils.dpToPx(activity, 10f)
        recyclerView.addItemDecoration(SpaceItemDecoration(0, space, space))
        val divider = ContextCompat.getDrawable(context, R.drawable.divider_line)
        val verticalDecorate = FilterableDividerItemDecoration(divider, 1)
        verticalDecorate.setFilter { parent, view ->
            val position = parent.getChildLayoutPosition(view)
            // This is true for positions 0, 4, 8 and so on, the first cell of each row.
            position % columnCount == 0
        }
        recyclerView.addItemDecoration(verticalDecorate)
    }

    /**
     * 在菜单列表中补充上占位的item
     */
    private fun padWithPlaceholders(list: MutableList<ResultKey>) {
        // For example, 6 share entries leave rest 2, so 2 placeholders are appended and the list
        // fills two rows of 4; a list of 4 or 8 is returned unchanged.
        val rest = list.size % columnCount
        if (rest == 0) {
            return
        }
        val appendCount = columnCount - rest
        list.addAll(Array(appendCount) {
            placeholderItem
        })
    }

    /**
     * Type -1 makes onShareItemClick ignore taps on these empty cells; every padding slot reuses
     * this one instance.
     */
    private val placeholderItem = ResultKey(0, "", -1)

    private fun addShareTargetItems() {
        val list = mutableListOf(
                ResultKey(R.drawable.share_icon_wechat, "微信好友", 102),
                ResultKey(R.drawable.share_icon_pyq, "微信朋友圈", 103),
                ResultKey(R.drawable.share_icon_qq, "QQ好友", 104),
                ResultKey(R.drawable.share_icon_qzone, "QQ空间", 105),
                ResultKey(R.drawable.share_icon_weibo, "微博", 106),
                ResultKey(R.drawable.share_icon_link, "复制链接", 107)
        )
        // Padding here makes whatever is added next start on a fresh row.
        padWithPlaceholders(list)
        addShareItems(list)
    }

    private fun buildPostMenu(post: Post, selfOnly: Boolean) {
        // This compares the author's id as a string with the logged-in user's id; TextUtils.equals
        // also returns true when both are null.
        val selfPost = TextUtils.equals(post.user_id.toString(), MoeUserDao.getUserID())
        fun item(resId: Int, title: String, type: Int): PostMenuItem {
            return PostMenuItem(resId, title, type, post)
        }
        // The list holds at most three entries: the optional view toggle plus either edit and
        // delete, or report.
        val list = ArrayList<ResultKey>(columnCount)
        if (selfOnly) {
            if (showAllPosts) {
                // 查看全部
                list.add(item(R.drawable.ic_option_menu_view_all, "查看全部", 502))
            } else {
                // 只看楼主
                list.add(item(R.drawable.ic_option_menu_view_owner, "只看楼主", 503))
            }
        }
        if (selfPost) {
            // 编辑
            list.add(item(R.drawable.ic_option_menu_edit, "编辑", 505))
            // 删除
            list.add(item(R.drawable.ic_option_menu_delete, "删除", 506))
        } else {
            // 举报
            list.add(item(R.drawable.ic_option_menu_whistle_blowing, "举报", 504))
        }
        padWithPlaceholders(list)
        addShareItems(list)
    }

    private fun buildModeratorMenu(post: Post) {
        val selfPost = TextUtils.equals(post.user_id.toString(), MoeUserDao.getUserID())

        fun item(resId: Int, title: String, type: Int): PostMenuItem {
            return PostMenuItem(resId, title, type, post)
        }

        val list = ArrayList<ResultKey>(columnCount)
        // Only manage_type 20 swaps pin for unpin, and only 10 swaps essence for unessence, so any
        // other value offers both pin and essence.
        if (post.manage_type == 20) {
            // 取消置顶
            list.add(item(R.drawable.ic_option_menu_unpinned, "取消置顶", 508))
        } else {
            // 置顶
            list.add(item(R.drawable.ic_option_menu_pinned, "置顶", 507))
        }
        if (post.manage_type == 10) {
            // 取消加精
            list.add(item(R.drawable.ic_option_menu_unessential, "取消加精", 510))
        } else {
            // 加精
            list.add(item(R.drawable.ic_option_menu_essential, "加精", 509))
        }
        if (!selfPost) {
            // 禁言: 不能禁言自己
            list.add(item(R.drawable.ic_option_menu_silenced, "禁言", 511))
            // 驳回并禁言
            list.add(item(R.drawable.ic_option_menu_reject_and_silenced, "驳回并禁言", 512))
        }
        list.add(item(R.drawable.ic_option_menu_judge, context.getString(R.string.action_move_to_judge), 513))
        // 转移
        list.add(item(R.drawable.ic_option_menu_transfer, context.getString(R.string.action_transfer), 514))
        if (!selfPost) {
            // 驳回
            list.add(item(R.drawable.ic_option_menu_reject, context.getString(R.string.action_reject), 515))
        }
        // This block is not padded because it comes last: another user's post gets 7 entries,
        // which leaves the second row one short, and the author's own post gets 4.
        addShareItems(list)
    }

    fun allowRefresh() {
        allowRefresh = true
    }

    fun showForPost(post: Post?) {
        if (post == null) {
            return
        }
        // The check uses reference identity, so a new Post object with equal contents still
        // triggers a rebuild.
        if (allowRefresh || this.post !== post) {
            allowRefresh = false
            this.post = post
        } else {
            // With the same Post object and refreshing disabled, the current items are left as
            // they are.
            return
        }
        shareItems.clear()
        // 为了让举报出现在最后面, 只能这样了
        addShareTargetItems()
        val selfPost = TextUtils.equals(post.user_id.toString(), MoeUserDao.getUserID())
        fun item(resId: Int, title: String, type: Int): PostMenuItem {
            return PostMenuItem(resId, title, type, post)
        }
        // 举报
        if (!selfPost) {
            // Report is added after the padded share block, so it sits alone at the start of the
            // next row.
            addShareItem(item(R.drawable.ic_option_menu_whistle_blowing, "举报", 504))
        }
        shareAdapter?.notifyDataSetChanged()
    }

    fun showForPostWithModerator(post: Post?) {
        if (post == null) {
            return
        }
        if (allowRefresh || this.post !== post) {
            allowRefresh = false
            this.post = post
        } else {
            return
        }
        shareItems.clear()
        addShareTargetItems()
        // selfOnly true adds the view toggle, and buildPostMenu pads its block so the moderator
        // block starts a new row.
        buildPostMenu(post, true)
        // 版主权限
        if (ManagerCache.getInstance().isManager(MoeUserDao.getMoeUserEntity(), post.block_id)) {
            buildModeratorMenu(post)
        }
        shareAdapter?.notifyDataSetChanged()
    }

    fun showForPostOptional(post: Post?, showModeratorMenu: Boolean) {
        if (post == null) {
            return
        }
        if (allowRefresh || this.post !== post) {
            allowRefresh = false
            this.post = post
        } else {
            return
        }
        shareItems.clear()
        // There is no share-channel block here; the post block is still padded before the
        // moderator entries.
        buildPostMenu(post, false)
        // 版主权限
        if (showModeratorMenu &&
                ManagerCache.getInstance().isManager(MoeUserDao.getMoeUserEntity(), post.block_id)) {
            buildModeratorMenu(post)
        }
        shareAdapter?.notifyDataSetChanged()
    }

    /**
     * This is not gated by allowRefresh or the stored post, so every call rebuilds.
     */
    fun showForUserId(userId: String?, showReport: Boolean) {
        shareItems.clear()
        addShareTargetItems()
        // 举报
        if (showReport && userId != MoeUserDao.getUserID()) {
            // This is a plain ResultKey rather than a PostMenuItem, so tapping it notifies
            // menuItemListener and then dismisses the dialog.
            addShareItem(ResultKey(R.drawable.ic_option_menu_whistle_blowing, "举报", 504))
        }
        shareAdapter?.notifyDataSetChanged()
    }

    override fun onShareItemClick(item: ResultKey?) {
        if (item == null) {
            return
        }
        if (item.type == -1) {
            return
        }
        when (item.type) {
            // 分享渠道
            102, 103, 104, 105, 106, 107 -> {
                // Share channels go only to the superclass; neither listener sees them.
                super.onShareItemClick(item)
                return
            }
        }
        // This listener is called for every other entry, including PostMenuItem ones, before
        // postMenuListener.
        menuItemListener?.invoke(item)
        if (item is PostMenuItem) {
            postMenuListener?.invoke(item)
        } else {
            dismiss()
        }
    }

    fun setPostMenuListener(listener: ((PostMenuItem) -> Unit)?) {
        this.postMenuListener = listener
    }

    fun setMenuItemListener(listener: ((ResultKey) -> Unit)?) {
        this.menuItemListener = listener
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_option_menu
    }

    override fun setTitle(title: CharSequence?) {
        // Before onCreate the value is only stored; initRecyclerView later writes it into
        // titleView.
        if (created) {
            titleView?.text = title
        } else {
            this.title = title
        }
    }

    companion object {

    }

    /**
     * The entry carries its target post, so the click handler can act on it without reading dialog
     * state.
     */
    class PostMenuItem(resId: Int, title: String?, type: Int, val post: Post) : ResultKey(resId, title, type)
}
