/*
 * Shows a paged three-column grid of video materials of one kind (recommended for the selected
 * audio, liked, own works, or one catalog) and lets the user preview, pick or clip one for the
 * current audio segment. The host must call setSelectionModel, setPlayerView and
 * setSelectionListener before the view is built, because the adapter, click handlers and recommend
 * loading use those fields directly. The inner PagingController chooses a protocol request from
 * materialType, turns each response into VideoMaterialItem rows, and replaces or appends the
 * adapter data according to the shared isRefreshing flag. Selection changes come back through
 * onChanged. A ClippingConfirmEvent on the MINE tab stores the clipped material in the current
 * segment, uploads it, and then either submits the selection or reloads the list.
 */
package com.zaltatro.svmontage.material.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.material.event.ClippingConfirmEvent;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.request.CatalogByAudioProtocol;
import com.zaltatro.svmontage.material.request.CatalogDetailProtocol;
import com.zaltatro.svmontage.material.request.MyLikeProtocol;
import com.zaltatro.svmontage.material.request.MyOpusProtocol;
import com.zaltatro.svmontage.material.contract.MaterialItemHolderContract;
import com.zaltatro.svmontage.material.contract.MaterialSelectContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.model.bean.IVideoMaterial;
import com.zaltatro.svmontage.material.model.bean.RecommemMaterialEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;
import com.zaltatro.svmontage.material.provider.select.SelectionListener;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;
import com.zaltatro.svmontage.material.view.adapter.MaterialAdapter;
import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;
import com.zaltatro.svmontage.upload.SMUploadService;
import com.zaltatro.svmontage.upload.UploadManager;
import com.zaltatro.video.route.VideoRouter;

import java.util.ArrayList;
import java.util.List;

public class AbsMaterialFragment extends DelegateFragment
        implements SelectionListener {
    /**
     * Same as newInstanceWithCatalog with catalog id 0; catalogId is only read by the MORE
     * request.
     */
    public static AbsMaterialFragment newInstance(@IMaterialType int materialType) {
        return newInstanceWithCatalog(materialType, 0);
    }

    /**
     * Type and catalog id go into the arguments bundle that onCreate reads back, so they survive
     * the system re-creating the fragment.
     */
    public static AbsMaterialFragment newInstanceWithCatalog(@IMaterialType int materialType, int catalogId) {
        Bundle args = createArguments((String) null);
        args.putInt(KEY_MATERIAL_TYPE, materialType);
        args.putInt(KEY_CATALOG_ID, catalogId);
        AbsMaterialFragment fragment = new AbsMaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Values that requestPage switches on; any other value makes requestPage issue no request.
     */
    public @interface IMaterialType {
        int RECOMMEND = 0;
        int LIKE = 1;
        int MINE = 2;
        int MORE = 3;
    }

    private static final String KEY_MATERIAL_TYPE = "KEY_MATERIAL_TYPE";
    private static final String KEY_CATALOG_ID = "KEY_CATALOG_ID";

    private SegmentSelectionModel selectionModel;
    private PagingController loader;
    /**
     * Set by onRefresh and cleared by the response handlers; while it is true, the next successful
     * page replaces the adapter data instead of being appended.
     */
    private boolean isRefreshing = false;
    protected int materialType;
    private int catalogId;
    /**
     * Passed to the loader's setRefreshEnabled; nothing in this class changes it.
     */
    private boolean pullToRefreshEnabled = true;
    private boolean unusedFlag = false;

    private int itemSpacing;
    private RecyclerView recyclerView;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private MaterialAdapter adapter;
    private MaterialSelectContract.Presenter selectPresenter;
    private MaterialPlayerView playerView;


    /**
     * On each scroll-state change, hides the keyboard and asks TwoThirdsRefreshStrategy whether
     * the last visible position is far enough along to fetch the next page, given whether the
     * loader reports more data.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            DisplayUtils.hideSoftInput(getHostActivity());
            int totalItemCount = layoutManager.getItemCount();
            int mLastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if(loader != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(mLastVisibleItem, totalItemCount, loader.hasMore())) {
                loader.loadMore(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };



    /**
     * PagedLoader subclass that owns the pull-to-refresh and empty views and sends each page
     * request to the protocol for materialType.
     */
    class PagingController extends PagedLoader {
        public PagingController(Activity activity, int pageSize) {
            super(activity, pageSize);
        }

        @Override
        public boolean isDataEmpty() {
            // Counts as empty before the adapter exists as well as when it holds no items.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty() {
            // Fills in the empty view's text and image and removes its retry listener before the
            // base class shows it.
            showEmptyState();
            super.showEmpty();
        }

        @Override
        protected void onRefresh() {
            // Marks the next successful load as a replacement of the whole list; see appendItems.
            isRefreshing = true;
            super.onRefresh();
        }

        @Override
        protected void requestPage(PagedLoader.LoadRequest request) {
            // Each branch builds its own protocol call; the paged branches ask for page
            // getCurrentPage() + 1.
            switch (materialType) {
                case IMaterialType.RECOMMEND:
                    loadRecommend(selectionModel.getAudioEntity());
                    break;
                case IMaterialType.LIKE:
                    loadLike();
                    break;
                case IMaterialType.MINE:
                    loadMine();
                    break;
                case IMaterialType.MORE:
                    loadMore();
                    break;
            }
        }

        /**
         * Next page of the catalog given by catalogId; the anonymous callback relies only on
         * MaterialRequestCallback behaviour.
         */
        private void loadMore() {
            new CatalogDetailProtocol(AbsMaterialFragment.this.getContext())
                    .loadCatalogDetail(getCurrentPage() + 1, catalogId, new MaterialRequestCallback<VideoMaterialItem>() {
            });
        }

        /**
         * Next page of the current user's liked materials.
         */
        private void loadLike() {
            new MyLikeProtocol(AbsMaterialFragment.this.getContext())
                    .loadMyLikes(getCurrentPage() + 1, UserInfoManager.getUserId(), new MaterialRequestCallback<VideoMaterialItem>() {
            });
        }

        /**
         * Next page of the current user's own works.
         */
        private void loadMine() {
            new MyOpusProtocol(AbsMaterialFragment.this.getContext())
                    .loadMyOpus(getCurrentPage() + 1, UserInfoManager.getUserId(), new MaterialRequestCallback<VideoMaterialItem>() {
            });
        }

        /**
         * Recommendations arrive in one response grouped by catalog, so this path flattens them
         * itself instead of using MaterialRequestCallback. It sends no request when no audio
         * entity is set.
         */
        public void loadRecommend(AudioEntity entity) {
            if (entity == null) return;
            new CatalogByAudioProtocol(AbsMaterialFragment.this.getContext())
                    .loadCatalogByAudio(entity, new FxProtocolClient.TypedObjectHandler<RecommemMaterialEntity>() {
                @Override
                public void onSuccess(RecommemMaterialEntity entity) {
                    // A response that arrives after the loader is destroyed is dropped, so it
                    // never touches the adapter or the views.
                    if (PagingController.this.isDestroyed()) return;
                    List<VideoMaterialItem> itemList = new ArrayList<>();
                    if (entity.catalogList != null) {
                        // Each catalog becomes one header row (itemType 1, carrying the catalog id
                        // and name) followed by its materials; for example, two catalogs of 3
                        // items give 8 rows.
                        for (RecommemMaterialEntity.MaterialCatalogs catalogs : entity.catalogList) {
                            VideoMaterialItem header = new VideoMaterialItem();
                            header.itemType = 1;
                            header.catalogId = catalogs.catalogId;
                            header.catalogName = catalogs.catalogName;
                            itemList.add(header);

                            for (VideoMaterialEntity material : catalogs.list) {
                                itemList.add(new VideoMaterialItem(material));
                            }
                        }
                    }
                    isRefreshing = false;
                    // setData replaces the whole list whatever isRefreshing was.
                    adapter.setData(itemList);
                    PagingController.this.getEmptyView().setActionText("");
                    PagingController.this.onLoadSuccess(18, false, System.currentTimeMillis());
                }

                @Override
                public void onNetworkError() {
                    if (PagingController.this.isDestroyed()) return;
                    isRefreshing = false;
                    showErrorState();
                    PagingController.this.showNetworkError();
                }

                @Override
                public void onFail(Integer errorCode, String status) {
                    if (PagingController.this.isDestroyed()) return;
                    isRefreshing = false;
                    // The server status text is shown only when an error code and a non-empty
                    // status both come back; otherwise the generic loading-failure string is
                    // shown.
                    if (errorCode != null && !TextUtils.isEmpty(status)) {
                        PagingController.this.getEmptyView().setErrorText(status);
                    } else {
                        PagingController.this.getEmptyView().setErrorText(PagingController.this.getContext().getString(R.string.fx_common_loading_fail));
                    }
                    showErrorState();
                    PagingController.this.onLoadFail(false, errorCode, status);
                }
            });
        }

        /**
         * Shared callback for the LIKE, MINE and MORE requests; the base handler is given the
         * "hasNext" and "list" keys to read the response.
         */
        abstract class MaterialRequestCallback<T extends IVideoMaterial>
                extends FxProtocolClient.HasNextListHandler<T> {
            public MaterialRequestCallback() {
                super("hasNext", "list");
            }

            @Override
            public void onNetworkError() {
                PagingController.this.getEmptyView().setActionText("");
                // A network error shows the error state with its retry listener, like handleError
                // but with no message text.
                handleEmpty();
            }

            @Override
            public void onFail(Integer errorCode, String status) {
                PagingController.this.getEmptyView().setActionText("");
                handleError(errorCode, status, isFromCache());
            }

            @Override
            public void onSuccess(boolean hasNext, List<T> items) {
                if (PagingController.this.isDestroyed()) return;
                appendItems(items);
                PagingController.this.getEmptyView().setActionText("");
                PagingController controller = PagingController.this;
                // Reports a full page size when hasNext is true and 0 when it is false; for
                // example, hasNext true with the page size of 20 reports 20.
                controller.onLoadSuccess(hasNext ? controller.getPageSize() : 0,
                        isFromCache(), getStartTime());
            }

            /**
             * Each item is cast to VideoMaterialEntity, so every response item must be one or the
             * cast throws ClassCastException. On the first MINE page, local uploads and a header
             * row are added before the list goes to the adapter.
             */
            public void appendItems(List<T> items) {
                List<VideoMaterialItem> itemList = new ArrayList<>();
                for (T item : items) {
                    itemList.add(new VideoMaterialItem((VideoMaterialEntity) item));
                }

                // add local uploading entities
                if (PagingController.this.getCurrentPage() == 0 && materialType == IMaterialType.MINE) {
                    // Runs while the loader still reports page 0, since onSuccess calls
                    // appendItems before onLoadSuccess.
                    List<VideoMaterialEntity> uploadEntities = UploadManager.getInstance().getEntities();
                    if (!ListUtils.isEmpty(uploadEntities)) {
                        List<VideoMaterialItem> uploadList = new ArrayList<>();
                        for (VideoMaterialEntity entity : uploadEntities) {
                            uploadList.add(new VideoMaterialItem(entity));
                        }
                        // Uploads are listed first, then server items, and each upload whose
                        // videoId matches a server item is dropped. Example: uploads [a,b] and
                        // server items [b,c] give [a, server b, c].
                        List<VideoMaterialItem> dedupe = new ArrayList<>();
                        dedupe.addAll(uploadList);
                        dedupe.addAll(itemList);
                        for (VideoMaterialItem dd:itemList) {
                            for(VideoMaterialItem ub:uploadList) {
                                if(TextUtils.equals(dd.videoId, ub.videoId)) {
                                    dedupe.remove(ub);
                                }
                            }
                        }
                        itemList = dedupe;
                    }

                    // The header row (itemType 3) goes to position 0 on the first MINE page even
                    // when there are no uploads.
                    VideoMaterialItem header = new VideoMaterialItem();
                    header.itemType = 3;
                    itemList.add(0, header);
                }

                // A refresh replaces the adapter contents and clears the flag; any later page is
                // appended.
                if (AbsMaterialFragment.this.isRefreshing) {
                    AbsMaterialFragment.this.isRefreshing = false;
                    adapter.setData(itemList);
                } else {
                    adapter.appendDataList(itemList);
                }
            }

            private void handleEmpty() {
                if (PagingController.this.isDestroyed()) return;
                isRefreshing = false;
                showErrorState();
                PagingController.this.showNetworkError();
            }

            /**
             * Picks the message the same way as the recommend onFail, but passes fromCache on to
             * onLoadFail.
             */
            private void handleError(Integer errorCode, String status, boolean fromCache) {
                if (PagingController.this.isDestroyed()) return;
                isRefreshing = false;
                if (errorCode != null && !TextUtils.isEmpty(status)) {
                    PagingController.this.getEmptyView().setErrorText(status);
                } else {
                    PagingController.this.getEmptyView().setErrorText(PagingController.this.getContext().getString(R.string.fx_common_loading_fail));
                }
                showErrorState();
                PagingController.this.onLoadFail(fromCache, errorCode, status);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created through the
        // factory methods.
        materialType = args.getInt(KEY_MATERIAL_TYPE);
        catalogId = args.getInt(KEY_CATALOG_ID);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fregment_video_material, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(rootView);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        loader.refresh(true);
    }

    private void setupRecyclerView(View rootView) {
        // Page size 20 is the count onLoadSuccess reports through getPageSize() when hasNext is
        // true. The same layout id serves as both the refresh container and the list container.
        loader = new PagingController(getActivity(), 20);
        loader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.attachView(rootView);
        loader.setRefreshEnabled(pullToRefreshEnabled);
        // Three columns. The field is typed LinearLayoutManager because the scroll listener needs
        // findLastVisibleItemPosition.
        layoutManager = new FixGridLayoutManager(hostActivity, 3, FixGridLayoutManager.VERTICAL, false);
        ((FixGridLayoutManager)layoutManager).setDebugTag("SVSearchResultFragment##RecyclerView");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter takes selectionModel in its constructor, so setSelectionModel must have been
        // called before this point.
        setupAdapter();
        recyclerView.setAdapter(adapter);
        // Hides the empty view until the first load result arrives.
        lazyInit();
    }

    private void setupAdapter() {
        int materialType = this.materialType;
        // 5 dp converted to pixels and passed to the adapter as item spacing.
        int spacing = DisplayUtils.dip2px(AppContext.getContext(), 5.0F);
        itemSpacing = spacing;
        adapter = new MaterialAdapter(getContext(), selectionModel, itemSpacing);
        adapter.setListener(new MaterialAdapter.MaterialListener() {
            @Override
            public void onCoverClicked(ImageView coverView, VideoMaterialItem item, RecyclerView.ViewHolder holder) {
                if (holder instanceof MaterialAdapter.MaterialViewHolder) {
                    // When the spec's minSelectable equals 2, tapping a cover selects the item and
                    // submits straight away, with no preview.
                    if (VideoSelectionSpec.getInstance().minSelectable == 2) {
                        selectionModel.selectItem(item);
                        selectPresenter.submitSelection();
                        return;
                    }
                    final MaterialAdapter.MaterialViewHolder materialHolder = (MaterialAdapter.MaterialViewHolder) holder;
                    // Tapping the cell that is already playing stops it. Tapping another cell
                    // releases the shared player, moves it into that holder sized to the cell, and
                    // starts playback.
                    if (playerView.isVideoId(item.videoId)) {
                        playerView.release();
                    } else {
                        playerView.release();
                        ((MaterialItemHolderContract) holder).attachPlayerView(playerView);
                        playerView.setVideoId(item.videoId);
                        playerView.setContainerSize(2,
                                holder.itemView.getWidth(), holder.itemView.getHeight());
                        // Hides the cover once frames render, shows the spinner on a cache miss
                        // and the retry view on error, and restores the cover when playback
                        // finishes.
                        playerView.setOnStateListener(new MaterialPlayerView.PlaybackStateListener() {
                            @Override
                            public void onRenderStart() {
                                materialHolder.coverView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCacheMiss() {
                                materialHolder.loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onBuffering() {
                                materialHolder.loadingView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onPlayDone() {
                                materialHolder.loadingView.setVisibility(View.INVISIBLE);
                                materialHolder.retryView.setVisibility(View.INVISIBLE);
                                materialHolder.coverView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                materialHolder.loadingView.setVisibility(View.INVISIBLE);
                                materialHolder.retryView.setVisibility(View.VISIBLE);
                            }
                        });
                        playerView.play(item.link, 0, 1000 * 100);
                    }
                } else if (holder instanceof MaterialAdapter.LocalViewHolder) {
                    // Passes the current segment's duration and 2147483647L to the picker. After a
                    // choice, only the first chosen item is converted, given the segment's
                    // duration, and opened in VideoEditClippingFragment.
                    final AudioSegementEntity segment = selectionModel.getCurrentSegment();
                    VideoRouter.getInstance().materialSelectUtil
                            .pickVideos(getContext(), segment.getSegmentDuration(), 2147483647L,
                                    false, new MaterialCallbackAdapter() {
                                @Override
                                public void onMaterialsChosen(List<MaterialItem> materialItems, Context context) {
                                    ToastUtils.showToast(AbsMaterialFragment.this.getContext(), materialItems.toString(),
                                            17);
                                    VideoMaterialEntity entity = new VideoMaterialEntity(materialItems.get(0));
                                    entity.duration = segment.getSegmentDuration();
                                    VideoEditClippingFragment.launch(AbsMaterialFragment.this.getContext(), entity);
                                }
                            });
                }

            }

            @Override
            public void onCheckClicked(CheckView checkView, VideoMaterialItem item, RecyclerView.ViewHolder holder) {
                // The check mark toggles: a selected item is deselected, and an unselected one is
                // selected only if canSelect passes.
                if (selectionModel.isItemSelected(item)) {
                    selectionModel.deselectItem(item);
                } else if (canSelect(checkView.getContext(), item)) {
                    selectionModel.selectItem(item);
                }
            }

            @Override
            public void onMoreClicked(int catalogId) {
                // Passes the catalog id to the presenter so it can show that catalog.
                selectPresenter.showCatalog(catalogId);
            }
        });
    }

    /**
     * Receives a confirmed clip. It does nothing unless this is the MINE tab and the event carries
     * a material.
     */
    public void onEventMainThread(ClippingConfirmEvent event) {
        VideoMaterialEntity material = event.material;
        if (materialType != IMaterialType.MINE || material == null) {
            return;
        }

        // Needs an audio entity in the selection model, or this dereference throws.
        material.mSessionTitle = selectionModel.getAudioEntity().audio_name;
        VideoEditPlayParam param = new VideoEditPlayParam();
        param.update(material);

        material.addVideoEditPlayParam(param);

        // The clipped material is stored on the segment at the current index and also selected, so
        // the segment and the selection agree.
        selectionModel.getSegmentAt(selectionModel.getCurrentIndex()).mMaterial = material;
        selectionModel.selectItem(new VideoMaterialItem(material));

        LogUtil.debug("ClippingConfirmEvent : mPlayParam" + material);
        SMUploadService.uploadEntity(getContext(), material);

        // Same rule as the cover tap: with minSelectable 2 the selection is submitted at once;
        // otherwise the list reloads, so appendItems rebuilds the first MINE page together with
        // the local uploads.
        int minSelectable = VideoSelectionSpec.getInstance().minSelectable;
        if (minSelectable == 2) {
            selectPresenter.submitSelection();
        } else {
            loader.refresh(true);
        }
    }

    @Override
    public void onChanged() {
        // Any selection change redraws every cell so check marks match selectionModel.
        adapter.notifyDataSetChanged();
    }

    public void onStopPreview() {
        if (playerView != null) {
            playerView.release();
        }
    }

    public void onSelectionReset() {
    }

    public void setSelectionModel(SegmentSelectionModel selectionModel) {
        // Registers this fragment so selection changes reach onChanged.
        this.selectionModel = selectionModel;
        selectionModel.addSelectionListener(this);
    }

    public void setPlayerView(MaterialPlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Returns true only when checkSelectable reports no cause; the cause, possibly null, is passed
     * to showToast either way.
     */
    private boolean canSelect(Context context, VideoMaterialItem item) {
        IncapableCause cause = selectionModel.checkSelectable(item);
        IncapableCause.showToast(context, cause);
        return cause == null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared player so preview playback stops when the fragment pauses.
        if (playerView != null) {
            playerView.release();
        }
    }

    @Override
    public void onItemSelected(VideoMaterialItem item, boolean selected) {

    }
    public void setSelectionListener(MaterialSelectContract.Presenter selectionListener) {
        selectPresenter = selectionListener;
    }
    private void showEmptyState() {
        // Empty-result state: a fixed tip and image, no action text, and the retry listener
        // removed.
        this.loader.getEmptyView().setEmptyText(getActivity().getString(R.string.dk_search_result_empty_tip));
        this.loader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        this.loader.getEmptyView().setActionText("");
        this.loader.getEmptyView().setOnRetryClickListener((View.OnClickListener)null);
    }

    private void showErrorState() {
        this.loader.getEmptyView().setActionText("");
        // Retry reloads only when the network is available and otherwise shows the offline toast;
        // it does nothing once hostActivity is null.
        this.loader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(AbsMaterialFragment.this.hostActivity != null) {
                    if(!DeviceUtil.isNetworkAvailable(AbsMaterialFragment.this.hostActivity.getApplicationContext())) {
                        ToastUtils.showToast(AbsMaterialFragment.this.hostActivity, AbsMaterialFragment.this.hostActivity.getResources().getString(R.string.fx_network_error_off));
                    } else {
                        AbsMaterialFragment.this.loader.refresh(true);
                    }
                }
            }
        });
        this.loader.getEmptyView().setActionClickListener((View.OnClickListener)null);
    }

    public void lazyInit() {
        this.loader.getEmptyView().hide();
    }
    /**
     * Destroying the loader makes pending protocol callbacks hit their isDestroyed checks and
     * return early.
     */
    public void onDestroy() {
        super.onDestroy();
        if(this.loader != null) {
            this.loader.destroy();
        }
    }

    public void onDetach() {
        super.onDetach();
        if(this.loader != null) {
            this.loader.destroy();
        }

    }
}
