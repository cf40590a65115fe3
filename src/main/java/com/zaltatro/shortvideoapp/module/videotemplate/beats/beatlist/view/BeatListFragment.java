/*
 * Shows a paged list of beats that the user can pick from. With no catalog id it is the main list,
 * which adds a catalog header and a search entry; with a nonzero catalog id it shows that
 * catalog's list. onCreate picks the presenter and starts a stopwatch. loadData asks the presenter
 * for the current page, and the presenter calls back into showBeats, showStateView, showLoading
 * and showCatalogs. Tapping a row downloads its audio, fetches segments and opens the segment
 * chooser. Selecting a row, or getting RESULT_OK from search (request 999) or the chooser (request
 * 1000), reports the stopwatch time and finishes the host activity with the result.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.helper.DrawableSpanUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.moe.base.BackPressHandler;
import com.zaltatro.shortvideoapp.module.preupload.StopWatch;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request.AudioSegementRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter.BeatAudioListPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter.BeatListPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.BeatListAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

public class BeatListFragment extends DelegateFragment implements BackPressHandler, BeatListContract.BeatListView {
    private View rootView;
    /**
     * Read from "KEY_GET_MODE" (default 0) and passed to BeatListPresenter; the value 1 also
     * changes statType to "3".
     */
    private int mode;
    private SwipeListView resultListView;
    private BeatListAdapter adapter;
    /**
     * Taken from the latest response; it gates both the scroll-triggered loading of the next page
     * and the increment of page.
     */
    private boolean hasNext;
    private BeatListContract.BeatListPresenter presenter;
    /**
     * Index of the next page to request. While it is 0, showLoading uses the full loading layout
     * and showBeats replaces the adapter data instead of appending.
     */
    private int page = 0;
    private View loadingLayout;
    private View noNetworkView;
    private View noDataView;
    private View listLayout;
    /**
     * Set to false in onCreate whenever a nonzero catalog id arrives; it decides the presenter,
     * the header view and whether search is shown.
     */
    private boolean isMainList = true;
    private int catalogId;
    private CatalogsHeadView catalogsHeadView;
    /**
     * rootView is cached across view recreation, so this flag keeps the title bar, list setup and
     * first load from running more than once.
     */
    private boolean initialized;
    /**
     * Swipe reveal width in pixels; the swipe listener also adds it to a row's right padding when
     * the row opens and removes it when the row closes.
     */
    private int rightViewWidth;
    private Dialog loadingDialog;
    private RecordMaterialDownloadManager audioDownloader;
    /**
     * Sent as the "type" parameter with every songlib click report: "1" by default, "3" when mode
     * is 1.
     */
    private String statType;
    /**
     * Argument key for beatFrom (default 1). The value 4 makes search and the segment chooser open
     * for a result and shows the segment icon on swiped rows.
     */
    public static String BEAT_FROM_KEY = "KEY_BEAT_FROM";
    private int beatFrom;
    public static String CATALOG_ID_KEY = "KEY_CATALOG_ID";
    /** Time spent choosing music since the page opened. */
    private final StopWatch stopWatch = new StopWatch();

    /**
     * Opens the list under a fixed title through SVFragContainerActivity.
     */
    public static void start(Context context, Bundle extra) {
        startWithTitle(context, extra, "选择音乐");
    }
    /**
     * Result-returning variant; the caller receives whatever this fragment passes to setResult.
     */
    public static void startForResult(Activity context, Bundle extra,String title,int requestCode) {
        SVFragContainerActivity.startActivityForResult(context, BeatListFragment.class, title, extra, requestCode);
    }

    public static void startWithTitle(Context context, Bundle extra,String title) {
        SVFragContainerActivity.start(context, BeatListFragment.class, title, extra);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beatFrom = getArguments().getInt(BEAT_FROM_KEY, 1);
        mode = getArguments().getInt("KEY_GET_MODE", 0);
        statType = "1";
        if(mode==1){
            statType = "3";
        }
        // Started here, so the reported choice time includes the initial loading as well as
        // browsing.
        stopWatch.start();
        catalogId = getArguments().getInt(CATALOG_ID_KEY, 0);
        if (catalogId != 0) {
            isMainList = false;
        }
        // Converted to int pixels once, because both the list and the swipe padding arithmetic
        // need the same value.
        rightViewWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        audioDownloader = new RecordMaterialDownloadManager(0);
        // Only the main list reports a songlib show and loads catalogs together with beats; a
        // catalog list uses BeatAudioListPresenter bound to its id.
        if (isMainList) {
            BeatPointStatistics.reportSonglibShow("1");
            presenter = new BeatListPresenter(this, mode);
        } else {
            presenter = new BeatAudioListPresenter(this, catalogId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated view keeps the references found in lazyInit valid when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_video_beat_list_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            initTitleBar();
            lazyInit();
            loadData();
        }
    }

    /**
     * Must run after rootView exists and before loadData, because the presenter callbacks touch
     * the views and adapter found here.
     */
    private void lazyInit() {
        listLayout = rootView.findViewById(R.id.fx_list_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noNetworkView = rootView.findViewById(R.id.no_network_view);
        noNetworkView.setVisibility(View.GONE);
        // Retrying from the no-network view requests the same page that failed, because page only
        // advances after a successful response with more data.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        noDataView = rootView.findViewById(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        initListView();
        View searchContainer = rootView.findViewById(R.id.fx_sv_song_choice_search);
        if (isMainList) {
            searchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeatPointStatistics.reportSonglibClick(1, "",
                            StatisticsParams.create().put("hash", "").put("type", statType).build());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SVSearchActivity.class);
                    intent.putExtra("audio_search_from", 2);
                    intent.putExtra("beat_audio_from", beatFrom);
                    // Only beatFrom 4 waits for a result. Request code 999 is handled in
                    // onActivityResult, which forwards the search result and finishes.
                    if(beatFrom == 4){
                        startActivityForResult(intent, 999);
                    }else {
                        startActivity(intent);
                    }

                }
            });
            TextView searchBtn = (TextView) rootView.findViewById(R.id.fx_sv_song_choice_search_text);
            // Builds the hint as a 15-size search icon followed by the text, so both sit in the
            // one TextView.
            SpannableStringBuilder spannableStr = new SpannableStringBuilder();
            spannableStr.append(DrawableSpanUtil.createDrawableSpan(getContext(), R.drawable.dk_all_icon_seach, 15));
            spannableStr.append(new SpannableString(" 搜索歌手 / 歌曲"));
            searchBtn.setText(spannableStr);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        resultListView = (SwipeListView) rootView.findViewById(R.id.result_listview);
        // The catalog header exists only on the main list and stays hidden until showCatalogs;
        // elsewhere catalogsHeadView remains null, which later null checks rely on.
        if (isMainList) {
            catalogsHeadView = new CatalogsHeadView(getContext());
            catalogsHeadView.setVisibility(View.GONE);
            resultListView.addHeaderView(catalogsHeadView);
        }
        resultListView.setRightViewWidth(rightViewWidth);
        adapter = new BeatListAdapter(getActivity(), audioDownloader, beatFrom);
        adapter.setListView(resultListView);
        resultListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BeatListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final BeatEntity beat) {
                // The device check comes before any statistics or download, so unsupported devices
                // get only the toast.
                if (!BeatRecordSupport.isEnabled()) {
                    ToastUtils.showToast(AppContext.getContext(), "当前设备性能不支持此功能。");
                    return;
                }
                // An item without audio is still reported with an empty hash, but prepareBeat then
                // returns without downloading.
                String hash = beat.audio != null ? beat.audio.hash : "";
                // Click action 4 is reported for the main list and action 3 for a catalog list.
                if (catalogId == 0) {//主列表点击
                    BeatPointStatistics.reportSonglibClick(4, "",
                            StatisticsParams.create().put("hash", hash).put("type", statType).build());
                } else {//分类列表点击
                    BeatPointStatistics.reportSonglibClick(3, "",
                            StatisticsParams.create().put("hash", hash).put("type", statType).build());
                }
                prepareBeat(beat);
            }
        });
        adapter.setOnItemSelectListener(new BeatListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(BeatEntity beat) {
                // Skips the result when the fragment is no longer alive, so the activity is not
                // touched after teardown.
                if (!isAlive) {
                    return;
                }
                // Passing true resets the stopwatch, so any later report measures from this
                // selection.
                long costTime = getElapsedTime(true);
                BeatPointStatistics.reportBeatpointAverageDuration("music", 1, costTime);
                UploadManager.getInstance().recordInfo.setBeatDuration(costTime);
                Intent intent = new Intent();
                intent.putExtra("result_intent_beat_entity", beat);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        resultListView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpened(View v, int index) {
                // Ignores swipe events whose index falls outside the adapter, because getItem
                // below needs a valid position.
                if (v == null || index < 0 || index >= adapter.getCount()) {
                    return;
                }
                //audio item layout
                View infoView = v.findViewById(R.id.fx_sv_audio_info);
                // Widens the info area's right padding by the swipe width. onSwipeClosed subtracts
                // the same amount, so each open must be matched by a close or the padding drifts.
                infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() + rightViewWidth, infoView.getPaddingBottom());

                ImageView segmentImageView = (ImageView) v.findViewById(R.id.fx_sv_audio_more);
                if (beatFrom == 4) {
                    BeatEntity beatEntity = (BeatEntity) adapter.getItem(index);
                    // The segment icon appears only for beatFrom 4 and only on beats flagged as
                    // having segments; closing the row clears it with resource 0.
                    if (segmentImageView != null && beatEntity != null && beatEntity.has_segements) {
                        segmentImageView.setImageResource(R.drawable.dk_kd_dark_icon_pd_48x32);
                    }
                }
            }

            @Override
            public void onSwipeClosed(View v) {
                if (v == null) {
                    return;
                }
                //audio item layout
                View infoView = v.findViewById(R.id.fx_sv_audio_info);
                infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() - rightViewWidth, infoView.getPaddingBottom());

                ImageView segmentImageView = (ImageView) v.findViewById(R.id.fx_sv_audio_more);
                if (segmentImageView != null) {
                    segmentImageView.setImageResource(0);
                }
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more when the last visible row is the last adapter item. For example, with
                // 1 header and 20 items, a last visible position of 20 gives 20 - 1 = 19 = 20 - 1,
                // so the next page is requested. The check runs only on scroll state changes, not
                // in onScroll.
                if (hasNext && resultListView.getLastVisiblePosition() - resultListView.getHeaderViewsCount() == adapter.getCount() - 1) {
                    loadData();
                }
                if (catalogsHeadView == null) {
                    return;
                }
                // Header animations run only while the list is idle and are paused during touch
                // scrolling and flinging.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        catalogsHeadView.updateAnimations(true);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        catalogsHeadView.updateAnimations(false);
                        break;
                    case SCROLL_STATE_FLING:
                        catalogsHeadView.updateAnimations(false);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Shows the indicator first; showLoading reads page to choose between the full layout and the
     * dialog.
     */
    private void loadData() {
        showLoading(true);
        presenter.loadList(page);
    }

    @Override
    public void showBeats(BeatListEntity beatList) {
        // Responses that arrive before the adapter exists are dropped. For example, page 0 with
        // hasNext true sets the data and moves page to 1; the next response is appended. If a
        // later response has hasNext false, page stays put and the no-more-data toast is shown; on
        // page 0 no toast appears.
        if (adapter != null) {
            hasNext = beatList.hasNext;
            if (page == 0) {
                adapter.setData(beatList.list);
            } else {
                adapter.addData(beatList.list);
            }
            if (hasNext) {
                page += 1;
            } else if (page != 0) {
                ToastUtils.showToastWithDuration(getContext(), "没有更多数据了", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void showStateView(int state) {
        // Every state change also stops the loading indicator and releases the shared audio
        // player.
        showLoading(false);
        AudioPlayer.getInstance().release();
        switch (state) {
            case 0:
                listLayout.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 2://无数据
                listLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
            case 1:
                listLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        // The first page uses the in-layout loading view. Later pages use a dialog that is created
        // once and then reused with show and dismiss.
        if (page == 0) {
            if (loadingLayout == null) return;
            DkLoadingView loadingView = (DkLoadingView) loadingLayout.findViewById(R.id.dk_common_loading_view);
            if (isLoading) {
                loadingLayout.setVisibility(View.VISIBLE);
                if (loadingView != null) {
                    loadingView.show();
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        } else {
            if (isLoading) {
                if (loadingDialog == null) {
                    loadingDialog = DialogUtils.showLoadingDefault(getContext());
                } else {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning true consumes the back press, and the activity is finished directly.
        onBackClick();
        return true;
    }

    @Override
    public void showCatalogs(List<CatalogEntity> catalogs) {
        // Only the main list has the header, so catalogs sent to a catalog list are ignored.
        if (catalogsHeadView != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AbsSlideFragmentActivity) {
                // This applies only when catalogs arrive and the host is an
                // AbsSlideFragmentActivity.
                ((AbsSlideFragmentActivity) activity).setSlidingTouchMode(0);
            }
            catalogsHeadView.setVisibility(View.VISIBLE);
            catalogsHeadView.setData(catalogs, beatFrom, statType);
        }
    }


    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onPause() {
        // Pausing the adapter, releasing the player and stopping animations keep audio and
        // animation from running while the page is hidden.
        if (adapter != null) {
            adapter.setPaused(true);
        }
        AudioPlayer.getInstance().release();
        if (catalogsHeadView != null) {
            catalogsHeadView.updateAnimations(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resuming refreshes the visible rows so they show the current playback state.
        if (adapter != null) {
            adapter.setPaused(false);
            adapter.refreshVisibleItems();
        }

        if (catalogsHeadView != null) {
            // Restarts the header animations after a 200 ms delay on the main thread.
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    if (catalogsHeadView != null) {
                        catalogsHeadView.updateAnimations(true);
                    }
                }
            }, 200);
        }
        super.onResume();
    }

    /** Time spent on this page since it opened, or since the last reset. */
    public long getElapsedTime(boolean reset) {
        return stopWatch.takeElapsed(reset);
    }

    /**
     * The title bar, standalone flag, swipe-back and primary presenter caching are all fixed on
     * for this page.
     */
    public boolean isTitleBarVisible() {
        return true;
    }

    protected boolean isStandalone() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean needsPrimaryPresenter() {
        return true;
    }

    @Override
    protected boolean isPrimaryCacheEnabled() {
        return true;
    }

    private void initTitleBar() {
        // getPrimaryPresenter can return null, in which case the title bar keeps its defaults and
        // only the system back path calls onBackClick.
        final TopBarDelegate topBarDelegate = getPrimaryPresenter();
        if (topBarDelegate != null) {
            topBarDelegate.setTitleColor(R.color.dk_normal_text_color);
            topBarDelegate.setTopLeftImage(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
            // Tints the white return icon with a dark color so it stays visible on this page's
            // title bar.
            topBarDelegate.getTopBar().getTopLeftImage().setColorFilter(getResources().getColor(R.color.dk_c_FF353535));
            topBarDelegate.setBackClickListener(new TopBarDelegate.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down everything this fragment started: player playback, the presenter, the paging
        // dialog, header resources and the downloader.
        super.onDestroyView();
        AudioPlayer.getInstance().release();
        if (presenter != null) {
            presenter.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (catalogsHeadView != null) {
            catalogsHeadView.release();
        }
        if (audioDownloader != null) {
            audioDownloader.release();
        }
    }

    private void onBackClick() {
        getActivity().finish();
    }

    /**
     * Downloads the beat's audio before any segment work. State 1 continues to fetchSegments,
     * state 5 ends silently, and every other state shows a failure toast; the loading indicator is
     * cleared in each case.
     */
    private void prepareBeat(final BeatEntity beat) {
        if (beat == null || beat.audio == null) return;
        if (audioDownloader == null) {
            // A downloader is created here only when none exists, and this one uses the
            // no-argument constructor.
            audioDownloader = new RecordMaterialDownloadManager();
        }
        final AudioEntity a = beat.audio;
        audioDownloader.downloadAudio(getActivity(), a, new DownloadCallbackAdapter() {
            @Override
            public void onProgress(AudioEntity audioEntity, int state, int errorCode) {
                switch (state) {
                    case 1: {
                        //更新音频路径与歌词。
                        if (audioEntity != null) {
                            // Copies the downloaded local paths onto the beat's own audio object,
                            // so the beat parcelled to the chooser carries them.
                            a.path = audioEntity.path;
                            a.lyricPath = audioEntity.lyricPath;
                            a.lyricAdjustMs = audioEntity.lyricAdjustMs;
                        }
                        fetchSegments(beat);
                        break;
                    }
                    default: {
                        if (state != 5) {
                            ToastUtils.showToast(getContext(), "音乐下载失败");
                        }
                        break;
                    }
                }
                showLoading(false);
            }
        });
    }

    private void fetchSegments(final BeatEntity beat) {
        // Segments already on the beat are reused without a request; otherwise they are fetched by
        // album audio id and hash.
        if (beat.mAudioSegements != null && !beat.mAudioSegements.isEmpty()) {
            openSegmentChooser(beat);
            showLoading(false);
        } else {
            AudioEntity a = beat.audio;
            new AudioSegementRequest(getActivity()).requestSegments(a.albumAudioId, a.hash, new FxProtocolClient.ListHandler<AudioSegementEntity>() {
                @Override
                public void onSuccess(List<AudioSegementEntity> audioSegements) {
                    if (!isAlive) {
                        return;
                    }
                    // After filtering, has_segements stays true only if it was already true and
                    // the response was non-empty. For example, true with an empty list gives
                    // false.
                    AudioSegementEntity.filter(beat, audioSegements);
                    beat.has_segements = beat.has_segements & (audioSegements != null && !audioSegements.isEmpty());
                    showLoading(false);
                    openSegmentChooser(beat);
                }

                @Override
                public void onNetworkError() {
                    // A network error goes through onFail with a fixed code and message, so both
                    // paths clear loading and show a toast.
                    onFail(600001, "当前没有网络,请检查网络设置");
                }

                @Override
                public void onFail(Integer errCode, String errMsg) {
                    showLoading(false);
                    // An empty server message is replaced by a generic retry message before the
                    // toast.
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "操作失败，请重试";
                    }
                    ToastUtils.showToast(getActivity(), errMsg);
                }
            });
        }
    }

    private void openSegmentChooser(BeatEntity beat) {
        // With no segments nothing opens, and the user stays on the list.
        if (beat == null || beat.mAudioSegements == null || beat.mAudioSegements.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beat);
        args.putInt("KEY_KANDIAN_FROM",beatFrom);
        // For beatFrom 4 the chooser is opened for request 1000, whose result onActivityResult
        // forwards unchanged.
        if (beatFrom == 4) {
            SvChoseAudioFragment.startForResult(getActivity(), args,1000);
        } else {
            SvChoseAudioFragment.start(getActivity(), args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A successful search (999) or chooser (1000) result with data takes the same path as
        // onItemSelect: report the time, reset the stopwatch, pass the child's intent on as this
        // activity's result and finish.
        if((requestCode == 999|| requestCode == 1000)&&resultCode == Activity.RESULT_OK
                &&result!=null){
            long costTime = getElapsedTime(true);
            BeatPointStatistics.reportBeatpointAverageDuration("music", 1, costTime);
            UploadManager.getInstance().recordInfo.setBeatDuration(costTime);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }
}
