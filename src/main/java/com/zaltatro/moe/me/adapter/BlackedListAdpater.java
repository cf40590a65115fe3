/*
 * Adapts a list of MoeUserEntity into blocked-user rows, each with an avatar, a nickname, medal
 * tags and a clear button. A tap on clear is passed to the listener given to setClearListener. The
 * row's user is attached as the clicked view's tag, so that listener can tell which user was
 * chosen. Taps on the avatar or the name open that user's visitor page.
 */
package com.zaltatro.moe.me.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

public class BlackedListAdpater extends TempletRecyclerViewAdapter{

    /**
     * This may be null, in which case taps on clear do nothing. It is read at click time, so it
     * can be set after the rows already exist.
     */
    private View.OnClickListener clearListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View holder creation is routed through createItemViewHolder, so both entry points return
        // the same ItemVH.
        return createItemViewHolder(parent, viewType);
    }

    public void setClearListener(View.OnClickListener clearListener) {
        this.clearListener = clearListener;
    }

    public BlackedListAdpater(SourcePath filePath, ArrayList<MoeUserEntity> dataList) {
        super(filePath, dataList);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // The adapter itself is passed as the holder's SourcePath.
        return new ItemVH(inflater.inflate(R.layout.moe_blacked_list, parent, false), this);
    }


    private class ItemVH extends TempletBaseVH<MoeUserEntity> {

        private FrescoDraweeView avatarView;
        private TextView nameView;
        private TextView clearView;
        private LinearLayout tagContainer;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.avatar_dfv);
            nameView = (TextView) view.findViewById(R.id.user_name_tv);
            clearView = (TextView) view.findViewById(R.id.clear_tv);
            tagContainer = (LinearLayout) view.findViewById(R.id.tag_container_ll);
        }

        @Override
        protected void initViews() {
            // The listeners are attached once per holder, but they read clearListener and data
            // only when clicked, so they follow whatever row the holder is currently bound to.
            clearView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clearListener != null) {
                        clearListener.onClick(v);
                    }
                }
            });

            avatarView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // data is the entity bound to this holder at the moment of the click.
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });

            nameView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getUserId());
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // Holders are reused, so the old medal views are removed first. Otherwise each rebind
            // would add another set of medals.
            tagContainer.removeAllViews();
            UserViewUtils.addUserMedals(tagContainer, data);
            // The tag is the MoeUserEntity at this position, which the clear listener can read
            // from the view it receives.
            clearView.setTag(dataList.get(position));
            avatarView.setImageUrlWithDpSize(((MoeUserEntity) dataList.get(position)).getAvatar(), 50, 50);
            nameView.setText(((MoeUserEntity) dataList.get(position)).getNickname());
        }
    }

}
