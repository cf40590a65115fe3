/*
 * Hosts three swipeable pages (plan vote, wish collection and works show) in a ViewPager with a
 * colour-transition tab indicator. initViews builds the fragments from the launching intent and
 * keeps all three alive. Two page-change listeners recolour the back and more icons and set the
 * wish list's visibility hint. The more button opens a different page depending on the current
 * tab, and start() packs the plan, starting tab and source into the intent that initViews reads
 * back.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import kotlinx.android.synthetic.main.activity_plan_inside_page.*

class PlanInsidePageActivity : BaseCompatActivity() {
    private var rootView: View? = null
    override fun createContetntView(): Int {
        return R.layout.activity_plan_inside_page
    }

    // One title per page; the list size matches the three fragments and the three-entry colour
    // arrays passed to the indicator.
    private val tabTitles = listOf<String>("", "", "")


    override fun initViews() {
        window.setBackgroundDrawableResource(R.color.b_color_c6)
        rootView = findViewById<View>(R.id.root)
        val onClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.back_button -> onBackPressed()

                // Page 0 logs a click and opens the default H5 page, and page 1 opens the support
                // rules. On page 2 the button is made invisible by the page listener, and a click
                // there does nothing.
                R.id.more_iv -> {
                    val pos = viewpager.currentItem
                    if (pos == PAGE_INDEX_PICK) {
                        StatsReporter.trackClick20032()
                        AppNavigator.openDefaultH5Page(this);
                    } else if(pos ==PAGE_INDEX_WISH ){
                        AppNavigator.openSupportRulePage(this);
                    }
                }
            }
        }
        back_button.setOnClickListener(onClickListener)
        more_iv.setOnClickListener(onClickListener)
        // List order fixes the page indices: 0 is the vote page (PAGE_INDEX_PICK), 1 the wish page
        // (PAGE_INDEX_WISH) and 2 the works page. When start() got a null plan the extra is
        // absent, so PlanVoteFragment receives null.
        val fragmentList = listOf<SingBaseSupportFragment>(PlanVoteFragment.newInstance(intent.getParcelableExtra<PlanEntity>(KEY_PLAN)),
                WishCollectListFragment(),
        WorksShowFragment.newInstance(intent.getStringExtra(KEY_FROM)))

        viewpager.setAdapter(SingViewPagerAdapter(supportFragmentManager, fragmentList))
        // With a limit equal to the page count (3), no page is torn down when the user swipes
        // away, so each fragment keeps its state.
        viewpager.offscreenPageLimit = fragmentList.size
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Page 0 tints both icons with b_color_c1 and shows the more icon. Other pages use
                // b_color_c2, show the more icon on page 1 and make it INVISIBLE on page 2, so it
                // keeps its space in the layout.
                if(position==PAGE_INDEX_PICK){
                    val color = ContextCompat.getColor(this@PlanInsidePageActivity, R.color.b_color_c1)
                    client_layer_back_button.setColorFilter(color)
                    more_iv?.let {
                        it.setColorFilter(color)
                        it.visibility = View.VISIBLE
                    }
                }else{
                    val color = ContextCompat.getColor(this@PlanInsidePageActivity, R.color.b_color_c2)
                    client_layer_back_button.setColorFilter(color)
                    val  iv =     more_iv
                   iv?.let {
                        it.setColorFilter(color)
                       if(position==PAGE_INDEX_WISH) {
                           it.setVisibility(View.VISIBLE)
                       }else{
                           it.setVisibility(View.INVISIBLE)
                       }
                    }
                }
            }
        })
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Because all pages stay attached, the wish fragment's userVisibleHint is set on
                // every selection: true only while page 1 is selected and false on the others.
                if (position != PAGE_INDEX_WISH) {
                    (fragmentList.get(PAGE_INDEX_WISH) as WishCollectListFragment).userVisibleHint = false
                }else{
                    (fragmentList.get(PAGE_INDEX_WISH) as WishCollectListFragment).userVisibleHint = true
                }
            }
        })
        var iv= magic_indicator
        val normalColor = ContextCompat.getColor(iv.context, R.color.b_color_t2)

        val noSelectColor = ContextCompat.getColor(iv.context, R.color.b_color_t4)

        val selectColor = ContextCompat.getColor(iv.context, R.color.b_color_t10)
        val selectColor2 = ContextCompat.getColor(iv.context, R.color.b_color_t11)
        // Every tab gets the same normal and unselected colours. The first tab's selected colour
        // is b_color_t10 and the other two use b_color_t11.
        MagicIndicatorHelper.setupColorTransitionIndicator(iv, viewpager,
                intArrayOf(normalColor, normalColor, normalColor),
                intArrayOf(selectColor, selectColor2, selectColor2),
                intArrayOf(noSelectColor, noSelectColor, noSelectColor),
                0,
                22, 15, tabTitles, true)
        // Tab 0 is already current, so only a positive index moves the pager. For example, index 1
        // selects the wish page, and the change fires onPageSelected, which applies that page's
        // icon colours and visibility hint.
        val jump = intent.getIntExtra(KEY_INDEX, 0)
        if (jump > 0) {
            viewpager.setCurrentItem(jump)
        }
    }

    companion object {
        @JvmField
        val KEY_PLAN =   "plan"

        @JvmField
        val KEY_INDEX  =  "index"
        @JvmField
        val PAGE_INDEX_PICK =0
        @JvmField
        val PAGE_INDEX_WISH =1

        @JvmField
        val KEY_FROM  =   "from"

        /**
         * The index and source extras are always put, while the plan is put only when it is
         * non-null.
         */
        @JvmStatic
        fun start(context: Context, planEntity: PlanEntity?, index: Int, from: String?) {
            val intent = Intent(context, PlanInsidePageActivity::class.java)
            if (planEntity != null) intent.putExtra(KEY_PLAN, planEntity)
            intent.putExtra(KEY_INDEX, index)
            intent.putExtra(KEY_FROM, from)
            context.startActivity(intent)
        }
    }
}
