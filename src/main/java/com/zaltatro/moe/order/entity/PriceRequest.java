/*
 * Virtual-currency order request with price type PayType.CURRENCY. Its constructor is private, so
 * instances come from the two factories, and fillParams adds "price_id" and "money" after
 * "price_type".
 */
package com.zaltatro.moe.order.entity;

import java.util.Map;

/**
 * 虚拟币类请求
 */
public class PriceRequest extends OrderRequest {

    private PriceRequest(String priceId, String money) {
        super(PayType.CURRENCY);
        this.priceId = priceId;
        this.money = money;
    }

    private final String priceId;
    private final String money;

    @Override
    public Map<String, Object> fillParams(Map<String, Object> params) {
        Map<String, Object> map = super.fillParams(params);
        map.put("price_id", priceId);
        map.put("money", money);
        return map;
    }

    public static PriceRequest ofMoney(int money) {
        // A free amount goes out with price_id "0", so ofMoney(30) yields price_id "0" and money
        // "30".
        return new PriceRequest("0", String.valueOf(money));
    }

    public static PriceRequest ofPriceId(String priceId) {
        // The reverse case: the given price id with money "0".
        return new PriceRequest(priceId, "0");
    }

}
