/*
 * Binds the header of a user's profile page, for the viewer's own page or another user's, to its
 * views and routes its taps. attachView must run first: it looks up every view, fills the four
 * count cells with "-" and registers this object as their click listener. The presenter then
 * pushes data through onHomeLoaded, and event-bus callbacks refresh the header after user info
 * loads or a follow state changes. The presenter's isSelfPage flag and whether a user id above
 * zero is logged in decide which branch most methods take. A tap made while logged out opens login
 * and is replayed once login succeeds.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.common.drawable.DrawableBuilder;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoLoadEvent;
import com.zaltatro.fanxing.core.modul.user.ui.SvGuestUserInfoFragment;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateNickNameFragment;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.MineHomeContract;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

public class MineHeaderDelegate extends BaseDelegate implements View.OnClickListener, MineHomeContract.HomeView {

    /**
     * Count cells keyed 0 fans, 1 follows, 2 likes, 3 comments, matching the indices given in
     * attachView; loops walk them with valueAt.
     */
    SparseArrayCompat<MineStatHolder> statCells;
    private SVFrescoImageView headerImage;

    private TextView nameText;
    private TextView propText;
    private TextView signText;
    private TextView tmeFlagText;

    private TextView superFlagText;

    private TextView focusText;

    private TextView singerFlagText;

    private MineHomeContract.HomePresenterContract presenter;

    private View headerLayout;

    private ImageView aboutImage;

    /**
     * Receives every onHomeLoaded result, a null entity included, and a null when the logged-out
     * self view is shown.
     */
    private MineHomeContract.HomeDataCallback callback;

    /**
     * Holds the last nickname shown, taken from the loaded entity or the current user, and reset
     * to empty in the logged-out self view.
     */
    private String nickName = "";

    /**
     * Remembered so that onActivityResult can repeat this tap after the login screen returns.
     */
    private View mLastClickedView;

    public MineHeaderDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }


    public void setHomeCallback(MineHomeContract.HomeDataCallback callback) {
        this.callback = callback;
    }

    /**
     * Gives each visible badge a pill shape: the radius is half the view's height, so a 40 px tall
     * badge gets a 20 px radius. The shared builder gets a new radius and color before each build.
     */
    private void applyRoundedBackgrounds() {
        DrawableBuilder builder = new DrawableBuilder();
        if (singerFlagText.getVisibility() == View.VISIBLE) {
            builder.setCornerRadius(singerFlagText.getHeight()/2);
            builder.setSolidColor(Color.parseColor(""));
            singerFlagText.setBackground(builder.build());
        }
        if (superFlagText.getVisibility() == View.VISIBLE) {
            builder.setCornerRadius(superFlagText.getHeight()/2);
            builder.setSolidColor(Color.parseColor("#FFFFEDF5"));
            superFlagText.setBackground(builder.build());
        }
        if (tmeFlagText.getVisibility() == View.VISIBLE) {
            builder.setCornerRadius(tmeFlagText.getHeight()/2);
            builder.setSolidColor(Color.parseColor(""));
            tmeFlagText.setBackground(builder.build());
        }
    }


    @Override
    public void onHomeLoaded(SVMineHomeEntity homeEntity) {
        // A null view means attachView has not run yet, so nothing is bound and the callback is
        // not told.
        if (singerFlagText == null) {
            return;
        }
        if (callback != null) {
            callback.onHomeLoaded(homeEntity);
        }
        // The callback has already been notified, so a null entity still reaches it before the
        // view work is skipped.
        if (homeEntity == null) {
            return;
        }

        nickName = homeEntity.nick_name;

        //歌手身份标示
        singerFlagText.setVisibility(homeEntity.kugou_status == 1 ? View.VISIBLE : View.GONE);
        //是否是超级用户
        superFlagText.setVisibility(homeEntity.super_status == 1 ? View.VISIBLE : View.GONE);
        //泰美认证用户
        tmeFlagText.setVisibility(homeEntity.tme_status == 1 ? View.VISIBLE : View.GONE);

        // Runs after the visibility changes because it styles only the badges that are now
        // visible.
        applyRoundedBackgrounds();

        bindSign(homeEntity);

        nameText.setText(homeEntity.nick_name);
        //是否关注
        setFocusState(homeEntity.focus_status == 1);

        // Removes a location that is the same text written twice: "abcabc" has half length 3 and
        // both halves are "abc", so "abc" is kept. For "aba" the halves are "a" and "ba", so the
        // text stays as it is.
        String substring = homeEntity.location;
        String textTest = substring.substring(0, substring.length() / 2);

        if (textTest.equals(substring.substring(substring.length() / 2))) {
            substring = substring.substring(substring.length() / 2);
        }

        propText.setText(substring);

        if (homeEntity.sex.equals("")){
            propText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_man_25x25),null, null, null);
        }else if(homeEntity.sex.equals("")){
            propText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_woman_25x25),null, null, null);
        }else{
            propText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }

        // Fills the cells by key, so the order of these calls does not matter. Likes use key 2 and
        // comments key 3.
        statCells.get(0).setContentText(homeEntity.fans.replace("", ""));
        statCells.get(1).setContentText(homeEntity.follows.replace("", ""));
        statCells.get(3).setContentText(homeEntity.comments.replace("", ""));
        statCells.get(2).setContentText(homeEntity.likes.replace("", ""));
        // A logged-out viewer on their own page gets the login mask and "-" in every cell in place
        // of the loaded data.
        if (presenter != null && presenter.isSelfPage() && UserInfoManager.getUserId() <= 0) {
            headerImage.setImageResource(R.drawable.dk_login_mask);
            for (int i = 0, N = statCells.size(); i < N; ++i) {
                statCells.valueAt(i).setContentText("-");
            }
        } else {
            // An empty image or the system.gif default avatar falls back to the bundled default
            // icon. Any other image loads as a circle with a 1.5 dp white border.
            if(!TextUtils.isEmpty(homeEntity.img) && !homeEntity.img.contains("/fxusercmdavata/system.gif")){
                ImageLoader.with(headerImage)
                        .load(homeEntity.img)
                        .placeholder(R.drawable.dk_pub_label_icon_head2_168x168)
                        .roundingParams(RoundingParams.asCircle().setBorder(Color.WHITE, DisplayUtils.dip2px(getContext(), 1.5f)))
                        .show();
            }else{
                headerImage.setImageResource(R.drawable.dk_default_user_avatar_icon_color);
            }
        }

    }

    /**
     * Shows the signature when it is set, or when the viewer is logged in on their own page. In
     * that case an empty signature is swapped for the default prompt text.
     */
    private void bindSign(SVMineHomeEntity homeEntity) {
        if (null == presenter) {
            return;
        }
        String str = "";
        String sign = homeEntity.sign;
        boolean needShow4EditUIStyle = presenter.isSelfPage() && UserInfoManager.isLogin(); //自己的比较特殊，加上修改引导提示ui
        boolean isTextEmpty = TextUtils.isEmpty(sign);
        // Concatenating a null sign gives "null", but every null case is then either replaced by
        // the default text or hidden below.
        str = str + sign;
        if (needShow4EditUIStyle && isTextEmpty) {// default text ui for edit
            str = getActivity().getString(R.string.sv_default_sign);
        }
        signText.setText(str);
        // Hidden only when the signature is empty and the edit prompt does not apply.
        signText.setVisibility(!needShow4EditUIStyle && isTextEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showError(int errorLevel, String errorMessage) {
        LogUtil.debug("SVMineHeaderDelegate", "errorMessage=" + errorMessage);
    }


    /**
     * Hides the follow button, or shows the logged-out layout on the self page, and puts the mask
     * over the avatar.
     */
    public void showLoginMask() {
        updateFocusVisibility(false);
        if (headerImage != null) {
            headerImage.setImageResource(R.drawable.dk_login_mask);
        }
    }

    /**
     * Acts only for a logged-in viewer on their own page when the event state is 2. It asks the
     * presenter to reload, then fills the name, location, sex icon and avatar at once from the
     * cached current user.
     */
    public void onEventMainThread(UserInfoLoadEvent e) {
        if (presenter == null) {
            return;
        }
        if (presenter.isSelfPage() && UserInfoManager.getUserId() > 0 && e != null && e.state == 2) {
            presenter.requestHome();

            CurrentUserHolder userInfo = UserInfoManager.getCurrentUser();
            // The reload has already been requested, so a missing cached user only skips this
            // quick refresh.
            if (userInfo == null) {
                return;
            }

            //昵称
            nickName = userInfo.getNickName();
            nameText.setText(userInfo.getNickName());
            propText.setText(userInfo.getLocation());

            if (pickLabel(userInfo.getSex()).equals("")) {
                propText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_man_25x25), null, null, null);
            } else if (pickLabel(userInfo.getSex()).equals("")) {
                propText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.dk_me_icon_woman_25x25), null, null, null);
            } else {
                propText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            String headerImgUrl = ImageUrlUtils.formatUrl(ImageUrlBuilder.build(userInfo.getUserLogoM(), ""));
            headerImgUrl = ImageUrlUtils.formatUrl(ImageUrlBuilder.build(userInfo.getUserLogoM(), ""));
            //设置头像
            if (!TextUtils.isEmpty(headerImgUrl) && !headerImgUrl.contains("/fxusercmdavata/system.gif") && !headerImgUrl.contains("")) {
                ImageLoader.with(headerImage)
                        .load(headerImgUrl)
                        .placeholder(R.drawable.dk_pub_label_icon_head2_168x168)
                        .roundingParams(RoundingParams.asCircle().setBorder(Color.WHITE, DisplayUtils.dip2px(getContext(), 1.5f)))
                        .show();
            } else {
                // This fallback uses the 160x160 head drawable, not the default avatar icon used
                // by onHomeLoaded.
                headerImage.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            }
        }
    }

    // Falls back to the first label when the sex value is out of range
    private String pickLabel(int sex) {
        String[] labels = {"", "", ""};
        if (sex >= 0 && sex < labels.length) {
            return labels[sex];
        }
        return labels[0];
    }

    /**
     * Registered in attachView and removed in onDestroy; each layout pass reads the header's
     * measured height.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = headerLayout.getMeasuredHeight();
        }
    };

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

        // The third constructor argument is the cell's index, the same as its map key.
        statCells = new SparseArrayCompat<>();
        statCells.put(0, new MineStatHolder(rootView.findViewById(R.id.sv_mine_fans), "", 0));
        statCells.put(1, new MineStatHolder(rootView.findViewById(R.id.sv_mine_focus), "", 1));
        statCells.put(2, new MineStatHolder(rootView.findViewById(R.id.sv_mine_likes), "", 2));
        statCells.put(3, new MineStatHolder(rootView.findViewById(R.id.sv_mine_comments), "", 3));

        for (int i = 0, N = statCells.size(); i < N; ++i) {
            statCells.valueAt(i).setClickListener(this);
        }

        headerImage = (SVFrescoImageView) rootView.findViewById(R.id.header_iv);
        // Starts in the empty state (mask image, "-" counts) until the presenter delivers data.
        headerImage.setImageResource(R.drawable.dk_login_mask);
        statCells.get(0).setContentText("-");
        statCells.get(1).setContentText("-");
        statCells.get(3).setContentText("-");
        statCells.get(2).setContentText("-");

        nameText = ((TextView) rootView.findViewById(R.id.name_tv));
        propText = ((TextView) rootView.findViewById(R.id.prop_tv));
        signText = (TextView)rootView.findViewById(R.id.sign_tv);
        singerFlagText =(TextView) rootView.findViewById(R.id.singer_flag_tv);
        superFlagText =(TextView) rootView.findViewById(R.id.super_flag_tv);
        tmeFlagText =(TextView) rootView.findViewById(R.id.tme_flag_tv);
        focusText= (TextView)rootView.findViewById(R.id.focus_tv);
        aboutImage = (ImageView)rootView.findViewById(R.id.sv_about_me_image);
        // The follow button has its own branch in onClick.
        rootView.findViewById(R.id.focus_tv).setOnClickListener(this);

        updateFocusVisibility(false);
        headerLayout = rootView.findViewById(R.id.header_rl);
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        propText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        signText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        // The top image spans the width and is as tall as the status bar plus 96 dp, so it also
        // covers the area under a translucent status bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(getContext()) + DisplayUtils.dip2px(getContext(),96.0f));
        aboutImage.setLayoutParams(params);
    }

    /**
     * The self page with no logged-in user gets the logged-out layout: name and badges cleared,
     * counts reset, the callback told null and the nickname emptied. Otherwise the follow button
     * shows only when isOtherPage is true, and the location line is shown again.
     */
    private void updateFocusVisibility(boolean isOtherPage) {
        if (UserInfoManager.getUserId() <= 0 && presenter.isSelfPage()) {
            nameText.setText("");
            focusText.setText("");
            focusText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            focusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            focusText.setVisibility(View.VISIBLE);

            propText.setVisibility(View.GONE);

            signText.setVisibility(View.GONE);

            singerFlagText.setVisibility(View.GONE);

            superFlagText.setVisibility(View.GONE);

            tmeFlagText.setVisibility(View.GONE);

            resetStatCounts();
            if (callback != null) {
                callback.onHomeLoaded(null);
            }

            nickName = "";
        } else {
            focusText.setText("");
            focusText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            focusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_list_icon_follow_24x24, 0, 0, 0);
            focusText.setVisibility(isOtherPage? View.VISIBLE : View.GONE);
            propText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the activity is missing or finishing. On the self page the follow button
     * is handled by updateFocusVisibility instead of by the follow state.
     */
    public void setFocusState(boolean focus) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (presenter != null && presenter.isSelfPage()) {
            updateFocusVisibility(false);
            return;
        }
        // A followed user gets the sv_focus_bg_unfocused background and no icon. An unfollowed
        // user gets sv_focus_bg_focused with the follow icon on the left.
        if (focus) {
            focusText.setText("");
            focusText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            focusText.setBackgroundResource(R.drawable.sv_focus_bg_unfocused);
            focusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            focusText.setVisibility(View.VISIBLE);
        } else {
            focusText.setText("");
            focusText.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            focusText.setBackgroundResource(R.drawable.sv_focus_bg_focused);
            focusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_pub_list_icon_follow_24x24, 0, 0, 0);
            focusText.setVisibility(View.VISIBLE);
        }
    }

    private void resetStatCounts() {
        for (int i = 0, N = statCells.size(); i < N; ++i) {
            statCells.valueAt(i).setContentText("-");
        }
    }


    @Override
    public void onDestroy() {
        // Removes the listener this class registered on the header's view tree observer.
        if (headerLayout != null) {
            headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        super.onDestroy();
        // Cleared after the base teardown; methods that check for a null presenter then return
        // early.
        presenter = null;
    }

    @Override
    public void onClick(View v) {
        mLastClickedView = v;
        // Any tap made while logged out on the self page opens login with request code 1002.
        // mLastClickedView is already set, so onActivityResult can replay the tap.
        if (presenter.isSelfPage() && UserInfoManager.getUserId() <= 0) {
            ActivityHelper.startLoginFromActivity(getActivity(), 1002);
            return;
        }

        int vId = v.getId();
        String name = nickName;
        if (vId == R.id.sign_tv) {
            if (presenter == null || !presenter.isSelfPage()) {
                return;
            }
            if (UserInfoManager.isLogin()) {//edit
                Intent intent = SVCommonFragmentActivity.getCommonFragmentIntent(getActivity(), UpdateNickNameFragment.class.getName(), "");
                // Passes the current signature text with its first four characters dropped as the
                // value to edit.
                UpdateNickNameFragment.putSignExtras(intent, UpdateNickNameFragment.TYPE_SIGN, signText.getText().toString().substring(4));
                getActivity().startActivity(intent);
                StatisticsReporter.onEvent("dk_sv_info_sign_click", "1");
            }
        } else if (vId == R.id.sv_mine_fans) {
            String pageTitle = presenter.isSelfPage() ? "" : "";
            openListPage(SVMineFasListFragment.class, pageTitle);
            StatisticsReporter.onEvent("dk_mine_fans_click_success","" + presenter.getSelfFlag());
        } else if (vId == R.id.sv_mine_focus) {
            String pageTitle = presenter.isSelfPage() ? "" : "";
            openListPage(SVMineFocusListFragment.class, pageTitle);
            StatisticsReporter.onEvent("dk_mine_focus_click_success","" + presenter.getSelfFlag());
        } else if (vId == R.id.sv_mine_likes) {
            String pageTitle = presenter.isSelfPage() ? "" : "";
            openListPage(SVMineLikeListFragment.class, pageTitle);
            StatisticsReporter.onEvent("dk_mine_praise_click_success","" + presenter.getSelfFlag());
        } else if (vId == R.id.sv_mine_comments) {
            String pageTitle = presenter.isSelfPage() ? "" : "";
            openListPage(SVMineCommentListFragment.class, pageTitle);
            StatisticsReporter.onEvent("dk_mine_comment_click_success","" + presenter.getSelfFlag());
        } else if (vId == R.id.focus_tv) {
            // The follow action needs the loaded entity for the target user id; before data
            // arrives the tap does nothing.
            SVMineHomeEntity entity = presenter.getHomeEntity();
            if (entity == null) {
                return;
            }
            final long userId = entity.user_id;
            // Following happens at once, while unfollowing asks for confirmation first. The
            // statistics event below is reported in both cases, whatever the dialog outcome.
            if (entity.focus_status != 1) {
                FollowHelper.follow(getActivity(), userId, true);
            } else {
                DialogUtils.showConfirmDialog(getActivity(), "", "确定要取消关注吗", "", "", new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        FollowHelper.unfollow(MineHeaderDelegate.this.getActivity(), userId, true);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }

            StatisticsReporter.onEvent("dk_mine_focus_click","" + presenter.getSelfFlag());
        } else if (vId == R.id.header_iv || vId == R.id.name_tv || vId == R.id.prop_tv) {
            // On the self page the avatar, name or location opens the profile editor; on another
            // user's page it opens that user's info page.
            if (presenter.isSelfPage()) {
                ActivityHelper.openUpdateUserInfo(getContext());

            } else {
                if (presenter.getHomeEntity() != null) {
                    SvGuestUserInfoFragment.open(getContext(), presenter.getHomeEntity());
                }
            }
            StatisticsReporter.onEvent("dk_sv_info_avtar_click","" + presenter.getSelfFlag());
        }
    }

    /**
     * Opens the list page with the presenter's own arguments, but only when they carry a positive
     * KEY_KG_ID. Otherwise the tap opens nothing.
     */
    private void openListPage(Class delegate, String title) {
        if (presenter == null) {
            return;
        }
        Bundle bundle = presenter.getArguments();
        if (bundle != null && bundle.getLong("KEY_KG_ID") > 0) {
            SVFragContainerActivity.start(getActivity(), delegate, title, bundle);
        }
    }

    @Override
    public void setPresenter(MineHomeContract.HomePresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Applies a follow change for the shown user: action 1 sets focus_status to 1 and shows the
     * followed state, and any other action sets 0. Events for other user ids are ignored.
     */
    public void onEventMainThread(LiveRoomEvent e) {
        if (e == null) {
            return;
        }
        SVMineHomeEntity entity = presenter.getHomeEntity();
        if (entity == null || entity.user_id != e.userId) {
            return;
        }
        entity.focus_status = e.action == 1 ? 1 : 0;
        setFocusState(e.action == 1);
    }

    public String getNickName() {
        return nickName;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the login screen started from onClick returns, the tap that triggered it is
        // performed again, but only if login succeeded.
        if (1002 == requestCode) {
            if (UserInfoManager.isLogin()) {
                if (null!=mLastClickedView) {
                    mLastClickedView.performClick();
                }
            }
        }
    }

    /**
     * One count cell: a label view and a value view inside a clickable container whose id onClick
     * uses to tell the cells apart.
     */
    static class MineStatHolder {

        View container;
        TextView descText;
        TextView contentText;
        int index;
        String label;

        /**
         * Sets the label and clears the value. attachView then sets the value to "-" until data
         * arrives. index and label are stored but not read by the code shown here.
         */
        public MineStatHolder(View view, String text, int index) {
            this.container = view;
            descText = (TextView) view.findViewById(R.id.desc_tv);
            contentText = (TextView) view.findViewById(R.id.content_tv);
            this.label = text;
            setDescText(label);
            setContentText("");
            this.index = index;
        }

        public void setDescText(String text) {
            descText.setText(text);
        }

        public void setContentText(String text) {
            contentText.setText(text);
        }

        public void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }
    }



}
