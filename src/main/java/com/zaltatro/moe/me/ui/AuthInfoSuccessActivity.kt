/*
 * Confirms a completed real-name verification. launch passes the is18 flag as an Intent extra, and
 * beginAction marks the stored user entity as real-named, copies that flag onto it (0 when the
 * extra is missing) and saves it through MoeUserDao. The OK button only closes the screen.
 */
package com.zaltatro.moe.me.ui

import android.content.Context
import android.content.Intent
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.user.MoeUserDao
import kotlinx.android.synthetic.main.activity_auth_success.*

class AuthInfoSuccessActivity : SingBaseCompatActivity() {
    override fun creatLogic(): BaseLogic {
        return buildLogic()
    }

    override fun getCreateData(data: Intent) {

    }

    companion object {
        const val KEY_IS18 = "KEY_IS18"
        /**
         * Called by AuthInfoActivity once the server reports is_auth 1, with is18 taken from the
         * result's mIs18.
         */
        fun launch(context: Context, is18: Int) {
            val intent = Intent(context, AuthInfoSuccessActivity::class.java)
            intent.putExtra(KEY_IS18, is18)
            context.startActivity(intent)
        }
    }

    protected fun buildLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun findViews() {

        initTitleBar()
    }

    override fun initViews() {
        titleText.text = ""
    }

    override fun addListeners() {
        ok_btn.setOnClickListener {
            finish()
        }
    }

    // The stored user is updated here, not from the OK button, so it is saved even if the screen
    // is left another way.
    override fun beginAction() {
        val userEntity = MoeUserDao.getMoeUserEntity()
        userEntity.is_realname = 1
        userEntity.setmIs18(intent.getIntExtra(KEY_IS18, 0))
        MoeUserDao.saveUserEntity(userEntity)
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_auth_success
    }

}
