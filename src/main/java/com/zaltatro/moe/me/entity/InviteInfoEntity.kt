/*
 * Carries invite-reward state: countdown times, reward values and claim statuses, visibility
 * flags, the two invite page URLs and a display note.
 */
package com.zaltatro.moe.me.entity

import com.zaltatro.moe.base.BaseEntity

data class InviteInfoEntity(

        var left_hours: Int,

        var left_seconds:Int,

 var default_left_seconds:Int=86400,

        var taobao_status: Int, // 0未领 1 倒计时 2 七天重置

        var taobao_val: Int,

        var lolly_val: Int,

        var lolly_status: Int, // 0未领 1 倒计时 2 七天重置

        var enable_invited: Int, // 1 显示,0不显示

        var enable_invite_other: Int,// 1 显示,0不显示

        var invited_web_url: String, //别人邀请的,邀请码页面,H5

        var invite_web_url: String, //自己邀请的,邀请码页面,H5

        var is_fill_code: Int,// 是否填过邀请码

        var text_info: String = "(限时领取,3天后截止)"
) : BaseEntity
