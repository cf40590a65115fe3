/*
 * Base for lists with one header row at position 0, the data rows after it and an optional footer
 * row at the end; all rows disappear while the data is empty. getItemCount, getItemViewType and
 * getItem agree on this layout by offsetting data positions by getHeaderCount. setFooterShown and
 * removeItem send RecyclerView notifications that match the same layout. HeaderHolder and
 * UserHolder look up the row views that subclasses such as FansListAdapter bind.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class FooterAdapter<T> extends DelegateViewAdapter<T, BaseCallback.ItemHolder<T>> {
    /**
     * Header row with a single title view; subclasses bind it.
     */
    static class HeaderHolder<T> extends BaseCallback.ItemHolder<T> {

        TextView titleView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.adapter_header);

        }

        @Override
        public void bind(T data) {

        }
    }


    /**
     * User-row views are looked up once per inflated row; binding is left to subclasses.
     */
    static class UserHolder<T> extends BaseCallback.ItemHolder<T> {

        SVFrescoImageView avatarView;
        TextView nicknameView;
        TextView descView;
        TextView timeView;
        CheckedTextView focusView;

        /**
         * Set from the adapter's headerShown when FansListAdapter creates the holder.
         */
        boolean focused;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            focusView = (CheckedTextView) itemView.findViewById(R.id.focus_tv);
        }

        @Override
        public void bind(T data) {

        }
    }

    /**
     * Follow-button callback; FansItemHolder passes whether the row was shown as followed, plus
     * its position.
     */
    public static interface FollowListener extends BaseCallback.ItemClickListener {
        void onFollowClick(boolean toFollow, int adapterPosition);
    }

    /**
     * Only stored; getHeaderCount stays 1 either way.
     */
    private boolean headerShown;
    private boolean footerShown = false;

    public boolean getHeaderShown() {
        return this.headerShown;
    }

    public void setHeaderShown(boolean show) {
        this.headerShown = show;
    }

    public boolean getFooterShown() {
        return this.footerShown;
    }

    /**
     * The early returns keep insert and remove notifications paired with an actual change of
     * rows; an empty list shows no footer either way. The footer row sits after the header.
     */
    public void setFooterShown(boolean show) {
        if (this.footerShown == show) {
            return;
        }
        this.footerShown = show;
        if (getItems().isEmpty()) {
            return;
        }
        if (footerShown) {
            // With 5 items, the footer is inserted at 5 + 1 = 6.
            notifyItemInserted(getItems().size() + getHeaderCount());
        } else {
            notifyItemRemoved(getItems().size() + getHeaderCount());
        }
    }

    @Override
    public int getTrailingItemCount() {
        return getFooterShown() ? 1 : 0;
    }

    // 0: header, 1: footer, 2: regular item
    @Override
    public int getItemViewType(int position) {
        // The footer is the last row; 5 items with the footer shown give 7 rows, and position 6 is
        // type 1.
        if (getFooterShown() && position == getItemCount() - 1 && position > 0)
            return 1;
        else {
            return position == 0 ? 0 : 2;
        }
    }

    @Override
    public T getItem(int position) {
        // The header returns null; any other row p maps to data index p - 1.
        return getItemViewType(position) == 0 ? null : super.getItem(position - getHeaderCount());
    }

    @Override
    public void removeItem(int position) {
        final int dataPosition = position - getHeaderCount();
        // Taken before the removal, so the notifications describe the rows as they were.
        final int count = getItemCount();
        if (dataPosition >= 0 && dataPosition < dataList.size()) {
            dataList.remove(dataPosition);
        }
        // A position outside the old rows sends no notification.
        if (position >= 0 && position < count) {
            if (dataList.isEmpty()) {
                // The last item takes the header and footer with it.
                notifyItemRangeRemoved(0, count);
                return;
            }
            notifyItemRemoved(position);
            // Row 0 is rebound so that a header showing a total, such as FansHeaderHolder's, can
            // update.
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        final int count = super.getItemCount();
        // For example, 5 items give 6 rows, or 7 with the footer; no items give 0.
        return count == 0 ? 0 : count + getHeaderCount() + getTrailingItemCount();
    }

    @Override
    public int getHeaderCount() {
        return 1;
    }
}
