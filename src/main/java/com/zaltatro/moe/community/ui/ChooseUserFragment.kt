/*
 * Shows user search results in a list in which users can be ticked, fetching pages through
 * UserSearchLoader. search() stores the keyword, empties the adapter's checks and items, and calls
 * onRefresh. requestPageData then asks the loader for the next page of that keyword. newInstance
 * puts the preselected users and a "from" value into arguments, which createUserAdapter hands to
 * SelectableUserAdapter. Clicks go through UserItemClickListener, which toggles checks within
 * ChooseUserActivity.MAX_SELECT_ITEM, and getSelectedUsers reads the result back from the adapter.
 */
package com.zaltatro.moe.community.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.community.adapter.SelectableUserAdapter
import com.zaltatro.moe.community.utils.MentionUtils
import com.zaltatro.moe.search.loader.UserSearchLoader
import com.zaltatro.moe.user.MoeUserEntity

class ChooseUserFragment : BaseTDataListFragment<UserSearchLoader, MoeUserEntity, SelectableUserAdapter>() {
    /**
     * Stays null until search() gets a non-empty key, so requestPageData loads nothing before the
     * first search.
     */
    private var keyword: String? = null

    override fun createLogic(): BaseLogic {
        return createSearchPresenter()
    }

    override fun newLogic(): UserSearchLoader {
        return createSearchPresenter()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return createLinearLayoutManager()
    }

    override fun createAdapter(): SelectableUserAdapter {
        return createUserAdapter()
    }

    protected fun createSearchPresenter(): UserSearchLoader {
        // The loader reports its results back through this fragment as its LogicCallback.
        return UserSearchLoader(getSourcePath(), this as BaseLogic.LogicCallback)
    }

    protected fun createLinearLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun requestPageData() {
        // Skips the request while there is no keyword, leaving the list empty instead of querying
        // with a blank term.
        if(keyword==null || keyword!!.length==0) return
        val logic = (listLoader as UserSearchLoader)
        // Requests the page after pageIndex, for example page 1 when pageIndex is 0, with pageSize
        // rows.
        logic.searchUsers(keyword,pageSize, pageIndex + 1)
    }

    protected fun createUserAdapter(): SelectableUserAdapter {
        // Both arguments are null when newInstance got null users, because no arguments bundle is
        // set in that case.
        val selectedget = arguments?.getParcelableArrayList<MoeUserEntity>("users")
        val from = arguments?.getString("from")
        val adapter = SelectableUserAdapter(selectedget)
        adapter.setSource(from)
        adapter.setItems(dataList)
        // The listener keeps the same adapter and the from value so it can check and count
        // selections.
        adapter.setOnItemClickListener(UserItemClickListener(adapter, this, from))
        return adapter
    }

    override fun addListeners() {
        super.addListeners()
        // The load-more view stays hidden until stopRefresh shows it, and pull-to-refresh and
        // over-scrolling at the top are turned off.
        val loadMoreView = listView.loadMoreView
        loadMoreView?.visibility = View.GONE
        val recyclerView = listView.recyclerView
        // With no item animator, toggling a check redraws the row at once without a change
        // animation.
        recyclerView.itemAnimator = null
        listView.setRefreshView(null)
        listView.setCanOverTop(false)
    }

    override fun stopRefresh() {
        val loadMoreView = listView.loadMoreView
        // Shows the load-more view again once a refresh has ended, so paging becomes available
        // after the first results.
        loadMoreView?.visibility = View.VISIBLE
        super.stopRefresh()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_followed_circle
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun search(key: String) {
        // An empty key is ignored, which leaves the previous keyword and results in place.
        if(key.length==0) return
        keyword = key
        (adapter as SelectableUserAdapter).clearChecked()
        (adapter as SelectableUserAdapter).clear()
        onRefresh()
    }

    fun getSelectedUsers(): List<MoeUserEntity> {
        // Returns an empty list when no adapter exists yet.
        return (adapter as SelectableUserAdapter?)?.getSelectedUsers() ?: emptyList()
    }

    internal class UserItemClickListener(private val adapter: SelectableUserAdapter, private val fragment: ChooseUserFragment, private val from: String?) : OnItemClickListener {

        override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, id: Long) {
            val user = adapter.getItem(position) as MoeUserEntity
            // Users whose nickname contains a mention cannot be picked; a tip is shown instead.
            if (MentionUtils.containsMention(user.nickname)) {
                fragment.showToast(R.string.choose_at_user_regular_tips)
            } else {
                // A click flips the row's state, so a checked row becomes unchecked and the
                // reverse.
                val checked = !adapter.isChecked(position)
                if (checked) {
                    // Only checking is limited: with a limit of 10 and 10 rows already selected,
                    // 11 > 10 shows the tip and the row stays unchecked.
                    if (adapter.getSelectedCount() + 1 > ChooseUserActivity.MAX_SELECT_ITEM) {
                        fragment.showToast(fragment.getString(R.string.max_choose_user_tips, ChooseUserActivity.MAX_SELECT_ITEM.toString()))
                        return
                    }
                }
                adapter.setChecked(position, checked)
            }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(users: List<MoeUserEntity>?, from: String?): Fragment {
            val fragment = ChooseUserFragment()
            // With null users no bundle is attached, so from is dropped as well and the adapter
            // gets null for both.
            if (users == null) {
                return fragment
            }
            val args = Bundle()
            // The list is copied into an ArrayList because putParcelableArrayList needs one.
            args.putParcelableArrayList("users", ArrayList<MoeUserEntity>(users))
            args.putString("from", from)
            fragment.arguments = args
            return fragment
        }
    }
}
