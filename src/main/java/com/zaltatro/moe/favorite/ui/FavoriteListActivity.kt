/*
 * Hosts FavoriteListFragment for the logged-in user's id under a fixed title. The screen has no
 * logic and loads nothing itself. Its lifecycle hooks are left empty, and the fragment does all
 * the work.
 */
package com.zaltatro.moe.favorite.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.user.MoeUserDao

/**
 * The current user's favorite folders: FavoriteListFragment under a title bar.
 */
class FavoriteListActivity : SingBaseCompatActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FavoriteListActivity::class.java))
        }
    }

    override fun creatLogic(): BaseLogic? = null

    override fun getCreateData(intent: Intent?) {
    }

    override fun createContetntView(): Int = R.layout.activity_favorite_list

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        titleText.text = "我的收藏夹"
        // After the activity is recreated, the fragment manager restores the earlier fragment, so
        // this check keeps a second one from being added on top.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, FavoriteListFragment.create(MoeUserDao.getUserID(), 3))
                    .commit()
        }
    }

    override fun addListeners() {
    }

    override fun beginAction() {
    }

    override fun onLogicCallback(geter: UIGeter?, action: Int) {
    }
}
