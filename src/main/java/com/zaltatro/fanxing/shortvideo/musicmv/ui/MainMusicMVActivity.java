/*
 * Lists hot music entries in a three-column grid, loading them page by page, and opens an audio
 * collection screen when one is tapped. onCreate builds the views and a paged loader, then starts
 * a refresh. The loader's requestPage calls MusicMVRequest and feeds the results to onDataLoaded,
 * which replaces the adapter's items after a refresh and merges them in for later pages. The
 * replaceOnLoad flag tells these two cases apart: onRefresh sets it, and every success or failure
 * clears it.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.musicmv.adapter.MusicMVAdapter;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.protocol.MusicMVRequest;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainMusicMVActivity extends BaseUIActivity {

    public static Intent getMusicMVIntent(Context context) {
        return new Intent(context, MainMusicMVActivity.class);
    }

    private MusicMVPageLoader loader;
    private MusicMVAdapter adapter;
    /**
     * True only from the start of a refresh until its response is handled; shared by the loader's
     * callbacks.
     */
    private boolean replaceOnLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_main_music_mv_activity);
        setDisplayHomeAsUpEnabled(true);
        setTitle("热门音乐MV");
        initViews();
        loadData();
    }

    private void loadData() {
        loader.refresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.destroy();
        }
    }

    private void initViews() {
        loader = new MusicMVPageLoader(getActivity());
        loader.attachView(getContentView());
        loader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        loader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.refresh(true);
            }
        });
        adapter = new MusicMVAdapter();
        RecyclerView recyclerView = (RecyclerView) loader.getListView();
        // The list's 2.5dp side margins plus each item's 2.5dp left and right offsets give 5dp at
        // both edges and 5dp between cards, matching the four 5dp gaps the adapter subtracts when
        // sizing cards.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        final int margin = DisplayUtils.dip2px(getActivity(), 2.5f);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        recyclerView.setLayoutManager(new FixGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A bottom offset of twice the margin makes the vertical gap 5dp, the same as the
                // horizontal gap.
                outRect.set(margin, 0, margin, margin * 2);
            }
        });
        adapter.setListener(new MusicMVAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ImageMarker entity, int position) {
                SVMusicMVInfoEntity mvInfo = (SVMusicMVInfoEntity) entity;
                // Copies the id, cover, hash and name into the entity the audio collection screen
                // takes; the video count is not carried over.
                AudioEntity audioEntity = new AudioEntity();
                audioEntity.audio_id = mvInfo.audio_id;
                audioEntity.cover = mvInfo.cover;
                audioEntity.hash = mvInfo.hash;
                audioEntity.song_name = mvInfo.song_name;
                ActivityHelper.openAudioCollection(getActivity(), audioEntity, 10);
                StatisticsReporter.onEvent("dk_class_musicHot_audio_collection_enter", mvInfo.hash);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads the next page once the last visible item is within six rows of the end.
                // With 3 columns that is 18 items: with 30 loaded, a last visible position of 12
                // gives 12 + 18 = 30, which triggers the load. This is checked only when the
                // scroll state changes, and it is skipped when offline or when the loader reports
                // no more pages.
                if (NetworkUtils.isNetworkAvailable(getActivity()) && loader != null && lastVisibleItemPosition + layoutManager.getSpanCount() * 6 >= totalItemCount && loader.hasMore()) {
                    loader.loadMore(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private class MusicMVPageLoader extends PagedLoader {
        private boolean hasMoreData;
        private int pageOffset = getFirstPage();//默认的page offset

        public MusicMVPageLoader(Activity activity) {
            // 30 is the page size sent with every request.
            super(activity, 30);//默认分页大小
        }

        @Override
        public boolean isDataEmpty() {
            // The loader can ask before initViews assigns adapter; a null adapter counts as empty.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void onLoadComplete(boolean hasMore) {
            super.onLoadComplete(hasMore);
            // Skipped once the loader is destroyed, so no toast appears for a closed screen.
            if (!hasMore && !isDestroyed()) {
                ToastUtils.showToast(getContext(), "最后一页了");
            }
        }

        @Override
        protected void onLoadStart() {
            super.onLoadStart();
        }

        @Override
        protected void onRefresh() {
            // Marks the next load as a full replace; onDataLoaded reads this flag and clears it.
            replaceOnLoad = true;
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            MusicMVRequest mvRequest = new MusicMVRequest(getContext());
            setLoading(true);
            mvRequest.loadPage(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.CountPageHandler<SVMusicMVInfoEntity>() {

                @Override
                public void onNetworkError() {
                    finishLoading();
                }

                @Override
                public void onFail(Integer errCode, String errorMsg) {
                    onRequestFailed(errCode, errorMsg, isFromCache(), request);
                }

                @Override
                public void onSuccess(int total, boolean hasMore, List<SVMusicMVInfoEntity> list) {
                    if (MusicMVPageLoader.this.isDestroyed()) {
                        return;
                    }
                    onDataLoaded(hasMore, list, isFromCache(), getStartTime(), request);
                }
            });
        }

        public void onDataLoaded(boolean hasMore, List<SVMusicMVInfoEntity> list, boolean isCache, long timestamp, LoadRequest loadRequest) {
            if (isDestroyed()) {
                return;
            }
            // A null page counts as empty: a refresh then clears the list, and a merge keeps what
            // is shown.
            if (list == null) {
                list = new ArrayList<>();
            }

            if (replaceOnLoad) {
                hasMoreData = hasMore;
                pageOffset = loadRequest.getPage();

                adapter.setData(null);
                adapter.addData(list);
            } else {
                // 合并数据
                List<SVMusicMVInfoEntity> merged = mergeList(new ArrayList<SVMusicMVInfoEntity>(adapter.getItems()), list);
                adapter.setData(null);
                adapter.addData(merged);
            }
            //reset
            replaceOnLoad = false;
            // Passes the server's hasMore on as a count: the full page size when more remain, 0
            // otherwise.
            onLoadSuccess(hasMore ? getPageSize() : 0, isCache, timestamp);
        }

        private void finishLoading() {
            if (isDestroyed()) {
                return;
            }
            // Clearing the flag keeps a failed refresh from making the next page load replace the
            // list.
            replaceOnLoad = false;
            showNetworkError();
        }

        private void onRequestFailed(Integer errCode, String errMsg, boolean isCache, LoadRequest loadRequest) {
            if (isDestroyed()) {
                return;
            }
            replaceOnLoad = false;
            getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            onLoadFail(isCache, errCode, errMsg);
        }

        /**
         * 合并数据
         */
        private List<SVMusicMVInfoEntity> mergeList(ArrayList<SVMusicMVInfoEntity> pageList, List<SVMusicMVInfoEntity> tempList) {
            List<SVMusicMVInfoEntity> merge = new ArrayList<>(pageList);
            if (tempList.isEmpty()) {
                return merge;
            }
            if (merge.isEmpty()) {
                merge.addAll(tempList);
                return merge;
            }

            for (Iterator<SVMusicMVInfoEntity> tempIterator = tempList.iterator(); tempIterator.hasNext(); ) {
                SVMusicMVInfoEntity entity = tempIterator.next();
                // Null entries are neither matched nor removed, so they are appended below, and
                // bind shows them as invisible cells.
                if (entity == null) {
                    continue;
                }
                // indexOf goes through equals, so matching is by audio_id; for example, shown [A,
                // B] plus a new page [B2, C], where B2 has B's id, gives [A, B2, C].
                int pIndex = merge.indexOf(entity);
                //已存在则用新数据替换原位置的数据
                if (pIndex >= 0) {
                    merge.set(pIndex, entity);
                    //移除重复的数据
                    tempIterator.remove();
                }
            }
            //直接合并数据
            merge.addAll(tempList);
            return merge;
        }
    }
}
