/*
 * Source-retained int constants for the payment channel: 1 for Alipay, 2 for WeChat.
 */
package com.zaltatro.moe.order.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PaymentMethod {
    /**
     * 支付宝
     */
    int ALIPAY = 1;

    /**
     * 微信
     */
    int WECHAT = 2;
}
