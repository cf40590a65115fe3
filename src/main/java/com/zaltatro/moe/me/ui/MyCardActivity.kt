/*
 * Shows the user's card pack from a list handed over in the launching intent. start stores the
 * list under the "taoBaoEntity" key only when it is non-null, and getCreateData reads it back
 * under the same key. initViews shows a tips layout instead of the list when award is 0 and the
 * list is empty. Otherwise it binds MyCardAdapter to the recycler. The help button opens the rule
 * page through the shared H5ClickListener.
 */
package com.zaltatro.moe.me.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.me.adapter.MyCardAdapter
import com.zaltatro.moe.me.entity.TaoBaoEntity
import kotlinx.android.synthetic.main.activtiy_my_card.*

class MyCardActivity : SingBaseCompatActivity() {
    companion object {
        fun start(context : Context, list : ArrayList<TaoBaoEntity>?) {
            val intent = Intent(context, MyCardActivity::class.java)
            if (list != null) {
                intent.putParcelableArrayListExtra("taoBaoEntity", list)
            }
            context.startActivity(intent)
        }
    }

    // Assigned only on the non-empty path of initViews, so it stays uninitialized when the tips
    // layout is shown and must not be read then.
    lateinit var mAdapter : MyCardAdapter
    var taoBaoEntityArrList : ArrayList<TaoBaoEntity>? = null
    // Starts at 0 and is not changed here, so the empty check in initViews depends only on the
    // list.
    var award: Int? = 0

    override fun creatLogic(): BaseLogic? {
        return createLogic()
    }

    protected fun createLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun getCreateData(data : Intent?) {
        if (data != null) {
            // A missing extra becomes an empty list, which leads to the tips layout; if data is
            // null the list stays null and the adapter gets null.
            taoBaoEntityArrList = data.getParcelableArrayListExtra<TaoBaoEntity>("taoBaoEntity") ?: arrayListOf()
        }
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        StatsReporter.trackExposure20087()
        helpButton.setImageResource(R.drawable.my_car_tips_icon)
        titleText.text = "我的卡包"
        // Example: an intent without the extra gives an empty list, so with award 0 the tips show
        // and the method returns before creating the adapter.
        if(award != null && award == 0 && taoBaoEntityArrList != null && taoBaoEntityArrList!!.size == 0)  {
            moe_tips_root_layout.setVisible()
            return
        }
        mAdapter = MyCardAdapter(this, taoBaoEntityArrList, award)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
    }

    override fun addListeners() {
        helpButton.setOnClickListener(H5ClickListener)
    }

    override fun createContetntView(): Int {
        return R.layout.activtiy_my_card
    }

    override fun beginAction() {

    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }
}
