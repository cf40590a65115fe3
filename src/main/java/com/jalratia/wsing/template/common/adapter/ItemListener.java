package com.jalratia.wsing.template.common.adapter;

/**
 * Told by a TempletRecyclerViewAdapter's rows what happened to an item: the state carries the
 * view type and the item as payload.
 */
public interface ItemListener {
    void itemCallBack(TempletItemState state);
}
