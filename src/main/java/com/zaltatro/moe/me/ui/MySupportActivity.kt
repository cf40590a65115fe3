/*
 * Shows a MoeVisitorPraiseFragment for the stored user on a titled screen, started through
 * toStartActivity. It reuses the reply screen's layout, and its logic and callback hooks are left
 * empty. initViews sets the title text and puts the fragment into the content container.
 */
package com.zaltatro.moe.me.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.user.MoeUserDao
import com.vivo.push.R

class MySupportActivity : SingBaseCompatActivity() {

    companion object {
        @JvmStatic
        fun toStartActivity(context: Context) {
            context.startActivity(Intent(context, MySupportActivity::class.java))
        }
    }

    override fun creatLogic(): BaseLogic {
        return newLogic()
    }

    override fun getCreateData(data: Intent?) {

    }

    protected fun newLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    override fun findViews() {
        initTitleBar()
    }

    override fun addListeners() {

    }

    override fun createContetntView(): Int {
        return com.zaltatro.moe.R.layout.activity_my_reply
    }

    override fun initViews() {
        titleText.text = "应援"

        var fragment: MoeVisitorPraiseFragment = MoeVisitorPraiseFragment.newInstance(MoeUserDao.getMoeUserEntity())
        // replace leaves a single fragment in the container even if initViews runs again.
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }


    override fun beginAction() {

    }
}
