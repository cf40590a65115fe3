/*
 * A dialog fragment shows one or more protocol pages as H5 fragments in a view pager with a tab
 * indicator, and reports the user's choice through onResult. newInstance stores the ProtocolEntity
 * list in the arguments under "KEY_DATA". onViewCreated binds the views first, then setupContent
 * reads that list to build tab titles and pages. The root view is inflated once and reused across
 * onCreateView calls. Agree reports 1 and disagree reports 0, each right after dismiss.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.common.entity.ProtocolEntity
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.h5.H5Fragment
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import net.lucode.hackware.magicindicator.MagicIndicator

class SendProtocolDialog : DialogFragment() {

    /**
     * The caller must set this; if it is null, the agree or disagree choice is dropped.
     */
    var onResult: ((Int) -> Unit)? = null

    private var rootView: View? = null
    private lateinit var protocolViewPager: ViewPager
    private lateinit var magicIndicator: MagicIndicator
    /**
     * Holds one page per protocol, in the same order as the tab names built alongside it.
     */
    private val fragments: MutableList<H5Fragment> = mutableListOf()
    private lateinit var noAgreeTv: TextView
    private lateinit var agreeTv: TextView
    private lateinit var protocolTitleTv: TextView

    companion object  {
        fun newInstance(protocolEntity: ArrayList<ProtocolEntity>): SendProtocolDialog {
            val activityJoinConfirmDialog = SendProtocolDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList("KEY_DATA", protocolEntity)
            activityJoinConfirmDialog.arguments = bundle
            return activityJoinConfirmDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppCompat_Dialog_FullWidth)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        protocolViewPager = view.findViewById(R.id.send_plan_potocol_vp)
        noAgreeTv = view.findViewById(R.id.no_agree_tv)
        agreeTv = view.findViewById(R.id.agree_tv)
        magicIndicator = view.findViewById(R.id.magic_indicator)
        protocolTitleTv = view.findViewById(R.id.protocol_title_tv)
        setupContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only on the first call, so a recreated view keeps its earlier
        // state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_send_potocol, container, false)
        }
        // A cached view may still be attached to its old container, and a view that has a parent
        // cannot be returned for a new one, so it is detached first.
        val parent = rootView?.parent
        if(parent is ViewGroup) {
            parent.removeView(rootView)
        }
        return rootView
    }

    private fun setupContent() {
        val tabNames: MutableList<String> = mutableListOf()
        // A null title or URL becomes an empty string, so every entry still gets a tab and a page
        // and both lists stay index-aligned.
        arguments?.getParcelableArrayList<ProtocolEntity>("KEY_DATA")?.let {
            it.forEach {
                tabNames.add(it.title ?: "")
                fragments.add(H5Fragment.newInstance(AppConstants.buildH5Url(it.webUrl ?: "")))
            }
        }
        // The limit equals the page count, so all pages stay alive while swiping; with 3 protocols
        // the limit is 3.
        protocolViewPager.offscreenPageLimit = fragments.size
        protocolViewPager.adapter = SingViewPagerAdapter(childFragmentManager, fragments)
        // With exactly one protocol, the tab strip is hidden and its title is shown in
        // protocolTitleTv instead, though setupIndicator below still runs.
        if (tabNames.size == 1) {
            magicIndicator.setGone()
            protocolTitleTv.text = tabNames[0].trim()
        }
        MagicIndicatorHelper.setupIndicator(
                15,
                11,
                activity,
                magicIndicator,
                protocolViewPager,
                tabNames)

        // Each button dismisses first and then reports its result, 0 here and 1 for agree.
        noAgreeTv.setOnClickListener {
            dismiss()
            onResult?.invoke(0)
        }
        agreeTv.setOnClickListener {
            dismiss()
            onResult?.invoke(1)
        }
    }

}
