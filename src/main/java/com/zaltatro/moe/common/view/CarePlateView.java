/*
 * Follow button for a plate that can only add a follow: a click checks login, records a click
 * event, switches the button to followed at once and sends the follow request, whose callbacks
 * confirm or undo that change. model chooses the display, with a nonzero value swapping the label
 * and a zero value hiding the view once followed. bind sets the plate and its state, and
 * careCallback and an optional EventBus post tell others when the follow succeeds.
 */
package com.zaltatro.moe.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.report.EventCodeResolver;
import com.zaltatro.moe.common.request.ForumRequest;
import com.zaltatro.moe.community.event.InfoDetailHolder;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

public class CarePlateView extends FollowTextView {

    /**
     * Source used to resolve the event code reported on click; only the bind overload taking a
     * path sets it.
     */
    private SourcePath path;
    private Plate plate;
    private boolean plateFollowed = false;
    /**
     * Starts at 1, so the label form is used unless setModel(0) is called.
     */
    private int model = 1;
    private ConfirmDialog dialog;
    private boolean sendEventBus = true;
    private View.OnClickListener clickListener;
    PlateCareCallback careCallback;

    private ForumRequest.SimpleCallback unfollowCallback = new ForumRequest.SimpleCallback() {

        @Override
        public void onSuccess(String s) {
            updateFollowState(false);
        }

        @Override
        public void onFailure(String code, String message) {
            updateFollowState(true);
        }
    };

    public CarePlateView(Context context) {
        super(context);
    }

    public CarePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarePlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExtraClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSendEventBus(boolean b) {
        sendEventBus = b;
    }

    public CarePlateView bind(Plate plate, SourcePath path) {
        this.path = path;
        // A null plate, or one whose is_attend is anything other than 1, binds as not followed.
        return bind(plate, plate != null && plate.getIs_attend() == 1);
    }

    public CarePlateView bind(Plate plate, boolean followed) {
        this.plate = plate;
        plateFollowed = followed;
        // Repaints immediately so the view shows the new plate's state rather than the previous
        // one.
        updateFollowState(plateFollowed);
        return this;
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // The extra listener runs on every debounced click, before the null-plate and
                // login checks can return.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

                if (plate == null) return;

                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }

                FeedTracker.reportFeedItemClick(EventCodeResolver.resolveEventCode(path, "EventCircleCareClick"));

                // 只能关注，不能取消关注
                if (!plateFollowed) {
                    // The state is set before the request is sent. onFailure below reverts it.
                    updateFollowState(true);
                    // Captured so the callbacks update this plate even if the view is rebound
                    // before the response arrives, and so they can tell whether it has been.
                    final Plate target = plate;
                    ForumRequest.create().sendAction(plate.getId(), getContext().getClass().getSimpleName(), new ForumRequest.ActionCallback() {

                        @Override
                        public void onSuccess(String message) {
                            // No repaint is needed here, since the click already showed the
                            // followed state; success only records it on the plate, notifies
                            // listeners and shows a toast.
                            if (sendEventBus) {
                                EventBus.getDefault().post(new InfoDetailHolder(null, 2));
                            }
                            ToastUtils.show(getContext(), "关注成功");
                            target.setIs_attend(1);
                            if (careCallback != null) {
                                careCallback.onCareChanged(target, true);
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            ToastUtils.showToast(getContext(), message);
                            // Rolls back the state that the click set, unless the view now shows
                            // another plate.
                            if (plate == target) {
                                updateFollowState(false);
                            }
                        }

                        @Override
                        public void onCodeError(String code, String message) {
                            ToastUtils.showToast(getContext(), message);
                            // 直接认为已经关注。
                            target.setIs_attend(1);
                            if (careCallback != null) {
                                careCallback.onCareChanged(target, true);
                            }
                            // Repaints only when the view still shows target; the plate object
                            // itself is marked followed either way.
                            if (plate == target) {
                                updateFollowState(true);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void updateFollowState(boolean is_attend) {
        plateFollowed = is_attend;
        // Nonzero model leaves visibility untouched and only flips label and colours; model 0
        // shows the view only while not followed, for example hiding it right after a click.
        if (model != 0) {
            setFollow(plateFollowed);
        } else {
            if (plateFollowed) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    public void showLoginDialog() {
        // Built once and reused; the listeners reach the dialog through the field, which is set by
        // the time they can fire.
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
                    })
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getContext(), MoeLoginActivity.class);
                            getContext().startActivity(intent);
                            dialog.cancel();
                        }
                    });
        }
        // A confirm opens the login screen from this view's context and dismisses the dialog.
        dialog.show();
    }

    public void setCareCallback(PlateCareCallback callback) {
        this.careCallback = callback;
    }

    public interface PlateCareCallback {
        /**
         * Called with true when the follow request succeeds or returns a code error; this class
         * never calls it with false.
         */
        void onCareChanged(Plate plate, boolean state);
    }

}
