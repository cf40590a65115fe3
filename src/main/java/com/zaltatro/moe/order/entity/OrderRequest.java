/*
 * Base order-request parameters: keeps the PayType price type and writes it as "price_type" into a
 * caller-supplied map, which each subclass extends after calling this first.
 */
package com.zaltatro.moe.order.entity;

import java.util.Map;

/**
 * 下单请求参数的基类
 */
public class OrderRequest {

    public final int priceType;

    public OrderRequest(@PayType int priceType) {
        this.priceType = priceType;
    }

    /**
     * 所有子类都应该调用该方法
     */
    public Map<String, Object> fillParams(Map<String, Object> params) {
        params.put("price_type", priceType);
        return params;
    }

}
