/*
 * Carries the fixed set of signed start-up values for a face-verification session, mapped by Gson
 * from matching JSON key names.
 */
package com.zaltatro.moe.me.entity

import com.zaltatro.moe.base.BaseEntity

data class AuthSDKInitInfoEntity(
    var nonce: String?,
    var order_no: String,
    var sign: String,
    var app_id: String,
    var version: String,
    var verify_mod: Int,
    var biz_seq_no: String,
    var ticket: String,
    var license: String,
    var user_id: String,
    var face_id: String
) : BaseEntity{

}
