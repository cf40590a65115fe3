/*
 * Shows a list of recommended users, each row with an avatar, a nickname, a signature, and a
 * follow button whose text and background follow the entity's follow flag. RecyclerView's
 * onBindViewHolder and DelegateViewAdapter's bindViewHolder both go to bindUserHolder, so a row
 * binds the same way whether the adapter is used directly or as a delegate. Follow taps go to the
 * OnFollowClickListener, and the caller reports the new state back through setFollowState, which
 * updates the matching entity and refreshes its row.
 */
package com.zaltatro.shortvideoapp.module.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;

import java.util.ArrayList;
import java.util.List;

public class UserRecommendAdapter extends DelegateViewAdapter {

    protected LayoutInflater inflater;
    private Context context;
    private OnFollowClickListener listener;

    public UserRecommendAdapter(Activity activity) {
        // Drawables are read from the application context, while the inflater comes from the
        // activity so that inflated rows use its theme.
        this.context = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(activity);
    }

    public void setFollowClickListener(OnFollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    public UserRecommendHolder createUserHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.dk_follow_recommend_list_item, parent, false);
        return new UserRecommendHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserHolder((UserRecommendHolder) holder, position);

    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        bindUserHolder((UserRecommendHolder) holder, position);
    }

    public void bindUserHolder(UserRecommendHolder holder, int position) {
        final UserRecommendEntity entity = (UserRecommendEntity) getItem(position);
        // Avatars whose URL ends in .gif are not loaded; instead a bundled head drawable is shown
        // through a res-scheme URI built from its resource id.
        if (entity.getImg().endsWith(".gif")) {
            Uri resUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.dk_pub_label_icon_head_168x168)).build();
            holder.avatar.setImageURI(resUri);
        } else {
            holder.avatar.setImageURI(entity.getImg());
        }
        holder.nameText.setText(entity.getNick_name());
        holder.descText.setText(entity.getSign());
        // A followed user gets the indicator hidden, the followed label and the gray background.
        // Otherwise the indicator is shown with the follow label and the other background.
        if (entity.isFollow()) {
            holder.followIndicator.setVisibility(View.GONE);
            holder.followText.setText("已关注");
            holder.followContainer.setBackground(context.getResources().getDrawable(R.drawable.dk_shape_gray_corners_20radius));
        } else {
            holder.followIndicator.setVisibility(View.VISIBLE);
            holder.followText.setText("关注");
            holder.followContainer.setBackground(context.getResources().getDrawable(R.drawable.dk_shape_scw_corners_20radius));
        }
        holder.followContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition is read at tap time, so the reported position reflects
                    // rows inserted or removed since the bind.
                    listener.onFollowClick(entity, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Finds the first entity with this user id, sets its flag, and refreshes only that row when
     * its index is within the item count. An id not in the list changes nothing.
     */
    public void setFollowState(long userId, boolean isFollow) {
        List<UserRecommendEntity> list = getItems();
        for (int i = 0; i < list.size(); i++) {
            UserRecommendEntity entity = list.get(i);
            if (entity.getUser_id() != userId) {
                continue;
            }
            entity.setFollow(isFollow);
            if (i < getItemCount()) {
                notifyItemChanged(i);
            }
            break;
        }
    }

    @Override
    public int getItemCount() {
        // A null dataList is reported as an empty list.
        return dataList == null ? 0 : dataList.size();
    }

    class UserRecommendHolder extends BaseCallback.ItemHolder<UserRecommendEntity> {

        public SimpleDraweeView avatar;
        public TextView nameText;
        public TextView descText;
        public View followContainer;
        public View followIndicator;
        public TextView followText;

        public UserRecommendHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.sv_follow_recommend_photo);
            nameText = (TextView) itemView.findViewById(R.id.sv_follow_recommend_name);
            descText = (TextView) itemView.findViewById(R.id.sv_follow_recommend_desc);
            followContainer = itemView.findViewById(R.id.sv_follow_recommend_follow_container);
            followIndicator = itemView.findViewById(R.id.sv_follow_recommend_follow_indicate);
            followText = (TextView) itemView.findViewById(R.id.sv_follow_recommend_follow);
        }

        /**
         * Left empty because rows are bound by bindUserHolder through the adapter.
         */
        @Override
        public void bind(UserRecommendEntity data) {

        }
    }

    public interface OnFollowClickListener {

        void onFollowClick(UserRecommendEntity entity, int position);
    }
}
