/*
 * Binds user search results to rows showing avatar, identity medals, nickname and signature;
 * tapping a row opens that user's visitor page by user id. Every view type uses the same row
 * layout, and each holder receives the adapter as its SourcePath.
 */
package com.zaltatro.moe.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;

import java.util.ArrayList;

public class SearchUserAdapter extends TempletRecyclerViewAdapter {
    private String keyword;

    public SearchUserAdapter(SourcePath sourcePath, ArrayList<MoeUserEntity> data) {
        super(sourcePath, data);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The base holder is discarded, so the view type has no effect on the row created.
        super.createItemViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_search_user, parent, false),this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setKeyword(String keyword) {
        this.keyword=keyword;

    }

    /**
     * Static, so it reads nothing from the adapter; everything it shows comes from the bound
     * entity.
     */
    public static class VH extends TempletBaseVH<MoeUserEntity> {
        private AvatarLayout avatarView;
        private TextView nameView;
        private TextView signatureView;
        private UserMedalsView medalsView;

        public VH(View itemView,SourcePath sourcePath) {
            super(itemView,sourcePath);
        }

        @Override
        protected void findViews(View v) {
            avatarView=(AvatarLayout)v.findViewById(R.id.iv_head);
            nameView = (TextView) v.findViewById(R.id.tv_search_user_name);
            signatureView = (TextView) v.findViewById(R.id.tv_search_user_rq);
            medalsView = (UserMedalsView) v.findViewById(R.id.rl_rbt_my_medals);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is read at click time, so the tap opens whichever user is bound to the
                    // row at that moment.
                    AppNavigator.openVisitorPageById(getContext(), data.getUserId());
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            avatarView.setUser(data);
            medalsView.showIdentity(data.getIdentity());
            // The nickname goes through StringUtils.toHighlightHtml before display.
            nameView.setText(StringUtils.toHighlightHtml(data.getNickname()));
            // TextUtils.isEmpty covers both null and empty signatures, which are replaced by a
            // fixed placeholder message.
            signatureView.setText(TextUtils.isEmpty(data.getSignature()) ? "等你挖掘更好的TA~" : data.getSignature());
        }
    }
}
