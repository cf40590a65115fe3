/*
 * An about screen that shows the app version and sends taps to the user agreement, privacy and
 * feedback pages through AppNavigator. Setup happens in the hooks overridden from
 * SingBaseCompatActivity: findViews builds the title bar, initViews fills the title and version
 * text, and addListeners attaches the handlers. Taps on the icon raise clickCount until a
 * shared-preference flag is written. In debug builds, a long press on the same icon picks a server
 * environment, then logs out and exits.
 */
package com.zaltatro.moe.me.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.EnvConfig
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.dialog.MenuDialogBuilder
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.splash.SplashLogic
import com.zaltatro.moe.widget.listener.DebouncedClickListener

class AboutActivity : SingBaseCompatActivity() {

    companion object

    /**
     * Held per activity instance and never reset here, so each new instance starts counting again
     * from 0.
     */
    private var clickCount = 0

    override fun creatLogic(): BaseLogic {
        return createAboutLogic()
    }

    protected fun createAboutLogic(): SplashLogic {
        return SplashLogic(TAG, this)
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.setText("关于")
        // Prefixes the version name, so "1.2.3" is shown as "V1.2.3".
        var versionName = "V" + ScreenUtils.getVersionName(this)
        var versionTv = findViewById<TextView>(R.id.version_tv)
        versionTv!!.text = versionName
    }

    override fun addListeners() {
        val userProtocolTv = findViewById<TextView>(R.id.user_protocol_tv)!!
        userProtocolTv.setOnClickListener(UserProtocolClickListener())
        val privacyTv = findViewById<TextView>(R.id.privacy_tv)!!
        privacyTv.setOnClickListener(PrivacyClickListener())
        val complaintTv = findViewById<TextView>(R.id.complaint_tv)!!
        complaintTv.setOnClickListener(ComplaintClickListener)
        val aboutIconIv = findViewById<ImageView>(R.id.about_icon_iv)!!
        // Tapping the icon more than 20 times marks this device as a development device
        aboutIconIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickCount = clickCount + 1
                // The count keeps rising, so the 21st tap and every tap after it rewrite the flag
                // and show the toast again.
                if (clickCount > 20) {
                    SharedPrefsUtil.putSharedBoolean(
                        MyApplication.getContext(),
                        "IS_HOT_FIX_DevelopmentDevice",
                        true
                    )
                    showToast("设置成功,记得重启！")
                }
            }
        })

        if(KGLog.isDebug()){
            // The long-press handler is attached only when KGLog reports debug mode, so other
            // builds get just the tap counter.
            val aboutIconIv = findViewById<ImageView>(R.id.about_icon_iv)!!
            aboutIconIv.setOnLongClickListener(DebugLongClickListener(this))
        }

    }

    /**
     * These listeners are nested rather than inner classes, so they hold no hidden activity
     * reference and take the context from the clicked view.
     */
    private class UserProtocolClickListener : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            AppNavigator.openUserAgreement(v.context)
        }
    }

    private class PrivacyClickListener : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            AppNavigator.openPrivacyPolicy(v.context)

        }
    }

    // Long press switches the server environment, then logs out and exits
    private class DebugLongClickListener(private val activity: AboutActivity) :
        View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            MenuDialogBuilder(v.context)
                .setItems(listOf("测试环境", "正式环境", "预发布环境")) { dialog: MoeDialog, which: Int ->
                    dialog.dismiss()
                    // Menu positions do not map to the same environment codes: position 0 sets 1,
                    // position 1 sets 0, and position 2 sets 2.
                    when (which) {
                        0 -> EnvConfig.setEnv(1)
                        1 -> EnvConfig.setEnv(0)
                        2 -> EnvConfig.setEnv(2)
                    }
                    // Runs after any item is chosen, while the cancel action skips it.
                    activity.logoutAndExit()
                }
                .addNegativeAction("取消")
                .show()
            // Returning true consumes the long press, so the icon's tap counter does not also fire
            // for it.
            return true
        }
    }

    private object ComplaintClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            AppNavigator.openFeedbackGuide(view.context)
        }
    }

    fun logoutAndExit() {
        // Logout runs before AppExit, so the session is cleared before the app shuts down.
        MyApplication.getInstance().logout()
        MyApplication.getInstance().AppExit(true)
    }

    override fun beginAction() {}

    override fun initClass() {}

    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {}

    override fun setNeedObserver(): Boolean {
        return false
    }

    override fun getCreateData(data: Intent) {

    }
    override fun createContetntView(): Int {
        return R.layout.activity_about
    }
}
