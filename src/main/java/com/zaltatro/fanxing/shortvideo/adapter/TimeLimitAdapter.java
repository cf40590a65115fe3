/*
 * Shows recording duration limits as labels such as "15S" in a horizontal list driven by
 * SvAutoLocateHorizontalView. The view calls updateSelectedState to colour the selected item white
 * and the others grey, and reads getFooterView. Both bind entry points go to bindLimitHolder,
 * which binds the label and wires up the click.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.widget.SvAutoLocateHorizontalView;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemClickListener;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideoapp.R;

public class TimeLimitAdapter extends DelegateViewAdapter implements SvAutoLocateHorizontalView.SvAutoLocateListener
{
    /**
     * Holds the view from the most recent createTimeLimitHolder call, so it is the last cell
     * inflated; it is null until a holder exists.
     */
    private View footerView;

    public TimeLimitAdapter()
    {
    }

    @Override
    public void bindViewHolder(ItemHolder holder, int position)
    {
        bindLimitHolder((TimeLimitViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindLimitHolder((TimeLimitViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createTimeLimitHolder(parent, viewType);
    }

    public TimeLimitViewHolder createTimeLimitHolder(ViewGroup parent, int viewType)
    {
        footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_record_time_limit_adapter_layout, parent, false);
        return new TimeLimitViewHolder(footerView);
    }

    public void bindLimitHolder(TimeLimitViewHolder timeLimitViewHolder, final int position)
    {
        // DelegateViewAdapter's own binding runs before the label is set.
        super.bindViewHolder(timeLimitViewHolder, position);
        timeLimitViewHolder.bind((SvRecordTimeLimit) getItem(position));
        timeLimitViewHolder.setOnItemClickListener(getItemClickListener());
        timeLimitViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is looked up at tap time, so one registered after binding still
                // gets clicks; the position is the one captured at bind time.
                ItemClickListener clickListener = getItemClickListener();
                if (clickListener != null)
                {
                    clickListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public View getFooterView()
    {
        return footerView;
    }

    @Override
    public void updateSelectedState(boolean isSelected, int viewWidth, RecyclerView.ViewHolder viewHolder, int positionInAdapter)
    {
        if (viewHolder instanceof TimeLimitViewHolder)
        {
            TextView limitText = ((TimeLimitViewHolder) viewHolder).limitText;
            if (!isSelected)
            {
                // Grey for unselected and opaque white for selected; bind also resets to grey, so
                // this call has to follow a bind to keep the highlight.
                limitText.setTextColor(0xFFCCCCCC);
            } else
            {
                limitText.setTextColor(0xFFFFFFFF);
            }
        }
    }


    static class TimeLimitViewHolder extends ItemHolder<SvRecordTimeLimit>
    {

        TextView limitText;

        public TimeLimitViewHolder(View itemView)
        {
            super(itemView);
            limitText = (TextView) itemView.findViewById(R.id.sv_record_limit_tv);
        }

        @Override
        public void bind(SvRecordTimeLimit i)
        {
            // A max of 15 gives "15S"; setTextSize(12) is in sp.
            String limitTv = i.getMax() + "S";
            limitText.setText(limitTv);
            limitText.setTextSize(12);
            limitText.setTextColor(0xFFCCCCCC);
        }
    }
}
