/*
 * Builds each reason cell as a plain TextView and colours it from one shared selection, the reason
 * code held in selectedType. A tap changes that code and rebinds every cell, so at most one cell
 * is highlighted.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The report reasons as a grid of single-choice cells. getSelectedType gives the chosen reason's
 * code, or -1 while none is chosen; a second tap on the chosen cell clears it.
 */
public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.TypeHolder> {

    /**
     * TYPES and NAMES are parallel: index i pairs code TYPES[i] with label NAMES[i], and the cell
     * count comes from TYPES.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5};
    private static final String[] NAMES = {"色情低俗", "违法违规", "侵犯权益", "垃圾广告", "其他"};

    private int selectedType = -1;

    public int getSelectedType() {
        return selectedType;
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TypeHolder(cell);
    }

    @Override
    public void onBindViewHolder(final TypeHolder holder, int position) {
        final int type = TYPES[position];
        TextView cell = (TextView) holder.itemView;
        cell.setText(NAMES[position]);
        // Selection is matched by code, so the cell whose code equals the current choice draws
        // highlighted.
        boolean selected = type == selectedType;
        cell.setSelected(selected);
        cell.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        cell.setBackgroundColor(selected ? 0xFFFF5A5F : 0xFFEEEEEE);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With code 2 chosen, tapping its cell gives -1 and tapping the cell for 4 gives
                // 4; the full rebind then clears the old highlight.
                selectedType = selectedType == type ? -1 : type;
                notifyDataSetChanged();
            }
        });
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        TypeHolder(View itemView) {
            super(itemView);
        }
    }
}
