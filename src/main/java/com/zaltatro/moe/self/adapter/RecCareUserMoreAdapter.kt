/*
 * Lists recommended users; each row has an avatar, name, medals, a description, a follow button
 * and a nested three-column grid of images served by RecCareUserItemImgAdapter. findViews builds
 * that grid and its adapter once per holder, and bindItem refills it and the other views for each
 * user. Views are fetched through getViewById, which caches lookups per holder. Tapping the row
 * opens the user's visitor page; the follow button sends a follow request and, on success, posts a
 * FollowEvent, shows a toast and hides itself.
 */
package com.zaltatro.moe.self.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ToastErrorCallback
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.SpaceItemDecoration
import com.zaltatro.moe.widget.UserMedalsView
import de.greenrobot.event.EventBus

class RecCareUserMoreAdapter(sourcePath: SourcePath, mDataList: ArrayList<RecommendCareUserEntity>) : TempletRecyclerViewAdapter<RecommendCareUserEntity>(sourcePath, mDataList) {
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, i)
        val inflateLayout = inflateLayout(parent, R.layout.item_rec_care_user_more, false)
        return ItemVH(inflateLayout, this)
    }

    class ItemVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<RecommendCareUserEntity>(itemView, sourcePath) {

        /**
         * Assigned in findViews, so bindItem relies on findViews having run first; reading it
         * before then throws.
         */
        private lateinit var mCareImgAdapter: RecCareUserItemImgAdapter
        private var viewCache: SparseArray<View>? = null

        override fun initViews() {
            itemView.setOnSingleClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A null id is logged as an empty string but passed to the navigator as it is.
                    ListTracker.trackClick20178(data.id.orEmpty())
                    AppNavigator.openVisitorPageById(view.context,data.id)
                }

            })

            val followBtn = getViewById(R.id.care_btn) as TextView
            followBtn.setOnSingleClickListener(object : View.OnClickListener {
                override fun onClick(b: View) {
                    ListTracker.trackClick20180(data.id.orEmpty())
                    // The item is captured at tap time so that the async result can check whether
                    // the holder still shows the same user.
                    val item = data
                    MoeCoroutineApi.followUser(b, item.id, object : ToastErrorCallback() {
                        override fun onResult(uiGeter: UIGeter) {
                            super.onResult(uiGeter)
                            if (uiGeter.isSuccess) {
                                EventBus.getDefault().post(FollowEvent(item.id, 1))
                                getStringRes(R.string.follow_notice_success).showToast()
                                // The holder may have been rebound to another user while the
                                // request ran; the identity check keeps that user's button
                                // visible.
                                if (data === item) b.setInvisible()
                            }
                        }
                    })
                }

            })
        }

        override fun findViews(view: View) {
            // The nested adapter starts empty and is refilled on each bind.
            mCareImgAdapter = RecCareUserItemImgAdapter(this, ArrayList<Any>())
            (getViewById(R.id.recycler_view) as RecyclerView).layoutManager = GridLayoutManager(context, 3)
            (getViewById(R.id.recycler_view) as RecyclerView).addItemDecoration(SpaceItemDecoration(dpToPxInt(3), 0))
            (getViewById(R.id.recycler_view) as RecyclerView).adapter = mCareImgAdapter

            // Each row shows three square images across the screen width minus the margins.
            (getViewById(R.id.recycler_view) as RecyclerView).layoutParams = (getViewById(R.id.recycler_view) as RecyclerView).layoutParams.apply {
                // For example, on a 1080 px wide screen at 3 px per dp: (1080 - 204) / 3 = 292.
                height = (ScreenUtils.getScreenWidth(context) - dpToPxInt(68)) / 3
            }
        }

        override fun bindItem(i: Int) {
            val entity = data ?: return
            // Only isCare == 1 hides the button; any other value shows it, so a recycled row never
            // keeps the previous user's state.
            if (entity.isCare == 1) {
                (getViewById(R.id.care_btn) as TextView).setInvisible()
            } else {
                (getViewById(R.id.care_btn) as TextView).setVisible()
            }

            // The nested list is replaced as a whole and redrawn; its own cap still limits it to
            // three images.
            mCareImgAdapter.setData(entity.images)
            mCareImgAdapter.notifyDataSetChanged()
            (getViewById(R.id.head_img) as FrescoDraweeView).setImageURIWithIntrinsicSize(entity.headImg)
            (getViewById(R.id.name_tv) as TextView).text = entity.name
            (getViewById(R.id.user_medal) as UserMedalsView).showMedalImages(entity.identityEntity)
            var desc = entity.desc
            // A null or empty description falls back to fixed text.
            if (desc == null || desc.isEmpty()) {
                desc = "TA还没有个性签名哦"
            }
            (getViewById(R.id.desc_tv) as TextView).text = desc
        }


        private fun getViewById(id: Int): View? {
            viewCache = viewCache ?: SparseArray()
            var view: View? = viewCache?.get(id)
            if (view == null) {
                val container: View? = containerView
                if (container == null) {
                    return null
                }
                view = container.findViewById(id)
                // A found view is reused by later calls; a null from findViewById is stored but
                // reads back as a miss, so the lookup repeats.
                viewCache?.put(id, view)
            }
            return view
        }

    }
}
