/*
 * Order request for buying a product: fixes the price type to PayType.PRODUCT and adds product
 * type, id and amount to the map after the base "price_type" entry.
 */
package com.zaltatro.moe.order.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class PayProductReq extends OrderRequest {

    /**
     * Source-only constant set for productType values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        /**
         * 心愿单
         */
        int WISH_SUPPORT = 1;
    }

    private final int productType;
    private final String productId;
    private final float productMoney;

    public PayProductReq(int productType, String productId, float productMoney) {
        super(PayType.PRODUCT);
        this.productType = productType;
        this.productId = productId;
        this.productMoney = productMoney;
    }

    @Override
    public Map<String, Object> fillParams(Map<String, Object> params) {
        Map<String, Object> map = super.fillParams(params);
        map.put("product_type", productType);
        map.put("product_id", productId);
        // The amount is sent as a string from String.valueOf(float), so 9.9f becomes "9.9" and 10f
        // becomes "10.0".
        map.put("product_money", String.valueOf(productMoney));
        return map;
    }

}
