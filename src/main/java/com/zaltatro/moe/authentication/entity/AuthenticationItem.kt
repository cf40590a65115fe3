/*
 * Holds one row of AuthenticationAdapter; status takes the AuthenticationInfosEntity codes.
 */
package com.zaltatro.moe.authentication.entity

class AuthenticationItem(
        val id : Int,
        val icon : Int,
        val title : String?,
        val desc : String?,
        val status : Int,
        private var selected : Boolean)
