/*
 * Turns a post's ordered article blocks into display items and into plain text. Text blocks use
 * their own content, while image and record blocks point by index into the post's images or
 * records, so the block order sets the reading order.
 */
package com.zaltatro.moe.community.helper

import com.zaltatro.moe.community.entity.ArticlePostContentItem
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.SendTxtImgEntity

object ArticleContentHelper {

    @JvmStatic
    fun toContentItems(post: Post): List<ArticlePostContentItem<*>>? {
        val items = post.articleContent

        if (items.isNullOrEmpty()) {
            return null
        }

        // Blocks with an unknown type, or an index past the end of their list, are dropped instead
        // of failing, so the result can be shorter than the block list.
        return items.mapNotNull { item ->
            when (item.type) {
                SendTxtImgEntity.TYPE_TXT -> ArticlePostContentItem(item.content)
                SendTxtImgEntity.TYPE_IMG -> post.images.takeIf { !it.isNullOrEmpty() && it.size > item.index }?.let {
                    ArticlePostContentItem(it[item.index])
                }

                SendTxtImgEntity.TYPE_RECORD -> post.records.takeIf { !it.isNullOrEmpty() && it.size > item.index }?.let {
                    ArticlePostContentItem(it[item.index])
                }

                else -> null
            }
        }
    }

    @JvmStatic
    fun buildArticleText(post: Post): String {
        val items = post.articleContent

        if (items.isNullOrEmpty()) {
            return ""
        }

        val builder = StringBuilder()

        for (item in items) {
            if (item.type == SendTxtImgEntity.TYPE_TXT) {
                // Separates text blocks with single newlines and skips all other blocks: text "a",
                // an image, then text "b" gives "a\nb".
                if (builder.isNotEmpty()) {
                    builder.append('\n')
                }

                builder.append(item.content)
            }
        }

        return builder.toString()
    }

}
