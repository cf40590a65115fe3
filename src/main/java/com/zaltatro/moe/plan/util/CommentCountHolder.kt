/*
 * Marker interface; its one implementation simply carries a discussion comment count.
 */
package com.zaltatro.moe.plan.util

interface CommentCountHolder {
    class CommentCount(val discussCommentCount: Int) : CommentCountHolder
}
