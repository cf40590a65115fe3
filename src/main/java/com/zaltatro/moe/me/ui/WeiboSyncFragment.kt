package com.zaltatro.moe.me.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.common.skin.SkinManager
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.SearchPlateActivity
import com.zaltatro.moe.community.ui.SendCommunityActivity
import com.zaltatro.moe.me.adapter.WeiboSyncAdapter
import com.zaltatro.moe.me.entity.WeiboEntity
import com.zaltatro.moe.me.entity.WeiboExtraInfoEntity
import com.zaltatro.moe.me.entity.WeiboSendEntity
import com.zaltatro.moe.me.logic.MobileBindPresenter
import com.zaltatro.moe.me.logic.WeiboListLoader
import com.zaltatro.moe.utils.sina_move.SinaImageDownloader
import java.io.Serializable
import java.util.Date

class WeiboSyncFragment : TDataListFragment<WeiboListLoader, WeiboEntity, WeiboSyncAdapter>() {
    private var syncTask: MobileBindPresenter? = null
    private var cachedLoadingDialog: LoadingDialogController? = null
    private var refreshSyncing = false
    private var batchPublishButton: View? = null

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_weibo_sync
    }

    override fun newLogic(): WeiboListLoader? {
        return this.createLogic()
    }

    private val loadingDialog: LoadingDialogController
        get() {
            if (this.cachedLoadingDialog == null) {
                this.cachedLoadingDialog = LoadingDialogController(this.requireContext())
            }

            return this.cachedLoadingDialog!!
        }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        this.batchPublishButton = view?.findViewById<View>(R.id.btn_weibo_sync_batch_publish)?.also {
            it.setOnSingleClickListener {
                val weiboListArray =
                    (this.adapter as WeiboSyncAdapter?)?.getSelectedWeibos() ?: return@setOnSingleClickListener
                val intent = Intent(
                    this.context,
                    SearchPlateActivity::class.java
                ).apply {
                    putExtra(
                        "model",
                        2
                    )
                    putParcelableArrayListExtra(
                        "weibo_array_list",
                        weiboListArray.toMutableList() as java.util.ArrayList<out android.os.Parcelable>
                    )
                }
                ActivityLauncher.from(activity)
                    .startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                val postList = data.getParcelableArrayListExtra<Parcelable>("KEY_BATCH_WEIBO_POST")
                                if (postList == null || postList.size == 0) {
                                    showToast("全部发布成功")
                                } else {
                                    showToast("发布完毕，其中发布失败了${postList.size}个")
                                }
                                resetSelection()
                                this@WeiboSyncFragment.onRefresh()
                            }
                        }
                    })
            }
        }
    }

    private fun resetSelection() {
        (adapter as WeiboSyncAdapter).setSelectionMode(false)
        batchPublishButton?.visibility = View.GONE
    }

    override fun addListeners() {
        super.addListeners()
        this.listView.recyclerView.itemAnimator = null
        this.listView.setRefreshView(null)
        this.listView.setCanOverTop(false)
    }

    override fun initData(bundle: android.os.Bundle?) {
        super.initData(bundle)
        this.pageSize = 15
    }

    override fun requestPageData() {
        (this.logic as WeiboListLoader).loadPage(this.pageIndex + 1, this.pageSize)
    }

    override fun createLogic(): WeiboListLoader? {
        return WeiboListLoader(this.sourcePath, this as BaseLogic.LogicCallback)
    }

    override fun createLayoutManager(): LinearLayoutManager? {
        return LinearLayoutManager(this.context)
    }

    override fun createAdapter(): WeiboSyncAdapter? {
        val adapter = WeiboSyncAdapter(
            (this.logic as WeiboListLoader).startTime,
            (this.logic as WeiboListLoader).endTime
        )
        adapter.setNotifyOnChange(false)
        adapter.setItems(this.dataList)
        adapter.setPublishListener(object : WeiboSyncAdapter.PublishListener {
            override fun onPublish(position: Int, entity: WeiboEntity?) {
                UserTracker.reportUserCouponClick()
                DetailTracker.reportDetailOpen("6")
                if (entity != null) {
                    publishWeibo(position, entity)
                }
            }
        })
        adapter.setActionListener(object : WeiboSyncAdapter.ActionListener {
            override fun onStartTimeClick() {
                UserTracker.reportUserStartTimeClick()
                showDatePicker((logic as WeiboListLoader).startTime, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, view: View?) {
                        if (date.compareTo((logic as WeiboListLoader).endTime) > 0) {
                            showToast(R.string.error_start_greater_than_end)
                            return
                        }
                        (logic as WeiboListLoader).startTime = date
                        adapter.setStartDate(date)
                    }
                })
            }

            override fun onEndTimeClick() {
                UserTracker.reportUserEndTimeClick()
                showDatePicker((logic as WeiboListLoader).endTime, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, view: View?) {
                        if (date.compareTo((logic as WeiboListLoader).startTime) < 0) {
                            showToast(R.string.error_end_less_than_start)
                            return
                        }

                        (logic as WeiboListLoader).endTime = date
                        adapter.setEndDate(date)
                    }
                })
            }

            override fun onRefresh() {
                resetSelection()
                UserTracker.reportUserBadgeClick()
                if (syncTask == null) {
                    syncTask = MobileBindPresenter(null, ToastPresenter(requireContext()), {
                        loadingDialog.show()
                        (logic as WeiboListLoader).resetTimeRange()
                        this@WeiboSyncFragment.onRefresh()
                        refreshSyncing = true
                    })
                }
                syncTask?.submit()
            }

            override fun onSearch() {
                UserTracker.reportUserMessageClick()
                loadingDialog.show()
                resetSelection()
                this@WeiboSyncFragment.onRefresh()
            }
        })

        var selectedCount = 0
        adapter.setSelectionListener { position: Int, isChecked: Boolean ->
            val selected = !isChecked
            if (selected && selectedCount + 1 > maxSelectCount) {
                showToast("最多只能选择${maxSelectCount}个")
            } else {
                selectedCount += if (selected) 1 else -1
                adapter.setItemSelected(position, selected)
            }
            batchPublishButton?.visibility =
                if (selectedCount >= 1) View.VISIBLE else View.GONE
        }

        adapter.setBatchPublishListener { isSelecting: Boolean ->
            val mode = !isSelecting
            adapter.setSelectionMode(mode)
            selectedCount = 0
            if (!mode) {
                batchPublishButton?.visibility = View.GONE
                UserTracker.reportUserGuideClick()
            } else {
                UserTracker.reportUserBannerClick()
            }
        }
        return adapter
    }

    private fun publishWeibo(position: Int, entity: WeiboEntity) {
        loadingDialog.show()
        var downloader = SinaImageDownloader()
        downloader.downloadAsync(entity.images!!, object : SinaImageDownloader.DownloadCallback {
            override fun onSuccess(imgList: List<String>) {
                KGLog.d("KK descFilePath :" + imgList)
                loadingDialog.hide()
                val sendEntity = WeiboSendEntity(entity.id, entity.content, imgList)
                val intent = Intent(
                    context,
                    SendCommunityActivity::class.java
                ).apply { putExtra("key_weibo_entity", sendEntity as Serializable) }

                ActivityLauncher.from(activity)
                    .startActivityForResult(intent, object : ActivityLauncher.ActivityResultCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == Activity.RESULT_OK) {
                                entity.isPublished = true
                                (adapter as WeiboSyncAdapter).notifyItemChanged(position)
                            }
                        }
                    })
            }

            override fun onFailure() {
                loadingDialog.hide()
                showToast("数据同步失败了")
            }

        })
    }

    private fun showDatePicker(date: java.util.Date, listener: OnTimeSelectListener) {
        val selectedDate = java.util.Calendar.getInstance()
        selectedDate.time = date
        val startDate = java.util.Calendar.getInstance()
        startDate.time = (this.logic as WeiboListLoader).minTime
        val endDate = java.util.Calendar.getInstance()
        endDate.time = (this.logic as WeiboListLoader).maxTime
        TimePickerBuilder(
            this.context,
            listener
        )
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setSubCalSize(20)
            .setTitleText("日期选择")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setTitleColor(SkinManager.getInstance().getColor(R.color.b_color_c33))
            .setSubmitColor(SkinManager.getInstance().getColor(R.color.b_color_t3))
            .setCancelColor(SkinManager.getInstance().getColor(R.color.b_color_c4))
            .setContentTextSize(20)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(true)
            .build()
            .show()
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        this.cachedLoadingDialog?.hide()
        when (callbackCode) {
            1001 -> {
                val returnObject = geter?.returnObject
                if (returnObject != null) {
                    (this.adapter as WeiboSyncAdapter?)?.setExtraInfo(
                        returnObject as WeiboExtraInfoEntity,
                        (this.logic as WeiboListLoader).startTime,
                        (this.logic as WeiboListLoader).endTime
                    )
                    this.listView.recyclerView.postDelayed({
                        listView.recyclerView.scrollToPosition(0)
                    }, 100)
                    finishLoading()
                    if (refreshSyncing) {
                        refreshSyncing = false
                        showToast(R.string.refresh_sync_success)
                    }
                }
            }
            1002 -> {
                this.listView.visibility = View.GONE
                (this.adapter as WeiboSyncAdapter).clear()
                (this.adapter as WeiboSyncAdapter).notifyDataSetChanged()
                this.emptyTipsHelper.showTips(geter?.message, R.drawable.moe_loading, false)
            }
            1004 -> {
                this.activity?.findViewById<View>(2131296578)?.apply { this.visibility = View.GONE }
                this.emptyTipsHelper.showTips(geter?.message, R.drawable.moe_other_state_icon, false)
            }
            else -> {
                if (callbackCode == 32503 && this.dataList.isEmpty()) {
                    (this.adapter as WeiboSyncAdapter).clear()
                }
                super.onLogicCallback(geter, callbackCode)
            }
        }
    }

    override fun finishLoading() {
        this.listView.visibility = View.VISIBLE
        super.finishLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.syncTask?.cancel()
        this.cachedLoadingDialog?.release()
    }

    companion object {
        private var maxSelectCount = MyApplication.getInstance().appConfigEntity.block_move_max_cnt

        @JvmStatic
        fun newInstance(): WeiboSyncFragment {
            return WeiboSyncFragment()
        }
    }
}
