/*
 * Builds the music options dialog content and routes each tap to RecordMusicControl, reporting a
 * statistics event for the change, cut and no-music actions. The use-mine, cut and no-music rows
 * can have their visibility set at any time. Each setter stores a flag and applies it at once only
 * if the row already exists, and createContentView applies the stored flags when it builds the
 * rows. Clearing the music goes through a confirmation dialog before clearMusic is called.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordMusicControl;

/**
 * Dialog panel offering cancel, change, use-mine, cut and no-music actions, each forwarded to the
 * record control.
 */
public class SvRecordMusicPanelDelegate extends DialogPresenter<RecordMusicControl> implements View.OnClickListener {
    private View cancelView;
    private View noMusicView;
    private View changeMusicView;
    private View useMineMusicView;
    private View cutMusicView;
    private Dialog musicDialog;

    /**
     * 使用我的音乐是否可见
     */
    private boolean useMineVisible;
    /**
     * Cut is shown by default; use-mine and no-music start hidden until their setters are called.
     */
    private boolean cutMusicVisible = true;
    private boolean noMusicVisible;

    public SvRecordMusicPanelDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    public void setUseMineMusicVisible(boolean visible) {
        useMineVisible = visible;
        // Null before createContentView runs; the stored flag is applied there instead.
        if (useMineMusicView != null) {
            useMineMusicView.setVisibility(useMineVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCutMusicVisible(boolean visible) {
        this.cutMusicVisible = visible;
        if (cutMusicView != null) {
            cutMusicView.setVisibility(cutMusicVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoMusicVisible(boolean visible) {
        this.noMusicVisible = visible;
        if (noMusicView != null) {
            noMusicView.setVisibility(noMusicVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent; every row is looked up by id and gets this as its click
        // listener, so onClick dispatches on the view id.
        View view = View.inflate(getContext(), R.layout.sv_record_music_panel_layout, null);
        cancelView = view.findViewById(R.id.sv_record_music_panel_cancel_tv);
        cancelView.setOnClickListener(this);
        changeMusicView = view.findViewById(R.id.sv_record_music_panel_change_music_tv);
        changeMusicView.setOnClickListener(this);
        useMineMusicView = view.findViewById(R.id.sv_record_music_panel_use_mine_music_tv);
        useMineMusicView.setOnClickListener(this);
        cutMusicView = view.findViewById(R.id.sv_record_music_panel_cut_music_tv);
        cutMusicView.setOnClickListener(this);
        noMusicView = view.findViewById(R.id.sv_record_music_panel_no_music_tv);
        noMusicView.setOnClickListener(this);
        // Applies flags set before the view was created, so calling the setters before or after
        // creation gives the same result.
        if (useMineMusicView != null) {
            useMineMusicView.setVisibility(useMineVisible ? View.VISIBLE : View.GONE);
        }
        if (cutMusicView != null) {
            cutMusicView.setVisibility(cutMusicVisible ? View.VISIBLE : View.GONE);
        }
        if (noMusicView != null) {
            noMusicView.setVisibility(noMusicVisible ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_record_music_panel_cancel_tv) {
            view.closeMusicCut();
        } else if (id == R.id.sv_record_music_panel_change_music_tv) {
            view.selectMusic();
            StatisticsReporter.onEvent("dk_video_editor_change_music_show");
        } else if (id == R.id.sv_record_music_panel_cut_music_tv) {
            view.openMusicCut();
            StatisticsReporter.onEvent("dk_video_editor_music_clip_click");
        } else if (id == R.id.sv_record_music_panel_no_music_tv) {
            showClearMusicDialog();
            StatisticsReporter.onEvent("dk_video_editor_music_no_use");
        } else if (id == R.id.sv_record_music_panel_use_mine_music_tv) {
            // Uses the same selectMusic call as the change action but reports no event.
            view.selectMusic();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // view may be null when the dialog is cancelled, so it is checked. closeMusicCut runs
        // before the superclass handles the cancel.
        if (view != null) {
            view.closeMusicCut();
        }
        super.onCancel(dialog);
    }

    @Override
    public int getId() {
        return 11;
    }

    private void showClearMusicDialog() {
        // Reuses the stored dialog when it exists and is hidden; otherwise it builds a new confirm
        // dialog and keeps it for the next tap.
        if (musicDialog != null && !musicDialog.isShowing()) {
            musicDialog.show();
        } else {
            musicDialog =
                    DialogUtils.showConfirmDialogOptions(getContext(), "", "是否清空当前背景音乐？", "确定清空", "不清空",
                            false, true, new DialogUtils.ButtonListener() {
                                @Override
                                public void onPositive(DialogInterface dialogInterface) {
                                    // Music is cleared only on the positive button; both buttons
                                    // dismiss the dialog themselves.
                                    view.clearMusic();
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onNegative(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            });
        }
    }


}
