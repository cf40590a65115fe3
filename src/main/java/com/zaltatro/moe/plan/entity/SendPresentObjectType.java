/*
 * Source-retained int constants for what a present is sent to: 1 for a post, 2 for a plan.
 */
package com.zaltatro.moe.plan.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SendPresentObjectType {

    /**
     * 帖子
     */
    int POST = 1;

    /**
     * 计划
     */
    int PLAN = 2;

}
