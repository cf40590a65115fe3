/*
 * Drives the video publish screen. attachView finds the widgets, wires clicks, checkbox changes
 * and text edits to the presenter, and then calls presenter.bindView. The presenter answers
 * through the show* callbacks to fill the title, topic, cover, mentioned users, co-performers and
 * song prompt. Publishing checks the title, shows a blocking dialog while the presenter verifies
 * the merged file, and then hands over to the presenter's preupload step. Back press or upload
 * cancels the pre-upload on an IO thread, then deletes the merged file and finishes the activity.
 * onDestroy dismisses every dialog, unsubscribes any pending work and releases the presenter.
 */
package com.zaltatro.shortvideoapp.module.preupload.delegate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.model.TextOption;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.info.AuthEvent;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DrawableUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.module.preupload.contract.PublishContract;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;
import com.zaltatro.shortvideoapp.widget.SvShadowDrawable;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import ui.span.SpaceSpan;

/**
 * 发布视图
 */

public class PublishView extends BaseDelegate implements View.OnClickListener, PublishContract.PublishView {
    private EditText descEdit;
    private TextView descCount;
    private TextView multiShowView;
    private Button confirmButton;
    private View draftButton;
    private TextView topicView;
    private CheckBox saveCheck;
    /**
     * Set through setPresenter. attachView calls bindView on it without a null check, so it must
     * be set before the view is attached.
     */
    private PublishContract.PublishPresenterContract presenter;
    private TextView atUserView;
    private View coverLayout;
    private SVFrescoImageView coverImage;
    private CheckBox syncKgCheck;
    private TextView partnerView;
    private Dialog pendingDialog;
    private Dialog progressDialog;
    private View songContainer;
    private TextView songView;
    private View songYesView;
    private View songNoView;
    /**
     * Supplies the activity to the base delegate and the elapsed-time reading returned by
     * preparePublish.
     */
    private final SvPreUploadFragment fragment;

    public PublishView(SvPreUploadFragment fragment) {
        // The fragment must already have its activity here, because the base delegate is built
        // from fragment.getActivity().
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        songContainer = view.findViewById(R.id.rl_song);
        songView = (TextView) view.findViewById(R.id.tv_song);
        songYesView = view.findViewById(R.id.tv_song_yes);
        songNoView = view.findViewById(R.id.tv_song_no);
        songYesView.setOnClickListener(this);
        songNoView.setOnClickListener(this);
        descEdit = (EditText) view.findViewById(R.id.fx_sv_publish_desc_edit_text);
        descCount = (TextView) view.findViewById(R.id.fx_sv_publish_desc_count_tv);
        confirmButton = (Button) view.findViewById(R.id.fx_sv_publish_confirm_btn);
        draftButton = view.findViewById(R.id.fx_sv_publish_draft_btn);
        topicView = (TextView) view.findViewById(R.id.fx_sv_publish_topic);
        saveCheck = (CheckBox) view.findViewById(R.id.fx_sv_publish_save_cb);

        atUserView = (TextView) view.findViewById(R.id.dk_sv_publish_atuser_tv);
        partnerView = (TextView) view.findViewById(R.id.dk_sv_publish_partner_tv);
        multiShowView = (TextView) view.findViewById(R.id.dk_sv_publish_multi_show_tv);
        coverImage = (SVFrescoImageView) view.findViewById(R.id.dk_sv_cover_photo_iv);
        coverLayout = view.findViewById(R.id.dk_sv_cover_layout);
        syncKgCheck = (CheckBox) view.findViewById(R.id.sv_sync_kg_cb);
        atUserView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        topicView.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        multiShowView.setOnClickListener(this);
        syncKgCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reports "1" when the box is checked and "2" when it is unchecked, then stores
                // the choice on the presenter.
                StatisticsReporter.onEvent("dk_publish_sync_dynamic", b ? "1" : "2");
                presenter.setSyncKg(b);
            }
        });
        saveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs on every change, including the programmatic setChecked below. The close
                // event is reported only when the box is unchecked.
                BeatPointStatistics.reportAction(2, presenter.getSourceType());
                if (!b) {
                    StatisticsReporter.onEvent("dk_publish_tab_save_close");
                }
                presenter.setRemoveCache(b);
            }
        });

        // Initial state is applied only if the presenter is already set. A missing session closes
        // the screen and returns before the editor listeners, icons and bindView are set up.
        if (presenter != null) {
            RecordSession session = presenter.getSession();
            if (session == null) {
                close();
                return;
            }
            // Beat mode and normal mode read separate config keys, each with a fallback of 1. The
            // box is checked only when the value equals 1.
            boolean checked = session.isBeatMode() ? DKConfigHelper.getInt("video_save_photo_kadian", 1) == 1 : DKConfigHelper.getInt("video_save_photo_general", 1) == 1;
            saveCheck.setChecked(checked);
            // CompoundButton calls its listener only when the state actually changes, so the
            // presenter is told the value directly for the case where the box was already in that
            // state.
            presenter.setRemoveCache(checked);
            syncKgCheck.setChecked(session.mSyncKg);
            updateCostarIcon(session.isAllowCostar());
        }

        // 回车时收起键盘
        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent
                    keyEvent) {
                boolean isDone = false;
                // Only IME_ACTION_NONE or an Enter key consumes the action and hides the keyboard.
                // Any other action returns false, so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isDone = true;
                    DisplayUtils.hideSoftInput(getContext(), descEdit);
                }
                return isDone;
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Warns at 30 or more characters on every edit but never truncates. Typing the
                // 31st character shows the toast again.
                if (editable.toString().length() >= 30) {
                    ToastUtils.showToast(getContext(), R.string.fx_sv_unsupported_title_len, Gravity.CENTER);
                }
                // This also runs when showVideoTitle fills the field, so loaded text reaches the
                // presenter and the counter too.
                presenter.setVideoTitle(descEdit.getText().toString());
                // The counter shows the raw character count of the field.
                descCount.setText(String.valueOf(editable.length()));
            }
        });

        ((SvRoundRectRatioRelativeLayout) view.findViewById(R.id.dk_sv_cover_layout)).setSize(
                DisplayUtils.dip2px(getContext(), 94), DisplayUtils.dip2px(getContext(), 130));

        // Runs after all the views are found. bindView comes after the text watcher is attached,
        // so presenter callbacks that fill the title also update the presenter and the counter.
        setupIcons();
        presenter.bindView();
        // Hidden here when the cover entrance is disabled; showCover can make it visible again.
        if (!presenter.isCoverEntranceEnabled()) {
            coverLayout.setVisibility(View.GONE);
        }

        // Waits 300 ms before showing the keyboard.
        descEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.showSoftInput(mActivity, descEdit);
            }
        }, 300);

        // Tapping the screen background dismisses the keyboard.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayUtils.hideSoftInput(getActivity(), descEdit);
            }
        });
    }

    private void setupIcons() {
        ContextCompat.getColor(getContext(), R.color.skin_primary_text);
        int secondaryColor = ContextCompat.getColor(getContext(), R.color.skin_secondary_text);
        Drawable arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.group_arrow_right);

        Drawable topicDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sv_pub_huati);
        // setCompoundDrawables draws nothing unless bounds are set, so each icon is given its
        // intrinsic size.
        topicDrawable.setBounds(0, 0, topicDrawable.getIntrinsicWidth(), topicDrawable.getIntrinsicHeight());
        Drawable atUserDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sv_pub_at_user);
        atUserDrawable.setBounds(0, 0, atUserDrawable.getIntrinsicWidth(), atUserDrawable.getIntrinsicHeight());
        Drawable resultRightArrow = DrawableUtil.tintDrawableMutated(arrowDrawable, secondaryColor, PorterDuff.Mode.SRC_IN);
        // The arrow is sized to 6 by 11 dp. The same drawable instance is set on both the topic
        // row and the at-user row.
        resultRightArrow.setBounds(0, 0, DisplayUtils.dip2px(getContext(), 6), DisplayUtils.dip2px(getContext(), 11));
        topicView.setCompoundDrawables(topicDrawable, null, resultRightArrow, null);

        atUserView.setCompoundDrawables(atUserDrawable, null, resultRightArrow, null);


        ImageView draftIcon = (ImageView) mView.findViewById(R.id.sv_pub_draft_iv);
        Drawable draftDrawable = draftIcon.getDrawable();
        // Tints the draft icon from the layout with a fixed color.
        draftIcon.setImageDrawable(DrawableUtil.tintDrawableMutated(draftDrawable, 0xFF220000, PorterDuff.Mode.SRC_IN));



    }

    @Override
    public void showCover(Uri uri) {
        // A null uri leaves the cover untouched.
        if (uri == null) {
            return;
        }
        // Re-shows the cover block even if attachView hid it because the cover entrance was
        // disabled.
        if (coverLayout.getVisibility() != View.VISIBLE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
        ImageLoader.with(coverImage).load(uri).placeholder(R.color.skin_cover).show();
    }

    @Override
    public void onBindComplete() {
        // The draft button becomes visible only once the presenter reports that binding is
        // complete.
        draftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTingSource() {
        // Hides the at-user row; a later showAtUsers call makes it visible again.
        atUserView.setVisibility(View.GONE);
    }

    @Override
    public long preparePublish(boolean reset) {
        // Passes the reset flag through to the fragment's elapsed-time reading and returns that
        // value unchanged.
        return fragment.getElapsedTime(reset);
    }

    @Override
    public void showSongName(String song) {
        // songView is null until attachView runs, so earlier calls do nothing.
        if (songView != null) {
            songView.setText("视频里面的音乐是不是《" + song + "》？");
            songContainer.setVisibility(View.VISIBLE);
            // Resets the flag to 0 each time the prompt is shown, until the user answers.
            presenter.getSession().ocr_flag = 0;
            BeatPointStatistics.reportCommonPublishSpotShow();
            // The shadow radius is half of 7 dp in pixels. For example, 7 dp at density 2 is 14
            // px, giving a radius of 7.0.
            SvShadowDrawable.apply(songContainer, new SvShadowDrawable.ShadowConfig(0x4CD8D8D8).setDx(0f).setDy(4f).setRadius((float) DisplayUtils.dip2px(AppContext.getContext(), 7) / 2).setSides(0xff));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through upload, which cancels the pre-upload and finishes the
        // activity.
        super.onBackPressed();
        // upload
        upload();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses every dialog so none outlives the activity. Unsubscribing stops a pending
        // upload callback from touching the finished screen.
        dismissPendingDialog();
        dismissProcessing();
        dismissSubmitting();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        presenter.release();
    }

    private void dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isDestroyed() {
        // Counts as destroyed once the activity is detached or is finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setPresenter(PublishContract.PublishPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity against the fields set in attachView.
        if (view == confirmButton) {
            publish();
            BeatPointStatistics.reportAction(4, presenter.getSourceType());
            StatisticsReporter.onEvent("dk_publish_tab_publish", presenter.getSourceType() + "");
        } else if (view == atUserView) {
            presenter.openAtUser();
        } else if (view == draftButton) {
            presenter.saveDraft();
        } else if (view == topicView) {
            presenter.openTopicSelect();
        } else if (view == this.coverLayout) {
            presenter.openCoverEdit();
        } else if (view == this.multiShowView) {
            // Flips the session's costar flag and redraws the switch. The close event fires only
            // when the flag goes from on to off.
            boolean allowCostar = presenter.getSession().isAllowCostar();
            presenter.getSession().setAllowCostar(!allowCostar);
            updateCostarIcon(!allowCostar);
            if (allowCostar) {
                StatisticsReporter.onEvent("dk_publish_tab_costar_close");
            }
        } else if (view == songYesView) {
            // A yes answer sets ocr_flag to 1 and a no answer sets it to 0. Both answers set the
            // song flag to 1 and hide the prompt.
            BeatPointStatistics.reportPublishDistinguishYes();
            ToastUtils.showToast(getContext(), "已为你关联此音乐");
            presenter.getSession().ocr_flag = 1;
            presenter.getSession().setSongFlag(1);
            songContainer.setVisibility(View.GONE);
        } else if (view == songNoView) {
            BeatPointStatistics.reportPublishDistinguishNo();
            presenter.getSession().ocr_flag = 0;
            presenter.getSession().setSongFlag(1);
            songContainer.setVisibility(View.GONE);
        }
    }

    private void updateCostarIcon(boolean enable) {
        // The left icon is fixed; the right icon is the on or off switch background, chosen by
        // enable.
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.dk_pub_label_icon_hy_36x36);
        Drawable actionIcon = ContextCompat.getDrawable(getContext(),
                enable ? R.drawable.sv_switch_on_bg :
                        R.drawable.sv_switch_off_bg);
        multiShowView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, actionIcon, null);
    }

    private void showProcessing() {
        // Created once and reused. Touching outside the dialog does not close it, and the back key
        // is consumed, so the user cannot cancel while file verification runs.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showLoading(getContext(), "处理中");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProcessing() {
        // The dialog is only dismissed, not cleared, so showProcessing reuses it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the pending upload cleanup. It is unsubscribed when the submit dialog is dismissed or
     * on destroy, and set to null when the cleanup finishes.
     */
    Subscription subscription;

    private void showSubmitting() {
        // Created once. Any dismissal of the dialog unsubscribes the pending cleanup, so its
        // main-thread step does not run.
        if (submitDialog == null) {
            submitDialog = DialogUtils.showLoading(getContext(), "处理中");
            submitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                }
            });
        }
        if (!submitDialog.isShowing()) {
            submitDialog.show();
        }
    }

    private void dismissSubmitting() {
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    private void publish() {
        final String title = descEdit.getText().toString();

        // An empty title stops the publish step: it shows a toast, focuses the field and opens the
        // keyboard.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.fx_sv_publish_title_empty));
            descEdit.requestFocus();
            DisplayUtils.showSoftInput(getContext(), descEdit);
            return;
        }

        showProcessing();

        // The processing dialog closes whether or not verification succeeds. Only a true result
        // moves on to the presenter's preupload step.
        presenter.verifyFile(presenter.getSession().getMergePath(), new Action1<Boolean>() {
            @Override
            public void call(Boolean saveResult) {
                if (saveResult) {
                    presenter.showPreupload();
                }
                dismissProcessing();
            }
        });


    }


    @Override
    public void showTopicTitle(final String topic) {
        // A null or empty topic shows the selection prompt instead.
        if (TextUtils.isEmpty(topic)) {
            topicView.setText(R.string.fx_sv_select_topic);

        } else {
            topicView.setText(topic);

        }
    }

    @Override
    public void showVideoTitle(String description) {
        descEdit.setText(description);
    }

    @Override
    public void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        // The first nick name is trimmed and the count is added when there is more than one user.
        // For example, " Ann ", B and C gives "Ann等3人".
        if (users != null && !users.isEmpty()) {
            String firstName = users.get(0).nick_name.trim();
            String text;
            if (users.size() > 1) {
                text = firstName + "等" + users.size() + "人";
            } else {
                text = firstName;
            }
            atUserView.setText(text);
        } else {
            // A null or empty list shows the default prompt. In every case the row becomes
            // visible, even after showTingSource hid it.
            atUserView.setText("提醒ta");
        }
        atUserView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMultiShowVideos(List<SVMultiShowVideoEntity> partnerList) {
        if (partnerList != null && !partnerList.isEmpty()) {
            SpannableStringBuilder mSSBuilder = new SpannableStringBuilder();
            List<Long> kugouIdList = new ArrayList<>();
            for (SVMultiShowVideoEntity entity : partnerList) {
                long kugouId = entity.kugou_id;
                String nickName = entity.nick_name;
                // A preview-mode entry stands for the current user, so its id and name come from
                // UserInfoManager. The name comes from the current user holder when present, else
                // from the stored nickname.
                if (entity.isPreviewMode()) {
                    kugouId = UserInfoManager.getKugouId();
                    CurrentUserHolder holder = UserInfoManager.getCurrentUser();
                    nickName = holder != null ? holder.getNickName() : UserInfoManager.getNickName();
                }
                // Entries are de-duplicated by id. Two entries with the same id produce only one
                // "@name ".
                if (!kugouIdList.contains(kugouId)) {
                    kugouIdList.add(kugouId);
                    mSSBuilder.append("@").append(nickName).append(" ");
                }

            }
            // The prefix "参演者 " is 4 characters long: the label occupies indices 0 to 2 and the
            // space is at index 3. The space span covers 3 to 4, giving a 15 dp gap, and the color
            // span runs from index 4 to the end over the names.
            mSSBuilder.insert(0, "参演者 ");
            // 标签后的空格替换为固定宽度的间隔
            mSSBuilder.setSpan(new SpaceSpan(DisplayUtils.dip2px(getContext(), 15)), 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSSBuilder.setSpan(new ForegroundColorSpan(0xFF886666), 4, mSSBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // A null or empty list leaves the partner row as it was.
            partnerView.setText(mSSBuilder);
            partnerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        // Assumes the activity is still attached.
        getActivity().finish();
    }

    public void upload() {
        showSubmitting();
        // cancelPreUpload runs on an IO thread. The map returns null, so the subscriber receives
        // null.
        subscription = rx.Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                UploadManager.getInstance().cancelPreUpload();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleErrorAction<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Back on the main thread: dismisses the dialog, deletes the merged file through
                // the presenter, finishes the activity and clears the subscription.
                dismissSubmitting();
                if (presenter != null) {
                    presenter.deleteMergeFile();
                }
                if (pendingDialog != null) {
                    DialogUtils.setFullScreen(pendingDialog.getWindow());
                }
                getActivity().finish();
                subscription = null;
                super.call(aBoolean);
            }
        });
    }

    private Dialog submitDialog;

    /**
     * Forwards the event's data to the presenter only when both the event and the presenter are
     * non-null.
     */
    public void onEventMainThread(AuthEvent event) {
        if (event != null && presenter != null) {
            presenter.forwardPreuploadEvent(event.data);
        }
    }

    public void onEventMainThread(TextOption entity) {
        if (entity != null && presenter != null) {
            // Any non-null TextOption event pauses the pre-upload; the entity's contents are not
            // read.
            presenter.pausePreupload();
        }
    }
}
