/*
 * Base for lists with no header, where a trailing row at position dataList.size() appears while
 * expanded. Subclasses count that row through getTrailingItemCount and decide row types
 * themselves. ContentHolder looks up the views shared by comment and like rows, and
 * OnItemClickListener is the position callback their holders report to.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class HeaderAdapter<T> extends DelegateViewAdapter<T, BaseCallback.ItemHolder<T>> {

    public static interface OnItemClickListener extends BaseCallback.ItemClickListener {

        public abstract void onItemClick(int adapterPosition);

    }

    /**
     * Holder for rows with no content views, such as footers.
     */
    abstract static class PlainHolder<T> extends BaseCallback.ItemHolder<T> {

        public PlainHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are looked up once per inflated row; CommentAdapter and LikeListAdapter inflate the
     * same layout for this holder.
     */
    abstract static class ContentHolder<T> extends BaseCallback.ItemHolder<T> {
        SVFrescoImageView avatarView;
        SVFrescoImageView likeAvatarView;
        TextView latestView;
        TextView timeView;
        TextView replyView;
        TextView descView;


        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
            likeAvatarView = (SVFrescoImageView) itemView.findViewById(R.id.like_header_iv);
            latestView = (TextView) itemView.findViewById(R.id.latest_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            replyView = (TextView) itemView.findViewById(R.id.reply_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
        }
    }

    /**
     * Changed only through setExpanded, which also sends the matching notification.
     */
    private boolean expanded = false;

    public boolean getExpanded() {
        return expanded;
    }

    /**
     * With no header, position dataList.size() is exactly the trailing row, so 10 items put it at
     * 10. Repeating the current value sends no notification, and neither does an empty list,
     * which shows no trailing row either way.
     */
    public void setExpanded(boolean show){
        if (expanded == show) {
            return;
        }
        expanded = show;
        if (getItems().isEmpty()) {
            return;
        }
        if (expanded) {
            notifyItemInserted(getItems().size());
        } else {
            notifyItemRemoved(getItems().size());
        }
    }

    @Override
    public int getTrailingItemCount() {
        // Returns 1 while expanded; the subclasses add it only when the data is not empty.
        return getExpanded() ? 1 : 0;
    }
}
