/*
 * Lists users that can be followed, each row showing avatar, nickname, title, a verified icon and
 * a follow control. When showGuidance is set, position 0 gets view type 1 and a GuidanceVH, which
 * adds a Lottie animation inflated from a ViewStub and hides it on a care change. Every other row
 * is a plain UserVH. Following through CareView disables the control, marks the entity followed
 * and adds 10000 to its temporary sort number, the same boost SelfPostListLoader gives users
 * already followed.
 */
package com.zaltatro.moe.self.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.self.entity.CnEntity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class MoeCareUserAdapter extends TempletRecyclerViewAdapter<CnEntity> {
    private boolean showGuidance;

    public MoeCareUserAdapter(Context context, ArrayList<CnEntity> dataList, String sourcePath, boolean showGuidance) {
        super(context, dataList, sourcePath);
        this.showGuidance = showGuidance;
    }


    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; type 1 differs only in its holder, which
        // inflates the guidance stub.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.item_moe_self_care_user, parent, false);
            return new GuidanceVH(v, this);
        }
        View v = inflater.inflate(R.layout.item_moe_self_care_user, parent, false);
        return new UserVH(v, this);
    }

    @Override
    public int getItemViewType(int position) {
        // showGuidance is fixed at construction, so at most the first position ever gets type 1.
        if (this.showGuidance && position == 0) {
            return 1;
        }
        return 0;
    }

    private static class UserVH extends TempletBaseVH<CnEntity> implements CareView.UserCareCallback {

        protected CareView careView;
        private BoldTextView nicknameView;
        private FrescoDraweeView avatarView;
        private TextView titleView;
        private ImageView verifiedView;

        public UserVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarView = view.findViewById(R.id.photo);
            nicknameView = view.findViewById(R.id.name_tv);
            titleView = view.findViewById(R.id.role_tv);
            careView = view.findViewById(R.id.care_tv);
            verifiedView = view.findViewById(R.id.user_v);
            careView.setModel(1);
        }

        @Override
        protected void initViews() {
            avatarView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The tag holds the user id set in bindItem, so a tap opens the visitor page
                    // of the user currently bound.
                    MoeVisitorActivity.startActivity(v.getContext(), (String) v.getTag());
                }
            });
            careView.setCareCallback(this);
        }

        @Override
        public void onCareChanged(String userId, boolean care) {
            // Only a change to followed is handled; an unfollow leaves the entity and control as
            // they are. For example, a sort number of 5 becomes 10005.
            if (care) {
                careView.setEnabled(false);
                data.setFocused(1);
                data.setTmpSortNum(data.getTmpSortNum() + 10000);
            }
        }

        @Override
        protected void bindItem(int position) {
            avatarView.setImageUrlWithDpSize(data.getAvatar(), 50, 50);
            nicknameView.setText(data.getNickname());
            titleView.setText(data.getTitle());
            careView.bind(data, data.getFocused() == 1);
            // Enabled state is recomputed from the entity on every bind, so a recycled holder does
            // not keep the disabled state of a previous user.
            careView.setEnabled(data.getFocused() != 1);
            UserViewUtils.showCoserIcon(data, this.verifiedView);
            avatarView.setTag(data.getUserId());
        }
    }

    private static class GuidanceVH extends UserVH {

        private LottieAnimationView guidanceView;

        public GuidanceVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            super.findViews(view);
            // The stub is inflated here and replaced by the animation view, which is kept for the
            // holder's later calls.
            guidanceView = (LottieAnimationView) ((ViewStub) view.findViewById(R.id.vs_follow_guidance)).inflate();
        }

        @Override
        public void onCareChanged(String userId, boolean care) {
            super.onCareChanged(userId, care);
            // Hides the animation after any care change, follow or unfollow; nothing in this
            // holder makes it visible again.
            guidanceView.setVisibility(View.GONE);
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            // While the animation is visible, the follow control's background is removed.
            if (guidanceView.getVisibility() == View.VISIBLE) {
                careView.setBackground(null);
            }
        }
    }
}
