/*
 * Hosts a three-tab pager for the plans the user joined, with a clipped title indicator above it.
 * addListeners fills two parallel lists of titles and child fragments, wraps the fragments in a
 * SingViewPagerAdapter on the child fragment manager, and then calls setupIndicator.
 * setupIndicator links the indicator to the pager and then selects the start tab from the "index"
 * argument that newInstance writes. The logic object is a ListJsonParser, and the fragment handles
 * none of its callbacks.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import kotlinx.android.synthetic.main.fragment_plan_all_send.*

class AllPlanJoinFragment : SingBaseSupportFragment() {

    // Parallel to fragments: the title at position i labels the page at position i, in both the
    // pager and the indicator.
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    // Both lists are filled before the adapter is built, because the adapter and the indicator are
    // handed these lists as they stand at this point.
    override fun addListeners() {
        titles.add("心动Pick")
        titles.add("心愿募集")
        titles.add("作品图集")
        fragments.add(PickVoteFragment())
        fragments.add(JoinPlanRaiseFragment())
        fragments.add(JoinPlanWorkFragment())
        vp.adapter = SingViewPagerAdapter(childFragmentManager, fragments)
        // A limit equal to the page count keeps all three child pages alive while the user
        // switches tabs, so none of them is rebuilt.
        vp.offscreenPageLimit = fragments.size
        setupIndicator()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan_all_send, container, false)
    }

    private fun setupIndicator() {
        MagicIndicatorHelper.setupAdjustClipIndicator(
                activity, plan_magic_indicator, vp,
                titles, null)
        // getInt returns 0 when the key is absent, and a null arguments bundle also gives 0, so a
        // plain constructor or newInstance(-1) opens the first tab.
        val index = arguments?.getInt("index") ?: 0
        if (index > 0) {
            vp.currentItem = index
        }
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun bindViews(view: View?) {
    }

    override fun createLogic(): BaseLogic {
        return createPlanLogic()
    }

    override fun initViews() {
    }

    override fun beginAction() {
    }

    override fun onReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
    }

    companion object {
        /**
         * A negative index leaves arguments unset, while 0 stores an explicit 0; both open the
         * first tab.
         */
        fun newInstance(index: Int): AllPlanJoinFragment {
            val fragment = AllPlanJoinFragment()
            if (index >= 0) {
                val bundle = Bundle()
                bundle.putInt("index", index)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    protected fun createPlanLogic(): ListJsonParser {
        return ListJsonParser(tag, this)
    }
}
