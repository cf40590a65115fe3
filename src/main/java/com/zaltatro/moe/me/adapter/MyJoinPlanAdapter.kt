/*
 * Feeds a RecyclerView with the plan entries the user joined, and shows a single placeholder row
 * when there are none. getItemCount reports one row for an empty list and sets noDataShown.
 * getItemViewType reads that flag to pick the placeholder type, so it depends on getItemCount
 * having run first for the current data. Holder creation and binding go through the base adapter's
 * createItemViewHolder and bindViewHolder. Item rows build a status-specific title with a coloured
 * nickname, and route taps by the entry's flags to a detail page or a toast.
 */
package com.zaltatro.moe.me.adapter

import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.user.MoeUserV2Entity

/**
 * @desc: 我的页 我参与心动计划
 */
class MyJoinPlanAdapter(path: SourcePath, dataList: ArrayList<MoeUserV2Entity.PlanEntity>) : TempletRecyclerViewAdapter<MoeUserV2Entity.PlanEntity>(path, dataList) {

   /**
    * View type for the placeholder row; it must differ from itemViewType so the two layouts are
    * never recycled into each other.
    */
   private val noDataViewType = 1

   private val itemViewType = 2

   /**
    * Written only by getItemCount and read by getItemViewType, so it reflects the data size seen
    * at the last count.
    */
   private var noDataShown = false

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // The cast holds because createItemViewHolder below creates only TempletBaseVH subclasses.
      bindViewHolder(holder as TempletBaseVH<*>, position)
   }


   override fun onCreateViewHolder(group: ViewGroup,
                                   viewType: Int): RecyclerView.ViewHolder {
      // createItemViewHolder here returns a non-null holder on both branches, so this cast does
      // not see null.
      return createItemViewHolder(group, viewType) as RecyclerView.ViewHolder
   }


   override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*>? {
      // The base result is discarded; the holder returned is chosen solely by viewType below.
      super.createItemViewHolder(parent, viewType)
      if (viewType == noDataViewType) {
         // The adapter itself is passed where the holder expects a SourcePath.
         return ItemNotDataVH(
            inflateLayout(
               parent,
               R.layout.item_my_join_plan_no_data,
               false),
            this)
      } else {
         // Item rows reuse the sent-plan layout, which has to contain the title_tv view that
         // ItemVH looks up.
         return ItemVH(
            inflateLayout(
               parent,
               R.layout.item_my_send_plan,
               false),
            this)
      }

   }

   override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
      // Placeholder holders skip base binding because, when the list is empty, position 0 has no
      // data entry behind it.
      if (holder is ItemVH) {
         super.bindViewHolder(holder, position)
      }
   }

   override fun getItemViewType(position: Int): Int {
      // For example, with an empty list getItemCount returns 1 and sets the flag, so position 0
      // gets type 1. With three entries, all three positions get type 2.
      return when (noDataShown) {
         true -> noDataViewType
         false -> itemViewType
      }
   }

   override fun getItemCount(): Int {
      val count: Int = super.getItemCount()
      // An empty list still yields one row, the placeholder, so the user sees the prompt to open
      // plans instead of a blank list.
      if (count == 0) {
         noDataShown = true
         return 1
      } else {
         noDataShown = false
         return count
      }
   }

   class ItemNotDataVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.PlanEntity>(itemView, path) {
      override fun findViews(view: View) {
      }

      override fun bindItem(position: Int) {
      }

      override fun initViews() {
         // Only the goto_plan_layout area reacts to taps; the placeholder has nothing else to
         // bind.
         itemView.findViewById<LinearLayout>(R.id.goto_plan_layout).setOnClickListener(GotoPlanClickListener)
      }

      /**
       * A stateless singleton listener is shared by every placeholder holder, and it takes the
       * context from the clicked view.
       */
      object GotoPlanClickListener : View.OnClickListener {
         override fun onClick(view: View) {
            AppNavigator.openPlanInsidePageDefault(view.context, "我的页_我参与的企划")
            StatsReporter.trackClick20048()
         }
      }
   }

   class ItemVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.PlanEntity>(itemView, path) {
      override fun bindItem(position: Int) {
         // Each known status gets its own Chinese sentence around the organiser's nickname.
         // Unknown statuses fall to the else branch and show an upgrade prompt.
         when (data.status) {
            1 -> {
               val temp = SpannableStringBuilder()
               val tips = SpannableString("你参与了")
               val nickname = SpannableString(data.user.nickname)
               val title = SpannableString("的心动pick，正在火热进行中")
               // The colour span covers the whole nickname and is exclusive at both ends, so the
               // text appended after it stays uncoloured.
               nickname.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
               temp.append(tips)
               temp.append(nickname)
               temp.append(title)
               itemView.findViewById<TextView>(R.id.title_tv).text = temp
            }
            2 -> {
               // Status 2 reuses MySendPlanAdapter's title formatter instead of building the spans
               // inline.
               itemView.findViewById<TextView>(R.id.title_tv).text = MySendPlanAdapter.formatTitle(data.user.nickname, "发起的心动pick已有结果，快去瞧瞧吧")
            }
            3 -> {
               val temp = SpannableStringBuilder()
               val tips = SpannableString("你参与的")
               val nickname = SpannableString(data.user.nickname)
               val title = SpannableString("的心动pick 开始募集啦，快去支持吧")
               nickname.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
               temp.append(tips)
               temp.append(nickname)
               temp.append(title)
               itemView.findViewById<TextView>(R.id.title_tv).text = temp
            }
            6 -> {
               val temp = SpannableStringBuilder()
               val tips = SpannableString("你参与的")
               val nickname = SpannableString(data.user.nickname)
               val title = SpannableString("的心动pick 已经募集成功了，记得确认返图和惊喜福利哦")
               nickname.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
               temp.append(tips)
               temp.append(nickname)
               temp.append(title)
               itemView.findViewById<TextView>(R.id.title_tv).text = temp
            }
            7 -> {
               val temp = SpannableStringBuilder()
               val tips = SpannableString("很遗憾，你参与的")
               val nickname = SpannableString(data.user.nickname)
               val title = SpannableString("的心动pick募集失败了")
               nickname.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
               temp.append(tips)
               temp.append(nickname)
               temp.append(title)
               itemView.findViewById<TextView>(R.id.title_tv).text = temp
            }
            10 -> {
               val temp = SpannableStringBuilder()
               val tips = SpannableString("你支持的")
               val nickname = SpannableString(data.user.nickname)
               val title = SpannableString("心愿返图已发布，快来签收吧")
               nickname.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, nickname.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
               temp.append(tips)
               temp.append(nickname)
               temp.append(title)
               itemView.findViewById<TextView>(R.id.title_tv).text = temp
            }
            else -> {
               itemView.findViewById<TextView>(R.id.title_tv).text = "有新的状态，请升级新版本查看"
            }
         }
      }

      override fun findViews(view: View) {
      }

      override fun initViews() {
         // Flags are checked in order: pick first, then raise, then return photos. If none is set,
         // a toast shows the update-tips string, matching the else branch in bindItem.
         itemView.findViewById<TextView>(R.id.title_tv).setOnClickListener { view ->
            if (data.isCanPickClickByMyJoin) {
               // 可pick时进入企划pick详情页
               StatsReporter.trackXxidClick20047(data.train_id)
               // The same source label used across this adapter is passed to the pick detail page.
               PlanPickDetailActivity.toStartActivity(view.context, data.train_id, "我的页_我参与的企划")
            } else if (data.isCanRaiseClickByMyJoin) {
               AppNavigator.openWishDetailDefault(view.context, data.train_id, "我的页_我参与的企划")
            } else if (data.isCanReturnClickByMyJoin) {
               AppNavigator.openWishPhotoDetail(view.context, data.train_id, "我的页_我参与的企划")
            } else {
               ToastUtils.show(itemView.context, R.string.app_update_tips)
            }
         }
      }
   }
}
