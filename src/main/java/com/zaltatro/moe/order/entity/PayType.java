/*
 * Source-retained int constants for the price type an order request sends: 0 for virtual currency,
 * 1 for a product.
 */
package com.zaltatro.moe.order.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayType {

    /**
     * 虚拟币
     */
    int CURRENCY = 0;

    /**
     * 商品
     */
    int PRODUCT = 1;

}
