package com.zaltatro.fanxing.shortvideo.entity;

/** Asks the sub-category screen to show a new title. */
public class CategoryTitleEvent {
    public String title;
}
