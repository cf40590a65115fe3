/*
 * Adapts message-kind summaries to two-line rows built in code with a 12dp padding; all rows share
 * one view type. Each bind sets both text and visibility, since a holder may be reused for a
 * different kind.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

/**
 * Message-center home list: one row per message kind, with its title, latest content and unread
 * count. Rows are built in code.
 */
public class SVMsgAdapter extends DelegateViewAdapter<SVMsgEntity, BaseCallback.ItemHolder<SVMsgEntity>> {

    @Override
    public SVMsgEntity getItem(int position) {
        return (SVMsgEntity) super.getItem(position);
    }

    @Override
    public BaseCallback.ItemHolder<?> createItemHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MsgHolder(row);
    }

    static class MsgHolder extends BaseCallback.ItemHolder<SVMsgEntity> {
        private final TextView titleText;
        private final TextView contentText;

        MsgHolder(LinearLayout row) {
            super(row);
            titleText = new TextView(row.getContext());
            contentText = new TextView(row.getContext());
            row.addView(titleText);
            row.addView(contentText);
        }

        @Override
        public void bind(SVMsgEntity item) {
            if (item == null) {
                return;
            }
            // The title comes from the message tag id, not from any title text on the entity.
            String title = SVMsgEntity.getTitleStr(item.getMsgTagId());
            int unread = item.getUnReadCount();
            // Unread counts above 99 are capped: 5 gives "title (5)", 150 gives "title (99+)", and
            // 0 or less shows the plain title.
            titleText.setText(unread > 0 ? title + " (" + (unread > 99 ? "99+" : unread) + ")" : title);
            contentText.setText(item.getMsgContent());
            // Hidden when content is null or empty, so such a row is one line high. Visibility is
            // set on every bind because a reused row may have been hidden before.
            contentText.setVisibility(item.getMsgContent() == null || item.getMsgContent().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
