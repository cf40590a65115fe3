/*
 * Shows a paged list of bill entries that the user can filter by type through a drop-down menu.
 * requestPageData builds BillListUseCase over the UserApi service on first use. Each call then
 * runs it with a ResultSubscriber tied to this screen and billEntities, passing the current
 * filterType and a page number one above pageIndex. Picking a menu entry stores a new filterType,
 * updates the header label and then calls onRefresh. onDestroy cancels the use case before the
 * base teardown.
 */
package com.zaltatro.moe.me.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.InsetDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListActivity
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.common.helper.ListDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BillEntity
import com.zaltatro.moe.me.logic.BillListUseCase
import com.zaltatro.moe.me.widget.FilterMenuPopupWindow
import com.zaltatro.moe.me.adapter.BillAdapter
import kotlinx.android.synthetic.main.activity_bill.*

class BillActivity : TDataListActivity<JsonListLoader<*>, BillEntity, RecyclerView.Adapter<*>>() {

    // 0: all types, 10: income, 20: expense
    private var filterType: Int = 0

    // Created on the first page request and reused for later pages and filter changes.
    private var billLogic: BillListUseCase? = null

    // Built on the first filter tap and kept, so later taps reuse the same popup, item callback
    // and dismiss listener.
    private var filterPopup: FilterMenuPopupWindow? = null

    // Handed to every ResultSubscriber created in requestPageData.
    private val billEntities = ListDataMapper<BillEntity?>()

    override fun getDataAdapter(): RecyclerView.Adapter<*>? {
        return createAdapter()
    }

    // Both base-class logic hooks return null, because page loading goes through billLogic in
    // requestPageData.
    override fun creatLogic(): BaseLogic? {
        return null
    }

    override fun newLogic(): JsonListLoader<*>? {
        return null
    }

    override fun getDataLayoutManager(): RecyclerView.LayoutManager? {
        return createLayoutManager()
    }

    protected fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun requestPageData() {

        if (billLogic == null) {
            billLogic = BillListUseCase(RetrofitApiClient.getInstance().createService(UserApi::class.java))
        }

        // The page number is pageIndex + 1, so a pageIndex of 0 requests page 1; filterType is
        // read at call time, so a changed filter applies to the next request.
        billLogic?.execute(ResultSubscriber(this, billEntities), BillListUseCase.BillParams(-1, filterType, pageIndex + 1, pageSize))

    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so the use case is stopped before the base class tears
        // down.
        billLogic?.cancel()
        super.onDestroy()
    }

    override fun getCreateData(data: Intent?) {}

    protected fun createAdapter(): BillAdapter {
        return BillAdapter(dataList)
    }

    override fun initViews() {
        super.initViews()
        StatsReporter.trackExposure20054()
        // One listener serves both the back button and the filter icon and dispatches on the view
        // id.
        val onClickListener = View.OnClickListener {
            when (it.id) {
                R.id.actionbar_back -> onBackPressed()
                R.id.iv_bill_filter -> showFilterMenu(it)
            }
        }
        findViewById<View>(R.id.actionbar_back).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.actionbar_title).setText(R.string.title_bill)

        findViewById<View>(R.id.iv_bill_filter).setOnClickListener(onClickListener)

        val devider = ContextCompat.getDrawable(this, R.drawable.divider)
        // Insets the divider 16dp from the left edge, converted to pixels for this screen's
        // density.
        val deviderInset = InsetDrawable(devider, DimenUtils.dpToPx(this, 16.0f), 0, 0, 0)
        listView.recyclerView.addItemDecoration(FilterableDividerItemDecoration(deviderInset, LinearLayoutManager.VERTICAL))
        listView.setNoMoreHideWhenNoMoreData(false)

    }

    private fun showFilterMenu(anchor: View) {
        // Copied into a local so the lazily created popup can be assigned and then shown in one
        // path.
        var popupWindow = filterPopup
        if (popupWindow == null) {
            val titles = listOf("全部类型", "收入", "支出")
            popupWindow = FilterMenuPopupWindow(this)
            // The callback gets the popup and the tapped index and maps it to filterType: index 0
            // gives 0, 1 gives 10 and 2 gives 20, matching the codes on the field.
            popupWindow.show(titles, { popup, index ->
                popup.dismiss()
                when (index) {
                    0 -> {
                        filterType = 0
                        StatsReporter.trackTypeClick20055("全部")
                    }
                    1 -> {
                        filterType = 10
                        StatsReporter.trackTypeClick20055("收入")
                    }
                    2 -> {
                        filterType = 20
                        StatsReporter.trackTypeClick20055("支出")
                    }
                }
                // The label takes the tapped title, so tapping index 2 shows the third entry of
                // titles.
                tv_bill_current_filter.text = titles[index]
                // Called after filterType is set, so any request the refresh makes carries the new
                // filter.
                onRefresh()
            }, 0)
            this.filterPopup = popupWindow
            // Undoes the highlight set just before showing, restoring the color and unselecting
            // the label on every dismissal.
            popupWindow.setOnDismissListener {
                v_bill_current_filter.setBackgroundColor(ContextCompat.getColor(this, R.color.b_color_c49))
                tv_bill_current_filter.isSelected = false
            }
        }
        // Highlights the header while the menu is open; the dismiss listener reverts it.
        v_bill_current_filter.setBackgroundColor(Color.WHITE)
        tv_bill_current_filter.isSelected = true
        PopupWindowCompat.showAsDropDown(popupWindow!!, anchor, 0, 0, Gravity.BOTTOM)
    }

    override fun createContetntView(): Int {
        return R.layout.activity_bill
    }
}
