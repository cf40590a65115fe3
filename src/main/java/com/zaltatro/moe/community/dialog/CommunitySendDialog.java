/*
 * A bottom-anchored dialog that lists post types. Each entry's click goes through one debounced
 * listener, whose handler records a tab-click stat, opens a screen and closes the dialog. The
 * image picker (1001) and the recorder (256) are started for a result, so the host must forward
 * its onActivityResult to handleActivityResult. That method then opens the matching composer with
 * the returned data and detailEntity. show() refreshes the recommended subject row and the move
 * entry on every display, and performClickByType lets callers trigger an entry by number.
 */
package com.zaltatro.moe.community.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.permissions.PermissionUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.StartupDataHandler;
import com.zaltatro.moe.activity.choiceimage.CropPathCache;
import com.zaltatro.moe.activity.choiceimage.ImageGridChoiceActivity;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.analytics.StatsReporter;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.authentication.ui.AuthenticationActivity;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.community.entity.SendRecordEntity;
import com.zaltatro.moe.community.ui.RecordCommunityActivity;
import com.zaltatro.moe.community.utils.MusicCoverTipsHelper;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.utils.sina_move.SinaMoveManager;
import com.zaltatro.moe.videoupload.localvideo.LocalVideoListActivity;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 圈子发帖 类型入口选择器。
 */
public class CommunitySendDialog extends Dialog implements SourcePath {

    /**
     * The dialog holds the activity only weakly, so it does not keep it alive; every launch reads
     * it back through get().
     */
    private WeakReference<Activity> activityRef;
    /**
     * When set, launches and the image picker go through this fragment so that its
     * onActivityResult gets the result; when null, the activity is used.
     */
    private WeakReference<Fragment> fragmentRef;
    private ViewGroup picLayout;
    private ViewGroup musicLayout;
    private ViewGroup recordLayout;
    private ViewGroup videoLayout;
    private ViewGroup duanKuLayout;
    private LinearLayout communitySendDkLayout;
    private View picNewIv;
    private ImageView weiboPostImg;
    private TextView weiboPostTv;
    private RelativeLayout weiboSendLayout;
    private View musicNewIv;
    /**
     * Board passed to every composer and to the community detail screen; it stays null until
     * setDetailEntity is called.
     */
    private CmyInfoListDetailEntity detailEntity;
    private View sendPickLayout;
    private View lineOne;
    private ViewGroup subjectLayout;
    private TextView subjectName;
    private TextView subjectDesc;
    private TextView joinSubjectView;
    /**
     * Refreshed from SubjectEntity.getRecSubjectEntity on each show() and handed to openSubject,
     * so a click uses the subject of the latest display.
     */
    private SubjectEntity subject;

    /**
     * The views are found and wired here, before show(), so performClickByType already works on a
     * dialog that has not been shown; initViews must run before initListeners because the
     * listeners attach to the views it finds.
     */
    public CommunitySendDialog(Activity activity) {
        super(activity, R.style.shareV2Dialog);
        activityRef = new WeakReference<>(activity);
        initViews();
        initListeners();
    }

    private void initViews() {
        // setContentView has to come before the lookups below, otherwise findViewById has nothing
        // to search.
        setContentView(R.layout.dialog_community_send);

        musicLayout = (ViewGroup) findViewById(R.id.muiscLayout);
        recordLayout = (ViewGroup) findViewById(R.id.recordLayout);
        picLayout = (ViewGroup) findViewById(R.id.picLayout);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        duanKuLayout = (ViewGroup) findViewById(R.id.duanKuLayout);
        picNewIv = findViewById(R.id.pic_new_iv);
        musicNewIv = findViewById(R.id.music_new_iv);
        communitySendDkLayout = (LinearLayout) findViewById(R.id.community_send_dk_layout);
        weiboSendLayout = (RelativeLayout) findViewById(R.id.weibo_send_layout);
        subjectLayout = (ViewGroup) findViewById(R.id.subject_layout);
        subjectName = (TextView)findViewById(R.id.subject_name_tv);
        subjectDesc = (TextView) findViewById(R.id.subject_desc_tv);
        joinSubjectView = (TextView)findViewById(R.id.join_subject);
        lineOne = findViewById(R.id.line_one);
        weiboPostImg = (ImageView)findViewById(R.id.weibo_post_img);
        weiboPostTv = (TextView)findViewById(R.id.weibo_post_tv);
        sendPickLayout = findViewById(R.id.send_pick_layout);

    }

    private void initListeners() {
        // A badge is hidden once its flag is true; openPicPicker sets the ONE flag and openMusic
        // sets the TWO flag, so each badge shows until its entry is first used.
        if (SharedPrefsUtil.getSharedBoolean(getContext(), "KEY_SEND_POST_NEW_ONE", false)) {
            picNewIv.setVisibility(View.GONE);
        }
        if (SharedPrefsUtil.getSharedBoolean(getContext(), "KEY_SEND_POST_NEW_TWO", false)) {
            musicNewIv.setVisibility(View.GONE);
        }
        // All entries share one DebouncedClickListener, so the debounce covers clicks across
        // different entries, not just repeats on one.
        weiboPostImg.setOnClickListener(clickListener);
        weiboPostTv.setOnClickListener(clickListener);
        picLayout.setOnClickListener(clickListener);
        musicLayout.setOnClickListener(clickListener);
        sendPickLayout.setOnClickListener(clickListener);
        recordLayout.setOnClickListener(clickListener);
        duanKuLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        findViewById(R.id.cancel).setOnClickListener(clickListener);
        joinSubjectView.setOnClickListener(clickListener);
    }

    private void openSubject() {
        // The dialog is cancelled before navigating, and an empty Plate array is passed along with
        // the subject.
        cancel();
        DetailTracker.reportDetailMoreClick();
        AppNavigator.openSendSubject(activityRef.get(), subject, new Plate[0]);
    }

    private void openLocalVideo() {
        // A true return means the list can open at once; otherwise onGranted opens it after the
        // user allows, and a denial does nothing. The dialog is cancelled in both cases without
        // waiting for the answer.
        if (PermissionUtils.requestStoragePermission(getContext(),
                getContext().getString(R.string.req_permission_storage_tips), "用于获取本地视频",
                "拒绝cosama\"存储权限\"无法发布视频,请您重新授权!",
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startLocalVideoList();
                    }

                    @Override
                    public void onDenied() {
                    }
                })) {
            startLocalVideoList();
        }
        cancel();
    }

    private void openBeatVideo() {
        // Same permission pattern as openLocalVideo, but the target is the beat-video screen and
        // the stat is "5".
        if (PermissionUtils.requestStoragePermission(getContext(),
                getContext().getString(R.string.req_permission_storage_tips), "用于获取本地视频",
                "拒绝cosama\"存储权限\"无法发布视频,请您重新授权!",
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openVideoBeat();
                    }

                    @Override
                    public void onDenied() {

                    }
                })) {
            openVideoBeat();
        }
        cancel();
    }

    private void startLocalVideoList() {
        // This is started with plain startActivity, so unlike the record and picker flows no
        // result comes back to handleActivityResult.
        activityRef.get().startActivity(new Intent(activityRef.get(), LocalVideoListActivity.class));
        DetailTracker.reportDetailTabClick("4");
    }

    private void openVideoBeat() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_KANDIAN_FROM", 1);
        VideoBeatFragment.start(getContext(), bundle);
        DetailTracker.reportDetailTabClick("5");
    }

    private void openRecord() {
        DetailTracker.reportDetailTabClick("3");
        // Request code 256 is the one handleActivityResult checks for a returned recording.
        launchActivity(RecordCommunityActivity.class, 256);
        cancel();
    }

    // 已认证则打开发布页，否则提示去认证
    private void checkAuthAndPost(final View v) {
        // Identified users go straight to VOTE_URL. Others get a confirm dialog while this dialog
        // stays open behind it; only "去认证" dismisses it and opens authentication, and "取消" leaves
        // it showing.
        if (MoeUserDao.isIdentifiedNotCamerist()) {
            StatsReporter.INSTANCE.trackClick20018();
            H5Activity.startActivity(v.getContext(), AppConstants.VOTE_URL, "", false);
            dismiss();

        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(v.getContext());
            confirmDialog.setMessage("你还没有认证身份额，赶快去认证吧~~");
            confirmDialog.setConfirmText("去认证");
            confirmDialog.setCancelText("取消");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dismiss();
                    AuthenticationActivity.start(v.getContext());
                }
            });
            confirmDialog.show();
        }
    }

    private void openMusic() {
        // Crop paths are cleared before the picker opens, and the badge flag is saved so the badge
        // stays hidden on later displays; the selection returns through request code 1001.
        MusicCoverTipsHelper.INSTANCE.setTipsEnabled(true);
        CropPathCache.INSTANCE.clearCropPaths();
        SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_SEND_POST_NEW_TWO", true);
        musicNewIv.setVisibility(View.GONE);
        DetailTracker.reportDetailTabClick("2");
        openImageChoice();
        cancel();
    }

    private void openPicPicker() {
        // Unlike openMusic, this opens the composer directly with detailEntity, with no picker and
        // no result round trip.
        DetailTracker.reportDetailTabClick("1");
        SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_SEND_POST_NEW_ONE", true);
        picNewIv.setVisibility(View.GONE);

        AppNavigator.openSendPostEntity(activityRef.get(), detailEntity);
        cancel();
    }

    private void openPostEntrance(View v) {
        UserTracker.reportUserTypeDetail("发贴页入口");
        SinaMoveManager.INSTANCE.launchMoveEntry(v.getContext());
        // This path and checkAuthAndPost close with dismiss() while the other entries use
        // cancel(), so a cancel listener on this dialog fires only for the cancel() paths.
        dismiss();
    }

    /**
     * Flips the label under weiboPostImg; show() already hides it one second after display, so the
     * first tap usually shows it again.
     */
    private void toggleWeiboPostTv() {
        if (weiboPostTv.getVisibility() == View.VISIBLE) {
            weiboPostTv.setVisibility(View.GONE);
        } else {
            weiboPostTv.setVisibility(View.VISIBLE);
        }
    }

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {

            // The brace blocks in some cases end before their break, which still ends the case, so
            // no case falls through.
            switch (v.getId()) {
                case R.id.weibo_post_tv:
                    //进入sina move
                    openPostEntrance(v);

                    break;

                case R.id.duanKuLayout:
                    openBeatVideo();
                    break;
                case R.id.weibo_post_img:
                    //切换
                    toggleWeiboPostTv();
                    break;
                case R.id.picLayout: {
                    openPicPicker();
                }
                break;
                case R.id.muiscLayout: {
                    //打歌发帖
                    openMusic();
                }
                break;
                case R.id.recordLayout: {
                    // 录制音频
                    openRecord();
                }
                break;
                case R.id.send_pick_layout:
                    checkAuthAndPost(v);
                    break;
                case R.id.videoLayout:
                    openLocalVideo();
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.join_subject:
                    openSubject();
                    break;
            }
        }
    };


    /**
     * Returns this for chaining, e.g. new
     * CommunitySendDialog(activity).setDetailEntity(entity).show().
     */
    public CommunitySendDialog setDetailEntity(CmyInfoListDetailEntity detailEntity) {
        this.detailEntity = detailEntity;
        return this;
    }

    /**
     * Values 1 to 5 run the same debounced handlers as a tap (for example 4 clicks videoLayout,
     * which leads to openLocalVideo and cancels the dialog); 6 opens community detail without
     * closing the dialog; any other value does nothing.
     */
    public void performClickByType(int subType) {
        if (subType == 1) {
            picLayout.performClick();
        } else if (subType == 2) {
            musicLayout.performClick();
        } else if (subType == 3) {
            recordLayout.performClick();
        } else if (subType == 4) {
            videoLayout.performClick();
        } else if (subType == 5) {
            duanKuLayout.performClick();
        } else if (subType == 6) {
            AppNavigator.openCommunityDetail(activityRef.get(),detailEntity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once, when the dialog is first shown; show() asks for the subject again on
        // every display, so the first display makes two requests.
        new StartupDataHandler("", null).requestSubject();
        setupWindow();
    }

    /**
     * The width is set to the screen width in pixels and the height fills the parent, with the
     * window anchored to the bottom; setAttributes must come after the edits to lp for them to
     * apply.
     */
    protected void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);

        lp.width = ScreenUtils.getScreenWidth(getContext());
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void openImageChoice() {
        // Cached image paths are cleared first so a new selection starts empty; the picker gets
        // multi-select and an UPLOAD_IMG_SIZE of 15, and answers on code 1001.
        ImageUtils.clearImagePaths();
        if (fragmentRef != null) {
            fragmentRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class)
                    .putExtra("MULTI_SELECT", true)
                    .putExtra("from", "FROM_SEND_POST_PICS")
                    .putExtra("UPLOAD_IMG_SIZE", 15),
                    1001);
        } else if (activityRef != null) {
            activityRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class)
                    .putExtra("MULTI_SELECT", true)
                    .putExtra("from", "FROM_SEND_POST_PICS")
                    .putExtra("UPLOAD_IMG_SIZE", 15),
                    1001);
        }
    }

    @Override
    public void show() {
        super.show();
        // The subject is read right after the request is made, so the row reflects whatever
        // SubjectEntity holds at this moment.
        new StartupDataHandler("CommunitySendDialog", null).requestSubject();
        subject = SubjectEntity.getRecSubjectEntity();
        // Subject views are shown when a subject is found and hidden otherwise.
        if (subject != null) {
            //有话题就显示话题
            lineOne.setVisibility(View.VISIBLE);
            subjectLayout.setVisibility(View.VISIBLE);
            subjectDesc.setText(subject.getDesc());
            // The name is wrapped in hashes, e.g. "dance" becomes "#dance#".
            subjectName.setText(String.format("#%s#", subject.getName()));
        } else {
            lineOne.setVisibility(View.GONE);
            subjectLayout.setVisibility(View.GONE);
        }
        // This is a third of the screen width minus 33dp, used as left and right padding. For
        // example, a 1080px screen at 3x density gives 360 − 99 = 261px on each side.
        int deltaWidth=(ScreenUtils.getScreenWidth(getContext()) / 3) - DimenUtils.dpToPx(getContext(), 33.0F);
        StatusBarUtils.setPadding(communitySendDkLayout, deltaWidth, 0, deltaWidth, 0);
        // The entry row shows only for coser users whose app config is loaded with
        // block_move_switch 1; the null check keeps the second getAppConfigEntity call from
        // failing.
        if (MyApplication.isCoser && MyApplication.getInstance().getAppConfigEntity() != null
                && MyApplication.getInstance().getAppConfigEntity().getBlock_move_switch() == 1){
            weiboSendLayout.setVisibility(View.VISIBLE);
            // The label is hidden after 1000 ms, posted on the layout so it runs on the UI thread
            // once the row is on screen.
            weiboSendLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weiboPostTv.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            weiboSendLayout.setVisibility(View.GONE);
        }

        // Layout animations are restarted on each show so the entries animate on every display,
        // not only the first.
        if (picLayout != null) {
            picLayout.startLayoutAnimation();
        }
        if (recordLayout != null) {
            recordLayout.startLayoutAnimation();
        }
        if (musicLayout != null) {
            musicLayout.startLayoutAnimation();
        }
        if (videoLayout != null) {
            videoLayout.startLayoutAnimation();
        }
        if (duanKuLayout != null) {
            duanKuLayout.startLayoutAnimation();
        }
    }

    /**
     * Fragment first, then activity, matching openImageChoice, so the result goes to whichever one
     * the host forwards from.
     */
    private void launchActivity(Class cls, int requestCode){
        if(fragmentRef!=null){
            fragmentRef.get().startActivityForResult(new Intent(activityRef.get(), cls), requestCode);

        } else if (activityRef !=null){
            activityRef.get().startActivityForResult(new Intent(activityRef.get(), cls), requestCode);

        }
    }

    /**
     * The host must call this from its own onActivityResult. A 256 result other than
     * RESULT_GET_RECORD_FILE is ignored, as is a 1001 result other than RESULT_OK. When the picker
     * returns config info the image-with-config composer opens, otherwise the plain image composer
     * opens.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256
                && resultCode == RecordCommunityActivity.RESULT_GET_RECORD_FILE) {
            if (data != null) {
                SendRecordEntity sendRecordEntity = data.getParcelableExtra("record_file_path");
                if (sendRecordEntity != null) {
                    AppNavigator.openSendRecord(activityRef.get(), sendRecordEntity, detailEntity);
                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (KGLog.isDebug())
                KGLog.d("多选图集返回...");
            if (data == null)
                return;
            ArrayList<String> imgList = data.getStringArrayListExtra("RESULT_IMG_PATH");
            Serializable imgConfigInfo = data.getSerializableExtra("KEY_ImgConfigInfos");
            if (imgConfigInfo != null) {
                AppNavigator.openSendPostWithImages(activityRef.get(), imgList, imgConfigInfo, new Plate[]{detailEntity});
            } else {
                AppNavigator.openSendPostImages(activityRef.get(), imgList, new Plate[]{detailEntity});
            }

        }
    }


    /**
     * The SourcePath identity is a fixed "CommunitySendDialog" name with an empty other name.
     */
    @Override
    public String getOtherName() {
        return "";
    }

    @Override
    public String getSourcePath() {
        return "CommunitySendDialog";
    }
}
