/*
 * Shows the user's authentication items and medal summary, and sends each tap either to another
 * screen or to the presenter. onCreate builds an AuthenticationInfoPresenter from a
 * loading/content switcher, a toast presenter, an error stub and this activity as its view, then
 * asks it for auth info and bind info. Results come back through the show methods. The adapter
 * built in initViews is kept in a field so that showAuthenticationInfo can refill it. When a phone
 * binding is required, a confirm dialog opens ChangeBindPhoneActivity for a result, and
 * onActivityResult hands the returned bean to the presenter before opening ApplyAuthActivity.
 */
package com.zaltatro.moe.authentication.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.authentication.adapter.AuthenticationAdapter
import com.zaltatro.moe.authentication.entity.AuthenticationItem
import com.zaltatro.moe.authentication.logic.AuthenticationInfoContract
import com.zaltatro.moe.authentication.logic.AuthenticationInfoPresenter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.ui.ChangeBindPhoneActivity
import com.zaltatro.moe.me.ui.CnActivity
import com.zaltatro.moe.me.ui.IdentityPhotoActivity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.LinearLayoutLoading
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class AuthenticationActivity : SingBaseCompatActivity(), AuthenticationInfoContract.AuthenticationInfoView {
    /**
     * Nullable and assigned only at the end of onCreate, so every use goes through ?. and skips
     * the work while the field is unset.
     */
    @JvmField
    var presenter: AuthenticationInfoContract.Presenter? = null

    private var adapter: AuthenticationAdapter? = null

    /**
     * The base-class hooks below are left empty and no BaseLogic is created; setup happens in
     * initViews and onCreate instead.
     */
    override fun creatLogic(): BaseLogic? {
        return null
    }

    override fun onLogicCallback(gecter: UIGeter?, callbackCode: Int) {

    }

    override fun findViews() {

    }

    override fun addListeners() {

    }

    override fun beginAction() {

    }

    override fun getCreateData(data: Intent?) {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_authentication
    }

    override fun initViews() {
        // Title
        findViewById<ImageView>(R.id.client_layer_back_button).setOnClickListener { onBackPressed() }
        findViewById<BoldTextView>(R.id.client_layer_title_text)
                .setText(R.string.title_authentication)

        // RecyclerView
        val adapter = AuthenticationAdapter()
        adapter.setStatusClickListener { position ->
            val item = adapter.getItem(position) as AuthenticationItem
            // only items in status 0 or 1 can be acted on
            if (item.status == 0 || item.status == 1) {
                // Ids 1 and 2 open screens directly, while ids 3 to 6 ask the presenter for cert
                // types 1 to 4 (id minus 2, so id 5 gives 3); any other id does nothing.
                when (item.id) {
                    1 -> run {
                        UserTracker.reportUserFansClick()
                        CnActivity.startActivity(this)
                    }
                    2 -> IdentityPhotoActivity.startActivity(this@AuthenticationActivity)
                    3 -> presenter?.applyCertType(1)
                    4 -> presenter?.applyCertType(2)
                    5 -> presenter?.applyCertType(3)
                    6 -> presenter?.applyCertType(4)
                    else -> {
                    }
                }
            }
        }
        // Tapping the row itself, whatever its status, opens an H5 page for ids 1 and 2 only,
        // passing an empty second argument.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, id: Long) {
                val itemId = (adapter.getItem(position) as AuthenticationItem).id
                when (itemId) {
                    1 -> H5Activity.startActivity(this@AuthenticationActivity,
                            AppConstants.AUTH_URL_TYPE0, "")
                    2 -> H5Activity.startActivity(this@AuthenticationActivity,
                            AppConstants.AUTH_URL_TYPE1, "")
                }
            }
        })
        this.adapter = adapter

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // With no item animator, rows refilled by replaceAll change without any item animation.
        recyclerView.itemAnimator = null

        findViewById<TextView>(R.id.tv_authentication_wear_medal).setOnClickListener {
            AppNavigator.openMedalPage(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<LinearLayoutLoading>(R.id.loading_root).setBackgroundColor(Color.TRANSPARENT)

        val stubView = TipsStubView(findViewById(R.id.vs_error), findViewById(R.id.recyclerView))
        // The lambda reads the presenter field at click time, so it retries with the presenter
        // assigned below; a click before that assignment does nothing.
        stubView.setErrorClickListener(View.OnClickListener { presenter?.loadAuthInfo() })

        val presenter = AuthenticationInfoPresenter(LoadingContentSwitcher(findViewById(R.id.loading_root),
                findViewById(R.id.recyclerView)), ToastPresenter(this),
                stubView, this)
        // Both requests start before the field is set; their answers reach this activity through
        // the view methods below.
        presenter.loadAuthInfo()
        presenter.fetchBindInfo()
        this.presenter = presenter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter after the base teardown; the field itself stays set.
        presenter?.detach()
    }

    override fun showAuthenticationInfo(info: List<AuthenticationItem>) {
        adapter?.replaceAll(info)
    }

    override fun showApplyAuth(type: Int) {
        ApplyAuthActivity.start(this, type)
    }

    override fun showBindPhone() {
        val content = getString(R.string.bind_phone_before_auth)
        showConfirmDialog(content, {
            // Starts the phone-change screen for a result under REQUEST_BIND_PHONE, passing an
            // entity that holds an empty BindInfoBean; onActivityResult picks up the answer.
            ChangeBindPhoneActivity.startForResult(this, REQUEST_BIND_PHONE,
                    BindInfoEntity().apply {
                        bind_info = BindInfoEntity.BindInfoBean()
                    })
        })
    }

    override fun showUserMedalInfo(medalCount: Int, avatar: String, userName: String) {
        findViewById<FrescoDraweeView>(R.id.dv_authentication_avatar).setImageUrlWithDpSize(avatar, 45, 45)
        findViewById<TextView>(R.id.tv_authentication_username).text = userName

        // 已获得(0)枚身份勋章
        val content = SpannableStringBuilder("已获得")
        // Span bounds come from the prefix length. With medalCount 12 the prefix is 3 characters,
        // so the color covers indexes 3 to 5: only the digits are tinted, not the suffix appended
        // afterwards.
        val len = content.length
        content.append(medalCount.toString())
        content.setSpan(ForegroundColorSpan(0xFFEC74BD.toInt()), len, content.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        content.append("枚身份勋章")
        findViewById<TextView>(R.id.tv_authentication_medal).apply {
             text = content
        }


        // The tip row shows only when at least one medal is held.
        findViewById<TextView>(R.id.tv_authentication_medal_tip).visibility =
                if (medalCount > 0) View.VISIBLE else View.GONE
    }

    private fun showConfirmDialog(content: String, positiveCallback: (() -> Unit)?) {
        ConfirmDialog(this).apply {
            setMessage(content)
            setConfirmText("确定")
            setCancelText("取消")
            // A null callback sets a null confirm listener; otherwise the lambda is wrapped in
            // DialogCallback to fit ConfirmDialog's listener type.
            setConfirmListener(positiveCallback?.let { DialogCallback(it) })
        }.show()
    }

    /**
     * Forwards bind info to the presenter only when both the entity and its bind_info are present.
     */
    fun onEvent(bindInfoEntity: BindInfoEntity?) {
        if (bindInfoEntity?.bind_info != null) {
            presenter?.setBindInfo(bindInfoEntity.bind_info)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful bind-phone result that carries data; a missing or differently
        // typed "res" extra, or an unset presenter, ends the flow with no feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BIND_PHONE && data != null) {
            (data.getSerializableExtra("res") as? BindInfoEntity.BindInfoBean)?.let {
                presenter?.let { presenter ->
                    presenter.setBindInfo(it)
                    // The presenter gets the new binding first, then the apply screen opens with
                    // whatever cert type the presenter reports.
                    ApplyAuthActivity.start(this, presenter.getCertType())
                }
            }
        }
    }

    companion object {
        const val REQUEST_BIND_PHONE = 1001

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthenticationActivity::class.java))
        }
    }
}
