package com.zaltatro.moe.news.entity;

/**
 * One notification of the notification list; the list is only loaded, no field is read.
 */
public class NotificationEntity {
}
