/*
 * Pairs an image URL with its cached source file, for copying.
 */
package com.zaltatro.moe.utils.sina_move

import com.zaltatro.moe.base.BaseEntity
import java.io.File

data class SinaImgEntity(val imgUrl: String,val srcFile:File) : BaseEntity
