/*
 * Lists recording time limits as rows labeled with each entry's maximum plus a seconds suffix, and
 * highlights the selected row by color. A single itemsEnabled flag does two things: through
 * areAllItemsEnabled and isEnabled it tells the list whether rows can be tapped, and when false it
 * dims every row's text to half alpha. Both setters store their value and invalidate the data set.
 * All visible rows are then rebound by TimeLimitViewHolder.bind, which reads the adapter's fields
 * directly.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideo.common.base.AdapterViewHolder;
import com.zaltatro.shortvideoapp.R;

public class TimeLimitAdapter extends BaseListAdapter<SvRecordTimeLimit> {


    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    private boolean itemsEnabled = true;

    public TimeLimitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Ignores position: every row is enabled or disabled together.
        return itemsEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLimitViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sv_record_limit_mode_adapter_layout, parent, false);
            viewHolder = new TimeLimitViewHolder(this, convertView);
        } else {
            viewHolder = (TimeLimitViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, getItem(position));
        return convertView;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetInvalidated();
    }


    public void setItemsEnabled(boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
        notifyDataSetInvalidated();
    }

    static class TimeLimitViewHolder extends AdapterViewHolder<TimeLimitAdapter, SvRecordTimeLimit> {

        private TextView modeText;

        public TimeLimitViewHolder(TimeLimitAdapter adapter, View itemView) {
            super(adapter, itemView);
            modeText = itemView.findViewById(R.id.sv_record_mode_tv);
        }

        public void bind(int position, SvRecordTimeLimit data) {
            modeText.setAlpha(adapter.itemsEnabled ? 1.0f : 0.5f);
            // For example, an entry whose getMax() returns 15 is shown as "15秒".
            modeText.setText(data.getMax() + "秒");
            if (adapter.selectedPosition == position) {
                modeText.setTextColor(0xffffdd22);
            } else {
                modeText.setTextColor(0xfffdfdfd);
            }
        }
    }
}
