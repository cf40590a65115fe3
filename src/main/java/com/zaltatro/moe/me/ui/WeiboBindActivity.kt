/*
 * Lets the user submit a Weibo id. The submit button reads the text field at click time and passes
 * it to queryAccount on the UserBindLogic that creatLogic supplies. The logic answers through
 * onLogicCallback: code 16 opens WeiboSyncActivity and code 17 shows a failure toast. Setup only
 * adds the title bar and its text; the other hooks are empty.
 */
package com.zaltatro.moe.me.ui

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.logic.UserBindLogic

/**
 * Function: 绑定微博id
 */

class WeiboBindActivity : SingBaseCompatActivity() {
    override fun creatLogic(): BaseLogic {
        return createWeiboLogic()
    }

    override fun getCreateData(intent: Intent) {

    }

    /**
     * creatLogic returns this, so the cast of logic in addListeners holds.
     */
    protected fun createWeiboLogic(): UserBindLogic {
        return UserBindLogic(TAG, this)
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.text = "绑定微博id"
    }

    override fun addListeners() {
        findViewById<Button>(R.id.weibo_submit_btn).setOnClickListener {
            val weiboId = findViewById<EditText>(R.id.weibo_id_et).text.toString()
            (logic as UserBindLogic).queryAccount(weiboId)
        }
    }

    override fun beginAction() {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_sina_bind_activity
    }

    override fun onLogicCallback(get: UIGeter?, what: Int) {
        // Any other callback code is ignored.
        when (what) {
            16 ->
                WeiboSyncActivity.start(this)
            17 ->
                showToast("绑定失败了")
        }
    }
}
