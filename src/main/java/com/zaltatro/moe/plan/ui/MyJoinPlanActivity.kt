/*
 * Screen with a top-level pager that splits plans into "started" and "joined" pages; the two inner
 * pagers are AllPlanSendFragment and AllPlanJoinFragment. Callers start it through startAt or
 * toStartActivity and pass a main index, an optional sub index and an FO source string.
 * getCreateData stores the source in a companion field, where child list fragments read it for
 * their exposure reports. initViews passes the sub index to whichever inner pager the main index
 * selects. It then builds one page or two depending on the user check.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import kotlinx.android.synthetic.main.activity_my_join_plans.*

class MyJoinPlanActivity : SingBaseCompatActivity() {

    private val fragments = ArrayList<Fragment>()
    // The title order matches the two-fragment branch in initViews: the started page first, then
    // the joined page.
    private val titles = listOf<String>("\u6211\u53d1\u8d77\u7684\u4f01\u5212",
            "\u6211\u53c2\u4e0e\u7684\u4f01\u5212")

    companion object {
        const val KEY_MAIN_INDEX = "index"
        const val KEY_SUB_INDEX = "subIndex"
        const val FO = "FO" //来源

        const val MAIN_INDEX_STARTED_PLANS = 0//我发起的

        const val MAIN_INDEX_JOINED_PLANS = 1//我参与的
        const val SUB_INDEX_JOINED_PICK = 0
        const val SUB_INDEX_JOINED_WISH = 1

        // A single companion value shared by every instance, so a later launch overwrites the
        // source seen by fragments of an earlier one.
        private var source: String = ""

        // Sets both tab levels at once; the subIndex only affects the inner pager on the page
        // chosen by index.
        fun startAt(context: Context, index: Int, subIndex: Int, fo: String) {
            val intent = Intent(context, MyJoinPlanActivity::class.java)
            intent.putExtra(KEY_MAIN_INDEX, index)
            intent.putExtra(KEY_SUB_INDEX, subIndex)
            intent.putExtra(FO, fo)
            context.startActivity(intent)
        }

        /**
         * true: 我参与的
         * false:我发起的
         */
        @JvmStatic
        fun toStartActivity(context: Context, joined: Boolean, fo: String) {
            // No sub index is written, so initViews falls back to SUB_INDEX_JOINED_PICK and the
            // inner pager opens on its first tab.
            val intent = Intent(context, MyJoinPlanActivity::class.java)
            intent.putExtra(KEY_MAIN_INDEX,
                    if (joined) MAIN_INDEX_JOINED_PLANS else MAIN_INDEX_STARTED_PLANS)
            intent.putExtra(FO, fo)
            context.startActivity(intent)
        }

        fun getSource(): String {
            return source
        }
    }

    override fun createContetntView(): Int {
        return R.layout.activity_my_join_plans
    }

    override fun findViews() {

    }

    override fun initViews() {
        val index = intent.getIntExtra(KEY_MAIN_INDEX, MAIN_INDEX_STARTED_PLANS)
        val subIndex = intent.getIntExtra(KEY_SUB_INDEX, SUB_INDEX_JOINED_PICK)
        // The sub index goes only to the selected main page, and the other page gets 0. For
        // example, index 1 with subIndex 1 gives joinIndex 1 and sendIndex 0.
        val joinIndex = if (index == MAIN_INDEX_JOINED_PLANS) subIndex else 0
        val sendIndex = if (index == MAIN_INDEX_STARTED_PLANS) subIndex else 0
        val joinFragment = AllPlanJoinFragment.newInstance(joinIndex)
        val sendFragment = AllPlanSendFragment.newInstance(sendIndex)

        client_layer_back_button.setOnClickListener { finish() }

        // Users who fail this check see only the joined page, with a plain title and no indicator.
        // Users who pass see both pages behind the scaled indicator.
        if (!MoeUserDao.isIdentifiedNotCamerist()) {
            magic_indicator.setGone()
            fragments.add(joinFragment)
            client_layer_title_text.setVisible()
            client_layer_title_text.text = "我参与的企划"
        } else {
            client_layer_title_text.setGone()
            magic_indicator.setVisible()
            fragments.add(sendFragment)
            fragments.add(joinFragment)
        }
        // The activity-level pager uses supportFragmentManager, and its page fragments use their
        // own child managers for the inner pagers.
        vp.adapter = SingViewPagerAdapter(supportFragmentManager, fragments)
        vp.offscreenPageLimit = fragments.size
        MagicIndicatorHelper.setupScaledIndicator(
                R.color.b_color_t2, R.color.b_color_t1, R.color.b_color_c33,
                20, 15, 8, 0,
                -10, this, magic_indicator, vp, titles, null,
                true)

        // With only the joined page present, an index of 1 exceeds the page count, and ViewPager
        // clamps it to the single page.
        if (index > 0) {
            vp.currentItem = index
        }
    }

    override fun getCreateData(data: Intent?) {
        data?.let {
            // A missing FO extra stores a fixed fallback label. If data is null, the earlier
            // source value is left as it was.
            source = it.getStringExtra(FO) ?: "未知来源"
        }
    }

    override fun addListeners() {

    }

    override fun creatLogic(): BaseLogic {
        return createPlanLogic()
    }

    override fun beginAction() {

    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
    }

    protected fun createPlanLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }
}
