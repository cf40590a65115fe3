/*
 * Adds one selected position to BaseRecyclerAdapter, where a negative value means nothing is
 * selected. Changing the selection rebinds only the row that lost it and the row that gained it.
 */
package com.zaltatro.moe.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class SingleSelectAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<T, VH> {
    private int selectedPosition;

    public SingleSelectAdapter(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public SingleSelectAdapter(List<T> items, int selectedPosition) {
        super(items);
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Selecting the current position again returns early, so no row is rebound.
        if (this.selectedPosition == selectedPosition)
            return;

        // 刷新原选中项
        if (this.selectedPosition >= 0)
            notifyItemChanged(this.selectedPosition);

        // The field changes between the two notifies, and rebinding runs later, so both rows read
        // the new value. Moving from 2 to 5 rebinds rows 2 and 5.
        this.selectedPosition = selectedPosition;

        // 选中
        if (selectedPosition >= 0)
            notifyItemChanged(selectedPosition);
    }
}
