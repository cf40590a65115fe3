/*
 * Product purchase request for wish-list support that names a chosen return. It always uses
 * ProductType.WISH_SUPPORT and adds "return_id" after the product and "price_type" entries written
 * by its superclasses.
 */
package com.zaltatro.moe.order.entity;

import java.util.Map;

public class ReturnProductRequest extends PayProductReq {

    private final String returnId;

    public ReturnProductRequest(String productId, float productMoney,  String returnId) {
        super(ProductType.WISH_SUPPORT, productId, productMoney);
        this.returnId = returnId;
    }

    @Override
    public Map<String, Object> fillParams(Map<String, Object> params) {
        Map<String, Object> map = super.fillParams(params);
        map.put("return_id", returnId);
        return map;
    }

}
