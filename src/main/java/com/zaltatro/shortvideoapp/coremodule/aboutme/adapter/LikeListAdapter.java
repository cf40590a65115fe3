/*
 * Lists likes on short videos: each row shows who liked, when, a sentence naming the video title,
 * and the video cover, with a footer row at the end while expanded. Row counting and typing mirror
 * CommentAdapter, with no header. The profile owner id set on the adapter is copied into each new
 * LikeItemHolder and compared with the current user's id to choose a label in the description.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.video.utils.ImageLoader;

public class LikeListAdapter extends HeaderAdapter<SVMineLikeListEntity.SVMineLikeEntity> {

    static class LikeItemHolder extends ContentHolder<SVMineLikeListEntity.SVMineLikeEntity> {

        /**
         * Copied from the adapter's profileUserId when the holder is created.
         */
        long ownerId;

        public LikeItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVMineLikeListEntity.SVMineLikeEntity entity) {
            if (entity == null) {
                return;
            }

            latestView.setText(entity.nick_name);
            // time is multiplied by 1000 before formatting, as in FansItemHolder.
            timeView.setText(DateTimeUtil.formatRecentTime(entity.time * 1000L));

            // This is the same layout as comment rows, but likes have no reply action, so the
            // reply view is hidden.
            replyView.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);

            // Compares the profile owner with the current user; "Ta" is used when they differ.
            String ownerLabel = ownerId == UserInfoManager.getKugouId() ? "\u4f60" : "Ta";

            // The description is a fixed prefix, the owner label and a fixed phrase, then the
            // title between two fixed characters; a null title appends the text "null".
            StringBuilder builder = new StringBuilder();
            builder.append("\u8d5e\u4e86").append(ownerLabel).append("\u7684\u77ed\u89c6\u9891")
                    .append("\u300a").append(entity.title).append("\u300b");
            descView.setText(builder);

            AvatarLoader.setAvatar(avatarView, entity.img);
            ImageLoader.with(likeAvatarView)
                    .roundingParams(RoundingParams.fromCornersRadius(DisplayUtils.dip2px(likeAvatarView.getContext(), 4.0F)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .load(entity.cover)
                    .show();

            // Only the avatar is clickable here; the listener must implement
            // HeaderAdapter.OnItemClickListener, and the position is read at tap time.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseCallback.ItemClickListener listener = getListener();
                    if (listener instanceof HeaderAdapter.OnItemClickListener) {
                        ((HeaderAdapter.OnItemClickListener) listener)
                                .onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    static class PlaceholderHolder extends PlainHolder<SVMineLikeListEntity.SVMineLikeEntity> {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVMineLikeListEntity.SVMineLikeEntity entity) {

        }
    }

    /**
     * Must be set before rows are created, because each holder keeps the value it was created
     * with.
     */
    private long profileUserId;

    public long getProfileUserId() {
        return profileUserId;
    }

    public void setProfileUserId(long profileUserId) {
        this.profileUserId = profileUserId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Same rule as CommentAdapter: the last row is a footer only while expanded, so 8 likes
        // give 9 rows and position 8 is the footer.
        if (getExpanded() && position == getItemCount() - 1 && position > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, which hides the footer too.
        return dataList.size() > 0 ? dataList.size() + (getTrailingItemCount()) : dataList.size();
    }

    public BaseCallback.ItemHolder<SVMineLikeListEntity.SVMineLikeEntity> createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dk_msg_list_common_adapter_footer, parent, false);
            return new PlaceholderHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sv_mine_like_list_adapter, parent, false);
            LikeItemHolder holder = new LikeItemHolder(itemView);
            // Copied now, so a later setProfileUserId only affects holders created after that
            // call.
            holder.ownerId = getProfileUserId();
            return holder;
        }
    }
}
