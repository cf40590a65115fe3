/*
 * Lists coupon entries from dataList, each showing its amount and an exchange code that can be
 * copied, and adds one trailing lottery row when couponCount is positive. getItemCount adds that
 * extra row and getItemViewType marks positions past dataList as type 1. createItemViewHolder
 * builds the matching holder, and bindViewHolder binds the lottery row directly. The lottery row
 * shows couponCount and links to the lottery and invite pages named in the app config.
 */
package com.zaltatro.moe.me.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.entity.TaoBaoEntity
import com.zaltatro.moe.plan.entity.getRightMoneyValue

/**
 * couponCount is read by the inner lottery holder; a null or zero value leaves the lottery row
 * out.
 */
class MyCardAdapter(sourcePath: SourcePath, list: ArrayList<TaoBaoEntity>?, val couponCount: Int?) : TempletRecyclerViewAdapter<TaoBaoEntity>(sourcePath, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as TempletBaseVH<*>,position)
    }
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group,viewType) as RecyclerView.ViewHolder
    }
    /**
     * The lottery row sits past the end of dataList and shows only couponCount, so it is bound
     * straight through bindItem; coupon rows go through the base implementation.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        if (holder is ItemLotteryVH){
            holder.bindItem(position)
        }else{
            super.bindViewHolder(holder, position)
        }
    }
    override fun createItemViewHolder(parent: ViewGroup, i: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, i)
        // Type 2 gets the coupon layout; any other type, which is the 1 returned by
        // getItemViewType, gets the lottery layout.
        return when (i) {
            2 -> ItemTaoBaoVH(TempletRecyclerViewAdapter.inflateLayout(parent, R.layout.item_taobao_coupon, false),(this as SourcePath))
            else -> ItemLotteryVH(TempletRecyclerViewAdapter.inflateLayout(parent, R.layout.item_lottery_coupon, false),(this as SourcePath))
        }

    }
    /**
     * With three entries in dataList and couponCount 5, positions 0 to 2 return 2 and position 3
     * returns 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < dataList.size -> 2
            else -> 1
        }

    }
    /**
     * Adds at most one row: with a base count of 3 and couponCount 5 the result is 4, and with
     * couponCount null or 0 it stays 3.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + getLotteryRowCount()
    }
    private fun getLotteryRowCount(): Int {
        return if (couponCount!=null && couponCount > 0) {
            1
        } else {
            0
        }

    }




    /**
     * Inner so it can read the adapter's couponCount; it shows that number rather than an entry
     * from dataList.
     */
    inner class ItemLotteryVH(itemView: View, path: SourcePath) : TempletBaseVH<TaoBaoEntity>(itemView, path) {
        override fun findViews(view: View?) {
        }
        override fun initViews() {
            itemView.findViewById<TextView>(R.id.taobao_lottery_tv).setOnClickListener(LotteryClickListener)
            itemView.findViewById<TextView>(R.id.taobao_make_money_tv).setOnClickListener(InviteClickListener)
        }
        /**
         * Public so bindViewHolder can call it directly; the row only exists when couponCount is
         * positive, so the text is always a positive number.
         */
        public override fun bindItem(position: Int) {
            itemView.findViewById<TextView>(R.id.taobao_coupon_num_tv).text=couponCount.toString()
        }
    }

    /**
     * Nested rather than inner, because it uses only its own bound entry.
     */
    class ItemTaoBaoVH(itemView: View, path: SourcePath) : TempletBaseVH<TaoBaoEntity>(itemView, path) {
        override fun findViews(view: View?) {
        }

        override fun initViews() {
            // Copies the current entry's exchange_code to the clipboard as plain text and confirms
            // with a toast.
            itemView.findViewById<TextView>(R.id.taobao_copy_tv).setOnClickListener {
                val clipboard = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                val clip = ClipData.newPlainText("Label", data.exchange_code)
                clipboard.primaryClip = clip
                "复制成功".showToast()
            }
        }

        override fun bindItem(position: Int) {
            // The amount text goes through getRightMoneyValue, and a null taobao_ticket_val leaves
            // the text empty.
            itemView.findViewById<TextView>(R.id.taobao_money_tv).text = data.taobao_ticket_val?.let { it.getRightMoneyValue() }
            itemView.findViewById<TextView>(R.id.taobao_exchange_tv).text = "兑换码:" + data.exchange_code
        }
    }


    /**
     * Stateless singletons shared by every lottery row; each reads its URL from the app config at
     * click time, so a changed config takes effect without rebinding.
     */
    private object LotteryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val context=v!!.context
            H5Activity.startActivity(context,MyApplication.getInstance().appConfigEntity.index_lottery_url,"")
        }
    }
    private object InviteClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val context=v!!.context
            H5Activity.startActivity(context, MyApplication.getInstance().appConfigEntity.index_invite_url,"")
        }
    }






}
