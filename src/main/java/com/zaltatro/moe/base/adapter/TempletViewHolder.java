/*
 * Wraps a TempletBaseVH as a CommonViewHolder that shares its item view, so the wrapped holder can
 * sit in this package's adapters. bind forwards the data together with the wrapper's current
 * layout position.
 */
package com.zaltatro.moe.base.adapter;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;

public class TempletViewHolder extends CommonViewHolder {
    private TempletBaseVH templetViewHolder;

    public TempletViewHolder(TempletBaseVH templetViewHolder) {
        super(templetViewHolder.itemView);

        this.templetViewHolder = templetViewHolder;
    }

    public void bind(Object data) {
        templetViewHolder.bindData(data, getLayoutPosition());
    }
}
