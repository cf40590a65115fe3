/*
 * Groups the two kinds of content, text or an image, under one generic marker interface.
 */
package com.zaltatro.moe.common.entity

import com.zaltatro.moe.community.entity.IMoeImage

/**
 * 发送内容：文字或图片
 */
interface SendContent {
    interface Content<T>


    class TextContent(val text: String) : Content<String>{

    }

    class ImageContent(val image: IMoeImage) : Content<IMoeImage> {

    }
}
