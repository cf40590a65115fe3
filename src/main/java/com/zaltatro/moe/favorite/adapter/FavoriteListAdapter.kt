/*
 * Drives the RecyclerView list of favorite folders. Outside manage mode the list begins with three
 * fixed rows: a create-folder row, a wish list entry and a public wish photo entry. These are
 * followed by one row per FavoriteEntity. getItemCount, getItemViewType and bindViewHolder must
 * all agree on that three-row offset, while manage mode drops the fixed rows and shows folders
 * only. Folder rows open the folder's detail screen or an options dialog. Creating and editing
 * folders is handed to FavoriteListener, and only while activity is set; deleting is done here
 * through SocialHelper.
 */
package com.zaltatro.moe.favorite.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.report.EventCodeResolver
import com.zaltatro.moe.common.request.SocialHelper
import com.zaltatro.moe.community.dialog.BottomListDialog
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.menu.FavoriteOptionsDialog
import com.zaltatro.moe.favorite.ui.FavoriteInfoActivity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class FavoriteListAdapter(path: SourcePath?, list: java.util.ArrayList<FavoriteEntity>?) : TempletRecyclerViewAdapter<FavoriteEntity>(path, list) {
    /**
     * 是否为管理模式
     */
    var manageMode: Boolean = false
    /**
     * Receives create and edit requests from the rows; it is only called when activity is also
     * non-null.
     */
    var listener3: FavoriteListener? = null

    /**
     * While true, getItemCount returns 0, so nothing is shown even if the data list holds folders.
     */
    var hidden = true

    /**
     * View type ids that getItemViewType returns and createItemViewHolder switches on.
     */
    private val TYPE_TOP = 1
    private val TYPE_NORMAL = 2
    private val TYPE_PLAN = 3
    private val TYPE_WISH_PHOTO = 4

    /**
     * Used only as a gate: create and edit requests are skipped while it is null.
     */
    var activity: Activity? = null

    /**
     * Picks the holder and layout from the view type; any type other than the three fixed ones
     * gets a folder row.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        if (TYPE_TOP == viewType) {
            return ItemTopVH(inflateLayout(parent, R.layout.item_favorite_list_top, false), this)
        } else if (TYPE_PLAN == viewType) {
            return ItemPlanVH(inflateLayout(parent, R.layout.item_favorite_plan_normal, false), this as SourcePath)
        } else if (TYPE_WISH_PHOTO == viewType) {
            return WishPhotoVH(inflateLayout(parent, R.layout.item_favorite_wish_photo, false), this as SourcePath)
        }
        return ItemNormalVH(inflateLayout(parent, R.layout.item_favorite_list_normal, false), this)
    }

    /**
     * 顶部固定
     */
    private val headerCount = 1

    /**
     * The fixed rows have no data, so they are skipped before the base class binds anything.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {

        if (holder is ItemTopVH) {
            return
        }
        if (holder is ItemPlanVH) {
            return
        }
        if (holder is WishPhotoVH) {
            return
        }
        if (manageMode) {
            super.bindViewHolder(holder, position)
        } else {
            // Removes the three fixed rows from the position, so adapter position 3 binds folder
            // index 0 and position 5 binds index 2.
            super.bindViewHolder(holder, position - topCount - planCount - headerCount)

        }
    }

    /**
     * Outside manage mode there is one row each for top, plan and header, plus the folders; with 5
     * folders that is 8 rows, or 5 in manage mode.
     */
    override fun getItemCount(): Int {
        if (hidden) {
            return 0
        }
        if (manageMode) {
            return super.getItemCount()
        }
        return topCount + planCount + headerCount + super.getItemCount()
    }

    /**
     * Subtracts each fixed row count in order until the result goes negative. For example,
     * position 1 gives 1-1=0, which is not negative, then 0-1=-1, so it is TYPE_PLAN. Position 3
     * stays non-negative after all three steps and gives TYPE_NORMAL.
     */
    override fun getItemViewType(position: Int): Int {
        if (manageMode) {
            return TYPE_NORMAL
        }
        var position = position
        position -= topCount
        if (position < 0) {
            return TYPE_TOP
        }
        position -= planCount
        if (position < 0) {

            return TYPE_PLAN
        }
        position -= headerCount
        if (position < 0) {
            return TYPE_WISH_PHOTO
        }
        return TYPE_NORMAL
    }


    /**
     * 心愿列表入口
     */
    private val planCount = 1
    /**
     * Together with planCount and headerCount, each fixed section is one row; changing any of them
     * shifts both the view types and the data index used in bindViewHolder.
     */
    private val topCount = 1

    /**
     * Create-folder row; it shows no folder data, so bindItem does nothing.
     */
    private inner class ItemTopVH(view: View, path: SourcePath) : TempletBaseVH<FavoriteEntity>(view, path) {
        override fun bindItem(position: Int) {

        }

        override fun initViews() {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The folder limit comes from the first entry's max_folder_num. With a limit
                    // of 10 and 10 folders it only shows the toast. An empty list skips the check
                    // and lets creation go ahead.
                    if (dataList != null && dataList.size > 0) {
                        // 最多能创建 xxx 个收藏夹
                        if (dataList.size >= dataList[0].max_folder_num) {
                            ("最多能创建 " + dataList[0].max_folder_num + "个收藏夹").showToast()
                            return
                        }
                    }

                    activity?.let {
                        listener3?.onCreateFolder()
                    }
                }

            })
        }

        override fun findViews(v: View?) {
        }

    }

    /**
     * Implemented by the host so that it can create a new folder or edit an existing one.
     */
    public interface FavoriteListener {
        fun onEditFolder(entity: FavoriteEntity)
        fun onCreateFolder()
    }

    /**
     * 心愿广场入口
     */
    class ItemPlanVH(view: View?, path: SourcePath?) : TempletBaseVH<FavoriteEntity>(view, path) {
        override fun bindItem(position: Int) {

        }

        /**
         * Every plan row shares the one PlanClickListener object, so no per-row state is kept.
         */
        override fun initViews() {
            itemView.setOnClickListener(PlanClickListener)
        }

        override fun findViews(view: View?) {
        }


        object PlanClickListener : View.OnClickListener {
            /**
             * Reports the click statistic first, then opens the wish collect list with the clicked
             * view's context.
             */
            override fun onClick(v: View) {
                StatsReporter.trackClick20085()
                AppNavigator.openWishCollectList(v.context)
            }
        }

    }


    /**
     * 心愿公开图集
     */
    class WishPhotoVH(view: View?, path: SourcePath?) : TempletBaseVH<FavoriteEntity>(view, path) {

        override fun bindItem(position: Int) {

        }

        /**
         * Like the plan row, this has no data and uses a single shared listener that opens the
         * wish photo collect list.
         */
        override fun initViews() {
            itemView.setOnClickListener(WishPhotoClickListener)
        }

        override fun findViews(itemView: View) {
        }

        /**
         * 点击监听，点击进入广场
         */
        object WishPhotoClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                AppNavigator.openWishPhotoCollectList(v.context)
            }
        }
    }

    /**
     * Folder row: it binds title, count, privacy lock and cover, and handles opening, deleting and
     * editing the folder.
     */
    private inner class ItemNormalVH(view: View, path: SourcePath) : TempletBaseVH<FavoriteEntity>(view, path) {
        override fun bindItem(position: Int) {
            // INVISIBLE rather than GONE keeps the more icon's space, so the row layout does not
            // shift between modes.
            if (manageMode) {
                (itemView.findViewById(R.id.favorite_more_iv) as ImageView).visibility = View.INVISIBLE
            } else {
                (itemView.findViewById(R.id.favorite_more_iv) as ImageView).visibility = View.VISIBLE
            }
            (itemView.findViewById(R.id.favorite_name_tv) as TextView).text = data.title + " "
            (itemView.findViewById(R.id.favorite_count_tv) as TextView).text = data.count.toString()
            (itemView.findViewById(R.id.favorite_name_tv) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, if (data.isPrivate()) R.drawable.suo_icon_small else 0, 0)
            // Both a null cover and an empty cover fall back to the default picture; otherwise the
            // cover is loaded at 200 by 112 dp.
            val mCoverUrl = data.cover
            if (mCoverUrl != null) {
                if (!TextUtils.isEmpty(data.cover)) {
                    (itemView.findViewById(R.id.favorite_cover) as FrescoDraweeView).setImageUrlWithDpSize(mCoverUrl, 200, 112)
                } else {
                    (itemView.findViewById(R.id.favorite_cover) as FrescoDraweeView).setImageResId(R.drawable.cover_default_pic)
                }
            } else {
                (itemView.findViewById(R.id.favorite_cover) as FrescoDraweeView).setImageResId(R.drawable.cover_default_pic)
            }
        }

        override fun initViews() {
            this.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Reports the collect click event before opening the folder detail screen with
                    // the folder id as a string and its title.
                    DetailTracker.reportDetailTypeStringThreeClick(EventCodeResolver.resolveEventCode(this@ItemNormalVH, "EventPostCollectClick"))
                    FavoriteInfoActivity.Companion.launch(v.context, data.id.toString(), data.title)
                }

            })
            (itemView.findViewById(R.id.favorite_more_iv) as ImageView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The options dialog reports the chosen label as a string, and only the two
                    // labels matched below trigger an action.
                    var dialog = FavoriteOptionsDialog(v.context)
                    dialog.setOnItemClickListener(object : BottomListDialog.ItemClickListener {
                        override fun onItemClick(view: View, item: String?) {
                            item?.let {
                                // Labels are compared as exact strings; any other label does
                                // nothing.
                                when (it) {
                                    "删除" -> {
                                        // Deletion needs a second confirmation before any request
                                        // is sent.
                                        var confirmDiaolog = ConfirmDialog(v.context)
                                        confirmDiaolog.setMessage("删除该收藏夹，收藏的贴子将会丢失噢")
                                        confirmDiaolog.setConfirmText("删除")
                                        confirmDiaolog.setCancelText("取消")
                                        confirmDiaolog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                                            override fun onConfirm() {
                                                // Sends the delete request. Only on success is the
                                                // folder removed from dataList, followed by a full
                                                // refresh, because the row positions after it all
                                                // shift.
                                                SocialHelper.sendSocial(data.id.toString(), "del", object : SocialHelper.SocialCallback {
                                                    override fun onSuccess(msg: String) {
                                                        msg.showToast()
                                                        dataList.remove(data)
                                                        notifyDataSetChanged()
                                                    }

                                                    // On failure only the error message is shown and the
                                                    // list stays unchanged.
                                                    override fun onError(errMsg: String) {

                                                        errMsg.showToast()

                                                    }
                                                })
                                            }

                                        })
                                        confirmDiaolog.show()
                                    }
                                    "编辑收藏夹" -> {
                                        // Editing is delegated to the listener with the row's
                                        // entity, and only while activity is set.
                                        activity?.let {
                                            listener3?.onEditFolder(data)
                                        }

                                    }
                                }
                            }

                        }
                    })
                    dialog.show()
                }
            })
        }

        override fun findViews(v: View?) {
        }

    }
}
