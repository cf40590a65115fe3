/*
 * Lists fans or followed users under one header row that shows a total, with an optional footer
 * row from FooterAdapter. The adapter stores the total and the follow mode itself. getFansEntity
 * turns them into a synthetic entity for row 0, and getItem returns that entity, so
 * FansHeaderHolder can pick its label and number. createHolder copies the header and follow-mode
 * settings into each new FansItemHolder, whose bind shows the avatar, name, sign, time and a
 * follow button that reports taps to a FollowListener.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.video.utils.ImageLoader;

public class FansListAdapter extends FooterAdapter<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

    /**
     * Holder for the footer row; it binds nothing.
     */
    static class PlaceholderHolder extends BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {

        }
    }

    static class FansHeaderHolder extends FooterAdapter.HeaderHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {

        /**
         * The header row is made non-clickable and given a fixed background once, at construction.
         */
        public FansHeaderHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(null);
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.fx_viewlist_tag_back));
        }

        @Override
        public void bind(SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
            if (entity == null) {
                return;
            }
            // isFollow is 1 in follow mode and selects between two fixed labels; in this synthetic
            // entity, time carries the total rather than a time.
            if (entity.isFollow == 1) {
                titleView.setText("\u603b\u7c89\u4e1d\u6570 " + entity.time);
            } else {
                titleView.setText("\u603b\u5173\u6ce8\u6570 " + entity.time);
            }
            // The cast requires the title view to sit in a LinearLayout; the left margin is 15dp
            // converted to pixels for the current density.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            params.leftMargin = DisplayUtils.dip2px(titleView.getContext(), 15.0F);
            titleView.setLayoutParams(params);
        }
    }

    static class FansItemHolder extends FooterAdapter.UserHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> {
        public boolean followMode = true;

        public FansItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final SVMineFansFollowListEntity.SVMineFansFollowEntity entity) {
            if (entity == null) {
                return;
            }
            nicknameView.setText(entity.nick_name);
            descView.setText(entity.sign);
            // time is multiplied by 1000, as in LikeItemHolder; the long literal keeps the product
            // in long arithmetic.
            timeView.setText(DateTimeUtil.formatRecentTime(entity.time * 1000L));

            // An empty image, or either of two specific image paths, falls back to the local
            // default head drawable. Any other image loads as a circle with a white overlay and a
            // different placeholder.
            if (!TextUtils.isEmpty(entity.img) && !entity.img.contains("/fxusercmdavata/system.gif") &&
                    !entity.img.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                ImageLoader.with(avatarView).load(entity.img)
                        .placeholder(R.drawable.dk_pub_label_icon_head3_160x160)
                        .roundingParams(RoundingParams.asCircle().setOverlayColor(0xFFFFFFFF))
                        .show();
            } else {
                avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            }


            // The current user's own row hides the follow button; INVISIBLE keeps the button's
            // space, so the row layout does not shift.
            if (entity.kugou_id == UserInfoManager.getKugouId()) {
                focusView.setVisibility(View.INVISIBLE);
            } else {
                focusView.setVisibility(View.VISIBLE);
                // Status 3 and status 4 count as followed and get distinct labels; any other
                // status shows the follow label and icon, with the view checked. For example,
                // status 4 gives the second label, no icon and an unchecked view.
                boolean followed = (entity.status == 3 || entity.status == 4);
                String followText = followed ? (entity.status == 3 ? "\u5df2\u5173\u6ce8" : "\u4e92\u76f8\u5173\u6ce8") : "\u5173\u6ce8";
                int icon = followed ? 0 : R.drawable.dk_pub_list_icon_follow_24x24;
                focusView.setChecked(!followed);
                focusView.setText(followText);
                focusView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

                // Captured at bind, so a tap reports the state the row displays; the position is
                // read at tap time.
                final boolean followedFlag = followed;
                focusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseCallback.ItemClickListener listener = getListener();
                        if (listener instanceof FollowListener) {
                            ((FollowListener) listener).onFollowClick(followedFlag, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Total shown in the header row; the caller sets it, and it is not derived from the list.
     */
    private int count;
    /**
     * Chooses the header label; it is read when holders are created and whenever row 0's entity is
     * built.
     */
    private boolean followMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public SVMineFansFollowListEntity.SVMineFansFollowEntity getItem(int position) {
        return getFansEntity(position);
    }

    public void setFollowMode(boolean followMode) {
        this.followMode = followMode;
    }

    public boolean getFollowMode() {
        return this.followMode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Clamped at zero, so decrementing 0 leaves 0 rather than -1.
     */
    public void decrementCount() {
        this.count--;
        if (this.count < 0) {
            this.count = 0;
        }
    }

    private int getCount() {
        return this.count;
    }

    public SVMineFansFollowListEntity.SVMineFansFollowEntity getFansEntity(int position) {
        // Row 0 gets a fresh entity on every call, carrying the current count and followMode. With
        // count 12 and follow mode on, time is 12 and isFollow is 1.
        if (getItemViewType(position) == 0) {
            // the header row shows the total count
            SVMineFansFollowListEntity.SVMineFansFollowEntity entity = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
            entity.time = getCount();
            entity.isFollow = followMode ? 1 : 0;
            return entity;
        } else {
            // Other rows go through FooterAdapter.getItem, which shifts the position past the
            // header.
            return super.getItem(position);
        }
    }

    public BaseCallback.ItemHolder<SVMineFansFollowListEntity.SVMineFansFollowEntity> createHolder(ViewGroup parent, int viewType) {
        // View types come from FooterAdapter.getItemViewType: 0 is the header, 1 the footer, and
        // anything else a user row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sv_mine_fans_list_adapter_header_layout, parent, false);
            return new FansHeaderHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dk_msg_list_common_adapter_footer, parent, false);
            return new PlaceholderHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.sv_mine_fans_list_adapter_layout, parent, false);
            FansItemHolder fansItemHolder = new FansItemHolder(itemView);
            // Both values are copied at creation, so a later change to headerShown or followMode
            // does not reach holders that already exist and are being reused.
            fansItemHolder.focused = getHeaderShown();
            fansItemHolder.followMode = this.followMode;
            return fansItemHolder;
        }
    }
}
