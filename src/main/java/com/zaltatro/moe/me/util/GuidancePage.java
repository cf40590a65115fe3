/*
 * Source-retained annotation grouping int codes 0 to 5 for screens named in the comments:
 * my-follow page, follow dialog, home page, post detail, circle detail and followed circles. It is
 * absent from compiled classes.
 */
package com.zaltatro.moe.me.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GuidancePage {
    /**
     * MainActivity中我的关注页
     */
    int MAIN_MY_FOLLOW = 0;

    /**
     * MainActivity中关注对话框
     */
    int MAIN_FOLLOW_DIALOG = 1;

    /**
     * MainActivity中主页
     */
    int HOME_PAGE = 2;

    /**
     * 帖子详情页
     */
    int POST_DETAIL = 3;

    /**
     * 社团详情页
     */
    int CIRCLE_DETAIL = 4;

    /**
     * 首页关注社团
     */
    int MY_FOLLOW_CIRCLE = 5;
}
