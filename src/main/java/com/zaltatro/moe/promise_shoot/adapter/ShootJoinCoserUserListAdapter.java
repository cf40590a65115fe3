/*
 * Shows joined users as bare avatar images, each opening that user's visitor page when tapped. Its
 * protected constructor passes null for both the source path and the data list. Each row's root
 * view is itself the avatar image, so no child views are looked up.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class ShootJoinCoserUserListAdapter extends TempletRecyclerViewAdapter {

    protected ShootJoinCoserUserListAdapter() {
        super(null, null);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        // The adapter is passed as the holder's source path, and every view type uses the same
        // layout.
        return new ItemVH(inflateLayout(parent, R.layout.item_shoot_work_join_user_list, false), this);
    }

    private class ItemVH extends TempletBaseVH<MoeUserEntity> {

        public ItemVH(View view, SourcePath sourcePath) {
            super(view, sourcePath);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The user id is read from data at click time, so the page opened follows the
                    // holder's latest binding.
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });
        }

        /**
         * Nothing to look up, because bindItem draws straight into the root view.
         */
        @Override
        protected void findViews(View view) {

        }

        /**
         * Loads the avatar at 100 by 100 pixels into itemView, whose layout root must be a
         * FrescoDraweeView or the cast throws.
         */
        @Override
        protected void bindItem(int position) {
            ((FrescoDraweeView) itemView).setImageUrlWithPixelSize(data.getAvatar(), 100, 100);
        }
    }
}
