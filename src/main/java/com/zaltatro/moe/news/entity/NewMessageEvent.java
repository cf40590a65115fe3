package com.zaltatro.moe.news.entity;

public class NewMessageEvent {
}
