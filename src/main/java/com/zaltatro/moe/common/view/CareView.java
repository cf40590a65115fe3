/*
 * Follow toggle for another user: a click checks login and then follows or unfollows depending on
 * the current state, and the button changes only when the request's callback reports back. bind
 * sets the user and initial state and hides the view for the signed-in user's own profile.
 * onFollowChanged lets a follow change announced for a user id update this view, and callback
 * tells the host about changes made here.
 */
package com.zaltatro.moe.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.common.request.FollowRequest;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class CareView extends FollowTextView implements FollowRequest.FollowStateListener {

    private MoeUserEntity user;
    /**
     * Current follow state; read by toggleFollow to choose follow or unfollow.
     */
    private boolean followed3 = false;
    /**
     * Defaults to 0, which hides the view while the user is followed.
     */
    private int model = 0;
    private ConfirmDialog dialog;

    public UserCareCallback callback;

    /**
     * A code error is handled like success, with the user treated as followed.
     */
    private FollowRequest.FollowCallback followCallback = new FollowRequest.FollowCallback() {
        @Override
        public void onSuccess(String userId, String message) {
            AppUtils.showToast(getContext(), message);
            if (callback != null) {
                callback.onCareChanged(userId, true);
            }
            updateFollowState(true);
        }

        @Override
        public void onFailure(String userId, String message) {
            AppUtils.showToast(getContext(), message);
            updateFollowState(false);
        }

        @Override
        public void onCodeError(String userId, String message) {
            AppUtils.showToast(getContext(), message);
            if (callback != null) {
                callback.onCareChanged(userId, true);
            }
            updateFollowState(true);
        }
    };
    private FollowRequest.UnfollowCallback unfollowCallback = new FollowRequest.UnfollowCallback() {
        @Override
        public void onSuccess(String userId, String message) {
            AppUtils.showToast(getContext(), message);
            if (callback != null) {
                callback.onCareChanged(userId, false);
            }
            updateFollowState(false);
        }

        // A failed unfollow restores the followed state without a toast.
        @Override
        public void onFailure(String userId, String message) {
            updateFollowState(true);
        }
    };

    public CareView(Context context) {
        super(context);
    }

    public CareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CareView bind(MoeUserEntity user) {
        return bind(user, user != null && user.getFocused() == 1);
    }

    public CareView bind(MoeUserEntity user, boolean followed) {
        // A null user leaves the previous binding, state and visibility as they were.
        if (user == null) return this;

        this.user = user;
        followed3 = followed;
        // Compares the stored signed-in id with this user's id; the own profile is hidden and its
        // state is not painted.
        if (MoeUserDao.getUserID().equals(user.getUserId())) {
            setVisibility(View.GONE);
            return this;
        }

        updateFollowState(followed3);
        return this;
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toggleFollow();
            }
        });
    }

    public void toggleFollow() {
        if (user == null)
            return;
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }
        // Unlike the plate button, nothing changes until a callback arrives, so the view keeps its
        // old state while the request is in flight.
        if (followed3) {
            FollowRequest.create().unfollow(user.getUserId(), getContext().getClass().getSimpleName(), unfollowCallback);
        } else {
            FollowRequest.create().follow(user.getUserId(), getContext().getClass().getSimpleName(), followCallback);
        }
    }

    public void setModel(int model) {
        this.model = model;
    }

    private void updateFollowState(boolean is_attend) {
        followed3 = is_attend;
        // Nonzero model forces the view visible, undoing an earlier GONE, and flips the label;
        // model 0 shows the view only while not followed.
        if (model != 0) {
            setVisibility(VISIBLE);
            setFollow(followed3);
        } else {
            if (followed3) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    public void showLoginDialog() {
        // Created lazily once and reused on later taps, with the same text and actions as the
        // plate button's dialog.
        if (dialog == null) {
            dialog = new ConfirmDialog(getContext())
                    .setCancelText("取消")
                    .setConfirmText("登录")
                    .setMessage("该操作要登录才能使用哦!")
                    .setCancelListener(new ConfirmDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            dialog.cancel();
                        }
                    }).setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getContext(), MoeLoginActivity.class);
                            getContext().startActivity(intent);
                            dialog.cancel();
                        }
                    });
        }
        dialog.show();
    }

    @Override
    public void onFollowChanged(String userId, boolean isFocus) {
        if (user == null) return;
        // Ignores events for other users and empty ids; a match also updates the entity so a later
        // bind(user) reads the new state.
        if (!TextUtils.isEmpty(userId) && userId.equals(user.getUserId())) {
            user.setFocused(isFocus ? 1 : 0);
            followed3 = isFocus;
            updateFollowState(followed3);
        }
    }

    public void setCareCallback(UserCareCallback callback) {
        this.callback = callback;
    }

    public interface UserCareCallback {
        /**
         * isFollowed is true after a follow success or code error and false after an unfollow
         * success; failures do not call it.
         */
        void onCareChanged(String userId, boolean isFollowed);
    }

}
