/*
 * Wires views to agreement dialogs. Two bindings open a SendProtocolDialog listing agreement
 * titles with relative page paths and set a CheckBox from the dialog's result. The third reports a
 * tracking event, then opens a WebProtocolDialog with a given title and URL. All three use
 * DebouncedClickListener, and each click builds a new dialog.
 */
package com.zaltatro.moe.community.utils

import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.CheckBox
import com.zaltatro.moe.analytics.DetailTracker
import com.zaltatro.moe.common.entity.ProtocolEntity
import com.zaltatro.moe.plan.dialog.SendProtocolDialog
import com.zaltatro.moe.plan.dialog.WebProtocolDialog
import com.zaltatro.moe.widget.InterceptClickLinearLayout
import com.zaltatro.moe.widget.listener.DebouncedClickListener

object ProtocolDialogHelper {

    @JvmStatic
    fun bindProtocolLayout(protocolLL: InterceptClickLinearLayout?, fragmentManager: FragmentManager,
                           protocolCb: CheckBox?) {
        protocolLL?.setIntercept(true)
        protocolLL?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(clickedView: View?) {

                // Two entries: the initiator agreement and the user-made content agreement, with
                // titles padded with spaces.
                val protocols = arrayListOf<ProtocolEntity>(
                        ProtocolEntity("  发起者协议  ", "static/html/crowdfunding/#/sendAgreement/?for=app")
                        , ProtocolEntity("   用户自制内容协议   ", "static/html/vote/#/uploadRule/?for=app")
                )
                val dialog = SendProtocolDialog.newInstance(protocols)

                // A result above zero ticks the box, and zero or below unticks it; for example,
                // onResult(1) checks it and onResult(0) clears it.
                dialog.onResult = {
                    protocolCb?.isChecked = it > 0
                }
                // The first two bindings show their dialogs under the same tag.
                dialog.show(fragmentManager, "SendPlanPics")
            }
        })
    }

    @JvmStatic
    fun bindUserContentProtocol(protocolView: View?, fragmentManager: FragmentManager, protocolCb: CheckBox?) {
        protocolView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(clickedView: View?) {

                // Only the user-made content agreement is listed here.
                val protocols = arrayListOf<ProtocolEntity>(
                        ProtocolEntity("   用户自制内容协议   ", "static/html/vote/#/uploadRule/?for=app")
                )
                val dialog = SendProtocolDialog.newInstance(protocols)

                dialog.onResult = {
                    protocolCb?.isChecked = it > 0
                }
                dialog.show(fragmentManager, "SendPlanPics")
            }
        })
    }

    @JvmStatic
    fun bindWebProtocol(protocolTv: View?, fragmentManager: FragmentManager, title: String?, url: String?) {
        protocolTv?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(clickedView: View?) {
                DetailTracker.reportDetailHelpClick()
                val dialog = WebProtocolDialog()
                dialog.setTitle(title)
                dialog.setUrl(url)
                dialog.show(fragmentManager, "WelImgPrice")
            }
        })
    }
}
