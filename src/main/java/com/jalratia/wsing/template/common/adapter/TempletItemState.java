/*
 * Plain mutable holder for an item's view type, width, height and untyped payload; nothing here
 * reads or checks them, so the ints stay 0 and payload null until set.
 */
package com.jalratia.wsing.template.common.adapter;

public class TempletItemState {

    private int viewType;
    private int itemWidth;
    private int itemHeight;
    private Object payload;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
