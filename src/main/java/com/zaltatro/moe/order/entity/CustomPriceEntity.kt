/*
 * PriceEntity for a user-entered amount, with an empty id, the given fee and money 0.
 */
package com.zaltatro.moe.order.entity

class CustomPriceEntity(fee: Float = 0f) : PriceEntity("", fee, "自定义")
