/*
 * Shows a list of users, each with avatar, nickname, identity medals, signature and a follow
 * button. Tapping the avatar or the name opens that user's visitor page. The follow button is
 * hidden on the row of the logged-in user and bound to the user on every other row. Rows are built
 * by ItemVH, which receives this adapter as its SourcePath.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class CmyCircleCareAdapter extends TempletRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CmyCircleCareAdapter(SourcePath sourcePath, ArrayList<MoeUserEntity> dataList) {
        super(sourcePath, dataList);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // The adapter itself is passed as the holder's SourcePath.
        return new ItemVH(inflateLayout(parent, R.layout.item_cmy_circle_care_user, false), this);
    }

    private class ItemVH extends TempletBaseVH<MoeUserEntity> {
        private AvatarLayout avatarLayout;
        private TextView nameText;
        private TextView signatureText;
        private CareView careView;
        private UserMedalsView medalsView;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarLayout = view.findViewById(R.id.avatarLayout);
            nameText = view.findViewById(R.id.name);
            signatureText = view.findViewById(R.id.signature);
            careView = view.findViewById(R.id.care_view);
            medalsView = view.findViewById(R.id.user_medals_view);
        }

        @Override
        protected void initViews() {
            // Both listeners read data when clicked, so they open whichever user is bound at that
            // moment, with repeated quick taps filtered by DebouncedClickListener.
            avatarLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });

            nameText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            avatarLayout.setUser(data);
            nameText.setText(data.getNickname());

            // TextUtils.equals compares the string ids and treats two nulls as equal; only rows
            // for other users get a bound follow button.
            if (TextUtils.equals(data.getUser_id(), MoeUserDao.getUserID())) {
                careView.setVisibility(View.GONE);
            } else {
                careView.setVisibility(View.VISIBLE);
                careView.bind(data);
            }

            medalsView.showIdentity(data.getIdentity());

            // A null or empty signature falls back to a fixed placeholder line.
            signatureText.setText(TextUtils.isEmpty(data.getSignature()) ? "等你挖掘更好的TA~" : data.getSignature());

        }
    }
}
