package com.zaltatro.moe.news.entity;

/**
 * Posted when the message list is pulled to refresh, so that other subscribers refresh with it.
 */
public class RefreshEvent {
}
