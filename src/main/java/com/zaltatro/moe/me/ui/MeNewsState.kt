package com.zaltatro.moe.me.ui

import android.content.Intent
import android.os.Bundle
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.user.MoeUserV2Entity

/**
 * @Description 这个类一般管理的是 未读消息确认
 */
object MeNewsState {
    private var newsFlag = false
    private var redDot = false
    private var userEntity: MoeUserV2Entity? = null


    fun setUserEntity(entity: MoeUserV2Entity?) {
        userEntity = entity
        if (userEntity != null){
            updateRedDot()
        }
    }

    fun hasNews(): Boolean {
        return newsFlag
    }

    fun setHasNews(hasNews: Boolean) {
        if (newsFlag != hasNews) {
            val intent = Intent("update_myhome_tab_news")
            val bundle = Bundle()
            bundle.putInt("KEY_NEWS_TYPE", 100)
            intent.putExtras(bundle)
            MyApplication.getContext().sendBroadcast(intent)
        }
        newsFlag = hasNews
    }

    fun hasAnyNotice(): Boolean {
        return newsFlag || redDot
    }

    fun updateRedDot() {
        userEntity?.let { userEntity ->
            val flag = userEntity.block.any { item: MoeUserV2Entity.BlockInfoEntity -> item.is_reddot == 1 }
            if (flag != redDot) {
                redDot = flag
                val intent = Intent("update_myhome_tab_news")
                MyApplication.getContext().sendBroadcast(intent)
            }
        }
    }
}
