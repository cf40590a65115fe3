/*
 * Holds a circle's numeric id with an optional name and URL.
 */
package com.zaltatro.moe.h5.entity

import com.zaltatro.moe.base.BaseEntity

data class Circle(val id: Int, val name: String?, val url: String?) : BaseEntity
