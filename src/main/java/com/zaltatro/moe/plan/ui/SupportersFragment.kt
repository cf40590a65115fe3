/*
 * Shows a paged list of supporters for one plan, under a header with the total support count, the
 * current user's avatar and amount, and buttons to filter or to support. Arguments built by
 * createArguments are read in onCreate, and addListeners fills the header and wires the clicks.
 * requestPageData loads each page through a lazily created TrainListUseCase, and a successful
 * result also refreshes the user's own support status. Picking a filter changes supportType and
 * calls onRefresh. Opening the support dialog sets pendingRefresh, so the list reloads on the next
 * onResume.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.PlanDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.me.widget.FilterMenuPopupWindow
import com.zaltatro.moe.plan.adapter.SupporterAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.dialog.WishSupportDialog
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.entity.SupporterEntity
import com.zaltatro.moe.plan.entity.SupporterListResult
import com.zaltatro.moe.plan.logic.TrainListUseCase
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.SpaceItemDecoration
import kotlinx.android.synthetic.main.fragment_supporters.*

class SupportersFragment : BaseTDataListFragment<JsonListLoader<SupporterEntity>, SupporterEntity, SupporterAdapter>() {

    companion object {

        @JvmStatic
        fun createArguments(planId: String?, status: Int, cnt: Int, money: Float): Bundle {
            val bundle = Bundle()
            bundle.putString("p_id", planId)
            bundle.putInt("status", status)
            bundle.putInt("cnt", cnt)
            bundle.putFloat("money", money)
            return bundle
        }
    }

    // Set when the support dialog is opened and cleared by onResume, which then reloads the list
    // once.
    private var pendingRefresh: Boolean = false
    // Created on first use in requestPageData and reused for every page. onDestroyView cancels it
    // and drops it, so the next request builds a new one.
    private var supportRequest: TrainListUseCase? = null
    private var planId: String? = null
    private var status: Int = 0
    private var supportCount: Int = 0
    private var money: Float = 0.toFloat()
    private var supportDialog: WishSupportDialog? = null
    private var filterPopup: FilterMenuPopupWindow? = null
    private val dataHelper = PlanDataMapper<SupporterEntity, SupporterListResult>()

    /**
     * 支持类型
     * 1：最新支持
     * 2：最多支持(默认)
     */
    private var supportType = 2

    // No base logic object is supplied, because page loading goes through supportRequest in
    // requestPageData.
    override fun newLogic(): Nothing? {
        return null
    }

    override fun createAdapter(): SupporterAdapter {
        return SupporterAdapter(dataList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            planId = it.getString("p_id")
            status = it.getInt("status")
            supportCount = it.getInt("cnt")
            money = it.getFloat("money")
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops an in-flight page request from delivering its result after the views
        // are gone. Nulling the field makes requestPageData create a fresh use case.
        supportRequest?.cancel()
        supportRequest = null
        // The dialog is only dismissed, not cleared, so the same instance is shown again if the
        // view is rebuilt.
        supportDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            pendingRefresh = false
            onRefresh()
        }
    }

    override fun addListeners() {
        super.addListeners()
        // The count comes from the arguments and is not updated by later page loads.
        tv_support_count.text = "累计支持%s次".format(NumberUtils.formatCountDefault(supportCount.toLong()))

        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.tv_filter -> showFilterPopup(v)
                R.id.tv_wish_support -> {
                    if (supportDialog == null) {
                        // The dialog is built once with the plan id captured at that time, and
                        // later clicks reuse it.
                        supportDialog = WishSupportDialog(v.context, planId ?: "")
                    }
                    supportDialog?.show()
                    pendingRefresh = true
                }
            }
        }

        tv_filter.setOnClickListener(clickListener)

        tv_wish_support.setOnClickListener(clickListener)
        // Supporting is disabled once isSpecialType reports the wish as ended (status 6 or 7).
        tv_wish_support.isEnabled = !PlanEntity.CREATOR.isSpecialType(status)

        val entity = MoeUserDao.getMoeUserEntity()
        dv_wish_avatar.setImageURIWithIntrinsicSize(entity.avatar)

        // This first shows the amount passed in the arguments. requestPageData replaces it with
        // supportMoney from each successful response.
        showSupportStatus(money)

        ptr_recycle_parent.getRecyclerView().addItemDecoration(SpaceItemDecoration(dpToPx(16f).toInt(), dpToPx(16f).toInt(), dpToPx(15f).toInt(), 0))
    }

    private fun showSupportStatus(money: Float) {
        // Only a positive amount counts as supported. For example, 3.5 is shown with two decimals
        // as ¥3.50, while 0 or less shows the not-supported label and the support-now action.
        if (money > 0) {
            tv_support_status.text = "支持了¥%.2f".format(money)
            tv_wish_support.setText(R.string.action_support_again)
        } else {
            tv_wish_support.setText(R.string.action_support_now)
            tv_support_status.setText(R.string.label_not_supported)
        }
    }

    override fun requestPageData() {
        if (supportRequest == null) {
            supportRequest = TrainListUseCase(RetrofitApiClient.getInstance().createService(PlanApi::class.java))
        }

        supportRequest?.execute(object : ResultSubscriber<SupporterListResult, SupporterEntity>(this, dataHelper) {
            override fun handleResult(c: ResponseWrapper<SupporterListResult>) {
                super.handleResult(c)
                // Other outcomes leave the status text as it was. super.handleResult is called
                // first in every case.
                if (c.isSuccess() && c.data != null) {
                    showSupportStatus((c.data as SupporterListResult).supportMoney)
                }
            }
        }, TrainListUseCase.Params(pageIndex + 1, pageSize, supportType, planId ?: ""))
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_supporters
    }

    override fun stopRefresh() {
        // While isLoading is true, the list jumps back to its first item before the base class
        // ends the refresh. This way a reload, for example after a filter change, starts at the
        // top.
        if (isLoading) {
            ptr_recycle_parent.getRecyclerView().scrollToPosition(0)
        }
        super.stopRefresh()
    }

    private fun showFilterPopup(anchor: View) {
        val filter = tv_filter

        if (filterPopup == null) {
            // Each pair joins a popup label with its supportType value. The selected position
            // indexes this list, so pos 1 gives the label 最新 and type 1.
            val list = listOf(Pair("最多", 2), Pair("最新", 1))

            // Selecting an item dismisses the popup, shows the chosen label on the filter view,
            // stores the type, and reloads from the first page.
            val onSelected: (FilterMenuPopupWindow, Int) -> Unit =
                { popup, pos ->
                    popup.dismiss()
                    filter.text = list[pos].first
                    supportType = list[pos].second
                    onRefresh()
                }

            // The popup is built and configured only once and then reused on later clicks.
            filterPopup = FilterMenuPopupWindow(anchor.context).apply {

                val popupList = list.map {
                    it.first
                }

                show(popupList, onSelected, 0)
                width = dpToPx(119f).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                setMaskVisible(false)
                setDividerVisible(false)
                setRecyclerBackground(ContextCompat.getDrawable(anchor.context, R.drawable.shoot_city_choose_bg))
                // This clears the selected state set just before the popup is shown, however the
                // popup is dismissed.
                setOnDismissListener {
                    filter.isSelected = false
                }
            }
        }
        filter.isSelected = true

        filterPopup?.showAsDropDown(anchor, 0, 0, Gravity.BOTTOM)
    }
}
