/*
 * Shows a centered dialog that asks the user to follow the author of a given opus, with the
 * author's avatar and a fixed prompt. show builds the dialog on its first call at 275dp wide and
 * reuses it on later calls. The guide view and its avatar view are inflated once and cached, so
 * any rebuilt dialog reuses the same view. The avatar reloads only when the opus id or image URL
 * changes. The follow button requires login, then dismisses the dialog and follows the opus's
 * user; the close button only dismisses.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class FollowGuideDelegate extends BasePlayerDelegate implements
        View.OnClickListener {

    /**
     * Built by the first show call and reused afterwards; createDialogWithListeners also reads it
     * to tear down a previous instance.
     */
    private Dialog dialog;
    private ImageView avatarView;

    /**
     * Last opus passed to show. Its id and image decide whether the avatar must reload, and its
     * user id is the one followed on click.
     */
    private OpusInfo followOpusInfo;

    /**
     * Inflated once and returned by every later createGuideView call, together with avatarView.
     */
    private View guideView;

    public FollowGuideDelegate(Activity activity) {
        super(activity);
    }

    /**
     * On the first call, createDialog inflates the view and calls loadAvatar while followOpusInfo
     * is still null, so that load returns early. updateOpusInfo then stores the opus and returns
     * true, and loadAvatar runs again with data.
     */
    public void show(OpusInfo opusInfo) {
        if (dialog == null) {
            int width = DisplayUtils.dip2px(getActivity(), 275);
            dialog = createDialog(width, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        }
        // For example, showing the same opus twice returns false the second time, so the image
        // request is not repeated.
        boolean infoChanged = updateOpusInfo(opusInfo);
        if (infoChanged) {
            loadAvatar();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns true and stores the new opus when none is stored yet or when its id or image
     * differs. TextUtils.equals treats two nulls as equal, so a change from null to null counts as
     * unchanged. The argument is dereferenced once an opus is stored, so it must not be null.
     */
    private boolean updateOpusInfo(OpusInfo opusInfo) {
        if (followOpusInfo == null) {
            followOpusInfo = opusInfo;
            return true;
        }
        if (!TextUtils.equals(followOpusInfo.getId(), opusInfo.getId())
                || !TextUtils.equals(followOpusInfo.getImg(), opusInfo.getImg())) {
            followOpusInfo = opusInfo;
            return true;
        }
        return false;
    }

    /**
     * Does nothing until there is an opus with a non-empty image and the avatar view has been
     * inflated.
     */
    private void loadAvatar() {
        if (followOpusInfo == null) return;
        if (TextUtils.isEmpty(followOpusInfo.getImg())) return;
        if (avatarView != null) {
            // An image URL containing this fixed path gets a bundled drawable and no network load.
            if (followOpusInfo.getImg().contains("/fxusercmdavata/system.gif")) {
                avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            } else {
                // Requests the 200x200 variant of the image and passes fx_default_user_circle as
                // the default drawable for the loader.
                String headUrl = ImageUrlBuilder.build(followOpusInfo.getImg(),
                        "200x200");
                AppContext.getImageLoader().displayImageQuietly(headUrl, avatarView,
                        R.drawable.fx_default_user_circle);
            }
        }
    }

    private View createGuideView() {
        if (guideView != null) {
            return guideView;
        }
        // Inflated with no parent so that the dialog's content frame becomes its parent when
        // setContentView runs.
        guideView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fx_sv_player_follow_layout, null);
        avatarView = (ImageView) guideView.findViewById(R.id.fx_guide_follow_headicon);
        TextView contentText = (TextView) guideView.findViewById(R.id.fx_guide_follow_content);
        // The first time through, show has not stored the opus yet, so this call returns early.
        loadAvatar();
        String content = "既然这么喜欢我，关注我嘛";
        contentText.setText(content);
        guideView.findViewById(R.id.fx_sv_guide_follow_left).setOnClickListener(this);
        guideView.findViewById(R.id.fx_sv_guide_follow_close).setOnClickListener(this);
        return guideView;
    }

    /**
     * Forwards with showListeners false, so only the empty cancel listener is attached to the new
     * dialog.
     */
    protected Dialog createDialog(int width, int height, boolean showWebPage, boolean showAtFans) {
        return createDialogWithListeners(width, height, showWebPage, showAtFans, false);
    }

    private Dialog createDialogWithListeners(int width, int height, boolean showWebPage,
                                             boolean showAtFans, boolean showListeners) {
        // Listeners are cleared before dismissing the old dialog so that its dismissal fires no
        // callback.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        View dialogView = createGuideView();
        // The cached view can still sit inside the previous dialog's content. Android allows a
        // view only one parent, so setContentView would throw if the view were not detached first.
        if (dialogView.getParent() != null) {
            ViewGroup parent = (ViewGroup) dialogView.getParent();
            parent.removeView(dialogView);
        }
        // buildDialog returns null when the window is unavailable. The field then holds null and
        // this method returns null.
        dialog = buildDialog(dialogView, width, height, Gravity.CENTER, showWebPage, showAtFans);
        if (dialog == null) {
            return null;
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        if (!showListeners) return dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    private Dialog buildDialog(View view, int width, int height, int gravity, boolean showWebPage,
                               boolean showAtFans) {
        // Tapping outside the dialog cancels it. The view was detached above, so it can be set as
        // content here.
        Dialog abssubDialog = new ThemedDialog(mActivity, R.style.Fanxing_LiveRoom_Dialog);
        abssubDialog.setCanceledOnTouchOutside(true);
        abssubDialog.setContentView(view);

        Window window = abssubDialog.getWindow();
        if (window == null)
            return null;
        WindowManager.LayoutParams params = window.getAttributes();

        // With showWebPage the window behind is dimmed at 0.25. Without it, FLAG_DIM_BEHIND is
        // cleared so nothing behind the dialog is dimmed.
        if (showWebPage) {
            window.setDimAmount(0.25f);
        } else {
            params.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        params.gravity = gravity;
        params.width = width;
        params.height = height;

        window.setAttributes(params);
        // A transparent ColorDrawable replaces the window background, so only the inflated layout
        // is drawn.
        if (showAtFans) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        return abssubDialog;
    }

    @Override
    public void onClick(View v) {
        // Does nothing if no opus has been shown yet.
        if (v.getId() == R.id.fx_sv_guide_follow_left) {
            if (followOpusInfo == null) return;
            // When not logged in, the login screen opens and the dialog stays up, so following
            // needs another tap after login.
            if (!UserInfoManager.isLogin()) {
                ActivityHelper.startLogin(mActivity);
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (followOpusInfo != null) {
                FollowHelper.follow(getActivity(), followOpusInfo.getUser_id(), true);
            }
        } else if (v.getId() == R.id.fx_sv_guide_follow_close) {
            // The close button only dismisses; the cached view and opus are kept for the next
            // show.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

}
