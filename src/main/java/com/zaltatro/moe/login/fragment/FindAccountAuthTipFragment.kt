/*
 * Shows help text with a button that launches FindAccountAuthInfoActivity for a result, then
 * finishes its own host activity and hands the returned data back to that activity's caller.
 */
package com.zaltatro.moe.login.fragment

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.login.findaccount.FindAccountAuthInfoActivity

/**
 *  描述：信息找回帮助说明Fragment
 */
class FindAccountAuthTipFragment:BaseCompatFragment(){
    override fun beginAction() {
        super.beginAction()
        view?.findViewById<TextView>(R.id.find_account_goto_auth_tv)?.setOnClickListener {
            startActivityForResult(Intent(it.context,FindAccountAuthInfoActivity::class.java), 100)
        }
    }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request and result codes are not checked, so any return, including a cancel, is passed
        // on as RESULT_OK with whatever data came back.
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_account_auth_tips
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
