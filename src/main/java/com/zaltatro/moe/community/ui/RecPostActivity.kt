/*
 * Shows a "推荐" title bar above a RecommendedCircleFragment placed in R.id.container, and start
 * launches it from any Context. Its logic object is a ListJsonParser built with the activity's
 * TAG. The remaining SingBaseCompatActivity hooks are left empty.
 */
package com.zaltatro.moe.community.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.district.ui.RecommendedCircleFragment

class RecPostActivity : SingBaseCompatActivity() {
 
    override fun creatLogic(): BaseLogic = createPresenter()

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.text = "推荐"
        // The check stops a second fragment from being added when the fragment manager has already
        // restored one after recreation.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, RecommendedCircleFragment())
                    .commit()
        }
    }

    override fun addListeners() {

    }

    override fun createContetntView(): Int = R.layout.activity_rec_post_test

    override fun beginAction() {

    }
    
    override fun getCreateData(data: Intent?) {

    }
    
    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {

    }
    
    protected fun createPresenter() = ListJsonParser(TAG, this)

    companion object {
        fun start(context: Context) {
            Intent(context, RecPostActivity::class.java)
                    .let { context.startActivity(it) }
        }
    }
}
