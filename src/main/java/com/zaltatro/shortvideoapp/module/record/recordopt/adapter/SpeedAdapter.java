/*
 * Shows a list of speed entries as text rows built from a shared row layout, and colors the row at
 * selectedPosition differently from the rest. getView inflates a row only when no recycled view is
 * passed in; otherwise it reuses the holder kept in the view's tag. Every row is rebound through
 * SpeedViewHolder.bind, which reads the adapter's selectedPosition directly. setSelectedPosition
 * invalidates the data set, so every visible row is rebound with the new highlight.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideo.common.base.AdapterViewHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.entity.SvRecordSpeedEntity;

public class SpeedAdapter extends BaseListAdapter<SvRecordSpeedEntity> {
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made; an index outside
     * the list highlights no row.
     */
    private int selectedPosition = 0;

    public SpeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeedViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sv_record_limit_mode_adapter_layout, parent, false);
            viewHolder = new SpeedViewHolder(this, convertView);
        } else {
            // Relies on the recycled view's tag already holding its SpeedViewHolder.
            viewHolder = (SpeedViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, getItem(position));
        return convertView;
    }


    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetInvalidated();
    }


    static class SpeedViewHolder extends AdapterViewHolder<SpeedAdapter, SvRecordSpeedEntity> {

        private TextView speedText;

        public SpeedViewHolder(SpeedAdapter adapter, View itemView) {
            super(adapter, itemView);
            speedText = itemView.findViewById(R.id.sv_record_mode_tv);
        }

        public void bind(int position, SvRecordSpeedEntity data) {

           speedText.setText(data.label);
           if (adapter.selectedPosition == position) {
                speedText.setTextColor(0xffffdd22);
            } else {
                speedText.setTextColor(0xfffdfdfd);
            }
        }
    }
}
