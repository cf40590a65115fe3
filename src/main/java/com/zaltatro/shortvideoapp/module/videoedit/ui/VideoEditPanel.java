/*
 * Runs the bottom edit panel of a video editor. It binds a clip strip, a function list and a
 * transition picker to a shared EditContext, and passes user actions to the edit presenter. The
 * presenter answers through the EditCallback methods, which move the play icon, the progress text
 * and the selected clip. setEditContext must run before attachView, because attachView reads the
 * session to build its lists. Transition choices are written into the session as previews and then
 * kept through applyTranslate or dropped through cancelTranslate and resetTranslateState. Two
 * stopwatches split the time spent on the edit tab and the music tab for statistics, and a stored
 * preference limits the short-clip warning to one showing.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.preupload.StopWatch;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FunctionListAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.SelectedMaterialAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.TransitionFunAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.utils.LayoutListenerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons, the selection listener for the clip strip and
 * the tap listener for the function list. The presenter calls back into it through EditCallback.
 */
public class VideoEditPanel extends BaseDelegate implements View.OnClickListener,
        SelectedMaterialAdapter.OnMaterialSelectListener,
        FunctionListAdapter.OnFunctionClickListener, VideoEditContract.EditCallback {
    private ImageView playPauseButton;
    private ImageView canvasButton;
    private CheckBox applyAllCheckBox;
    private RecyclerView optionRecyclerView;
    private RecyclerView funRecyclerView;
    private RecyclerView translateRecyclerView;
    private ImageView addButton;
    private TextView funTipView;
    private TextView durationView;
    private View funContainer;
    private View translateWrapper;
    private View operatorWrapper;
    private View translateCancelButton;
    private View translateConfirmButton;
    private View materialSelectorContainer;
    private RadioGroup typeRadioGroup;
    private View funTypeView;
    private View changeAudioView;

    private SelectedMaterialAdapter optionAdapter;
    private FunctionListAdapter funAdapter;
    private TransitionFunAdapter translateAdapter;
    private LinearLayoutManager optionLayoutManager;

    /**
     * The session that this panel, its adapters and the beat panel all read and change. It is set
     * by setEditContext and must be present before attachView runs.
     */
    private EditContext editSession;
    private VideoEditContract.EditPresenter editPresenter;
    /**
     * Reused on every progress update and cleared with setLength(0) before each rebuild, so ticks
     * do not create a new builder each time.
     */
    private StringBuilder durationBuilder = new StringBuilder();
    private View revokeView;
    /**
     * Follows the apply-all checkbox while the transition row is open. It decides whether a picked
     * transition goes to the selected clip only or to every clip.
     */
    private boolean applyAllChecked = false;
    /**
     * The transition type last spread to all clips, reset to -1 when apply-all is unchecked. It
     * picks the toast in applyTranslateToAll and is returned to the presenter by
     * getLastFilterType.
     */
    private int lastFilterType = -1;
    /**
     * Copy of the session's confirmed apply-all flag, taken when the transition row opens.
     * Together with translateType it lets onFunSelected drop apply-all when the user picks a
     * different type.
     */
    private boolean hadTranslate = false;
    private int translateType = -1000;
    /**
     * Copies of the transition nodes, taken the first time apply-all is checked, so that
     * unchecking can put them back. It is null whenever no backup is held.
     */
    private List<TranslateParamNode> translateBackup;
    /**
     * A transition warning is raised when two adjacent clips both have a duration below this
     * value, in the same unit as VideoEditPlayParam.duration.
     */
    private long minClipDuration = 550;
    /**
     * Copied from the session's edit type in attachView; the value 2 is what isTemplateMode tests
     * for.
     */
    private int editMode = 1;
    private VideoEditMusicPanel beatPanel;

    /**
     * Set to 1 by the edit tab and to 2 by the change-music tab in the radio listener.
     */
    private int selectedMode = 1;
    /**
     * Each stopwatch measures time on one tab; only the one for the checked tab runs.
     */
    private StopWatch musicTimer;
    private StopWatch editTimer;

    private final String limitDialogKey = "show_translate_limit_dialog";
    private final String applyAllToastKey = "show_translate_apply_all_toast";

    private boolean firstEnter = true;

    /**
     * Loaded from the preference in the constructor and set by showShortClipDialog. Once true,
     * allClipsLongEnough and onMaterialClick skip the warning.
     */
    private boolean limitDialogShown;

    /**
     * The beat panel is created here, before any view exists, so setEditContext and
     * attachPresenter can pass their values to it ahead of attachView. The stored flag defaults to
     * false.
     */
    public VideoEditPanel(Activity activity) {
        super(activity);
        beatPanel = new VideoEditMusicPanel(activity);
        limitDialogShown = (Boolean) SharedPreferencesUtil.get(AppContext.getContext(), limitDialogKey, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // typeRadioGroup and both stopwatches are only created in attachView, so a resume before
        // that has nothing to start.
        if (typeRadioGroup == null) {
            return;
        }
        startTimer();
    }

    /**
     * Starts the stopwatch that matches the checked tab, so time is counted against the page the
     * user is looking at.
     */
    private void startTimer() {
        boolean editChecked = isEditRadioChecked();
        if (editChecked) {
            editTimer.start();
        } else {
            musicTimer.start();
        }
    }

    private boolean isEditRadioChecked() {
        return typeRadioGroup.getCheckedRadioButtonId() == R.id.videoedit_edit_radio;
    }

    /**
     * Pauses only the stopwatch of the checked tab. Tab switches in the radio listener keep that
     * the only one running.
     */
    @Override
    public void onStop() {
        super.onStop();
        boolean editChecked = isEditRadioChecked();
        if (editChecked) {
            editTimer.pause();
        } else {
            musicTimer.pause();
        }
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    /**
     * The presenter must implement EditPresenter or the cast throws. The same object also controls
     * volume in the beat panel.
     */
    @Override
    public void attachPresenter(FrameStateRestorer presenter) {
        editPresenter = (VideoEditContract.EditPresenter) presenter;
        beatPanel.setVolumeController(editPresenter);
    }

    @Override
    public void attachView(View container) {
        super.attachView(container);
        // Read first because the panel height and the visibility of the tabs and canvas button
        // below depend on template mode.
        editMode = editSession.getEditType();
        funContainer = container.findViewById(R.id.sv_video_edit_fun);
        if (beatPanel != null) {
            beatPanel.attachView(funContainer);
        }

        // The stopwatches live here rather than in the constructor, which is why onResume waits
        // for typeRadioGroup.
        musicTimer = new StopWatch();
        editTimer = new StopWatch();
        typeRadioGroup = (RadioGroup) container.findViewById(R.id.videoedit_type_radiogroup);
        // Switching tabs swaps which controls show and reports the time spent on the tab being
        // left. It then starts the new tab's stopwatch. The views this listener uses are looked up
        // further down, before any user switch can call it.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.videoedit_edit_radio) {
                    selectedMode = 1;
                    canvasButton.setVisibility(View.VISIBLE);
                    materialSelectorContainer.setVisibility(View.VISIBLE);
                    funTypeView.setVisibility(View.VISIBLE);
                    changeAudioView.setVisibility(View.GONE);
                    StatisticsReporter.onEvent("dk_beatpoint_song_show", "2",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());

                    // Leaving the music tab, so the music stopwatch's elapsed time is taken and
                    // reported under "music".
                    long costTime = musicTimer.takeElapsed(true);
                    BeatPointStatistics.reportDuration("music", editSession.getEditType(), costTime);
                    startTimer();
                } else if (checkedId == R.id.videoedit_change_music_radio) {
                    selectedMode = 2;
                    canvasButton.setVisibility(View.GONE);
                    materialSelectorContainer.setVisibility(View.GONE);
                    funTypeView.setVisibility(View.GONE);
                    changeAudioView.setVisibility(View.VISIBLE);
                    // Playback is paused when the music picker opens.
                    editPresenter.pausePlayback();
                    StatisticsReporter.onEvent("dk_beatpoint_song_show", "1",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());

                    // Leaving the edit tab, so the edit stopwatch's elapsed time is reported under
                    // "edit".
                    long costTime = editTimer.takeElapsed(true);
                    BeatPointStatistics.reportDuration("edit", editSession.getEditType(), costTime);
                    startTimer();
                }
            }

        });
        materialSelectorContainer = container.findViewById(R.id.videoedit_material_selector_container);
        funTypeView = container.findViewById(R.id.videoedit_type_func);
        changeAudioView = container.findViewById(R.id.videoedit_type_change_audio);
        playPauseButton = (ImageView) container.findViewById(R.id.sv_video_edit_option_play_or_pause);
        playPauseButton.setOnClickListener(this);
        optionRecyclerView = (RecyclerView) container.findViewById(R.id.sv_video_edit_option_selector);
        addButton = (ImageView) container.findViewById(R.id.sv_video_edit_option_add);
        addButton.setOnClickListener(this);
        funRecyclerView = (RecyclerView) container.findViewById(R.id.sv_video_edit_fun_recycleview);
        durationView = (TextView) container.findViewById(R.id.sv_video_edit_duration);
        // Shows position 0 against the session's total length until the first progress callback
        // arrives.
        updateDurationText(0, editSession.getTotalDurationMs());

        // The clip strip is built on the first global layout, and the listener removes itself at
        // the end so this runs once. Until then optionAdapter is null, which is why selectItem,
        // refreshOptionList and refreshEditState check it.
        final LayoutListenerHelper layoutHelper = new LayoutListenerHelper();
        layoutHelper.addListener(optionRecyclerView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean templateMode = isTemplateMode();
                optionAdapter = new SelectedMaterialAdapter(getContext(), editSession);
                optionLayoutManager = new ScrollSpeedLinearLayoutManger(mActivity);
                optionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                optionLayoutManager.setInitialPrefetchItemCount(6);
                optionRecyclerView.setLayoutManager(optionLayoutManager);
                optionRecyclerView.setAdapter(optionAdapter);
                optionRecyclerView.setHasFixedSize(true);
                // In template mode a 1dp gap is added after every clip except the last; see
                // SpacingItemDecoration.
                if (templateMode) {
                    optionRecyclerView.addItemDecoration(new SpacingItemDecoration(
                            DisplayUtils.dip2px(AppContext.getContext(), 1.0F)));
                }
                optionAdapter.setListener(VideoEditPanel.this);
                optionAdapter.resume();
                optionAdapter.setList(editSession.getEditPlayParams());
                // Enables or disables function entries for the clip the session currently points
                // at.
                refreshFunState(editSession.getCurrentPlayParam());
                // Any touch on the strip marks the user as scrolling, which stops selectItem from
                // auto-scrolling. Returning false lets the RecyclerView still handle the touch.
                optionRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editPresenter != null) {
                            editPresenter.setUserScrolling(true);
                        }
                        LogUtil.debug(" onTouch ");
                        return false;
                    }
                });
                layoutHelper.removeListener();
            }
        });
        funTipView = (TextView) container.findViewById(R.id.sv_video_edit_fun_tip);
        // For edit type 2 the function list is hidden behind a tip and the add button is removed.
        // onMaterialSelected shows the list again once a clip is chosen.
        if (editSession.getEditType() == 2) {
            funTipView.setVisibility(View.VISIBLE);
            funRecyclerView.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.GONE);
        }

        // A GridLayoutManager with one horizontal span lays its items out as a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1, LinearLayoutManager.HORIZONTAL, false);
        funRecyclerView.setLayoutManager(layoutManager);
        funAdapter = new FunctionListAdapter(mActivity);
        funAdapter.setItems(editSession.getEditFuns());
        funAdapter.setOnFunctionClickListener(this);
        funRecyclerView.setAdapter(funAdapter);

        canvasButton = (ImageView) container.findViewById(R.id.sv_show_video_canvas);
        canvasButton.setOnClickListener(this);
        revokeView = container.findViewById(R.id.sv_show_video_revoke);
        revokeView.setOnClickListener(this);

        translateCancelButton = container.findViewById(R.id.videoedit_translate_cancel);
        translateCancelButton.setOnClickListener(this);
        translateConfirmButton = container.findViewById(R.id.videoedit_translate_confirm);
        translateConfirmButton.setOnClickListener(this);

        operatorWrapper = container.findViewById(R.id.videoedit_operator_wrapper);
        translateWrapper = container.findViewById(R.id.videoedit_translate_wrapper);
        translateRecyclerView = (RecyclerView) container.findViewById(R.id.videoedit_translate_recycleview);

        layoutManager = new GridLayoutManager(mActivity, 1, LinearLayoutManager.HORIZONTAL, false);
        translateRecyclerView.setLayoutManager(layoutManager);
        translateAdapter = new TransitionFunAdapter(mActivity, 4);
        translateAdapter.setData(editSession.getTransitionFuns());
        translateAdapter.setOnFunSelectListener(new TransitionFunAdapter.OnFunSelectListener() {
            @Override
            public void onFunSelected(VideoFunEntity fun) {
                // Picks are ignored while a preview is playing.
                if (editPresenter.isPreviewing()) {
                    return;
                }

                // Picking a type other than the confirmed apply-all type cancels apply-all. The
                // checkbox listener is attached by then, so setChecked(false) also runs
                // applyAllListener, which may restore translateBackup.
                if (hadTranslate && translateType != fun.type) {
                    hadTranslate = false;
                    applyAllChecked = false;
                    applyAllCheckBox.setChecked(false);
                }

                // With apply-all on, the type goes to every clip; otherwise only to the selected
                // strip position.
                int itemIndex = optionAdapter.getSelectedPosition();
                if (applyAllChecked) {
                    editSession.setAllFilterTypes(fun.type);
                } else {
                    editSession.setFilterTypeAt(itemIndex, fun.type);
                }
                // The selected item's image flag tells the presenter which kind of preview to run.
                boolean imageType = ((VideoEditPlayParam) optionAdapter.getItems().get(itemIndex)).isImageType;

                editPresenter.previewTranslate(itemIndex, imageType);
                optionAdapter.notifyDataSetChanged();
                translateAdapter.setSelectedType(fun.type);
                translateAdapter.notifyDataSetChanged();
                // Each of the types -2 to 2 sends its own statistics code. Any other type sends
                // nothing.
                if (fun.type == -1) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit", "13", "",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());
                } else if (fun.type == 0) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit", "10", "",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());
                } else if (fun.type == 1) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit", "11", "",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());
                } else if (fun.type == 2) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit", "12", "",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());
                } else if (fun.type == -2) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit", "14", "",
                            StatisticsParams.create()
                                    .put("hash", editSession.getHash())
                                    .put("type", editSession.getEditType() + "")
                                    .build());
                }
            }
        });
        translateRecyclerView.setAdapter(translateAdapter);

        applyAllCheckBox = (CheckBox) container.findViewById(R.id.videoedit_translate_apply_all);

        // Template mode uses the template height dimension and hides the tabs and the canvas
        // button. Every other mode uses the normal height and shows both.
        int panelHeight = 0;
        if (editMode != 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
            typeRadioGroup.setVisibility(View.VISIBLE);
            canvasButton.setVisibility(View.VISIBLE);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
            typeRadioGroup.setVisibility(View.GONE);
            canvasButton.setVisibility(View.GONE);
        }
        // The height is set on funContainer's existing params, so the cast requires its parent to
        // be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) funContainer.getLayoutParams();
        params.height = panelHeight;
    }

    @Override
    public void setEditContext(EditContext context) {
        // Also hands the session to the beat panel. This must happen before attachView, which
        // reads editSession right away.
        this.editSession = context;
        beatPanel.setEditContext(editSession);
    }

    @Override
    public void setPlayIcon(boolean isPlay) {
        // Shows the stop icon while playing and the play icon otherwise.
        if (isPlay) {
            playPauseButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.dk_edit_icon_stop));
        } else {
            playPauseButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.dk_edit_icon_play));
        }
    }

    @Override
    public void updateProgress(long currentPosition) {
        updateDurationText(currentPosition, editSession.getTotalDurationMs());
    }

    @Override
    public void selectItem(int curIndex) {
        // Acts only when the clip exists and is not already selected, so repeated progress
        // callbacks for the same clip do nothing.
        VideoEditPlayParam videoEditPlayParam = editSession.getPlayParam(curIndex);
        if (videoEditPlayParam != null && !videoEditPlayParam.isSelect) {
            LogUtil.debug("curIndex = " + curIndex);
            if (optionAdapter != null) {
                optionAdapter.selectMaterial(videoEditPlayParam, true, true);
            }
            // The strip scrolls to the playing clip only when the user is not dragging it.
            if (editPresenter != null && !editPresenter.isUserScrolling()) {
                optionRecyclerView.smoothScrollToPosition(curIndex);
            }
            if (funAdapter != null) {
                // Type two is enabled only for a video clip whose source covers its used duration.
                boolean enabled = isVideoClipFull(videoEditPlayParam);
                funAdapter.setTypeTwoEnabled(enabled);
            }
        }
    }

    private boolean isTemplateMode() {
        return editMode == 2;
    }

    @Override
    public void hideViews() {
        // funContainer and canvasButton stay null until attachView, so each view is checked first.
        if (funContainer != null) {
            funContainer.setVisibility(View.INVISIBLE);
        }
        if (canvasButton != null) {
            canvasButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showRevokeView() {
        if (revokeView != null) {
            revokeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses hideViews and hides the revoke view again. The canvas button stays hidden in
     * template mode.
     */
    @Override
    public void showPanelViews() {
        if (funContainer != null) {
            funContainer.setVisibility(View.VISIBLE);
        }
        if (!isTemplateMode() && canvasButton != null) {
            canvasButton.setVisibility(View.VISIBLE);
        }

        if (revokeView != null) {
            revokeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshOptionList() {
        if (optionAdapter != null) {
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses playback, seeks to where the chosen clip starts and enables its functions. For
     * example, 5000 of earlier duration plus an overlap of 300 seeks to 5300; the int cast drops
     * any fraction.
     */
    @Override
    public void onMaterialSelected(VideoEditPlayParam param, boolean selected) {
        editPresenter.pausePlayback();

        int itemIndex = param.itemIndex;
        int seekTime = (int) (editSession.getDurationBeforeMs(itemIndex) + editSession.getTransitionOverlap(itemIndex, 0));
        editPresenter.seekTo(seekTime);

        refreshFunState(param);
        // Shows the function list even in type 2, where attachView hid it behind the tip.
        funTipView.setVisibility(View.INVISIBLE);
        funRecyclerView.setVisibility(View.VISIBLE);
        if (editSession.getEditType() == 2) {
            StatisticsReporter.onEvent("dk_template_edit", "5", "", editSession.getHash());
        }

        StatisticsReporter.onEvent("dk_beatpoint_edit", "5", "",
                StatisticsParams.create()
                        .put("hash", editSession.getHash())
                        .put("type", editSession.getEditType() + "")
                        .build());
    }

    /**
     * Opens the transition row for the gap between this clip and the next one. The add button is
     * hidden while the row is open.
     */
    @Override
    public void onMaterialClick(final VideoEditPlayParam param) {
        addButton.setVisibility(View.GONE);
        List<VideoEditPlayParam> selectedList = editSession.getEditPlayParams();
        VideoEditPlayParam nextParam = selectedList.get(param.itemIndex + 1);
        // Holds the inverse of the clip's image flag, so setExpanded receives param.isImageType
        // itself.
        boolean imageType = !param.isImageType;

        if (translateAdapter != null) {
            translateAdapter.setExpanded(!imageType);
        }

        // Warns only if the dialog has never been shown and both clips around the gap are short.
        // For example, 400 and 500 against 550 raise the dialog, while 400 and 600 open the row
        // directly.
        if (!limitDialogShown && param.duration < minClipDuration && nextParam.duration < minClipDuration) {
            showShortClipDialog(new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    openTranslatePanel(param);
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    // Declining cancels the transition session in the presenter and restores the
                    // normal panel.
                    editPresenter.cancelTranslate();
                    resetTranslateState();
                }
            });
        } else {
            openTranslatePanel(param);
        }
    }

    /**
     * Swaps the tabs and operator row for the transition row, selects this clip's current
     * transition type and seeks the presenter to the clip.
     */
    private void openTranslatePanel(VideoEditPlayParam param) {
        typeRadioGroup.setVisibility(View.GONE);
        operatorWrapper.setVisibility(View.GONE);
        // Setup runs only when the row is not yet visible, so moving to another clip while it is
        // open keeps the first snapshot.
        if (translateWrapper.getVisibility() != View.VISIBLE) {
            translateWrapper.setVisibility(View.VISIBLE);
            List<TranslateParamNode> selectedTranslateNodes = editSession.buildPreviewTranslates();
            // Copies the current transitions and picture nodes into the session's preview state.
            // Picks are then applied there until they are confirmed or cancelled.
            editSession.setPreviewTranslates(selectedTranslateNodes);

            List selectedMaterialNodes = editSession.buildPictureNodes();
            editSession.setPreviewPictureNodes(selectedMaterialNodes);

            hadTranslate = editSession.isApplyAllTransform();
            translateType = editSession.getTranslateType();
            // The checkbox is set to the confirmed state before the listener is attached, so this
            // setChecked does not run applyTranslateToAll.
            if (hadTranslate) {
                applyAllCheckBox.setChecked(true);
            }

            applyAllCheckBox.setOnCheckedChangeListener(applyAllListener);

            // Puts the session in preview mode and hides the canvas button while the row is open.
            editSession.setPreviewMode(true);
            if (canvasButton != null) {
                canvasButton.setVisibility(View.INVISIBLE);
            }
        }
        // The type returned for this clip index becomes the highlighted choice in the picker.
        int itemTranslateNodeIndex = editSession.getTransformType(param.itemIndex);
        translateAdapter.setSelectedType(itemTranslateNodeIndex);
        translateAdapter.notifyDataSetChanged();

        editPresenter.seekToClip(param);

        StatisticsReporter.onEvent("dk_beatpoint_edit", "9", "",
                StatisticsParams.create()
                        .put("hash", editSession.getHash())
                        .put("type", editSession.getEditType() + "")
                        .build());
    }

    /**
     * Applies or removes apply-all at once when every clip is long enough. Otherwise it asks first
     * through the one-time warning dialog, and declining cancels the whole transition session.
     */
    private CompoundButton.OnCheckedChangeListener applyAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (allClipsLongEnough()) {
                applyTranslateToAll(isChecked);
            } else {
                showShortClipDialog(new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        applyTranslateToAll(isChecked);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        editPresenter.cancelTranslate();
                        resetTranslateState();
                    }
                });
            }
        }
    };

    /**
     * Returns false if any two adjacent clips are both shorter than minClipDuration. Once the
     * dialog has been shown it always returns true. For durations [600, 400, 500], the pair (400,
     * 500) gives false. With fewer than two clips the loop does not run and the result is true.
     */
    private boolean allClipsLongEnough() {
        if (limitDialogShown) {
            return true;
        }

        List<VideoEditPlayParam> paramList = editSession.getEditPlayParams();
        for (int i = 0; i < paramList.size() - 1; i++) {
            VideoEditPlayParam param = paramList.get(i);
            VideoEditPlayParam nextParam = paramList.get(i + 1);
            if (param.duration < minClipDuration && nextParam.duration < minClipDuration) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checking spreads the selected clip's transition type to every clip and shows one of two
     * toasts. Unchecking restores the backed-up transitions.
     */
    private void applyTranslateToAll(boolean isChecked) {
        if (isChecked) {
            applyAllChecked = true;
            // The backup is taken only on the first check, so checking again keeps the original
            // state. New nodes copy type, start and end, so later changes to the live nodes leave
            // the backup as it was.
            if (translateBackup == null) {
                translateBackup = new ArrayList<>();
                List<TranslateParamNode> effectedTraTransParam = editSession.buildPreviewTranslates();
                for (int i = 0; i < effectedTraTransParam.size(); i++) {
                    TranslateParamNode node = effectedTraTransParam.get(i);
                    TranslateParamNode backupNode = new TranslateParamNode();
                    backupNode.filterType = node.filterType;
                    backupNode.startTime = node.startTime;
                    backupNode.endTime = node.endTime;
                    translateBackup.add(backupNode);
                }
            }
            int itemIndex = optionAdapter.getSelectedPosition();
            List<TranslateParamNode> effectedTransParam = editSession.buildPreviewTranslates();
            // With no valid selection, such as -1, nothing is spread and lastFilterType keeps its
            // previous value for the toast choice.
            if (itemIndex >= 0 && itemIndex < effectedTransParam.size()) {
                TranslateParamNode node = effectedTransParam.get(itemIndex);
                int filterType = node.filterType;

                editSession.setAllFilterTypes(filterType);
                editPresenter.stopPreview();
                optionAdapter.notifyDataSetChanged();
                lastFilterType = filterType;
            }
            // Type -2 shows the second message; every other value, including the -1 left by
            // unchecking, shows the first.
            if (lastFilterType != -2) {
                ToastUtils.showToast(getContext(), "转场应用到全部视频片段", Gravity.CENTER);
            }
            if (lastFilterType == -2) {
                ToastUtils.showToast(getContext(), "动感图片效果已运用到全部图片片段", Gravity.CENTER);
            }
        } else {
            applyAllChecked = false;
            lastFilterType = -1;
            // With no backup there is nothing to restore, so the preview is left unchanged.
            if (translateBackup != null) {
                editSession.setPreviewTranslates(translateBackup);
                editPresenter.stopPreview();
                translateBackup.clear();
                translateBackup = null;
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The flag is set and saved before the dialog appears, so it counts as shown even if closed
     * without a choice. Both buttons dismiss it and then forward to the optional listener.
     */
    private void showShortClipDialog(final DialogUtils.ButtonListener listener) {
        limitDialogShown = true;
        SharedPreferencesUtil.put(AppContext.getContext(), limitDialogKey, Boolean.valueOf(true));
        DialogUtils.showConfirmDialog(getContext(), null,
                "片段太短，添加转场效果可能不佳", "仍然添加", "不加转场",
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositive(dialog);
                        }
                        StatisticsReporter.onEvent("dk_beat_edit_transition_reminder", "2");
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegative(dialog);
                        }
                        StatisticsReporter.onEvent("dk_beat_edit_transition_reminder", "1");
                    }
                });
    }

    /**
     * Records the clip as the play index and enables function types two, six and four. Type two
     * needs a full video clip, type six a clip count above the minimum, and type four more than
     * one clip. A null param changes nothing.
     */
    private void refreshFunState(VideoEditPlayParam param) {
        if (param == null) {
            return;
        }
        editSession.setPlayIndex(param.itemIndex);
        funAdapter.setTypeTwoEnabled(isVideoClipFull(param));
        funAdapter.setTypeSixEnabled(isItemCountAboveLimit());
        funAdapter.setTypeFourEnabled(hasMultipleClips());
    }

    // A video clip whose source is at least as long as its used duration
    private boolean isVideoClipFull(VideoEditPlayParam param) {
        // Image clips always return false. For example, a video with source 3000 and duration 2500
        // returns true.
        return !param.isImageType && param.sourceDuration >= param.duration;
    }

    @Override
    public void refreshEditState() {
        if (optionAdapter != null) {
            optionAdapter.notifyDataSetChanged();

            VideoEditPlayParam editPlayParam = editSession.getCurrentPlayParam();
            if (editPlayParam != null) {
                funAdapter.setTypeTwoEnabled(isVideoClipFull(editPlayParam));
            }
            funAdapter.setTypeSixEnabled(isItemCountAboveLimit());
            funAdapter.setTypeFourEnabled(hasMultipleClips());
        }
    }

    private boolean isItemCountAboveLimit() {
        // Strictly greater, so with a minimum of 3 and three clips this is false.
        return optionAdapter.getItemCount() > editSession.getMinMediaCount();
    }

    private boolean hasMultipleClips() {
        return editSession.getEditPlayParams().size() > 1;
    }

    @Override
    public boolean deleteSelectedItem() {
        boolean result = false;
        int selectedItemIndex = optionAdapter.findSelectedPosition();
        if (selectedItemIndex >= 0 && selectedItemIndex < optionAdapter.getItems().size()) {
            List<VideoEditPlayParam> selectedItems = editSession.getEditPlayParams();
            // The removal is announced to the adapter first and then made on the list that
            // getEditPlayParams returns.
            optionAdapter.notifyItemRemoved(selectedItemIndex);
            selectedItems.remove(selectedItemIndex);
            int itemCount = selectedItems.size();
            if (itemCount > 0) {
                result = true;
                if (selectedItemIndex >= itemCount) {
                    selectedItems.get(itemCount - 1).isSelect = true;
                    editSession.setPlayIndex(itemCount - 1);
                } else {
                    selectedItems.get(selectedItemIndex).isSelect = true;
                }
                editSession.applyBeats();
            }
        }

        return result;
    }

    @Override
    public int getLastFilterType() {
        return lastFilterType;
    }

    @Override
    public void notifyOptionChanged() {
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (optionAdapter != null) {
            optionAdapter.pause();
            optionAdapter.release();
        }
        if (beatPanel != null) {
            beatPanel.onDestroy();
        }
    }

    private void updateDurationText(long currentDuration, long totalDuration) {
        // Values that are negative, or a position past the total, are ignored and the text stays
        // as it was. For example, 12000 against a total of 10000 is skipped.
        if (currentDuration >= 0 && totalDuration >= 0 && currentDuration <= totalDuration) {
            durationBuilder.setLength(0);
            durationBuilder.append(editSession.formatSeconds(currentDuration))
                    .append(" / ")
                    .append(editSession.formatSeconds(totalDuration));
            durationView.setText(durationBuilder);
        }
    }

    @Override
    public void updateBeatList(BeatEntity beatList, int selectedType) {
        if (beatPanel != null) {
            beatPanel.updateBeatList(beatList, selectedType);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        if (beatPanel != null) {
            beatPanel.loadMoreIfNeeded(enable);
        }
    }

    @Override
    public void reportStatistics() {
        long costTime;
        boolean editChecked = isEditRadioChecked();
        if (editChecked) {
            costTime = editTimer.takeElapsed(true);
            BeatPointStatistics.reportDuration("edit", editSession.getEditType(), costTime);
        } else {
            costTime = musicTimer.takeElapsed(true);
            BeatPointStatistics.reportDuration("music", editSession.getEditType(), costTime);
        }

        BaseActivity activity = (BaseActivity) getActivity();
        costTime = activity.getActiveDuration(true);
        BeatPointStatistics.reportDuration("totaledit", editSession.getEditType(), costTime);

        VideoRouter videoRouter = VideoRouter.getInstance();
        videoRouter.statService.onEditDuration(costTime);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until attachPresenter has supplied a presenter.
        if (editPresenter == null) {
            return;
        }

        if (v.getId() == R.id.sv_video_edit_option_play_or_pause) {
            // Clearing the scrolling flag lets selectItem auto-scroll again. Before starting, the
            // strip jumps to clip 0 if playback had ended, otherwise to the current play index.
            editPresenter.setUserScrolling(false);
            if (!editPresenter.isPlaying()) {
                optionRecyclerView.scrollToPosition(editPresenter.isPlayEnd() ? 0 : editSession.getPlayIndex());
            }
            editPresenter.togglePlay();
        } else if (v.getId() == R.id.sv_video_edit_option_add) {
            StatisticsReporter.onEvent("dk_beatpoint_edit", "6", "",
                    StatisticsParams.create()
                            .put("hash", editSession.getHash())
                            .put("type", editSession.getEditType() + "")
                            .build());
            // The clip cap is 20, or the session's own maximum in edit type 2. Reaching it shows a
            // toast instead of opening the picker.
            int maxCount = 20;
            if (editSession.getEditType() == 2) {
                maxCount = editSession.getMaxMediaCount();
            }
            if (editSession.getPlayParamCount() >= maxCount) {
                String warningTips = AppContext.getContext().getString(R.string.error_over_count);
                ToastUtils.showToast(AppContext.getContext(), warningTips, Toast.LENGTH_SHORT);
            } else {
                editPresenter.addMaterials();
            }
        } else if (v.getId() == R.id.sv_show_video_canvas) {
            StatisticsReporter.onEvent("dk_beatpoint_edit_click", "", "",
                    StatisticsParams.create()
                            .put("hash", editSession.getHash())
                            .put("type", editSession.getEditType() + "")
                            .build());
            editPresenter.resetEditState();
        } else if (v.getId() == R.id.videoedit_translate_cancel) {
            // Cancelling drops the preview and closes the row. The listener is detached first so
            // that matching the checkbox to the confirmed flag does not run applyTranslateToAll.
            editPresenter.cancelTranslate();
            resetTranslateState();
            applyAllCheckBox.setOnCheckedChangeListener(null);
            if (!editSession.isApplyAllTransform()) {
                applyAllChecked = false;
                applyAllCheckBox.setChecked(false);
            } else {
                applyAllChecked = true;
                applyAllCheckBox.setChecked(true);
            }
        } else if (v.getId() == R.id.videoedit_translate_confirm) {
            if (applyAllChecked) {
                StatisticsReporter.onEvent("dk_video_editor_transition_all");
            }

            // Confirming stores the apply-all flag and the transition type. With apply-all on, the
            // type is the selected clip's; otherwise it is -1000, the same value translateType
            // starts from. The presenter then applies the transitions and the panel closes the
            // row.
            editSession.setApplyAllTransform(applyAllChecked);
            int itemIndex = optionAdapter.getSelectedPosition();
            if (applyAllChecked) {
                List<TranslateParamNode> effectedTransParam = editSession.buildPreviewTranslates();
                if (itemIndex >= 0 && itemIndex < effectedTransParam.size()) {
                    TranslateParamNode node = effectedTransParam.get(itemIndex);
                    int filterType = node.filterType;
                    editSession.setTranslateType(filterType);
                }
            } else {
                editSession.setTranslateType(-1000);
            }
            editPresenter.applyTranslate();
            resetTranslateState();
        } else if (v.getId() == R.id.sv_show_video_revoke) {
            editPresenter.openPanel();
        }
    }

    /**
     * Clears the strip selection and shows the operator row again. Outside template mode it also
     * restores the tabs, add button and canvas button, and it drops any backup. With the
     * transition row gone, the next openTranslatePanel takes a new snapshot.
     */
    private void resetTranslateState() {
        optionAdapter.setSelectedPosition(-1);
        optionAdapter.notifyDataSetChanged();
        if (!isTemplateMode()) {
            typeRadioGroup.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
        operatorWrapper.setVisibility(View.VISIBLE);
        translateWrapper.setVisibility(View.GONE);
        if (translateBackup != null) {
            translateBackup.clear();
            translateBackup = null;
        }

        if (!isTemplateMode() && canvasButton != null) {
            canvasButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFunctionClick(VideoFunEntity entity) {
        editPresenter.handleFunctionClick(entity);
    }

    /**
     * Adds spacing to the right of every strip item except the last. attachView installs it only
     * in template mode.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reads the outer optionAdapter's count, which exists because the decoration is added
            // after that adapter is built.
            if (parent.getChildLayoutPosition(view) != optionAdapter.getItemCount() - 1) {
                outRect.right = spacing;
            }
        }
    }
}
