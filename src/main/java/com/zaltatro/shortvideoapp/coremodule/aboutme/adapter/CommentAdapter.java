/*
 * Shows a flat list of comments, each with the commenter's name and avatar, a formatted time, the
 * comment text and a video cover, followed by one footer row while HeaderAdapter's expanded flag
 * is on. getItemViewType picks the row kind from the position, and createHolder inflates a footer
 * or a comment row for it. CommentHolder.bind fills the row and routes taps to a CommentListener
 * taken from the holder's item listener. An empty list shows no rows, not even the footer.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.video.utils.ImageLoader;

public class CommentAdapter extends HeaderAdapter<SVComment> {

    /**
     * Fills one comment row from the views ContentHolder looks up. Reply and description are made
     * visible on every bind, because LikeItemHolder inflates the same layout and hides the reply
     * view.
     */
    static class CommentHolder extends ContentHolder<SVComment> {

        /**
         * Cached CommentListener; it stays null until a bind finds that the holder's listener
         * implements CommentListener, and each click handler checks it for null.
         */
        private CommentListener actionListener;

        public CommentHolder(View itemView) {
            super(itemView);
        }

        @Override

        public void bind(final SVComment comment) {
            latestView.setText(comment.user_name);
            // comment.addtime is parsed before formatting, unlike the numeric times in the like
            // and fan rows.
            timeView.setText(DateTimeUtil.formatRecentTime(DateTimeUtil.parseDateTime(comment.addtime)));

            replyView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            descView.setText(comment.content);

            AvatarLoader.setAvatarWithSize(avatarView, comment.user_pic,
                    R.drawable.dk_pub_label_icon_head2_160x160,
                    R.drawable.dk_pub_label_icon_head3_160x160,
                    "85x85");
            ImageLoader.with(likeAvatarView)
                    .load(comment.video_cover)
                    .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(likeAvatarView.getContext(), 4.0F)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .show();

            BaseCallback.ItemClickListener listener = getListener();
            // A listener that is not a CommentListener leaves the previously cached value in
            // place.
            if (listener != null && listener instanceof CommentListener) {
                this.actionListener = (CommentListener) listener;
            }

            // Each handler reads getAdapterPosition at tap time, so a row that has moved since
            // binding reports its current position.
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.requestMessages(getAdapterPosition());
                    }

                }
            });

            // The avatar and the name both report onItemClick, so the listener cannot tell which
            // of them was tapped.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            latestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // Returning true consumes the long press even when there is no listener; the comment
            // passed on is the one captured at bind time.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemLongClick(v, getAdapterPosition(), comment);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseCallback.ItemHolder<SVComment> createHolder(ViewGroup parent, int viewType) {
        // Type 1 is the footer row from getItemViewType; any other value builds a comment row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dk_msg_list_common_adapter_footer, parent, false);
            return new FooterHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sv_mine_like_list_adapter, parent, false);
            return new CommentHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // With data, the count is the data size plus the trailing row, so 10 comments with
        // expanded on give 11 rows; an empty list gives 0.
        return dataList.size() > 0 ? dataList.size() + (getTrailingItemCount()) : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is a footer, and only while expanded; with 10 comments that is
        // position 10. Every other row is type 2, since this list has no header.
        if (getExpanded() && position == getItemCount() - 1 && position > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Footer row; there is no data to bind.
     */
    static class FooterHolder extends PlainHolder<SVComment> {

        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVComment entity) {
        }
    }


    /**
     * Adds a long-press callback and a reply callback to onItemClick from
     * HeaderAdapter.OnItemClickListener.
     */
    public static interface CommentListener extends OnItemClickListener {

        void onItemLongClick(View view, int adapterPosition, SVComment comment);

        void requestMessages(int adapterPosition);

    }

}
