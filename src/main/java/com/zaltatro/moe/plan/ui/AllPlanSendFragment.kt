/*
 * Hosts a three-tab pager for the plans the user started: pick, wish raising and returned
 * pictures. addListeners reads the start tab from the KEY_INDEX argument and builds parallel title
 * and fragment lists. It then attaches a SingViewPagerAdapter and the clipped indicator, and only
 * after both are in place does it move to the requested tab. The other hooks are empty, and the
 * logic is a plain ListJsonParser.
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

class AllPlanSendFragment : SingBaseSupportFragment() {

    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun addListeners() {
        // This reads KEY_INDEX, whereas AllPlanJoinFragment uses the "index" key, so each fragment
        // must be created through its own newInstance. A missing bundle or key gives 0.
        val index = arguments?.getInt(KEY_INDEX, 0) ?: 0
        titles.add("心动Pick")
        titles.add("心愿募集")
        titles.add("作品返图")
        fragments.add(SendPickFragment())
        fragments.add(SendPlanRaiseFragment())
        fragments.add(SendPlanReturnPicFragment())

        vp.adapter = SingViewPagerAdapter(childFragmentManager, fragments)
        // All three pages stay alive in memory, so switching tabs never rebuilds a child list.
        vp.offscreenPageLimit = fragments.size
        setupIndicator()
        // Selection happens last, after the adapter and the indicator exist. For example, index 2
        // opens the third tab, and 0 keeps the default first page.
        if (index > 0) {
            vp.currentItem = index
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan_all_send, container, false)
    }

    private fun setupIndicator() {
        MagicIndicatorHelper.setupAdjustClipIndicator(
                activity, plan_magic_indicator, vp,
                titles, null)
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
        private const val KEY_INDEX = "KEY_INDEX"
        /**
         * A negative index skips the bundle entirely, and addListeners then falls back to 0.
         */
        fun newInstance(index: Int): AllPlanSendFragment {
            val fragment = AllPlanSendFragment()
            if (index >= 0) {
                val bundle = Bundle()
                bundle.putInt(KEY_INDEX, index)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    protected fun createPlanLogic(): ListJsonParser {
        return ListJsonParser(tag, this)
    }
}
