/*
 * Lets an image through to upload only if it is a local file whose path has no entry in
 * PostContentUtils.jsonCache yet, so images already uploaded are skipped.
 */
package com.zaltatro.moe.community.utils

import com.zaltatro.moe.community.entity.MoeImageFile

import io.reactivex.functions.Predicate

object LocalImageFilter : Predicate<MoeImageFile> {

    @Throws(Exception::class)
    override fun test(t: MoeImageFile): Boolean {
        return t.isLoaclFile && !PostContentUtils.jsonCache.containsKey(t.realImagUrl)
    }
}
