/*
 * Holds a click type and a post id together as one event value.
 */
package com.zaltatro.moe.news.entity

class BlockMessageEvent(val clickType: Int, val post_id: String)
