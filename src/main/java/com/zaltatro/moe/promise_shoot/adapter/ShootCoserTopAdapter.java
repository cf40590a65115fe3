/*
 * Feeds the horizontal featured-coser strip with one card per entry plus a trailing "more" card
 * that opens the official coser list. getItemCount adds that extra position only when there is at
 * least one entry. getItemViewType marks the position equal to the entry count as the more card,
 * and bindViewHolder binds only regular cards, since the more card has no entry behind it. Each
 * card opens the user's visitor page and carries a promise button whose tag holds the user id that
 * ShootSendPromiseClickListener reads.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.click.ShootSendPromiseClickListener;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;
import com.zaltatro.moe.promise_shoot.ui.ShootCoserListOfficialActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class ShootCoserTopAdapter extends TempletRecyclerViewAdapter {

    public ShootCoserTopAdapter(SourcePath path, ArrayList<CoserListEntity> dataList) {
        super(path, dataList);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);

        if (viewType == 2) {
            View view = inflateLayout(parent, R.layout.item_shoot_coser_list_top_item_more, false);
            return new ItemVHMore(view, this);
        } else {
            View view = inflateLayout(parent, R.layout.item_shoot_coser_list_top_item, false);
            return new ItemVH(view, this);
        }

    }

    // The last position holds the "more" item
    @Override
    public int getItemViewType(int position) {
        // For example, 5 entries give 6 positions: positions 0 to 4 are cards and position 5 is
        // the more card.
        if (position == dataList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH vh, int position) {
        // The more card is skipped here because its position is one past the end of the entry
        // list.
        if (vh instanceof ItemVH) {
            super.bindViewHolder(vh, position);
        }

    }

    @Override
    public int getItemCount() {
        if (super.getItemCount() > 0) {
            // Empty data returns 0, so the more card is never shown on its own.
            return super.getItemCount() + 1;
        } else {
            return 0;
        }
    }


    private class ItemVHMore extends TempletBaseVH<CoserListEntity> {

        public ItemVHMore(View view, SourcePath sourcePath) {
            super(view, sourcePath);
        }

        @Override
        protected void findViews(View view) {

        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the official coser list activity with the value 1.
                    ShootCoserListOfficialActivity.toStartActivity(v.getContext(), 1);
                }
            });
        }

        @Override
        protected void bindItem(int position) {

        }
    }

    private class ItemVH extends TempletBaseVH<CoserListEntity> {

        private TextView nicknameView;
        private FrescoDraweeView avatarView;
        private TextView locationView;
        private TextView promiseView;

        public ItemVH(View view, SourcePath sourcePath) {
            super(view, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.avatar_icon);
            locationView = (TextView) view.findViewById(R.id.location_tv);
            nicknameView = (TextView) view.findViewById(R.id.name_tv);
            promiseView = (TextView) view.findViewById(R.id.promise_tv);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The user id is read from data when the click happens, so a recycled card
                    // opens the user it was last bound to.
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUser_id());
                }
            });
            // The shared listener takes its user id from the tag set in bindItem, so the tag has
            // to be set before any click.
            promiseView.setOnClickListener(new ShootSendPromiseClickListener());
        }

        @Override
        protected void bindItem(int position) {
            promiseView.setTag(data.getUser_id());

            // Hides the promise button on the current user's own card; INVISIBLE keeps its space,
            // so the card layout does not shift.
            if (data.getUser_id() == MoeUserDao.getUserIntegerID()) {
                promiseView.setVisibility(View.INVISIBLE);
            } else {
                promiseView.setVisibility(View.VISIBLE);
            }

            // The card shows the post image, not an avatar, requested at 128 by 132.
            avatarView.setImageUrlWithDpSize(data.getPost_img_url(), 128, 132);

            locationView.setText(data.getCity());

            nicknameView.setText(data.getNickname());

        }
    }
}
