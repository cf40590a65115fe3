/*
 * Shows recommended users in a dialog list, each row with avatar, name, medals, signature and a
 * follow button. The adapter inflates one row layout and hands it to ItemVH. ItemVH finds child
 * views lazily through its own cache and fills them in bindItem from the bound entity. In
 * initViews it wires the follow button to a network call whose success marks the entity followed,
 * posts a FollowEvent and hides the button.
 */
package com.zaltatro.moe.me.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ToastErrorCallback
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.UserMedalsView

import de.greenrobot.event.EventBus

class DialogRecCareUserAdapter(sourcePath: SourcePath, mDataList: List<RecommendCareUserEntity>) : TempletRecyclerViewAdapter<RecommendCareUserEntity>(sourcePath, mDataList) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        // The holder built by super is ignored, and every row uses the same layout whatever the
        // viewType.
        super.onCreateViewHolder(parent, viewType)

        val view = inflateLayout(parent, R.layout.item_rec_care_user_dialog, false)
        return ItemVH(view, this)
    }

    class ItemVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<RecommendCareUserEntity>(itemView, sourcePath) {

        override fun bindItem(position: Int) {
            // When data is null nothing is bound, so the row keeps whatever it showed before.
            data?.let { item ->
                val careBtn = findView<TextView>(R.id.care_btn)
                // A value of 1, which the follow callback also sets on success, hides the button.
                // Any other value shows it again, which matters because a recycled holder may have
                // hidden it for an earlier item.
                if (item.isCare == 1) {
                    careBtn.setInvisible()
                }else{
                    careBtn.setVisible()
                }
                findView<FrescoDraweeView>(R.id.head_img).setImageURIWithIntrinsicSize(item.headImg)
                findView<TextView>(R.id.name_tv).text = item.name
                findView<UserMedalsView>(R.id.user_medal).showMedalImages(item.identityEntity)
                val userDesc: TextView = findView(R.id.desc_tv)
                // A null or empty signature falls back to a fixed placeholder text.
                val mergeDesc = if (item.desc.isNullOrEmpty()) "TA还没有个性签名哦" else item.desc
                userDesc.text = mergeDesc
            }
        }

        override fun initViews() {
            // The listener is set once per holder, so it reads data at click time, not at bind
            // time.
            findView<TextView>(R.id.care_btn).setOnSingleClickListener(View.OnClickListener { b ->
                ListTracker.trackClick20186(data.id.orEmpty())
                // The item is captured because the holder may be rebound to another item before
                // the asynchronous result arrives. The callback then updates this captured item,
                // not whatever data holds by then.
                val item = data
                MoeCoroutineApi.followUser(b, item.id, object : ToastErrorCallback() {
                    override fun onResult(uiGeter: UIGeter) {
                        super.onResult(uiGeter)
                        if (uiGeter.isSuccess()) {
                            item.isCare = 1
                            EventBus.getDefault().post(FollowEvent(item.id, 1))
                            getStringRes(R.string.follow_notice_success).showToast()
                            // The button is hidden only if the holder still shows the followed
                            // item. Otherwise the recycled row now belongs to another user and
                            // keeps its bound state.
                            if (data === item) b.setInvisible()
                        }
                    }
                })
            })
        }

        /**
         * Left empty because child views are looked up on demand through findView.
         */
        override fun findViews(view: View?) {}

        /**
         * Created on the first lookup and keyed by view id, so repeated binds skip findViewById.
         */
        private var viewCache: SparseArray<View>? = null

        private fun <T : View> findView(id: Int): T {
            val vCache: SparseArray<View> = viewCache ?: SparseArray<View>().also { viewCache = it }

            // The return inside takeIf leaves findView at once with the cached view. The cast is
            // unchecked, so asking for another type than the one first cached fails with a
            // ClassCastException where the result is used.
            vCache.get(id)?.takeIf {
                @Suppress("UNCHECKED_CAST")
                return (it as T)
            }

            // On a cache miss the view is searched under itemView and stored for later calls.
            return itemView.findViewById<T>(id).also {
                vCache.put(id, it)
            }

        }

    }

}
