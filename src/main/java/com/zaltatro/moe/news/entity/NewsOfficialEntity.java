package com.zaltatro.moe.news.entity;

/**
 * One official message of the official message list; the list is only loaded and counted, no
 * field is read.
 */
public class NewsOfficialEntity {
}
