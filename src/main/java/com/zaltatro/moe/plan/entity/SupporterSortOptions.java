/*
 * Source-retained int constants for sorting supporters: 1 by time, 2 by amount.
 */
package com.zaltatro.moe.plan.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SupporterSortOptions {

    /**
     * 时间
     */
    int TIME = 1;

    /**
     * 金额
     */
    int AMOUNT = 2;

}
