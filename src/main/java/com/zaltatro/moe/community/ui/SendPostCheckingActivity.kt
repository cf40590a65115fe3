/*
 * Shows a waiting screen after a post has been sent for review. start() puts an optional text
 * under the "message" extra, getCreateData copies it into message, and initViews shows it in
 * parentheses below fixed tip and title text. The one button opens RecPostActivity and closes this
 * screen. beginAction and onLogicCallback do nothing, so no data is loaded here.
 */
package com.zaltatro.moe.community.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import kotlinx.android.synthetic.main.activity_send_post_checking_show.*

class SendPostCheckingActivity: SingBaseCompatActivity() {
    // Starts as "", but becomes null when the intent has no "message" extra, because
    // getStringExtra returns null in that case.
    var message: String? = ""
    override fun creatLogic(): BaseLogic {
        return buildLogic()
    }
    protected fun buildLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    // initViews reads message, so this must run before it; with no intent, message keeps its
    // initial "".
    override fun getCreateData(data: Intent?) {
        if( data != null ){
            message = data.getStringExtra("message")
        }
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        checking_tips_tv.text = "稿件审核中,请耐心等待哟(>^ω^<)"
        titleText.text = "等待审核中"
        // A null message leaves message_tv as the layout set it; for example, "abc" is shown as
        // "（abc）" with full-width parentheses.
        message?.let {
            message_tv.text = "（$it）"
        }
    }

    override fun createContetntView(): Int {
        return R.layout.activity_send_post_checking_show
    }

    override fun addListeners() {
        to_look_tv.setOnClickListener {
            with(it.context){
                RecPostActivity.start(this)
                // finish() closes this activity, so going back from RecPostActivity does not
                // return to the waiting screen.
                finish()
            }
        }
    }

    override fun beginAction() {

    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    companion object {
        /**
         * A null context does nothing, and no error is shown; a null message is still put into the
         * intent.
         */
        fun start(context: Context?, message: String?){
            context?.let {
                val intent = Intent( context, SendPostCheckingActivity::class.java )
                intent.putExtra("message",message)
                it.startActivity(intent)
            }
        }
    }
}
