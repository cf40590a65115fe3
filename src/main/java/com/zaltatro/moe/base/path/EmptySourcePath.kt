package com.zaltatro.moe.base.path

/**
 * Both names are "none" rather than null.
 */
class EmptySourcePath : SourcePath {

    override fun getOtherName() = "none"

    override fun getSourcePath() = "none"
}
