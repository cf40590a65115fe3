/*
 * Post detail header that shows the author's avatar, nickname, medals and a follow button, and
 * reports follow changes. A follow toggle first posts a FollowEvent on the default EventBus,
 * carrying the user id and 1 when followed or 0 otherwise. It then forwards the same call to the
 * callback given to setCareCallback. Every constructor inflates the layout and looks up the child
 * views, so bindUser and the click setter work right after construction.
 */
package com.zaltatro.moe.community.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PostDetailToolbar extends ConstraintLayout {
    private AvatarLayout avatar;
    private TextView username;
    private CareView followView;
    private UserMedalsView medalsView;
    private CareView.UserCareCallback careCallback;

    public PostDetailToolbar(Context context) {
        super(context);
        initViews(context);
    }

    public PostDetailToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PostDetailToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.include_post_detail_actionbar_content, this);
        avatar = findViewById(R.id.avatar_post_detail);
        username = findViewById(R.id.tv_post_detail_username);
        followView = findViewById(R.id.tv_post_detail_follow);
        medalsView = findViewById(R.id.ll_post_detail_medal);
        followView.setCareCallback(new CareView.UserCareCallback() {
            @Override
            public void onCareChanged(String userId, boolean isAttention) {
                EventBus.getDefault().post(new FollowEvent(userId, isAttention ? 1 : 0));
                // The callback is read when the change happens, so it may be set or replaced at
                // any time. Without one, only the event is posted.
                if (careCallback != null){
                    careCallback.onCareChanged(userId, isAttention);
                }
            }
        });
    }

    public CareView getFollowView() {
        return followView;
    }

    public void bindUser(MoeUserEntity userEntity, boolean isAttention, List<Post.MedalBean> medalList) {
        // A null user leaves the previous content and follow state untouched.
        if (userEntity == null) {
            return;
        }
        UiExtKt.bindUserAvatar(avatar, userEntity);
        username.setText(userEntity.getNickname());
        // The follow button is made visible on every bind, so any hiding must come after bindUser.
        followView.setVisibility(VISIBLE);
        followView.bind(userEntity, isAttention);
        medalsView.showMedalImages(userEntity.getIdentity(), medalList);
    }

    public void setCareCallback(CareView.UserCareCallback careCallback) {
        this.careCallback = careCallback;
    }

    public void setOnUserClickListener(View.OnClickListener listener) {
        // One listener serves avatar, name and medals, so a tap on any of them triggers the same
        // action.
        avatar.setOnClickListener(listener);
        username.setOnClickListener(listener);
        medalsView.setOnClickListener(listener);
    }
}
