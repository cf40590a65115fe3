/*
 * Runs the video editor's canvas panel, which has a background tab (a list of canvases, one of
 * which can hold a user image) and a split-screen tab. The constructor sets up a download queue
 * and copies a bundled guide video. loadRecommendedCanvases fetches canvases from the server,
 * downloads each one, and merges them into the shared EditContext; when the request fails it
 * merges the copy cached in shared preferences instead. showPanel inflates the panel on first use,
 * snapshots the selected canvas and builds a blurred thumbnail off the main thread. Taps go to the
 * CanvasController; confirm writes the choice to the session and cancel restores the snapshot.
 * attachView, setEditContext and attachPresenter must all run before showPanel.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.common.image.BlurUtils;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.StreamUtils;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.api.TransformUtils;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvBaseDownLoadListener;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.VideoCanvasAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.VideoFunAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.contract.CanvasContract;
import com.zaltatro.shortvideoapp.module.videoedit.protocol.RecommendedCanvasRequest;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.utils.AudioFileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the CanvasPanelHost that the controller talks to, and also handles clicks on the panel's
 * own cancel, confirm and info buttons.
 */
public class VideoCanvasPanel extends BaseDelegate implements View.OnClickListener, CanvasContract.CanvasPanelHost {
    private View panelView;
    private VideoCanvasAdapter canvasAdapter;
    private CanvasContract.CanvasController controller;
    private VideoFunAdapter splitScreenAdapter;
    private EditContext editModel;
    /**
     * Stops showPanel from running twice while the panel is open; only hidePanel sets it back to
     * false.
     */
    private boolean panelShown;
    private ViewStub canvasStub;
    /**
     * Index of the canvas entry that was active when the panel opened; cancel uses it to find the
     * entry to restore, and it drives the adapter's highlight.
     */
    private int selectedIndex;
    /**
     * Clone of the entry at selectedIndex, taken in showPanel; cancel copies it back with update
     * so edits made to the shared entity are undone.
     */
    private VideoCanvasEntity originalCanvas;
    private View confirmButton;
    private RadioGroup modeGroup;
    private RecyclerView backgroundList;
    private RecyclerView splitScreenList;
    private CheckBox applyAllCheckBox;
    private View backgroundLayout;
    private View splitScreenLayout;
    private View cancelButton;
    private View infoButton;
    /**
     * Source path whose blurred thumbnail is already in the adapter; it is set only after a blur
     * succeeds, so a failed blur is retried on the next open.
     */
    private String lastImagePath;
    /**
     * The canvas chosen during this session. Its itemType is compared with a tapped entry's to
     * decide whether tapping the image entry again opens the change/delete dialog.
     */
    private VideoCanvasEntity selectedCanvas;
    /**
     * Image path removed by the dialog's delete option, kept so cancel can put it back when entry
     * 0 was the entry active at open.
     */
    private String removedImagePath = null;
    private ThemedDialog dialog;
    private View allLine;

    /**
     * Queue that downloads recommended canvases together and reports each finished or failed task
     * to downloadListener.
     */
    private FileDownloadQueueSet downloadQueue;
    private String guideVideoPath = AppConfig.CACHE_DIR + "canvas_guide.mp4";
    /**
     * Shared-preferences key for the JSON list of recommended canvases, written once every
     * download has finished and read back by loadCachedCanvases.
     */
    private final String configPrefKey = "pref_canvas_config_paths";
    /**
     * Canvases from the latest successful request; completed fills in their targetPath and later
     * merges and serializes the whole list.
     */
    private List<RecommentCanvas> recommendedCanvases = new ArrayList<>();
    /**
     * Tags of downloads still outstanding; when it becomes empty, the merge and cache write run.
     */
    private List<String> pendingTags = new ArrayList<>();
    /**
     * Both callbacks remove the task's tag, but only completed runs the merge and the preference
     * write. The list is therefore persisted only when the last outstanding tag is cleared by a
     * completed task.
     */
    private com.liulishuo.filedownloader.FileDownloadListener downloadListener = new SvBaseDownLoadListener() {
        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);
            // Matches the finished task to its canvases by the tag set in loadRecommendedCanvases,
            // then stores the task's value in targetPath.
            for (RecommentCanvas canvas : recommendedCanvases) {
                if (canvas.downloadTag.equals(task.getTag())) {
                    canvas.targetPath = task.getTargetFilePath();
                }
            }
            pendingTags.remove(task.getTag());
            // For example, three canvases queue three tags. The third completion empties the list,
            // merges all three into EditContext with their target paths filled in, refreshes the
            // adapter if the panel exists, and caches the JSON.
            if (pendingTags.isEmpty()) {
                editModel.mergeRecommendCanvases(recommendedCanvases);
                // The adapter exists only after initPanel, so downloads that finish before the
                // panel is first shown update the model alone.
                if (canvasAdapter != null) {
                    canvasAdapter.setItems(editModel.getCanvasEntities());
                }
                String json = new Gson().toJson(recommendedCanvases);
                SharedPreferencesUtil.put(getContext(), configPrefKey, json);
            }
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            pendingTags.remove(task.getTag());
        }
    };

    public VideoCanvasPanel(Activity activity) {
        super(activity);
        // The queue must exist before loadRecommendedCanvases can start downloads, so it is built
        // in the constructor.
        initDownloader();
        // Runs synchronously on the constructing thread and does nothing if the guide file already
        // exists.
        copyGuideVideo();
    }

    private void initDownloader() {
        downloadQueue = new FileDownloadQueueSet(downloadListener);
        // Downloads go under the app root in an svcanvas directory.
        String dir = AppPaths.rootDir + "svcanvas";
        downloadQueue.setDirectory(dir);
        // Per-task progress is ignored, so the listener sees only completion and errors; each task
        // is retried up to twice before error fires.
        downloadQueue.ignoreEachTaskInternalProgress();
        downloadQueue.setAutoRetryTimes(2);
    }

    @Override
    public void loadRecommendedCanvases() {
        RecommendedCanvasRequest request = new RecommendedCanvasRequest(getContext());
        request.request(new FxProtocolClient.ListHandler<RecommentCanvas>() {
            @Override
            public void onSuccess(List<RecommentCanvas> list) {
                // A response that arrives after the host is gone, or that is null or empty, leaves
                // the previous list and pending tags untouched.
                if (isViewInvalid() || list == null || list.isEmpty()) {
                    return;
                }
                // Entries without a link or an id are dropped here, so every queued task has a URL
                // to fetch and a tag to match.
                Iterator<RecommentCanvas> iterator = list.iterator();
                while (iterator.hasNext()) {
                    RecommentCanvas next = iterator.next();
                    if (TextUtils.isEmpty(next.link) || TextUtils.isEmpty(next.id)) {
                        iterator.remove();
                    }
                }
                // Resets the previous round's state so that its leftover tags cannot keep this
                // round's merge from running.
                recommendedCanvases.clear();
                pendingTags.clear();
                List<com.liulishuo.filedownloader.BaseDownloadTask> tasks = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    RecommentCanvas entity = list.get(i);
                    // The tag is the md5 of the link; completed matches on it, so every canvas
                    // that shares a link gets the same targetPath.
                    String key = CacheKeyUtils.md5(entity.link);
                    entity.downloadTag = key;
                    pendingTags.add(key);
                    BaseDownloadTask task = FileDownloader.getImpl().create(entity.link).setTag((Object) key);
                    tasks.add(task);
                }
                if (tasks.size() > 0) {
                    downloadQueue.downloadTogether(tasks);
                    downloadQueue.start();
                }
                // The list is added after the tasks start; completed searches this field, so it
                // must hold the same entity objects that carry the tags.
                recommendedCanvases.addAll(list);
            }

            @Override
            public void onComplete() {
                if (isViewInvalid()) {
                    return;
                }
                // Both completion and failure merge the previously cached canvases right away, so
                // the panel shows the last saved set while new downloads are still running.
                loadCachedCanvases();
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                if (isViewInvalid()) {
                    return;
                }
                loadCachedCanvases();
            }

            @Override
            public void onNetworkError() {
                // A network error is handled like a failure without a code or message, which also
                // falls back to the cache.
                onFail(null, null);
            }
        });
    }

    private void loadCachedCanvases() {
        // An empty default means nothing has been cached yet, and the method then does nothing.
        String json = (String) SharedPreferencesUtil.get(getContext(), configPrefKey, "");
        if (!TextUtils.isEmpty(json)) {
            // Gson rebuilds the list, targetPath included, from the JSON written by the download
            // listener.
            List<RecommentCanvas> list = new Gson().fromJson(json, new TypeToken<List<RecommentCanvas>>() {
            }.getType());
            editModel.mergeRecommendCanvases(list);
            if (canvasAdapter != null) {
                canvasAdapter.setItems(editModel.getCanvasEntities());
            }
        }
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // Only the stub is kept here; it is inflated by initPanel the first time the panel is
        // shown.
        canvasStub = view.findViewById(R.id.sv_video_edit_func_canvas);
    }

    @Override
    public void setEditContext(EditContext model) {
        this.editModel = model;
    }

    @Override
    public void showPanel(final VideoEditPlayParam playParam) {
        if (panelShown) {
            return;
        }
        panelShown = true;
        if (panelView == null) {
            initPanel();
        }
        panelView.setVisibility(View.VISIBLE);
        // getCanvasIndex returns -1 when no canvas has been chosen; the panel then starts on
        // defaultIndex, entry 1.
        selectedIndex = editModel.getCanvasIndex();
        if (selectedIndex == -1) {
            selectedIndex = defaultIndex;
        }
        selectedCanvas = editModel.getCanvasEntities().get(selectedIndex);
        if (selectedCanvas != null) {
            // The clone is taken before any edit, so a later cancel can undo changes made to this
            // same object.
            originalCanvas = selectedCanvas.clone();
        }
        // Applying the current canvas at once keeps the preview in step with the highlighted
        // entry.
        controller.applyCanvas(selectedCanvas);
        final String path = playParam.originalPath;
        // The thumbnail is rebuilt only when the source differs from the last one blurred
        // successfully; otherwise the else branch reuses the adapter's bitmap.
        if (!path.equals(lastImagePath)) {
            ThreadExecutor.ASYNC.execute(new Runnable() {
                @Override
                public void run() {
                    // Image projects load the merged image through the image loader, scale it to a
                    // 33dp width and blur it with radius 10. Video projects blur a frame taken
                    // from the original path instead.
                    if (playParam.isImageType) {
                        String mergePath = NumberUtils.safeText(playParam.mergePath);
                        File file = new File(mergePath);
                        Uri uri = android.net.Uri.fromFile(file);
                        // Uri.fromFile does not return null for a File, so this check never
                        // returns early.
                        if (uri == null)
                            return;
                        AppContext.getImageLoader().loadImage(uri.toString(), new EmptyImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage != null) {
                                    Bitmap scaleBitmap = com.zaltatro.fanxing.shortvideo.upload.ImageUtils.scaleToWidth(loadedImage, DisplayUtils.dip2px(AppContext.getContext(), 33));
                                    final Bitmap blurBitmap = BlurUtils.blur(AppContext.getContext(), scaleBitmap, 10);
                                    // All adapter and view updates are posted to the panel view so
                                    // that they run on its UI thread, not on the executor or
                                    // loader thread.
                                    panelView.post(new Runnable() {
                                        public void run() {
                                            if (blurBitmap != null) {
                                                canvasAdapter.setCustomBitmap(blurBitmap);
                                                lastImagePath = path;
                                            }
                                            // The background list is revealed only if the
                                            // background tab is still the checked one, so a user
                                            // who switched to split-screen meanwhile does not see
                                            // it overlap.
                                            if (modeGroup.getCheckedRadioButtonId() == R.id.sv_canvas_background) {
                                                backgroundLayout.setVisibility(View.VISIBLE);
                                            }
                                            canvasAdapter.setSelectedPosition(selectedIndex);
                                            canvasAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Decodes a frame from the video file on the background executor; the blur
                        // call then runs on the same thread.
                        Bitmap videoFrame = com.zaltatro.fanxing.shortvideo.upload.ImageUtils.extractFrame(path, 3, 0);
                        final Bitmap blurBitmap = BlurUtils.blur(AppContext.getContext(), videoFrame, 10);
                        panelView.post(new Runnable() {
                            public void run() {
                                if (blurBitmap != null) {
                                    canvasAdapter.setCustomBitmap(blurBitmap);
                                    lastImagePath = path;
                                }
                                if (modeGroup.getCheckedRadioButtonId() == R.id.sv_canvas_background) {
                                    backgroundLayout.setVisibility(View.VISIBLE);
                                }
                                canvasAdapter.setSelectedPosition(selectedIndex);
                                canvasAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        } else {
            // Same source as last time: the cached blurred bitmap is still in the adapter, so only
            // the visibility and selection are refreshed.
            backgroundLayout.setVisibility(View.VISIBLE);
            canvasAdapter.setSelectedPosition(selectedIndex);
            canvasAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry selected when the model reports no canvas index.
     */
    private int defaultIndex = 1;

    /**
     * Shows a dialog that loops the bundled guide video. The message stays hidden until the first
     * frame reaches the surface, so the text never shows over a blank player.
     */
    private void showGuideDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.sv_video_edit_canvas_guide_dialog_layoug, null);
        final View complete_message = contentView.findViewById(R.id.videoedit_canvas_guide_message);
        complete_message.setVisibility(View.INVISIBLE);
        final EditPlayerView playerView = contentView.findViewById(R.id.videoedit_canvas_guide_playerview);
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                mp.start();
            }
        });

        playerView.setOnSurfaceTextureUpdatedListener(new OnSurfaceTextureUpdatedListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // The listener removes itself, so the message is revealed only once, on the first
                // frame.
                playerView.setOnSurfaceTextureUpdatedListener(null);
                complete_message.setVisibility(View.VISIBLE);
            }
        });
        playerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                // Seeking back to zero and restarting on completion makes the guide loop until the
                // dialog is closed.
                mp.seekTo(0);
                mp.start();
            }
        });
        playerView.setDataSource(guideVideoPath);

        // Both buttons stop the player; only the positive one dismisses the dialog here.
        Dialog dialog = DialogUtils.showPositionedDialog(getActivity(), contentView, R.id.videoedit_canvas_guide_confirm, 0, 0, 0, new DialogUtils.ButtonListener() {

            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                playerView.stop();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                playerView.stop();
            }
        });
        // The shown dialog's window gets a 270dp width, a 0.4 dim, no window animation and a
        // transparent background.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtils.dip2px(getActivity(), 270);
        attributes.dimAmount = 0.4f;
        window.setWindowAnimations(0);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Switching to the background tab turns split-screen preview off in both the controller and
     * the model. The checkbox listener is removed so that a later programmatic setChecked reports
     * no event.
     */
    private void showBackgroundMode() {
        backgroundLayout.setVisibility(View.VISIBLE);
        splitScreenLayout.setVisibility(View.GONE);
        applyAllCheckBox.setVisibility(View.INVISIBLE);
        allLine.setVisibility(View.INVISIBLE);
        controller.setSplitScreenEnabled(false);
        editModel.setPreviewSplitScreen(false);
        applyAllCheckBox.setOnCheckedChangeListener(null);
    }

    private void showSplitScreenMode() {
        backgroundLayout.setVisibility(View.GONE);
        splitScreenLayout.setVisibility(View.VISIBLE);
        applyAllCheckBox.setVisibility(View.VISIBLE);
        allLine.setVisibility(View.VISIBLE);
        controller.setSplitScreenEnabled(true);
        editModel.setPreviewSplitScreen(true);
        // The split state is refreshed before reading the current item's node, so the adapter
        // highlights that item's current part count.
        editModel.refreshSplitState();
        VideoEditPlayParam param = editModel.getCurrentPlayParam();
        SplitScreenParamNode node = editModel.getSplitNode(param.itemIndex);
        if (node != null) {
            splitScreenAdapter.setSelectedType(node.partCount);
            splitScreenAdapter.notifyDataSetChanged();
        }
        // The checkbox is synced before its listener is attached, so restoring the saved state
        // fires no statistics event; only a user check afterwards reports one.
        applyAllCheckBox.setChecked(editModel.isSameSplitCount());
        applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit_painting", "23");
                }
            }
        });
        // Seeks to the current item's start plus the overlap value. For example, 4000 ms of
        // earlier items and an overlap of 300 seek the preview to 4300. The duration is cast to
        // int before the addition.
        controller.seekTo((int) editModel.getDurationBeforeMs(param.itemIndex) + editModel.getTransitionOverlap(param.itemIndex, 20));
        StatisticsReporter.onEvent("dk_beatpoint_edit_painting", "20");
    }

    private void initPanel() {
        panelView = this.canvasStub.inflate();
        int height;
        // Edit type 2 uses the template panel height dimension; every other type uses the normal
        // height.
        if (editModel.getEditType() == 2) {
            height = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            height = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        // The inflated view's layout params are changed in place and take effect on its next
        // layout pass.
        layoutParams.height = height;

        applyAllCheckBox = panelView.findViewById(R.id.videoedit_splitscreen_apply_all);
        applyAllCheckBox.setChecked(editModel.isSameSplitCount());
        allLine = panelView.findViewById(R.id.v_all_line);

        backgroundLayout = panelView.findViewById(R.id.sv_canvas_background_layout);
        splitScreenLayout = panelView.findViewById(R.id.sv_split_screen_layout);
        modeGroup = panelView.findViewById(R.id.sv_video_canvas_radiogroup);
        // The radio group is the only switch between the two tabs; each mode method shows one
        // layout and hides the other.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sv_canvas_background) {
                    showBackgroundMode();
                } else if (checkedId == R.id.sv_split_screen) {
                    showSplitScreenMode();
                }
            }
        });
        backgroundList = panelView.findViewById(R.id.sv_video_canvas_background_recyclerview);
        splitScreenList = panelView.findViewById(R.id.sv_video_split_screen_recyclerview);

        cancelButton = panelView.findViewById(R.id.sv_video_edit_paint_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = panelView.findViewById(R.id.sv_video_edit_paint_confirm);
        confirmButton.setOnClickListener(this);
        infoButton = panelView.findViewById(R.id.sv_video_canvas_info);
        infoButton.setOnClickListener(this);

        this.canvasAdapter = new VideoCanvasAdapter();
        canvasAdapter.setItems(editModel.getCanvasEntities());
        // Entries with itemType 1 hold a user image. Tapping one while an itemType 1 canvas is
        // already selected opens the change/delete dialog. Tapping one with no image opens the
        // picker. Tapping one with an image, or tapping any other type, applies it at once.
        this.canvasAdapter.setListener(new VideoCanvasAdapter.OnCanvasSelectListener() {

            public void onCanvasSelected(final VideoCanvasEntity canvas) {
                if (canvas.itemType == 1) {
                    if (selectedCanvas.itemType == canvas.itemType) {
                        showDialog();
                    } else {
                        if (TextUtils.isEmpty(canvas.imagePath)) {
                            // Without a material selector registered on the router, tapping an
                            // empty image entry does nothing, and no statistic is reported.
                            if (VideoRouter.getInstance().materialSelectUtil == null) {
                                return;
                            }
                            VideoRouter.getInstance().materialSelectUtil.pickImages(mView.getContext(), new MaterialCallbackAdapter() {
                                @Override
                                public void onMaterialsChosen(final List<MaterialItem> items, final Context context) {
                                    if (items.size() > 0) {
                                        // Only the first picked item is used. It is processed on
                                        // the background executor because applyImageToCanvas
                                        // decodes, scales and writes image files.
                                        ThreadExecutor.ASYNC.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Uri uri = items.get(0).uri;
                                                if (uri != null)
                                                    applyImageToCanvas(canvas, uri);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            controller.applyCanvas(canvas);
                            selectedCanvas = canvas;
                            canvasAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    controller.applyCanvas(canvas);
                    selectedCanvas = canvas;
                    canvasAdapter.notifyDataSetChanged();
                }
                // The event is reported for every tap that gets this far, including taps that only
                // open the dialog or the picker.
                StatisticsReporter.onEvent("dk_beatpoint_edit_painting", canvas.canvasId + "", "", StatisticsParams.create().put("hash", editModel.getHash()).put("type", editModel.getEditType() + "").build());
            }
        });
        this.backgroundList.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Adds an 8dp gap to the left of the first item and to the right of every item, so the
        // gaps between items are 8dp and not 16dp.
        this.backgroundList.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = DisplayUtils.dip2px(AppContext.getContext(), 8F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.left = padding;
                }
                outRect.right = padding;
            }
        });
        this.backgroundList.setAdapter(this.canvasAdapter);

        List<VideoFunEntity> list = editModel.getTransitionFuns();
        //分屏方式
        splitScreenAdapter = new VideoFunAdapter(getContext());
        splitScreenAdapter.setData(list);
        splitScreenAdapter.setListener(new VideoFunAdapter.OnFunClickListener() {

            @Override
            public void onFunSelected(VideoFunEntity entity) {
                splitScreenAdapter.setSelectedType(entity.type);
                splitScreenAdapter.notifyDataSetChanged();
                VideoEditPlayParam param = editModel.getCurrentPlayParam();
                // The checkbox state decides whether the chosen split type is passed for the
                // current item only or for all items; the preview then seeks to that item's start.
                controller.applySplitScreen(param.itemIndex, entity.type, applyAllCheckBox.isChecked());
                controller.seekTo((int) editModel.getDurationBeforeMs(param.itemIndex) + editModel.getTransitionOverlap(param.itemIndex, 20));
                String value = "";
                // Types -1, 1 and 3 map to event values; any other type reports an empty value.
                if (entity.type == -1) {
                    value = "2";
                } else if (entity.type == 1) {
                    value = "21";
                } else if (entity.type == 3) {
                    value = "22";
                }
                StatisticsReporter.onEvent("dk_beatpoint_edit_painting", value, "", StatisticsParams.create().put("hash", editModel.getHash()).put("type", editModel.getEditType() + "").build());

            }
        });
        // A grid with a span count of one, laid out horizontally, puts the split options in a
        // single scrolling row.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 1, RecyclerView.HORIZONTAL, false);
        splitScreenList.setLayoutManager(manager);
        splitScreenList.setAdapter(splitScreenAdapter);
    }

    /**
     * Runs on the background executor. It resolves the picked URI to a file, names the cached copy
     * after the md5 of the URI in the session's videocanvas folder, and posts the apply step to
     * the UI thread.
     */
    private void applyImageToCanvas(final VideoCanvasEntity canvas, Uri uri) {
        String path = MediaPathResolver.resolvePath(mView.getContext(), uri);
        // An unresolvable URI or a missing file ends the call silently, leaving the canvas
        // unchanged.
        if (TextUtils.isEmpty(path) || !AudioFileUtil.exists(path)) {
            return;
        }
        String tag = CacheKeyUtils.md5(uri.toString());
        // The folder is computed once from the session root and reused on later calls.
        if (TextUtils.isEmpty(canvasDir)) {
            String dir = editModel.getSession().getRootFolder() + "videocanvas/";
            canvasDir = dir;
        }
        final String dest = canvasDir + tag + ".jpg";
        String sourcePath = path;
        // If this URI was cached before, the cached file is compared and measured instead.
        // sourcePath keeps the original file for any new decode.
        if (AudioFileUtil.exists(dest)) {
            path = dest;
        }
        // Picking the image that is already applied changes nothing, and the canvas is not
        // reapplied.
        if (path.equals(canvas.imagePath)) {
            return;
        }
        int[] size = ImageUtils.getImageSize(path);
        int width = size[0];
        int height = size[1];
        int angle = ImageUtils.getRotation(path);
        boolean orientation = (angle == 90 || angle == 270);
        // When there is no 90 or 270 degree rotation, the two sizes are swapped into the
        // variables. For example, size {1080, 1920} at angle 0 gives height 1080 and width 1920,
        // both above their limits, so the image is downscaled.
        if (!orientation) {
            height = size[0];
            width = size[1];
        }
        // Images above 720x1280 are downscaled into the canvas cache file
        if (height > 720 || width > 1280) {
            // The computed target dimensions fit inside 720 by 1280 and set the decode size; the
            // result is saved as JPEG at quality 60 into the cache file.
            TranscodeParams transcodeParams = TransformUtils.computerParamsRatio(height, width, 720, 1280);
            Bitmap bitmap = decodeScaledBitmap(sourcePath, transcodeParams.totalWidth, transcodeParams.totalHeight);
            // If the decode fails, for instance from running out of memory, the canvas keeps its
            // old image and nothing is posted.
            if (bitmap != null) {
                ImageUtils.saveBitmap(bitmap, dest, Bitmap.CompressFormat.JPEG, 60);
                canvas.imagePath = dest;
                panelView.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.applyCanvas(canvas);
                        canvasAdapter.notifyDataSetChanged();
                        selectedCanvas = canvas;
                    }
                });
            }
        } else {
            // Images within the limits are used directly, unless rotated by 90 or 270 degrees;
            // those are recompressed into the cache file at quality 60.
            if (orientation) {
                ImageUtils.compressImage(path, dest, 60);
                canvas.imagePath = dest;
            } else {
                canvas.imagePath = path;
            }
            // The canvas is applied, the list redrawn and the selection updated on the UI thread,
            // because the controller and adapter are touched there.
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    controller.applyCanvas(canvas);
                    canvasAdapter.notifyDataSetChanged();
                    selectedCanvas = canvas;
                }
            });
        }
    }

    /**
     * Decodes in two passes: first the bounds only, to pick a power-of-two sample size, then the
     * actual pixels. A 90 or 270 degree rotation is then drawn into a new bitmap, and running out
     * of memory returns null.
     */
    private Bitmap decodeScaledBitmap(String imagePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            int angle = ImageUtils.getRotation(imagePath);
            if (angle == 90 || angle == 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = rotated;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while both halved dimensions stay above the request. For example,
     * 4000x3000 with a request of 1280x720 gives halves of 2000 and 1500. The size becomes 2
     * because 2000>1280 and 1500>720, then stops because 1000 is not above 1280. The image decodes
     * at about 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private String canvasDir;

    /**
     * The dialog is built on first use and then reused for each later show.
     */
    private void showDialog() {
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
    }

    /**
     * Builds a bottom sheet with change, delete and cancel options for the image held by canvas
     * entry 0. It is full screen width, wraps its content, dims behind at 0.4 and closes on an
     * outside touch.
     */
    private void createDialog() {
        View content = View.inflate(getContext(), R.layout.sv_video_edit_canvas_panel_layout, null);

        content.findViewById(R.id.sv_video_edit_canvas_change_pic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoRouter.getInstance().materialSelectUtil == null) {
                    return;
                }
                VideoRouter.getInstance().materialSelectUtil.pickImages(mView.getContext(), new MaterialCallbackAdapter() {
                    @Override
                    public void onMaterialsChosen(final List<MaterialItem> items, final Context context) {
                        if (items.size() > 0) {
                            // The entity is captured on the UI thread before the background work
                            // starts; entry 0 is the one these options always act on.
                            final VideoCanvasEntity entity = editModel.getCanvasEntities().get(0);
                            ThreadExecutor.ASYNC.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = items.get(0).uri;
                                    applyImageToCanvas(entity, uri);
                                }
                            });
                        }
                    }
                });
                // The dialog closes as soon as the picker is launched, not after an image is
                // chosen.
                dialog.dismiss();
            }
        });

        content.findViewById(R.id.sv_video_edit_canvas_del_pic_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCanvasEntity entity = editModel.getCanvasEntities().get(0);
                // The old path is kept for cancel. Entry 0 is cleared and entry 1 becomes the
                // selection, the same fallback as defaultIndex.
                removedImagePath = entity.imagePath;
                entity.imagePath = "";
                selectedCanvas = editModel.getCanvasEntities().get(1);
                controller.applyCanvas(selectedCanvas);
                canvasAdapter.setSelectedPosition(1);
                canvasAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        content.findViewById(R.id.sv_video_edit_canvas_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        int width = DisplayUtils.getScreenWidth(AppContext.getContext());
        dialog = new ThemedDialog(getContext(), R.style.Fx_Sv_Sense_Ar_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = width;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.4f;
            window.setAttributes(attributes);
        }

        dialog.setContentView(content);
    }

    /**
     * Checking the background button switches the tab back. If split-screen was active, the group
     * listener then runs showBackgroundMode, which turns off split preview.
     */
    public void hidePanel() {
        panelShown = false;
        ((RadioButton) modeGroup.findViewById(R.id.sv_canvas_background)).setChecked(true);
        panelView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer controller) {
        // The presenter is cast to CanvasController; any other FrameStateRestorer throws
        // ClassCastException here.
        this.controller = (CanvasContract.CanvasController) controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_paint_confirm) {
            hidePanel();
            // Unless entry 0 is the chosen canvas, its picked image is discarded, so an image
            // chosen but not kept does not persist.
            if (editModel.getCanvasIndex() != 0) {
                VideoCanvasEntity entity = editModel.getCanvasEntities().get(0);
                entity.imagePath = "";
            }
            // The session stores whichever entry the model reports as the canvas index.
            editModel.getSession().setCanvasEntity(editModel.getCanvasEntities().get(editModel.getCanvasIndex()));
            VideoEditPlayParam param = editModel.getCurrentPlayParam();
            // A new split node is built from the type currently highlighted in the split adapter,
            // and confirmed through the model below.
            int type = splitScreenAdapter.getSelectedType();
            SvSplitScreenParamNode node = new SvSplitScreenParamNode();
            node.partCount = type;
            // When applying to all, the part count is recorded globally. Otherwise the global
            // count resets to -1 and the node is applied to the current item only, with the flag
            // false.
            if (applyAllCheckBox.isChecked()) {
                editModel.setPreviewSplitScreen(true);
                editModel.setSplitPartCount(type);
                editModel.applySplitScreenNode(param.itemIndex, node, true);
            } else {
                editModel.setPreviewSplitScreen(false);
                editModel.setSplitPartCount(-1);
                editModel.applySplitScreenNode(param.itemIndex, node, false);
            }
            editModel.refreshSplitState();
            controller.confirm();

            String result = "";
            // Only types 1, 2 and 3 report the split event; its last value is "1" when applied to
            // all and empty otherwise.
            if (type == 2) {
                result = "2";
            } else if (type == 3) {
                result = "3";
            } else if (type == 1){
                result = "1";
            }
            if (!TextUtils.isEmpty(result)){
                StatisticsReporter.onEvent("dk_beatpoint_painting_screen", result, !applyAllCheckBox.isChecked() ? "" : "1");
            }
        } else if (id == R.id.sv_video_edit_paint_cancel) {
            hidePanel();
            // The entry at selectedIndex was snapshotted in showPanel, so this is the entry that
            // gets rolled back.
            VideoCanvasEntity entity = editModel.getCanvasEntities().get(selectedIndex);
            // If entry 0 was active at open, an image cleared by delete is restored. Otherwise any
            // image picked into entry 0 during this session is cleared.
            if (selectedIndex == 0) {
                if (!TextUtils.isEmpty(removedImagePath)) {
                    entity.imagePath = removedImagePath;
                }
            } else {
                VideoCanvasEntity firstCanvas = editModel.getCanvasEntities().get(0);
                firstCanvas.imagePath = "";
            }
            if (originalCanvas != null) {
                // Copies the snapshot taken at open back into the entry, then reapplies it before
                // the controller cancels.
                entity.update(originalCanvas);
            }
            controller.applyCanvas(entity);
            controller.cancel();
            editModel.refreshSplitState();
        } else if (id == R.id.sv_video_canvas_info) {
            showGuideDialog();
        }
    }

    /**
     * Copies the guide video asset into the cache directory once. If the file already exists it
     * returns at once. On any failure it closes both streams and deletes the partial file, so the
     * next construction tries again.
     */
    public void copyGuideVideo() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The target file is created before the asset is opened; the existence check is what
            // makes the copy run at most once.
            if (!AudioFileUtil.exists(guideVideoPath)) {
                AudioFileUtil.createFile(guideVideoPath, 0);
            } else {
                return;
            }
            is = getContext().getAssets().open("canvas_guide.mp4");

            File out = new File(guideVideoPath);
            fos = new FileOutputStream(out);
            // The asset is copied in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];

            while (true) {
                int read = is.read(buffer);

                if (read == -1) {
                    break;
                }

                fos.write(buffer, 0, read);
            }

            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(fos);
            new File(guideVideoPath).delete();
            return;
        }
    }
}
