package com.zaltatro.moe.community.entity

/**
 * One piece of an article post in reading order: its text (String), image (PostImage) or
 * recording (Post.RecordBean).
 */
class ArticlePostContentItem<T>(val data: T)
