/*
 * Contract for the reward settings screen, implemented by RewardPresenterImpl. load fetches
 * settings for showRewardSetting, setImage stores a picture, submit saves text with it and ends in
 * showSaveSuccess, and release drops the view.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.me.entity.RewardSettingEntity
import java.io.File

interface RewardContract {

    interface RewardView {
        /**
         * 显示悬赏设置信息
         */
        fun showRewardSetting(setting: RewardSettingEntity)

        fun showSaveSuccess()
    }

    interface RewardPresenter {
        /**
         * 获取悬赏设置保存条件
         */
        fun load()

        /**
         * 保存悬赏设置
         */
        fun submit(content: String)

        /**
         * 设置图片文件
         */
        fun setImage(file: File)

        /**
         * 释放资源
         */
        fun release()
    }
}
