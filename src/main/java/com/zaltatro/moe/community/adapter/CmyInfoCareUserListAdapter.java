/*
 * Lists users as avatar images. Each row's root view is itself a FrescoDraweeView, loaded with the
 * user's avatar at 100 by 100 pixels. A tap on a row opens that user's visitor page.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;

/**
 * Description：关注用户头像列表
 */
public class CmyInfoCareUserListAdapter extends TempletRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CmyInfoCareUserListAdapter(SourcePath source, ArrayList<MoeUserEntity> pairs) {
        super(source, pairs);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int itemViewType) {
        super.createItemViewHolder(parent, itemViewType);
        // There is a single view type, so the type argument is ignored. The inflated root must be
        // a FrescoDraweeView, because bindItem casts itemView to it.
        return new ItemVH(inflateLayout(parent, R.layout.item_cmy_info_care_user_list, false), this);
    }

    private static class ItemVH extends TempletBaseVH<MoeUserEntity> {

        public ItemVH(View inflate, SourcePath sourcePath) {
            super(inflate, sourcePath);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Ignores taps that arrive before any user is bound.
                    if (data == null) {
                        return;
                    }
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });
        }

        @Override
        protected void findViews(View inflate) {
        }

        @Override
        protected void bindItem(int position) {
            // A row with no user keeps whatever image it showed before.
            if (data == null) {
                return;
            }
            FrescoDraweeView avatarView = (FrescoDraweeView) itemView;
            avatarView.setImageUrlWithPixelSize(data.getAvatar(), 100, 100);
        }
    }
}
