/*
 * Shows the recordings attached to a post being written, each as a play-state view with a clear
 * button. Clearing does not remove the item here. It reports the position and the view through the
 * listener, which must do the removal. One callback state object serves all rows and is
 * overwritten on each click.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SendRecordAdapter extends TempletRecyclerViewAdapter<SendRecordEntity> {

    /**
     * Reused for every clear click, so a listener must read its fields during itemCallBack; the
     * next click overwrites them.
     */
    private TempletItemState callbackData = new TempletItemState();

    public SendRecordAdapter(Context context, ArrayList data, String SourcePath) {
        super(context, data, SourcePath);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_send_record, parent, false));
    }

    private class VH extends TempletBaseVH<SendRecordEntity> {
        private RecordPlayStateView2 playStateView;
        private ImageView cleanButton;

        public VH(View convertView) {
            super(convertView);
        }

        @Override
        protected void findViews(View convertView) {
            playStateView = (RecordPlayStateView2) convertView.findViewById(R.id.recordPlayStateView);
            cleanButton = (ImageView) convertView.findViewById(R.id.contentRecordClean);
            // The from tag and the enabled field are set once, when the holder is created;
            // bindItem does not touch them.
            playStateView.setFrom("FromPostDetail");
            playStateView.enabled = false;
        }

        @Override
        protected void initViews() {
            cleanButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        // The row position travels in the itemWidth field and viewType 2 tags the
                        // event. The payload is the row's play view, not its entity. The position
                        // can be NO_POSITION (-1) if the row is no longer bound.
                        callbackData.setItemWidth(getAdapterPosition());
                        callbackData.setPayload(playStateView);
                        callbackData.setViewType(2);
                        listener.itemCallBack(callbackData);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            playStateView.setEntity(data);
        }
    }

}
