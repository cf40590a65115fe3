/*
 * A bottom-anchored dialog lists paid images of type T in a two-column grid and hands the ones to
 * buy to buyCallback. The adapter gets isSelectable, a selection listener, this dialog and the
 * shared mDataList. Each selection change runs updateBuyButtons, which recounts toSelectImg on
 * that same list. Buy-all passes the whole list with true, buy-one passes only flagged images with
 * false, and both then dismiss. Dismissing clears every toSelectImg flag, so a selection does not
 * carry over to the next time these image objects are shown.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.GridSpacingItemDecoration
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.entity.PaidMoeImage
import com.zaltatro.moe.plan.adapter.PlanWorkBuyImgListAdapter
import com.zaltatro.moe.widget.BoldTextView
import kotlinx.android.synthetic.main.dialog_plan_work_buy_img_list.*

/**
 * des: 计划工作收费图片列表
 */
class PlanWorkBuyImgListDialog<T: PaidMoeImage>(context: Context, private val isSelectable: Boolean, private val showBuyAll: Boolean,
                                                private val mDataList: ArrayList<T>, private val buyCallback: ((ArrayList<T>, Boolean) -> Unit)?): Dialog(context,R.style.dialogStyle),SourcePath {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plan_work_buy_img_list)
        window?.let {
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ScreenUtils.getScreenWidth(context)
            // Height is the screen height minus 80dp, so with bottom gravity the top 80dp of the
            // screen stays uncovered.
            params.height = ScreenUtils.getScreenHeight(context) - dpToPxInt(80)
            it.attributes = params
        }
        setCanceledOnTouchOutside(true)
        img_list_rv?.run { layoutManager = GridLayoutManager(this@PlanWorkBuyImgListDialog.context, 2) }
        img_list_rv?.run {
            val spanCount = 2
            addItemDecoration(GridSpacingItemDecoration(spanCount, dpToPxInt(5), dpToPxInt(5), false))
        }
        // updateBuyButtons reads toSelectImg from mDataList, so the buttons match the grid only
        // while the adapter works on these same instances.
        img_list_rv?.adapter = PlanWorkBuyImgListAdapter(isSelectable, object : PlanWorkBuyImgListAdapter.SelectionListener {
            override fun onSelectionChanged() {
                updateBuyButtons()
            }
        }, this,mDataList)
        bindActions()
    }

    private fun bindActions() {
        // When showBuyAll is false, the divider and buy-all button are made invisible rather than
        // gone, so they keep their space in the layout.
        if (showBuyAll) {
            buy_all_tv?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    confirmBuyAll()
                }
            })
        }else {
            line_v?.setInvisible()
            buy_all_tv?.setInvisible()
        }

        close_btn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        buy_one_tv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                confirmBuySelected()
            }
        })
        // The buy-one row stays visible if at least one image is unauthorized; if all are
        // authorized, or the list is empty, it is hidden.
        var showBuy = false
        for (image in mDataList!!) {
            if (!image.isAuthorized) {
                showBuy = true
                break
            }
        }
        if (!showBuy) {
            buy_one_layout?.setInvisible()
        }
        // The flags live on the data objects, which outlive this dialog, so they are reset here or
        // a later dialog over the same list would start preselected.
        setOnDismissListener {
            for (image in mDataList!!) {
                image.toSelectImg = false
            }
        }
    }

    private fun confirmBuyAll() {
        buyCallback?.invoke(mDataList, true)
        dismiss()
    }

    private fun confirmBuySelected() {
        val selectImgList = ArrayList<T>()
        for (image in mDataList) {
            if (image.toSelectImg) {
                selectImgList.add(image)
            }
        }
        // With nothing selected the callback is skipped, but the dialog still closes.
        if (selectImgList.size > 0) {
            buyCallback?.invoke(selectImgList, false)
        }
        dismiss()
    }
    // Example: if 2 of 5 images are flagged, buy-all is dimmed to 0.3 and disabled, the count
    // shows "2", and buy-one is enabled and labelled "购买". With 0 flagged this is reversed, and
    // the count view is gone rather than blank.
    private fun updateBuyButtons() {
        var selectNum = 0
        for (image in mDataList) {
            if (image.toSelectImg) {
                selectNum++
            }
        }
        if (selectNum > 0) {
            buy_all_tv.alpha = 0.3f
            buy_all_tv.isEnabled = false
            buy_one_tv.alpha = 1f
            buy_one_tv.isEnabled = true
            buy_img_num_tv.text = selectNum.toString()
            buy_img_num_tv.setVisible()
            buy_one_tv.text = "购买"
        } else {
            buy_all_tv.alpha = 1f
            buy_all_tv.isEnabled = true
            buy_one_tv.alpha = 0.3f
            buy_one_tv.isEnabled = false
            buy_img_num_tv.setGone()
            buy_one_tv.text = "购买单张"
        }
    }

    // Both overrides return fixed strings that name this dialog for SourcePath.
    override fun getOtherName(): String {
        return "PlanWorkBuyImgListDialog-getOtherName"
    }

    override fun getSourcePath(): String {
        return "PlanWorkBuyImgListDialog"
    }
}
