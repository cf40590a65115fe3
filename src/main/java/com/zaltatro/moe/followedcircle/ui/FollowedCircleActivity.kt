/*
 * Screen for the current user's followed circles. initViews sets the title and places a
 * FollowedCircleFragment in the content container, and toStartActivity opens the screen from any
 * Context. The logic is a ListJsonParser. Most base hooks are left empty.
 */
package com.zaltatro.moe.followedcircle.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.user.MoeUserDao
import com.vivo.push.R

class FollowedCircleActivity : SingBaseCompatActivity() {

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    override fun createContetntView(): Int {
        // Uses the activity_my_reply layout.
        return com.zaltatro.moe.R.layout.activity_my_reply
    }

    override fun beginAction() {


    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.text = "我的圈子"
        // Source type 3 is passed, so the fragment keeps the pull-to-refresh that type 2 would
        // remove.
        val newInstance = FollowedCircleFragment.newInstance(MoeUserDao.getUserID(), 3)
        // This R is the imported com.vivo.push.R, while the layout id above comes from the app's
        // own R.
        supportFragmentManager.beginTransaction().replace(R.id.content, newInstance).commit()
    }

    override fun addListeners() {

    }

    override fun creatLogic(): BaseLogic {
        return ListJsonParser(TAG, this)

    }


    override fun getCreateData(data: Intent?) {

    }

    companion object {

        @JvmStatic
        fun toStartActivity(context: Context) {
            val intent = Intent(context, FollowedCircleActivity::class.java)
            context.startActivity(intent)
        }
    }
}
