/*
 * Carries an optional circle, an optional topic and a numeric type.
 */
package com.zaltatro.moe.h5.entity

import com.zaltatro.moe.base.BaseEntity

data class JsSendPostEntity(val circle: Circle?, val topic: String?, val type: Int) : BaseEntity
