/*
 * Hosts a horizontal nested list of suggested users inside an outer row. One MoeUserAdapter is
 * created lazily and refilled on every bindUsers call. Item taps go out through itemClickListener,
 * which is read on each tap. Follow taps use userClickListener, which is copied into the adapter
 * only once, when the adapter is created. refreshUser redraws one user in place after its state
 * changes.
 */
package com.zaltatro.moe.district.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.user.MoeUserEntity

class InterestedPeopleSectionViewHolder(itemView: View, pool: RecyclerView.RecycledViewPool?) : CommonViewHolder(itemView) {

    var itemClickListener: ((MoeUserEntity) -> Unit)? = null

    /**
     * Set this before the first bindUsers call that has a non-empty list, because later
     * assignments never reach an adapter that already exists.
     */
    var userClickListener: ((MoeUserEntity) -> Unit)? = null

    private var userAdapter: MoeUserAdapter? = null

    private var users: List<MoeUserEntity>? = null

    init {
        findView<RecyclerView>(R.id.rv_circle_interested_people_list).apply {
            itemAnimator = null
            pool?.let { setRecycledViewPool(it) }
        }
    }

    private class InterestedPeopleClickListener(private val adapter: MoeUserAdapter, private val section: InterestedPeopleSectionViewHolder) : OnItemClickListener {
        override fun onItemClick(group: ViewGroup, view: View, i: Int, l: Long) {
            section.itemClickListener?.invoke(adapter.getItem(i) as MoeUserEntity)
        }
    }

    /**
     * There is no equality shortcut here, so every call replaces the adapter's contents. The list
     * is stored even when it is null or empty, so refreshUser always searches the latest data.
     */
    fun bindUsers(moeUserList: List<MoeUserEntity>?){
        users = moeUserList
        val rv_users = findView<RecyclerView>(R.id.rv_circle_interested_people_list)
        if (moeUserList == null || moeUserList.isEmpty()) {
            rv_users.visibility = View.GONE
            return
        }
        rv_users.visibility = View.VISIBLE
        if (userAdapter == null) {
            userAdapter = MoeUserAdapter()
            userAdapter?.setOnItemClickListener(InterestedPeopleClickListener(userAdapter!!, this))
            userAdapter?.onFollowClickListener = userClickListener
            rv_users.adapter = userAdapter
            rv_users.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        userAdapter?.replaceAll(moeUserList)
    }

    fun refreshUser(user: MoeUserEntity) {
        // indexOf uses equals on the list last passed to replaceAll. A null list or a user that is
        // not found gives -1, and nothing is redrawn.
        val index = users?.indexOf(user) ?: -1
        if (index >= 0) {
            userAdapter?.notifyItemChanged(index)
        }
    }

}
