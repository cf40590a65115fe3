/*
 * Adapts costar messages to rows of name line, title and relative time, built in code with a 12dp
 * padding. A footer position is appended past the real items only while noMoreData is true and the
 * list is not empty. getItemCount and getItemViewType both compare against the base count, so the
 * footer is always the last position.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;

/**
 * 合演消息列表：谁与我的作品合演。Rows are built in code; once the list has no more pages a
 * "no more" row follows the last message.
 */
public class HeyanAdapter extends DelegateViewAdapter<SVMsgCostarEntity, BaseCallback.ItemHolder<SVMsgCostarEntity>> {
    /**
     * Message rows use type 0; any position past the base items gets this type.
     */
    private static final int TYPE_FOOTER = 1;

    private boolean noMoreData;

    @Override
    public SVMsgCostarEntity getItem(int position) {
        return (SVMsgCostarEntity) super.getItem(position);
    }

    public void setNoMoreData(boolean noMoreData) {
        // Notifies only on a real change, so repeated calls with the same value cause no rebind.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With 10 messages and noMoreData set, the count is 11 and position 10 is the footer. With
        // no messages it stays 0, so an empty list shows no footer.
        return noMoreData && count > 0 ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= super.getItemCount() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseCallback.ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
        // 12dp in pixels, truncated: at density 2.75 this is 33.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(pad, pad, pad, pad);
            footer.setText("没有更多了");
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseCallback.ItemHolder<SVMsgCostarEntity>(footer);
        }
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CostarHolder(row);
    }

    static class CostarHolder extends BaseCallback.ItemHolder<SVMsgCostarEntity> {
        private final TextView nameText;
        private final TextView titleText;
        private final TextView timeText;

        CostarHolder(LinearLayout row) {
            super(row);
            nameText = new TextView(row.getContext());
            titleText = new TextView(row.getContext());
            timeText = new TextView(row.getContext());
            row.addView(nameText);
            row.addView(titleText);
            row.addView(timeText);
        }

        @Override
        public void bind(SVMsgCostarEntity item) {
            // A null item leaves the reused row showing its previous texts.
            if (item == null) {
                return;
            }
            nameText.setText(item.nick_name + " 与你合演了");
            titleText.setText(item.title);
            // time is in seconds, like the other message lists.
            timeText.setText(DateTimeUtil.formatRecentTime(item.time * 1000L));
        }
    }
}
