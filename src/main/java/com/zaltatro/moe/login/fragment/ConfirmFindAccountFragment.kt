/*
 * Shows a screen with two actions, each logging a click through ClickTracker. tv_retry only
 * finishes the host activity, and tv_cannot_login opens the find-account search screen before
 * finishing it.
 */
package com.zaltatro.moe.login.fragment

import android.os.Bundle
import android.view.View

import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ClickTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatFragment

class ConfirmFindAccountFragment:BaseCompatFragment(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the background on the host activity's window, so it affects the whole activity and
        // not only this fragment's view.
        activity?.window?.run {
            setBackgroundDrawableResource(R.color.b_color_c6)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One listener serves both views and dispatches on the clicked view's id.
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.tv_retry -> {
                    // 供用户对原账号重新进行自助修改
                    ClickTracker.sendClick20155()
                    activity?.finish()
                }
                R.id.tv_cannot_login -> {
                    // 进入填写信息找回页面
                    ClickTracker.sendClick20156()
                    AppNavigator.openFindAccountSearch(it.context)
                    activity?.finish()
                }
            }
        }
        view.findViewById<View>(R.id.tv_retry).setOnClickListener(listener)
        view.findViewById<View>(R.id.tv_cannot_login).setOnClickListener(listener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_confirm_find_account
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
