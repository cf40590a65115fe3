/*
 * Turns a JSON array of SendTxtImgEntity records into text and image contents. Image records are
 * resolved by index against a list supplied beforehand through setImages. Call setImages before
 * parse, because image records without a matching image are skipped.
 */
package com.zaltatro.moe.common.helper

import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.entity.SendContent
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.SendTxtImgEntity

/**
 * 将图文 JSON 解析为文字/图片内容列表
 */
open class SendContentParser {
    private var images: List<IMoeImage>? = null

    fun setImages(images: List<IMoeImage>?): SendContentParser {
        this.images = images
        return this
    }

    fun parse(content: String?): List<SendContent.Content<*>>? {
        // Null or empty input gives null rather than an empty list.
        if (content.isNullOrEmpty()) {
            return null
        }
        val items = GsonUtils.fromJsonList(content, SendTxtImgEntity::class.java)
        val datas = ArrayList<SendContent.Content<*>>(items.size)
        for (item in items) {
            toContent(item)?.let {
                datas.add(it)
            }
        }
        return datas
    }

    protected open fun toContent(item: SendTxtImgEntity): SendContent.Content<*>? {
        var content: SendContent.Content<*>? = null
        if (item.type == 1000) {
            content = SendContent.TextContent(item.content)
        } else if (item.type == 1001) {
            images?.let {
                // With three images, index 2 resolves to the third image, while index 3 produces
                // no content and the item is dropped.
                if (it.isNotEmpty() && it.size > item.index) {
                    content = SendContent.ImageContent(it[item.index])
                }
            }
        }
        return content
    }
}
