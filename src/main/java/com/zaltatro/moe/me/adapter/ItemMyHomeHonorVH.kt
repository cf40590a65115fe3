/*
 * Builds the honor row on the user's own home page, where each text entry opens a page, shows a
 * prompt or gates on the user's status. initViews attaches the click handlers once per holder, and
 * bindItem only shows or hides the new-comer entry. The one-key and new-comer entries check
 * MoeUserDao.isIdentified(). If the user is not identified, they show a tips dialog whose confirm
 * action opens AuthenticationActivity. The weibo entry checks the bound entity's isCoser flag and
 * otherwise offers CnActivity. Handlers that need no bound data are stateless private objects that
 * every holder instance shares.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.authentication.ui.AuthenticationActivity
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showTipsDialog
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.ui.CnActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.utils.sina_move.SinaMoveManager
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class ItemMyHomeHonorVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity>(itemView, path) {
    /**
     * Views are looked up by id where they are used instead of being cached here.
     */
    override fun findViews(view: View?) {

    }

    override fun initViews() {
        itemView.findViewById<TextView>(R.id.honor_identity_tv).setOnSingleClickListener(AuthClickListener)

        itemView.findViewById<TextView>(R.id.honor_medal_tv).setOnSingleClickListener(MedalClickListener)

        itemView.findViewById<TextView>(R.id.honor_onekey_tv).setOnSingleClickListener(IdentifiedClickListener)

        itemView.findViewById<TextView>(R.id.honor_fans_tv).setOnSingleClickListener(FansClickListener)

        // The data is read when the click happens, so the entity bound at that moment decides the
        // branch. A null data or a false isCoser both lead to the dialog.
        itemView.findViewById<TextView>(R.id.honor_weibo_tv).setOnSingleClickListener {
            if (data?.isCoser == true){
                UserTracker.reportUserTypeDetail("个人页主态")
                SinaMoveManager.launchMoveEntry(context)
            }else{
                "你还没有认证Coser身份额，赶快去认证吧~~".showTipsDialog(it.context,object :ConfirmDialog.ConfirmListener{
                    override fun onConfirm() {
                        CnActivity.startActivity(context)
                    }
                },"去认证")
            }
        }

        itemView.findViewById<TextView>(R.id.honor_new_commer_tv).setOnSingleClickListener(NewCommerClickListener)
    }

    override fun bindItem(pos: Int) {
        // The URL is read from the global config on every bind, so a value that arrives later
        // shows the entry on the next rebind.
        val config = MyApplication.getInstance().appConfigEntity
        val url = config.newComerUrl
        itemView.findViewById<TextView>(R.id.honor_new_commer_tv).apply {
            if (url.isNullOrEmpty()) {
                this.setInvisible()
            } else {
                this.setVisible()
            }
        }
    }

    /**
     * These are singletons shared across all holders, which works because they keep no fields and
     * take their context from the clicked view v.
     */
    private object MedalClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AppNavigator.openMedalPage(v.context)
        }

    }

    /**
     * The identified check runs on each click, so a user who finishes authentication and comes
     * back gets the switch page without the row being rebound.
     */
    private object IdentifiedClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (MoeUserDao.isIdentified()) {
                AppNavigator.openSwitchV2Page(v.context)
            } else {
                "你还没有认证身份额，赶快去认证吧~~".showTipsDialog(v.context, object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        AuthenticationActivity.start(v.context)
                    }

                }, "去认证")
            }
        }

    }

    private object FansClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            "暂未开启，敬请期待".showToast()
        }

    }

    private object NewCommerClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (MoeUserDao.isIdentified()) {
                ListTracker.trackClick20201()
                // The URL is read again at click time instead of being captured at bind.
                AppNavigator.openH5Raw(v.context, MyApplication.getInstance().appConfigEntity.newComerUrl)
            } else {
                "你还没有认证身份额，赶快去认证吧~~".showTipsDialog(v.context, object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        AuthenticationActivity.start(v.context)
                    }

                }, "去认证")
            }
        }

    }

    private object AuthClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            UserTracker.reportUserNoticeClick()
            AuthenticationActivity.start(v.context)
        }

    }
}
