/*
 * Shows a read-only profile for a user entity passed in as a Parcelable. open() stores the entity
 * in the fragment arguments and starts the fragment inside a container activity. onCreate reads
 * the entity back, onViewCreated finds the views and onLazyLoad fills them. Tapping the avatar
 * opens a full-screen dialog with a square, larger copy of the image. onResume reports an exposure
 * event that records whether the entity is the logged-in user.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SvGuestUserInfoFragment extends DelegateFragment implements
        View.OnClickListener {

    private SVFrescoImageView avatarImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView locationText;
    private TextView userIdText;
    private TextView signText;
    private View signLayout;
    private View signLine;

    private SVMineHomeEntity userEntity;
    private SVFrescoImageView fullScreenImage;
    private Dialog fullScreenDialog;

    public static void open(Context context, SVMineHomeEntity userEntity) {
        Bundle bundle = new Bundle();
        // This key must match the one read in lazyInit.
        bundle.putParcelable("key_user_info", userEntity);
        SVFragContainerActivity.start(context, SvGuestUserInfoFragment.class,
                "个人信息", bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_user_info_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before any view exists, so bindData can use userEntity
        // later.
        lazyInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window is not left open after the fragment is gone.
        dismissFullScreenDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is "1" only when an entity is present, its id equals the current user's id and
        // a user is logged in; otherwise it is "0", e.g. for any profile viewed while logged out.
        boolean isItself = userEntity != null
                && userEntity.kugou_id == UserInfoManager.getKugouId()
                && UserInfoManager.isLogin();
        StatisticsReporter.onEvent(
                "dk_sv_info_detail_exp",
                isItself ? "1" : "0");
    }

    @Override
    protected void onLazyLoad() {
        bindData();
    }

    private void initViews(View rootView) {
        avatarImage = (SVFrescoImageView) findView(rootView, R.id.fx_user_update_photo);
        nicknameText = (TextView) findView(rootView, R.id.fx_user_update_nickname);
        sexText = (TextView) findView(rootView, R.id.fx_user_update_sex);
        birthdayText = (TextView) findView(rootView, R.id.fx_user_update_birthday);
        locationText = (TextView) findView(rootView, R.id.fx_user_update_location);
        userIdText = (TextView) findView(rootView, R.id.fx_user_update_id);
        signText = (TextView) findView(rootView, R.id.fx_user_update_sign);
        signLayout = findView(rootView, R.id.fx_user_update_sign_line);
        signLine = findView(rootView, R.id.sv_sign_line);

        // Lets the user select the ID text.
        userIdText.setTextIsSelectable(true);
    }

    private void lazyInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userEntity = bundle.getParcelable("key_user_info");
        }
    }

    private void bindData() {
        // Without an entity nothing is filled and the avatar gets no click listener, so onClick
        // only reads userEntity.img when the entity is present.
        if (userEntity == null) {
            return;
        }
        avatarImage.setOnClickListener(this);
        locationText.setText(userEntity.location);
        nicknameText.setText(userEntity.nick_name);
        userIdText.setText("" + userEntity.user_id);
        sexText.setText(userEntity.sex);

        // An empty signature hides both its row and its divider line.
        if (TextUtils.isEmpty(userEntity.sign)) {
            signLayout.setVisibility(View.GONE);
            signLine.setVisibility(View.GONE);
        } else {
            signLayout.setVisibility(View.VISIBLE);
            signLine.setVisibility(View.VISIBLE);
            signText.setText(userEntity.sign);
        }

        // Loads the avatar with the size string 85x85 and two default drawables.
        AvatarLoader.setAvatarWithSize(avatarImage, userEntity.img,
                R.drawable.dk_pub_label_icon_head2_160x160,
                R.drawable.dk_pub_label_icon_head3_160x160,
                "85x85");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fx_user_update_photo) {
            showFullScreenImage(userEntity.img);
        }
    }

    /**
     * The dialog is built on first use and then reused, so the screen size is read only once.
     */
    private void showFullScreenImage(String url) {
        if (fullScreenDialog == null) {
            final int screenWidth = DisplayUtils.getScreenWidth(getActivity());
            final int screenHeight = DisplayUtils.getScreenHeight(getActivity());
            fullScreenDialog = new ThemedDialog(getActivity(),
                    R.style.FXFullScreenDialog);
            View rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fx_full_screen_image_layout, null);
            // A tap anywhere in the dialog closes it.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFullScreenDialog();
                }
            });
            // The resize runs in a runnable posted to the image, so it is applied once the view is
            // attached; both sides get the screen width.
            fullScreenImage = (SVFrescoImageView) rootView
                    .findViewById(R.id.image);
            // 1:1
            fullScreenImage.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = fullScreenImage
                            .getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenWidth;
                    fullScreenImage.setLayoutParams(layoutParams);
                }
            });
            fullScreenDialog.setContentView(rootView);
            Window dialogWindow = fullScreenDialog.getWindow();
            // The dialog window covers the whole screen.
            dialogWindow.setLayout(screenWidth, screenHeight);
        }
        // The image is reloaded on each show, from the URL passed in, with the 200x200 size
        // string.
        if (!fullScreenDialog.isShowing()) {
            AvatarLoader.setAvatarWithSize(fullScreenImage, url,
                    R.drawable.dk_pub_label_icon_head_750x750,
                    R.drawable.dk_pub_label_icon_head2_168x168,
                    "200x200");
            fullScreenDialog.show();
        }
    }

    private void dismissFullScreenDialog() {
        if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
            fullScreenDialog.dismiss();
        }
    }
}
