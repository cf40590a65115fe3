/*
 * Shows a list of users, each row with avatar, nickname, a coser badge and medal tags, and opens
 * that user's visitor page when a row is tapped. onCreateViewHolder inflates one row layout for
 * every view type and wraps it in ItemVH. ItemVH looks up its child views, installs its click
 * listener in initViews and fills the views in bindItem from the MoeUserEntity it holds.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class JoinCoserListAdapter extends TempletRecyclerViewAdapter {

    public JoinCoserListAdapter(SourcePath path, ArrayList<MoeUserEntity> dataList) {
        super(path, dataList);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        View view = inflateLayout(parent, R.layout.item_join_coser_view, false);

        // The adapter itself is passed as the holder's source path, which compiles only because
        // the base adapter type is a SourcePath.
        return new ItemVH(view, this);
    }

    public class ItemVH extends TempletBaseVH<MoeUserEntity> {

        private FrescoDraweeView avatarView;
        private ImageView verifiedIcon;
        private TextView nameView;
        private LinearLayout tagLayout;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_avatar);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.name);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
        }

        @Override
        protected void initViews() {
            // The listener reads data when the click happens, not when it is installed, so a
            // recycled holder opens the profile of whichever user it was last bound to.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId_int());
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // The avatar is requested at 60 by 60 through the dp-size call.
            avatarView.setImageUrlWithDpSize(data.getAvatar(), 60, 60);
            nameView.setText(data.getNickname());

            // Badge visibility and the medal views inside tagLayout are left to UserViewUtils,
            // which receives the whole entity.
            UserViewUtils.showCoserIcon(data, verifiedIcon);
            UserViewUtils.addUserMedals(tagLayout, data);
        }
    }
}
