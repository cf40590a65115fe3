/*
 * Runs the local media picker page. It loads device albums through AlbumCollection, shows the
 * chosen album in a child MediaSelectionFragment, and keeps the user's picks in a
 * SelectedMaterialCollection that it also publishes on the shared SelectionSpec singleton. Most
 * behaviour is steered by that singleton: selectMode 2 turns a media tap into confirmation when
 * something is already selected, sentence mode replaces the selection with a whole MaterialKind,
 * and returnResult chooses between an activity result and the material callback. Type tabs swap
 * the MIME filter and reload the albums, and a tab for the intelligent collection appears once
 * MaterialLocationManager holds enough kinds. Resources and the shared spec are released once,
 * when the activity finishes or the fragment is destroyed.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.notch.NotchUtils;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.material.event.MaterialPageCloseEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.callback.MaterialKindsUpdateEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.MaterialLocationManager;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.capture.CaptureUtil;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AlbumCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.IntelligentMaterialCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.SelectedMaterialCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.AlbumPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumMediaAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumsAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.AlbumsTopBar;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split.view.SelectionPagePresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event.BeatReportEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split.MaterialSplitter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for its own clicks, the album spinner, album loading, selection changes and
 * the presenter's reorder. The host activity must be a BaseActivity, because onViewCreated casts
 * it to one.
 */
public class LocalMaterialListFragment extends DelegateFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AlbumCollection.AlbumCallbacks, MediaSelection.SelectionListener, SelectionPagePresenter.OrderListener {
    /**
     * The intelligent tab needs at least this many material kinds when the view is created: one in
     * debug builds and three otherwise.
     */
    private static final int minIntelligentCollectionSize = LogUtil.DEBUG ? 1 : 3;
    /**
     * Only the id column is fetched, because reportVideoStats needs nothing but the row count.
     */
    private static final String[] idProjection = new String[]{"_id"};
    /**
     * Set by releaseIfNeeded so that releaseResources runs once, even though both onPause and
     * onDestroy can trigger it.
     */
    private boolean released = false;
    /**
     * True while a kind's detail is open. The next back press then leaves the detail instead of
     * closing the page.
     */
    private boolean inSearchMode = false;
    private ImageView backButton;
    private TextView applyButton;
    private View containerView;
    private View emptyView;
    private TextView allTypeText, videoTypeText, imageTypeText, intelligentImageTypeText;
    private View allTypeIndicator, videoTypeIndicator, imageTypeIndicator, intelligentImageTypeIndicator;
    /**
     * The user's manual picks. It is also stored as SelectionSpec.selectedCollection and returned
     * by the selection provider.
     */
    private MediaSelection selectedCollection;
    /**
     * Picks in the intelligent collection. It stays null unless the intelligent tab was made
     * visible.
     */
    private MediaSelection beatCollection;
    private final AlbumCollection albumCollection = new AlbumCollection();
    private AlbumsTopBar topBar;
    private AlbumsAdapter albumAdapter;
    private SelectionSpec spec;
    private MediaSelectionFragment mediaSelectionFragment;
    private CaptureUtil captureManager;
    private View rootView;
    private View materialTypeLayout;
    private SelectionPagePresenter materialPresenter;
    /**
     * Built together with materialPresenter only when selectMode is not 2. It is null in that
     * mode, so callers check it first.
     */
    private MaterialSplitter materialLoader;
    /**
     * These limits are copied from the spec in onViewCreated, and minCount gates the apply button.
     */
    private int maxCount;
    private int minCount = 0;
    private MaterialLocationManager beatDataManager;
    /**
     * Holds the value of the static SelectionSpec.intelligentMode when this page was created.
     * onResume writes it back, so a change made while the page was in the background does not
     * stick.
     */
    private boolean previousSpecFlag;

    /**
     * Used to move album handling to a later main-thread message after the loader hands over a
     * cursor.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        // Derives the statistics source type from the beat entity: a template gives "2", an upload
        // gives "3" and anything else gives "1". Without a beat entity, sourceType keeps whatever
        // value it had before.
        BeatEntity beatEntity = spec.beatEntity;
        if (beatEntity != null) {
            if (beatEntity.isTemplateType()) {//模版类型
                spec.sourceType = "2";
            } else if (beatEntity.isUploadType()) {
                spec.sourceType = "3";
            } else {
                spec.sourceType = "1";
            }
        }
        previousSpecFlag = SelectionSpec.intelligentMode;
        // The provider reads selectedCollection and beatCollection when it is called, not when it
        // is built. Because of that, assigning selectedCollection below and beatCollection later
        // in onViewCreated still takes effect.
        spec.selectionProvider = new MediaSelectionFragment.SelectionProvider() {
            @Override
            public MediaSelection getSelectedCollection() {
                return selectedCollection;
            }

            public MediaSelection getIntelligentCollection() {
                return beatCollection;
            }

            @Override
            public void onKindSelected(MaterialKind kind) {
                // Outside sentence mode, a kind tap does nothing here. In sentence mode it builds
                // a fresh list of up to maxSelectable items from the kind and hands that list
                // straight to the material callback.
                if (SelectionSpec.getInstance().isSentenceMode()) {
                    List<MaterialItem> items = kind.mMaterialItems;
                    if (items.isEmpty()) {
                        return;
                    }

                    List<MaterialItem> newSelectedItems = new ArrayList<>();
                    int count = SelectionSpec.getInstance().maxSelectable;
                    MediaSelection beatSelected = getIntelligentCollection();
                    if (beatSelected != null) {
                        // Earlier intelligent picks are dropped first. Only the else branch below
                        // selects into this collection again, so after the split branch it stays
                        // empty.
                        beatSelected.clearSelection();
                    }
                    // When there are fewer items than slots, every item is cloned and the splitter
                    // works on the clones.
                    if (items.size() < count) {
                        for (int index = 0; index < items.size(); index++) {
                            newSelectedItems.add(items.get(index).clone());
                        }
                        // Example: with count 10 and a kind of 6 items, 2 of them images, split is
                        // called with 2 and 8, and the autoload result then replaces the list.
                        // Without a splitter, or when canSplit refuses, the 6 clones are sent
                        // unchanged.
                        if (materialLoader != null && materialLoader.canSplit(newSelectedItems)) {
                            int aheadCount = kind.getImageList().size();
                            List<MaterialItem> aheadItems = materialLoader.split(newSelectedItems, aheadCount, count - aheadCount);
                            List<MaterialItem> autoloadItems = materialLoader.autoload(aheadItems, materialLoader.getAutoloadCount());
                            newSelectedItems.clear();
                            newSelectedItems.addAll(autoloadItems);
                        }

                    } else {
                        // With at least as many items as slots, videos are picked first and images
                        // only fill what is left. Both picks go through pickItems, which stops at
                        // count.
                        List<MaterialItem> videoItems = kind.getVideoList();
                        List<MaterialItem> imageItems = kind.getImageList();
                        pickItems(count, newSelectedItems, videoItems);
                        if (newSelectedItems.size() < count) {
                            pickItems(count, newSelectedItems, imageItems);
                        }
                        for (MaterialItem item : newSelectedItems) {
                            if (beatSelected != null) {
                                beatSelected.select(item);
                            }
                        }
                    }

                    // Page type 0 also reports how many of the chosen videos were added to the
                    // media store within the last minute.
                    if (SelectionSpec.getInstance().pageType == 0) {
                        long videoCountIn1min = getRecentVideoCount(true);
                        BeatPointStatistics.report("material", getStatSourceType(), videoCountIn1min);
                        UploadManager.getInstance().reportInfo.setRecentVideoCount(videoCountIn1min);
                    }
                    // Event value "10" marks a sentence pick. lazyInit reports "9" or "4", and
                    // onBackPressed reports "3".
                    StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "",
                            "10", StatisticsParams.create().put("from", "" + spec.getFrom()).put("type", spec.sourceType).build());
                    // The callback receives the new list directly; a sentence pick does not change
                    // selectedCollection.
                    if (spec.materialCallback != null) {
                        spec.materialCallback.onMaterialsChosen(newSelectedItems, getHostActivity());
                    }
                }
            }

            @Override
            public void onEnterDetail(String text) {
                // Hides the type tabs and shows the kind's text as the title until onBackPressed
                // leaves search mode.
                inSearchMode = true;
                materialTypeLayout.setVisibility(View.GONE);
                topBar.showTitle(text);
            }
        };
        spec.onMediaClickListener = new AlbumMediaAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(Album album, MaterialItem item, int adapterPosition) {
                // Ignores rapid repeat taps and any tap made after the activity has started
                // finishing.
                if (ClickUtil.isFastClick() || getActivity() == null || getActivity().isFinishing())
                    return;

                // The item's file must still exist on disk. If it does not, only a toast is shown.
                if (!FileUtils.exists(item.path)) {
                    ToastUtils.showToast(AppContext.getContext(), "文件路径不存在");
                    return;
                }

                // In selectMode 2 a tap confirms at once through lazyInit, but only when the
                // selection already holds something. The tapped item is not added here.
                if (spec.selectMode == 2) {
                    if (!selectedCollection.isEmpty()) {
                        lazyInit();
                    }
                } else {
                    // Sentence mode has no preview. Otherwise the preview receives the album, the
                    // item and the current selection state, and its result returns under request
                    // code 23 in onActivityResult.
                    if (SelectionSpec.getInstance().isSentenceMode()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), AlbumPreviewActivity.class);
                    intent.putExtra("extra_album", album);
                    intent.putExtra("extra_item", item);
                    intent.putExtra("extra_default_bundle", selectedCollection.getSavedState());
                    startActivityForResult(intent, 23);
                }
            }
        };
        // A new collection is created on every onCreate and shared through the spec. Its saved
        // state is restored later, in onViewCreated.
        selectedCollection = new SelectedMaterialCollection(getContext());

        SelectionSpec.getInstance().selectedCollection = selectedCollection;
        super.onCreate(savedInstanceState);
        // Without storage permission the host activity is closed and the method returns early.
        if (!ShortVideoPermissionHelper.hasStoragePermissions(getActivity())) {
            getActivity().finish();
            return;
        }
        // An uninitialized spec finishes the activity with result 0, which is
        // Activity.RESULT_CANCELED.
        if (!spec.initialized) {
            getActivity().setResult(0);
            getActivity().finish();
        }
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_material_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Portrait layouts size the status bar placeholder to the real status bar height.
        // Landscape layouts instead pad the bottom by the notch height.
        if (!spec.landscape) {
            // 状态栏
            View statusBar = rootView;
            if (statusBar != null) {
                statusBar.findViewById(R.id.sv_status_bar).getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());
            }
        } else {
            rootView.setPadding(0, 0, 0, NotchUtils.getNotchHeight(getActivity()));
        }
        ((BaseActivity) getHostActivity()).setSlidingEnabled(false);
        // Orientation is forced only when the spec asks for a restriction.
        if (spec.needOrientationRestriction()) {
            getActivity().setRequestedOrientation(spec.orientation);
        }

        // A capturable spec must carry a capture strategy, or this throws a RuntimeException.
        if (spec.capturable) {
            captureManager = new CaptureUtil(getActivity());
            if (spec.captureStrategy == null) {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
            captureManager.setCaptureStrategy(spec.captureStrategy);
        }

        materialTypeLayout = findView(rootView, R.id.ll_material_type);
        backButton = (ImageView) findView(rootView, R.id.tv_back);
        backButton.setOnClickListener(this);
        // The back icon is rotated 270 degrees in landscape.
        backButton.setRotation(spec.landscape ? 270f : 0f);
        applyButton = (TextView) findView(rootView, R.id.button_apply);
        applyButton.setOnClickListener(this);
        // In selectMode 2 the apply button keeps its place in the layout but is hidden, because
        // taps confirm directly.
        applyButton.setVisibility(spec.selectMode == 2 ? View.INVISIBLE : View.VISIBLE);
        containerView = findView(rootView, R.id.container);
        emptyView = findView(rootView, R.id.empty_view);

        int currentMode = spec.selectMode;
        // The presenter and the splitter exist only outside selectMode 2. The presenter sorts
        // through the splitter and reports each new order back to onReorder.
        if (currentMode != 2) {
            materialPresenter = new SelectionPagePresenter(getActivity(), selectedCollection);

            materialLoader = new MaterialSplitter(materialPresenter, selectedCollection);
            // Shuffle is on unless the remote config key split_material_shuffle holds something
            // other than 1; the default is 1.
            materialLoader.setShuffle(DKConfigHelper.getInt("split_material_shuffle", 1) == 1);

            materialPresenter.setSortHelper(materialLoader);
            materialPresenter.setOrderListener(this);
            addDelegate(materialPresenter);
            materialPresenter.attachView(rootView);
        }

        // The selection is restored before this fragment registers as a listener, so restoring
        // cannot call onUpdate or onSelect here.
        selectedCollection.restoreState(savedInstanceState);
        selectedCollection.addListener(this);
        // The adapter starts with no cursor; onAlbumsLoaded swaps one in later.
        albumAdapter = new AlbumsAdapter(getContext(), null, false);

        topBar = new AlbumsTopBar(getContext());
        topBar.setOnItemSelectedListener(this);
        topBar.attachTo((ViewGroup) findView(rootView, R.id.top_bar_layout));
        topBar.setAdapter(albumAdapter);

        // Albums arrive asynchronously through onAlbumsLoaded, after restoring any saved selection
        // index.
        albumCollection.bind(getActivity(), this);
        albumCollection.restoreState(savedInstanceState);
        albumCollection.startLoading();

        // updateApplyButton needs both the apply button and the restored selection, so it runs
        // only after both are in place.
        minCount = spec.minSelectable;
        maxCount = spec.maxSelectable;
        updateApplyButton();

        // With tabs enabled, the tab matching the current MIME filter is highlighted without
        // reporting a click.
        if (spec.showTypeTabs) {
            View allType = findView(rootView, R.id.fl_all_type);
            View videoType = findView(rootView, R.id.fl_video_type);
            View imageType = findView(rootView, R.id.fl_image_type);
            View intelligentImageType = findView(rootView, R.id.fl_intelligent_image_type);

            allTypeText = (TextView) findView(rootView, R.id.tv_all_type);
            videoTypeText = (TextView) findView(rootView, R.id.tv_video_type);
            imageTypeText = (TextView) findView(rootView, R.id.tv_image_type);
            intelligentImageTypeText = (TextView) findView(rootView, R.id.tv_intelligent_image_type);

            allTypeIndicator = findView(rootView, R.id.v_indicator_all);
            videoTypeIndicator = findView(rootView, R.id.v_indicator_video);
            imageTypeIndicator = findView(rootView, R.id.v_indicator_image);
            intelligentImageTypeIndicator = findView(rootView, R.id.v_indicator_intelligent_image);

            allType.setOnClickListener(this);
            videoType.setOnClickListener(this);
            imageType.setOnClickListener(this);
            intelligentImageType.setOnClickListener(this);
            updateTypeTabs(spec.mimeTypeSet, false);

            // The intelligent tab is shown only in intelligent mode, once scanning has finished
            // and at least minIntelligentCollectionSize kinds exist. If scanning is still running,
            // the MaterialKindsUpdateEvent handler can show the tab later.
            if (SelectionSpec.intelligentMode) {
                beatDataManager = MaterialLocationManager.getInstance();
                if (!beatDataManager.isScanning()) {
                    List<MaterialKind> list = beatDataManager.getKinds();
                    if (!list.isEmpty() && list.size() >= minIntelligentCollectionSize) {
                        StatisticsReporter.onEvent("dk_beatpoint_collection_tab");
                        intelligentImageType.setVisibility(View.VISIBLE);
                        beatCollection = new IntelligentMaterialCollection(getActivity());
                        // The intelligent collection starts empty, restored from a null bundle,
                        // and is published on the spec.
                        beatCollection.restoreState((Bundle) null);
                        beatCollection.addListener(this);
                        SelectionSpec.getInstance().intelligentCollection = beatCollection;
                    }
                }
            }
        } else {
            findView(rootView, R.id.ll_material_type).setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this on the main thread when the kinds change. It acts only if onViewCreated
     * fetched beatDataManager, and it needs at least three kinds whatever the build type. Each
     * qualifying event builds a new, empty intelligent collection that replaces the previous one
     * along with its picks.
     */
    public void onEventMainThread(MaterialKindsUpdateEvent event) {
        // 判断是否包含足够的智能候选素材
        if (beatDataManager != null && !beatDataManager.isScanning()) {
            List<MaterialKind> list = beatDataManager.getKinds();
            if (!list.isEmpty() && list.size() >= 3) {
                findView(rootView, R.id.fl_intelligent_image_type).setVisibility(View.VISIBLE);
                beatCollection = new IntelligentMaterialCollection(getActivity());
                beatCollection.restoreState((Bundle) null);
                beatCollection.addListener(this);
                SelectionSpec.getInstance().intelligentCollection = beatCollection;
            }
        }
    }

    /**
     * Counts all videos in external storage on the IO executor. It reports that count together
     * with GlobalState.timestamp divided by it, plus maxCount, the audio hash and the source type.
     */
    private void reportVideoStats() {
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String selectedAudioHash = "";
                    if (SelectionSpec.getInstance().beatEntity != null
                            && SelectionSpec.getInstance().beatEntity.audio != null) {
                        selectedAudioHash = SelectionSpec.getInstance().beatEntity.audio.hash;
                    }
                    Cursor libraryCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            idProjection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                    if (libraryCursor != null) {
                        int libraryCount = libraryCursor.getCount();
                        // An empty library reports zero as the second part instead of dividing by
                        // zero.
                        String libraryCountInfo = "" + libraryCount + ","
                                + ((libraryCount > 0) ? (GlobalState.timestamp / libraryCount) : 0L);
                        String params = StatisticsParams.create().
                                put("hash", selectedAudioHash)
                                .put("type", spec.sourceType).build();
                        StatisticsReporter.onEvent("dk_shoot_beatpoint_select_material", "" + maxCount,
                                libraryCountInfo, params);
                        libraryCursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves both collections and the album selection; the intelligent collection is saved only if
     * it was created. checkState is always written as true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedCollection.saveState(outState);
        if (beatCollection != null) {
            beatCollection.saveState(outState);
        }
        albumCollection.saveState(outState);
        outState.putBoolean("checkState", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, resources are freed already at pause instead of waiting
        // for onDestroy. The released flag keeps onDestroy from freeing them again.
        if (((Activity) getContext()).isFinishing()) {
            releaseIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseIfNeeded();
    }

    private void releaseIfNeeded() {
        if (released) {
            return;
        }
        releaseResources();
        released = true;
    }

    /**
     * Stops album loading, detaches listeners, resets the shared SelectionSpec and clears Fresco's
     * memory caches. An exception from the cache clear is only printed.
     */
    private void releaseResources() {
        albumCollection.release();

        spec.onSelectedListener = null;
        selectedCollection.clearListeners();
        SelectionSpec.reset();
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In search mode, a back press only leaves the detail view and restores the tabs and the
        // title.
        if (inSearchMode) {
            inSearchMode = false;
            materialTypeLayout.setVisibility(android.view.View.VISIBLE);
            topBar.resetTitle();
            if (mediaSelectionFragment != null) {
                mediaSelectionFragment.exitDetail();
            }
            return;
        }
        // Otherwise the page closes with result 0, reports event value "3" and tells the material
        // callback it was dismissed. In portrait, the host activity's own back handling runs as
        // well.
        getActivity().setResult(0);
        StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "",
                "3", StatisticsParams.create().put("from", "" + spec.getFrom()).put("type", spec.sourceType).build());
        super.onBackPressed();
        if (spec.materialCallback != null) {
            spec.materialCallback.onDismiss();
        }
        if (!spec.landscape) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 23 comes from the preview started in onMediaClick. Its selection and collection
        // type replace the current ones. If the user pressed apply there, the page confirms
        // through lazyInit; otherwise listeners are only notified.
        if (requestCode == 23) {
            Bundle resultBundle = data.getBundleExtra("extra_result_bundle");
            ArrayList<MaterialItem> selected = resultBundle.getParcelableArrayList("state_selection");
            int collectionType = resultBundle.getInt("state_collection_type", 0);
            selectedCollection.loadItems(selected, collectionType);
            boolean apply = data.getBooleanExtra("extra_result_apply", false);
            if (apply) {
                lazyInit();
            } else {
                selectedCollection.notifyUpdate();
            }
        } else if (requestCode == 24) {
            // captureManager is created only when spec.capturable is set.
            Uri contentUri = captureManager.getCurrentPhotoUri();
            String path = captureManager.getCurrentPhotoPath();
            // The captured photo is returned as one-item URI and path lists under the same extras
            // lazyInit uses, and the activity then finishes.
            ArrayList<Uri> selected = new ArrayList<>();
            selected.add(contentUri);
            ArrayList<String> selectedPath = new ArrayList<>();
            selectedPath.add(path);
            Intent result = new Intent();
            result.putParcelableArrayListExtra("extra_result_selection", selected);
            result.putStringArrayListExtra("extra_result_selection_path", selectedPath);
            getActivity().setResult(Activity.RESULT_OK, result);
            // Below API level 21, the read and write grants on the photo URI are revoked before
            // finishing.
            if (Build.VERSION.SDK_INT < 21) {
                getActivity().revokeUriPermission(contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            getActivity().finish();
        }
    }

    private void updateApplyButton() {
        // Below minCount the button is disabled and dimmed to 0.3 alpha; any count at or above
        // minCount enables it at full alpha. Example: with minCount 3 and 2 items picked, the
        // button is disabled and its label still shows 2.
        int selectedCount = selectedCollection.getSelectedItems().size();
        if (selectedCount < minCount) {
            applyButton.setEnabled(false);
            applyButton.setAlpha(0.3f);
        } else if (selectedCount == 1 && spec.singleSelectionModeEnabled()) {
            applyButton.setAlpha(1.f);
            applyButton.setEnabled(true);
        } else {
            applyButton.setAlpha(1.f);
            applyButton.setEnabled(true);
        }
        applyButton.setText(NumberUtils.getString(R.string.button_sure, new Object[]{selectedCount}));
    }

    @Override
    public void onClick(View v) {
        // Apply is guarded against fast repeat taps before it confirms through lazyInit.
        if (v.getId() == R.id.button_apply) {
            if (ClickUtil.isFastClick())
                return;
            lazyInit();
        } else if (v.getId() == R.id.tv_back) {
            onBackPressed();
        }

        // Tab ids are checked separately from apply and back. Each tab sets its MIME filter, and
        // setMimeTypes ignores a tap on the group that is already in effect.
        int id = v.getId();
        if (id == R.id.fl_all_type) {
            setMimeTypes(MimeType.ofAll());
        } else if (id == R.id.fl_video_type) {
            setMimeTypes(MimeType.ofVideo());
        } else if (id == R.id.fl_image_type) {
            setMimeTypes(MimeType.ofImage());
        } else if (id == R.id.fl_intelligent_image_type) {
            setMimeTypes(MimeType.ofIntelligentImage());
        }
    }

    /**
     * Appends to newSelectedItems until the list holds countLimit items, counting what is already
     * there, so a second call only fills the remaining slots. When items do not exceed the limit,
     * they are taken in their given order; otherwise a preference based on dimensions applies.
     */
    private void pickItems(int countLimit, List<MaterialItem> newSelectedItems, List<MaterialItem> items) {
        List<MaterialItem> portraitItems = new ArrayList<>();
        List<MaterialItem> landscapeItems = new ArrayList<>();
        List<MaterialItem> hdItems = new ArrayList<>();
        List<MaterialItem> drrItems = new ArrayList<>();
        if (items.size() > countLimit) {
            for (MaterialItem item : items) {
                int videoWidth = item.width;
                int videoHeight = item.height;
                // 未旋转的素材交换宽高，竖屏显示的素材归入 portraitItems
                if (item.degree != 90 && item.degree != 270) {
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
                if (videoWidth >= videoHeight) {
                    portraitItems.add(item);
                } else {
                    landscapeItems.add(item);
                }
            }
            // If portraitItems alone can exceed the limit, they are split by resolution using the
            // stored width and height: an item counts as high resolution when its shorter side is
            // above 720. Example: 1920 by 1080 qualifies, but 1280 by 720 does not.
            if (portraitItems.size() > countLimit) {
                for (MaterialItem item : portraitItems) {
                    if (item.width >= item.height && item.height > 720 || (item.height >= item.width && item.width > 720)) {//高清版
                        hdItems.add(item);
                    } else {
                        drrItems.add(item);
                    }
                }
                // Both branches start with the high-resolution items. When there are more of them
                // than the limit they fill every slot; otherwise the rest comes from the
                // lower-resolution items. Landscape items are never used in this path.
                if (hdItems.size() > countLimit) {
                    for (MaterialItem item : hdItems) {
                        if (newSelectedItems.size() < countLimit) {
                            newSelectedItems.add(item);
                        } else {
                            break;
                        }
                    }
                } else {
                    for (MaterialItem item : hdItems) {
                        if (newSelectedItems.size() < countLimit) {
                            newSelectedItems.add(item);
                        } else {
                            break;
                        }
                    }
                    for (MaterialItem item : drrItems) {
                        if (newSelectedItems.size() < countLimit) {
                            newSelectedItems.add(item);
                        } else {
                            break;
                        }
                    }
                }
            } else {
                // If portraitItems cannot exceed the limit, they are taken first and landscape
                // items fill the remaining slots.
                for (MaterialItem item : portraitItems) {
                    if (newSelectedItems.size() < countLimit) {
                        newSelectedItems.add(item);
                    } else {
                        break;
                    }
                }
                for (MaterialItem item : landscapeItems) {
                    if (newSelectedItems.size() < countLimit) {
                        newSelectedItems.add(item);
                    } else {
                        break;
                    }
                }
            }
        } else {
            // Items that do not exceed the limit are taken in their given order.
            for (MaterialItem item : items) {
                if (newSelectedItems.size() < countLimit) {
                    newSelectedItems.add(item);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * This either returns URIs and paths as the activity result, or hands the selection to the
     * result callback. In selectMode 2 the selection is cleared once the callback and reports are
     * done, so the next tap starts empty. finishAfterCallback finishes straight away and skips all
     * reporting below.
     */
    public void lazyInit() {
        // With returnResult, the selection goes back as the activity result, but the activity
        // stays open unless finishAfterApply is set.
        if (spec.returnResult) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_result_selection",
                    (ArrayList<? extends Parcelable>) selectedCollection.getSelectedUris());
            intent.putStringArrayListExtra("extra_result_selection_path",
                    (ArrayList<String>) selectedCollection.getSelectedPaths());
            intent.putExtra("extra_result_original_enable", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            if (spec.materialCallback != null) {
                spec.materialCallback.onMaterialsChosen(selectedCollection.getSelectedItems(), getActivity());
                // With selectMode 2 and finishAfterCallback, the selection is cleared right after
                // the callback, and the finish below returns before any reporting.
                if (spec.selectMode == 2 && spec.finishAfterCallback) {
                    selectedCollection.clearSelection();
                }
            }
            if (spec.finishAfterCallback) {
                getActivity().finish();
                return;
            }
        }

        // Both branches count the selected videos added in the last minute. They differ only in
        // the event name: "material" in intelligent mode and "addmaterial" otherwise.
        if (SelectionSpec.getInstance().pageType == 0) {
            long videoCountIn1min = 0;
            if (SelectionSpec.intelligentMode) {
                videoCountIn1min = getRecentVideoCount(true);
                BeatPointStatistics.report("material", getStatSourceType(), videoCountIn1min);
                UploadManager.getInstance().reportInfo.setRecentVideoCount(videoCountIn1min);
            } else {
                videoCountIn1min = getRecentVideoCount(true);
                BeatPointStatistics.report("addmaterial", getStatSourceType(), videoCountIn1min);
                UploadManager.getInstance().reportInfo.setRecentVideoCount(videoCountIn1min);
            }

        }

        int selectedCount = selectedCollection.getSelectedItems().size();
        String selectedAudioHash = "";
        if (SelectionSpec.getInstance().beatEntity != null
                && SelectionSpec.getInstance().beatEntity.audio != null) {
            selectedAudioHash = SelectionSpec.getInstance().beatEntity.audio.hash;
        }
        StatisticsReporter.onEvent("dk_onebeatpoint_material", "" + selectedCount,
                "" + selectedCollection.getReportDetail(), selectedAudioHash);

        // The event is posted sticky, so a subscriber that registers later still receives it. Its
        // type is set to 2 only when something was picked; otherwise it keeps its default type.
        BeatReportEvent event = new BeatReportEvent();
        if (selectedCount > 0) {
            event.type = 2;
        }
        EventBus.getDefault().postSticky(event);

        if (SelectionSpec.getInstance().isSentenceMode()) {
            StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "",
                    "9", StatisticsParams.create().put("from", "" + spec.getFrom()).put("type", spec.sourceType).build());
        } else {
            StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "",
                    "4", StatisticsParams.create().put("from", "" + spec.getFrom()).put("type", spec.sourceType).build());
        }
        // This clear must follow the statistics above, because the selected count and
        // getReportDetail both read the selection.
        if (!spec.returnResult && spec.materialCallback != null && spec.selectMode == 2) {
            selectedCollection.clearSelection();
        }
        // finishAfterApply closes the page on both the returnResult path and the callback path.
        if (spec.finishAfterApply) {
            getActivity().finish();
        }
    }

    /**
     * How many videos the media store got in the last minute, that is, shot just before picking;
     * with selectedOnly, only those among the selected items count.
     */
    private long getRecentVideoCount(boolean selectedOnly) {
        // DATE_ADDED is stored in seconds, so the cutoff is the current time in seconds minus 60.
        // For example, at 1,000,000 seconds, rows added at 999,940 or later match.
        String since = String.valueOf(System.currentTimeMillis() / 1000 - 60);
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = AppContext.getContext().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATE_ADDED + ">=?", new String[]{since}, null);
            // The selection's ids are collected once, so each cursor row is checked against a set.
            java.util.Set<Long> selectedIds = new java.util.HashSet<>();
            for (MaterialItem item : selectedCollection.getSelectedItems()) {
                selectedIds.add(item.id);
            }
            while (cursor != null && cursor.moveToNext()) {
                if (!selectedOnly || selectedIds.contains(cursor.getLong(0))) {
                    count++;
                }
            }
        } catch (Exception e) {
            // On a failure, the count reached so far is returned, and the cursor is still closed
            // in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the code passed to BeatPointStatistics.report for the source type chosen in
     * onCreate, with 4 as the fallback.
     */
    private int getStatSourceType() {
        if (spec.sourceType == "2") {//模板类型
            return 3;
        }
        if (spec.sourceType == "3") {
            return 2;
        }
        if (spec.sourceType == "1") {
            return 1;
        }

        return 4;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The album spinner is ignored in sentence mode. Otherwise the choice is kept in
        // albumCollection, which onSaveInstanceState stores, and the adapter cursor is moved to
        // that row to build the Album.
        if (SelectionSpec.getInstance().isSentenceMode()) {
            return;
        }
        albumCollection.setCurrentSelection(position);
        albumAdapter.getCursor().moveToPosition(position);
        Album album = Album.valueOf(albumAdapter.getCursor());
        if (album.isAll() && SelectionSpec.getInstance().capturable) {
            album.addCaptureCount();
        }
        showAlbum(album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the static intelligentMode flag saved in onCreate each time the page comes back
        // to the foreground.
        SelectionSpec.intelligentMode = previousSpecFlag;
    }

    @Override
    public void onAlbumsLoaded(final Cursor cursor) {
        albumAdapter.swapCursor(cursor);
        // 延后到主线程的下一条消息再读取游标
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // By the time the posted message runs, the cursor may already be closed, so that
                // is checked first.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }
                Album album = null;
                try {
                    // The saved selection index is tried first. If reading it throws, the first
                    // row is used instead; if that also throws, nothing is shown.
                    cursor.moveToPosition(albumCollection.getCurrentSelection());
                    album = Album.valueOf(cursor);
                } catch (Exception e) {
                    try {
                        cursor.moveToFirst();
                        album = Album.valueOf(cursor);
                        e.printStackTrace();
                    } catch (Exception more) {
                        more.printStackTrace();
                        return;
                    }
                }

                try {
                    // The top bar, the album view and the video statistics are refreshed on every
                    // load, including reloads after a MIME filter change. Any exception is
                    // printed.
                    topBar.setSelection(getContext(), albumCollection.getCurrentSelection());
                    if (album != null && album.isAll() && SelectionSpec.getInstance().capturable) {
                        album.addCaptureCount();
                    }
                    showAlbum(album);
                    reportVideoStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAlbumsReset() {
        // Drops the adapter's cursor when the loader resets.
        albumAdapter.swapCursor(null);
    }

    public void setMimeTypes(Set<MimeType> mimeTypes) {
        // A change is ignored when either set is null, or when the new set and the current one
        // have the same size and both fit inside one group. The groups are checked in the order
        // video, image, intelligent, then all.
        if (mimeTypes == null || SelectionSpec.getInstance().mimeTypeSet == null) {
            return;
        }

        if (mimeTypes.size() == SelectionSpec.getInstance().mimeTypeSet.size() && MimeType.ofVideo().containsAll(mimeTypes)
                && MimeType.ofVideo().containsAll(SelectionSpec.getInstance().mimeTypeSet)) {
            return;
        }

        if (mimeTypes.size() == SelectionSpec.getInstance().mimeTypeSet.size() && MimeType.ofImage().containsAll(mimeTypes)
                && MimeType.ofImage().containsAll(SelectionSpec.getInstance().mimeTypeSet)) {
            return;
        }

        if (mimeTypes.size() == SelectionSpec.getInstance().mimeTypeSet.size() && MimeType.ofIntelligentImage().containsAll(mimeTypes)
                && MimeType.ofIntelligentImage().containsAll(SelectionSpec.getInstance().mimeTypeSet)) {
            return;
        }

        if (mimeTypes.size() == SelectionSpec.getInstance().mimeTypeSet.size() && MimeType.ofAll().containsAll(mimeTypes)
                && MimeType.ofAll().containsAll(SelectionSpec.getInstance().mimeTypeSet)) {
            return;
        }
        // A real change first calls the callback's onCleared and highlights the new tab with a
        // click report. It then stores the set on the spec and rebinds and restarts
        // albumCollection, so onAlbumsLoaded runs again under the new filter.
        if (spec.materialCallback != null) {
            spec.materialCallback.onCleared();
        }

        updateTypeTabs(mimeTypes, true);

        SelectionSpec.getInstance().mimeTypeSet = mimeTypes;
        albumCollection.release();
        albumCollection.bind(getActivity(), this);
        albumCollection.startLoading();
    }

    /**
     * The first group that contains the whole set wins, checked in the order video, image,
     * intelligent; anything else highlights All. An empty set therefore highlights the video tab.
     * With reportClick, the category code 2, 3, 4 or 1 is reported.
     */
    private void updateTypeTabs(Set<MimeType> mimeTypes, boolean reportClick) {
        if (mimeTypes == null) {
            return;
        }
        if (MimeType.ofVideo().containsAll(mimeTypes)) {
            if (reportClick) {
                StatisticsReporter.onEvent("dk_beatpoint_materialcategory", "2");
            }
            setTabSelected(allTypeText, allTypeIndicator, false);
            setTabSelected(videoTypeText, videoTypeIndicator, true);
            setTabSelected(imageTypeText, imageTypeIndicator, false);
            setTabSelected(intelligentImageTypeText, intelligentImageTypeIndicator, false);
        } else if (MimeType.ofImage().containsAll(mimeTypes)) {
            if (reportClick) {
                StatisticsReporter.onEvent("dk_beatpoint_materialcategory", "3");
            }
            setTabSelected(allTypeText, allTypeIndicator, false);
            setTabSelected(videoTypeText, videoTypeIndicator, false);
            setTabSelected(imageTypeText, imageTypeIndicator, true);
            setTabSelected(intelligentImageTypeText, intelligentImageTypeIndicator, false);
        } else if (MimeType.ofIntelligentImage().containsAll(mimeTypes)) {
            if (reportClick) {
                StatisticsReporter.onEvent("dk_beatpoint_materialcategory", "4");
            }
            setTabSelected(allTypeText, allTypeIndicator, false);
            setTabSelected(videoTypeText, videoTypeIndicator, false);
            setTabSelected(imageTypeText, imageTypeIndicator, false);
            setTabSelected(intelligentImageTypeText, intelligentImageTypeIndicator, true);
        } else {
            if (reportClick) {
                StatisticsReporter.onEvent("dk_beatpoint_materialcategory", "1");
            }
            setTabSelected(allTypeText, allTypeIndicator, true);
            setTabSelected(videoTypeText, videoTypeIndicator, false);
            setTabSelected(imageTypeText, imageTypeIndicator, false);
            setTabSelected(intelligentImageTypeText, intelligentImageTypeIndicator, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A selected tab gets fake-bold text, the normal text colour and a visible indicator. The
     * others use the grey colour and an INVISIBLE indicator, which keeps its layout space.
     */
    public void setTabSelected(TextView textView, View indicator, boolean selected) {
        textView.getPaint().setFakeBoldText(selected);
        textView.setTextColor(getResources().getColor(selected ? R.color.dk_normal_text_color
                : R.color.fx_c_FF999999));
        indicator.setVisibility(selected ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
    }

    private void showAlbum(final Album album) {
        // An All album with no media shows the empty view instead of the grid. Any other album
        // replaces the child MediaSelectionFragment with a new one for that album.
        if (album == null) {
            return;
        }
        if (album.isAll() && album.isEmpty()) {
            containerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The first album in landscape is shown after a 500 ms delay; later albums, and all
            // albums in portrait, are shown at once. Both paths skip the work once the fragment is
            // detached or the shared spec has no selection provider.
            if (mediaSelectionFragment == null && spec.landscape) {
                containerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached() || SelectionSpec.getInstance().selectionProvider == null) {
                            return;
                        }
                        containerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        mediaSelectionFragment = MediaSelectionFragment.newInstance(album);
                        // commitAllowingStateLoss lets the replacement go through even when this
                        // runs after the state was saved, as a delayed task may.
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.container, mediaSelectionFragment,
                                        MediaSelectionFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                }, 500);
            } else {
                if (isDetached() || SelectionSpec.getInstance().selectionProvider == null) {
                    return;
                }
                containerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                mediaSelectionFragment = MediaSelectionFragment.newInstance(album);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container, mediaSelectionFragment,
                                MediaSelectionFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Every selection change refreshes the apply button. If a listener is set on the spec, it also
     * receives the selected URIs and paths.
     */
    @Override
    public void onUpdate() {
        updateApplyButton();
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(selectedCollection.getSelectedUris(), selectedCollection.getSelectedPaths());
        }
    }

    /**
     * Any select or deselect, whatever the added flag says, calls the callback's onCleared.
     */
    @Override
    public void onSelect(MaterialItem item, boolean added) {
        if (spec.materialCallback != null) {
            spec.materialCallback.onCleared();
        }
    }

    /**
     * The presenter calls this with a new order. The items are reloaded in that order under the
     * current selection mode, and then listeners are notified.
     */
    @Override
    public void onReorder(List<MaterialItem> orderedItems) {
        selectedCollection.loadItems(orderedItems, selectedCollection.getSelectionMode());
        selectedCollection.notifyUpdate();
    }

    /**
     * EventBus delivers this on the main thread, and it closes the host activity.
     */
    public void onEventMainThread(MaterialPageCloseEvent event) {
        getActivity().finish();
    }

    /**
     * Tells DelegateFragment that no primary presenter is needed; materialPresenter is added in
     * onViewCreated as a plain delegate instead.
     */
    @Override
    protected boolean needsPrimaryPresenter() {
        return false;
    }
}
