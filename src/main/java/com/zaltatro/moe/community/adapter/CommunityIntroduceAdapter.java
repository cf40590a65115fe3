/*
 * Shows a community's members as tiles and appends one extra apply tile after them while the list
 * holds fewer than maxCount users. getItemCount adds the extra slot, getItemViewType marks it with
 * applyViewType, getItem returns null for it, and createItemViewHolder builds ApplyVH or VH to
 * match. A tap on a member tile opens that user's visitor page. A long press passes the user and
 * userRole to the listener through the shared clickData. The apply tile first checks login and a
 * level that depends on userRole, then opens the apply manager screen.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.community.ui.CommunityApplyManagerActivity;
import com.zaltatro.moe.me.util.UserLevelChecker;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class CommunityIntroduceAdapter extends TempletRecyclerViewAdapter<MoeUserEntity> {

    /**
     * View type of the trailing apply tile; getItemViewType, createItemViewHolder and getItem all
     * compare against it.
     */
    private final int applyViewType = 1;

    /**
     * List size at which the apply tile stops being added; it is compared with dataList.size() in
     * both getItemCount and getItemViewType.
     */
    private int maxCount;

    /**
     * A single instance reused for every long press, so each press overwrites its view type and
     * payload; a listener that keeps the object will see later values.
     */
    private TempletItemState clickData ;

    String communityId;
    /**
     * Compared with 2 and 1 when the apply tile is tapped, to pick the level check and which id to
     * send; it is also copied into clickData on a long press.
     */
    int userRole;
    private String ownerId;
    private String adminId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates so that rows are built by this adapter's createItemViewHolder, which knows the
        // apply view type.
        return createItemViewHolder(parent, viewType);
    }

    public CommunityIntroduceAdapter(Context context, ArrayList<MoeUserEntity> dataList, String sourcePath, int maxCount, String communityId, int userRole, String ownerId, String adminId) {
        super(context, dataList, sourcePath);
        this.maxCount = maxCount;
        this.communityId = communityId;
        this.userRole = userRole;
        this.ownerId = ownerId;
        this.adminId = adminId;
        clickData = new TempletItemState();
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        if (viewType == applyViewType)
            return new ApplyVH(inflater.inflate(R.layout.item_community_introduce, parent, false));
        return new VH(inflater.inflate(R.layout.item_community_introduce, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With maxCount 5 and 3 users, getItemCount is 4: positions 0 to 2 go to super, and
        // position 3 equals the size while 3 < 5, so it becomes the apply tile. With 5 users the
        // size >= maxCount test sends every position to super. With an empty list every position
        // is the apply tile.
        if (dataList.size() != 0 && ((position != dataList.size() || dataList.size() >= maxCount))) {
            return super.getItemViewType(position);
        } else {
            return applyViewType;
        }
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the apply tile only while the list is below maxCount, matching the
        // case chosen in getItemViewType.
        return dataList.size() < maxCount ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // The apply slot sits at position dataList.size(), which has no backing entry, so it
        // yields null instead of reading the list.
        if (getItemViewType(position) == applyViewType) {
            return null;
        } else {
            return super.getItem(position);
        }
    }


    /**
     * Both tile kinds inflate item_community_introduce, so they share the same view lookups.
     */
    private abstract class BaseVH extends TempletBaseVH<MoeUserEntity> {

        protected FrescoDraweeView avatarView;//头像
        protected ImageView newTagView;//新入社团标签
        protected ImageView userVIcon;//加V标签
        protected TextView nameView;//昵称

        public BaseVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            avatarView = (FrescoDraweeView) view.findViewById(R.id.avatar_ic);
            newTagView = (ImageView) view.findViewById(R.id.new_tag);
            userVIcon = (ImageView) view.findViewById(R.id.user_v);
            nameView = (TextView) view.findViewById(R.id.user_name);
        }
    }

    private class VH extends BaseVH {

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            // Sets a placeholder background behind the avatar, shown until the image at the bound
            // URL loads.
            avatarView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openVisitorPageById(contextRef.get(), data.getUserId());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Nothing happens unless a listener is set; returning true consumes the long
                    // press, so the tap handler does not also fire.
                    if(listener != null){
                        clickData.setViewType(userRole);
                        clickData.setPayload(data);
                        listener.itemCallBack(clickData);
                    }
                    return true;
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            //设置头像
            avatarView.setImageUrlWithDpSize(data.getAvatar(), 50, 50);
            //设置昵称
            nameView.setText(data.getNickname());
            //设置加V标签
            UserViewUtils.showCoserIcon(data, userVIcon);
        }
    }

    private class ApplyVH extends BaseVH {

        public ApplyVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            // The icon is set once when views are found, because bindItem on this tile only sets
            // the label.
            avatarView.setImageResource(R.drawable.icon_community_apply);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // When the user is not logged in, the login screen opens only if the context
                    // is a SingBaseCompatActivity; in every case the tap stops here.
                    if(!MyApplication.getInstance().isLogin){
                        if(contextRef.get() instanceof SingBaseCompatActivity)
                            ((SingBaseCompatActivity)contextRef.get()).toLogin();
                        return;
                    }
                    // Role 2 must pass checkLevelFour and role 1 must pass checkLevelFive; any
                    // other role skips the level check.
                    if (userRole == 2) {
                        if (!UserLevelChecker.checkLevelFour(getContext())) return;
                    } else {
                        if (userRole == 1) {
                            if (!UserLevelChecker.checkLevelFive(getContext())) return;
                        }
                    }
                    FeedTracker.reportFeedBackClick(); // 进入申请管理
                    // Sends ownerId for role 2, adminId for role 1 and an empty string for any
                    // other role.
                    CommunityApplyManagerActivity.toCommunityApplyManagerActivity(contextRef.get(), communityId, userRole, userRole == 2 ? ownerId : userRole == 1 ? adminId : "");
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            nameView.setText("申请版主");
        }
    }

}
