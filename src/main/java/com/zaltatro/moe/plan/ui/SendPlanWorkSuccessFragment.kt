/*
 * Shows a result page whose only behaviour is the button wired in beginAction. Tapping it closes
 * the hosting activity and posts SendPlanPicEvent with action 3, so SendPlanRaiseFragment closes
 * its activity too. It then opens MyJoinPlanActivity. Views are looked up through findCachedView,
 * and that cache is kept until onDestroyView.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import de.greenrobot.event.EventBus

/**
 * 发起应援返图页面：提交返图任务后展示的页面
 */
class SendPlanWorkSuccessFragment : SingBaseSupportFragment(){
    private var viewCache: android.util.SparseArray<View>? = null

    override fun createLogic(): BaseLogic {
        return createPresenter()
    }

    protected fun createPresenter() : ListJsonParser{
        return ListJsonParser(tag, this)
    }

    override fun beginAction() {
        // The cast needs the fragment's view to exist and to contain a LinearLayout with this id;
        // a null lookup fails here.
        val leftBtn = findCachedView(R.id.plan_work_success_btn) as LinearLayout
        leftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = activity
                activity?.finish()
                // Posted after finish. The empty string fills the train id, which
                // SendPlanRaiseFragment ignores for action 3.
                EventBus.getDefault().post(SendPlanPicEvent(3,""))
                MyJoinPlanActivity.startAt(v.context,0,2,"\u8fd4\u56fe\u5e16\u5b50\u6210\u529f\u63d0\u793a\u9875\u9762")
            }
        })
    }

    override fun initData(args: Bundle?) {

    }

    override fun bindViews(parentView: View?) {

    }

    override fun initViews() {

    }

    override fun addListeners() {

    }

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {

    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = android.util.SparseArray()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            // With no view yet, it returns null and caches nothing, so a later call can look
            // again.
            val parentView = this.view ?: return null
            view = parentView.findViewById(id)
            // A null result is stored as well, but it reads back as null, so a missing id is
            // searched again on the next call.
            viewCache!!.put(id, view)
        }
        return view
    }

    override fun onReady() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_send_plan_work_success
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    companion object {

        fun buildTrainArgs(trainId: String): Bundle {
            val bundle = Bundle()
            bundle.putString("KEY_TRAIN_ID", trainId)
            return bundle
        }
    }

    /**
     * Cleared once the view hierarchy is gone, so findCachedView never hands out views from a
     * destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
