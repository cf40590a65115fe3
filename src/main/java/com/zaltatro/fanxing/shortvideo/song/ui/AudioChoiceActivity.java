/*
 * Lets the user pick audio for a short video from three tabs: two server-paged lists and a scan of
 * local audio files, under a category grid filled from RankProtocol. onCreate reads the intent
 * extras, builds the download manager and the views, then calls reloadData, which fetches
 * categories and the first page of the current tab. Protocol callbacks pass their results to
 * handleAudioListResult, which fills AudioAdapter and advances pageIndex. Tab clicks,
 * pull-to-refresh, paging at the bottom of the list, retry and a restored network all share
 * currentTab, pageIndex, hasMore and the per-tab loading flags. Each list callback discards its
 * result if the tab changed while the request was out, and a successful request 1001 result is
 * passed back to the caller before the activity finishes.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.helper.DrawableSpanUtil;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.helper.StatusViewController;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.localvideo.protocol.LocalVideoSwitchChecker;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.adapter.TabAdapter;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.protocol.HotAudioProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.PagedListProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.RankProtocol;
import com.zaltatro.fanxing.shortvideo.song.protocol.LocalUploadProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.BaseItemAdapter;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.AudioGridAdapter;
import com.zaltatro.shortvideoapp.module.ugc.ListLoadCallback;
import com.zaltatro.shortvideoapp.module.ugc.SvUgcClipFragment;
import com.zaltatro.shortvideoapp.module.ugc.delegate.AudioPickerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.media.UgcMediaScannerPresenter;
import com.zaltatro.video.utils.AudioFileUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.List;

/**
 * 音频选择
 */

public class AudioChoiceActivity extends BaseUIActivity implements View.OnClickListener {

    /**
     * Intent extra read into comeFrom in onCreate; when it is absent the value is
     * ComeFrom.FROM_UNKNOWN.
     */
    public static final String KEY_COME_FROM = "AudioChoiceActivity:KEY_COME_FROM";
    /**
     * Comes from the "audio_mode" extra and defaults to 0. Mode 0 adds the record button, the
     * cancel button and the upload-switch check. Mode 1 opens local clips for a result and rejects
     * files shorter than the current recording.
     */
    private int audioMode;

    /**
     * Source-only annotation whose int constants are the values used with the KEY_COME_FROM extra.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComeFrom {
        int FROM_UNKNOWN = 0;
        int FROM_HOME_RECORD = 1;
    }

    private GridView tabGrid;
    private TabAdapter tabAdapter;
    private SwipeListView audioListView;
    private AudioAdapter audioAdapter;
    //for local files loading and filter
    private AudioGridAdapter itemClickHandler;
    /**
     * Built lazily on the first loadAudioList call and registered with the delegate manager.
     * mediaPresenter drives it, using the intent extras.
     */
    private AudioPickerDelegate mediaLoader;
    private UgcMediaScannerPresenter mediaPresenter;
    private PtrClassicFrameLayout refreshLayout;
    private StatusViewController loadingHelper;
    /**
     * From the "audio_filter" extra. When it is 1 in mode 1, the local tab is hidden and server
     * lists keep only entries whose isSingHigh() is true.
     */
    private int audioFilter;
    /**
     * Is -1 when the extra is missing. It sets the download manager's minimum duration, and the
     * local-file length check only applies when it is above 0.
     */
    private int curRecordDuration;
    private int comeFrom;
    /**
     * Width of the swipe-revealed right view. The same value is added to the item padding on open
     * and removed on close.
     */
    private int swipeItemWidth;
    private String videoId;
    /**
     * Created once on the first registerNetworkReceiver call and reused after that.
     * isReceiverRegistered keeps register and unregister from running twice, and
     * isNetworkAvailable holds the last known state so that only a change to available triggers a
     * reload.
     */
    private BroadcastReceiver networkReceiver;
    private boolean isReceiverRegistered;
    private boolean isNetworkAvailable;

    /**
     * Tab indices that match the positions passed to selectTab. Final int fields with constant
     * initializers are compile-time constants, which lets loadNextPage use them as switch case
     * labels.
     */
    private final int tabFirst = 0;
    private final int tabSecond = 1;
    private final int tabThird = 2;

    private RecordMaterialDownloadManager downloadManager;
    private View cancelButton;

    //判断是哪个分类
    private int currentTab = tabFirst;
    /**
     * Tip view in the list header. selectTab shows it only for the local tab, and the local-list
     * listener toggles it as results arrive.
     */
    private View emptyTipsView;
    /**
     * Last measured header height. The global layout listener resizes the status layouts only when
     * the header height differs from this value.
     */
    private int headViewHeight;

    //判断是哪个分类，正在加载数据
    private boolean isLoadingFirstTab = false;
    /**
     * Per-tab in-flight flags. Every branch of the matching callback clears its flag, including
     * stale responses, so paging is not blocked forever.
     */
    private boolean isLoadingSecondTab = false;

    //当前加载页码
    private int pageIndex = 1;
    /**
     * Taken from entity.hasNext, and set to false when the first page comes back empty. Only the
     * server tabs use it to allow paging at the bottom of the list.
     */
    private boolean hasMore = true;

    private Dialog loadingDialog;

    private VideoTopicExtraInfoEntity topicInfo;

    private TabHeaderHolder tabHeaderHolder;

    /**
     * When state is 1, the entity is handed to requestRecord. Any other state is reported through
     * showRecordError with the state and error code.
     */
    private AudioDownloadCallback downloadCallback = new AudioDownloadCallback() {
        @Override
        public void onProgress(AudioEntity entity, int state, int errorCode) {
            if (state == 1) {
                if (downloadManager != null) {
                    downloadManager.requestRecord(AudioChoiceActivity.this, entity);
                }
            } else if (downloadManager != null) {
                downloadManager.showRecordError(AudioChoiceActivity.this, state, errorCode, null);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onError(int progress) {
        }
    };

    /**
     * Order matters here. downloadManager must exist before initViews, because the TabHeaderHolder
     * constructor calls selectTab, which calls downloadManager.stopDownloads() without a null
     * check. initViews must run before reloadData, because the callbacks use loadingHelper,
     * tabAdapter and audioAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity finishes before any view is set. onDestroy's
        // null checks cover that path.
        if (!ShortVideoPermissionHelper.hasStoragePermissions(this)) {
            finish();
            return;
        }
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_sv_song_choice_activity);

        // Starting network state. The receiver compares later broadcasts against it.
        isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        swipeItemWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        audioFilter = getIntent().getIntExtra("audio_filter", 0);
        comeFrom = getIntent().getIntExtra(KEY_COME_FROM, ComeFrom.FROM_UNKNOWN);
        curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        if (getIntent().hasExtra("KEY_EXTRA_VIDEOID")) {
            videoId = getIntent().getStringExtra("KEY_EXTRA_VIDEOID");
        }
        if (getIntent().hasExtra("KEY_EXTRA_TOPIC")) {
            topicInfo = (VideoTopicExtraInfoEntity) getIntent().getParcelableExtra("KEY_EXTRA_TOPIC");
        }
        downloadManager = new RecordMaterialDownloadManager(audioMode);
        downloadManager.setMinDuration(curRecordDuration);
        downloadManager.setTopicInfo(topicInfo);
        // initViews assigns cancelButton, so the visibility calls below have to come after it.
        initViews();
        if (audioMode == 0) {
            initRecordButton();
            // Mode 0 turns the home-as-up arrow off again (it was enabled above) and uses the
            // cancel button instead.
            setDisplayHomeAsUpEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            checkUploadVideoSwitch();
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        reloadData();
        checkRecordPermission();
    }

    /**
     * Both callbacks are empty, so the outcome of the record-permission prompt does not change
     * this screen.
     */
    private void checkRecordPermission() {
        ShortVideoPermissionHelper.requestRecordPermissions(this,
                getString(R.string.permission_denied_record),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * On the first call it creates the loader and presenter and sets a listener that hides the
     * refresh and loading states. The listener drops results with an early return when the local
     * tab is no longer current. Otherwise it appends items and updates the adapter hint, and the
     * tip view is shown only when items arrived.
     */
    private void loadAudioList(final boolean resetPageIndex) {
        if (mediaLoader == null) {
            mediaLoader = new AudioPickerDelegate(this);
            getDelegateManager().addDelegate(mediaLoader);
            mediaPresenter = new UgcMediaScannerPresenter(mediaLoader, getIntent().getExtras());
            mediaLoader.setListener(new ListLoadCallback<AudioEntity>() {
                @Override
                public void onItemsLoaded(List<AudioEntity> items, boolean hasNextPage) {
                    stopRefreshing();
                    if (loadingHelper != null) {
                        loadingHelper.hide();
                    }
                    if (currentTab != tabThird) {
                        emptyTipsView.setVisibility(View.GONE);
                        return;
                    }
                    audioAdapter.addData(items);
                    audioAdapter.updateHintState(items.isEmpty(), hasNextPage);
                    emptyTipsView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }
        // resetPageIndex goes straight to the presenter. refreshAudioList passes true from
        // loadNextPage and false from a tab or hint click.
        mediaPresenter.loadMedia(resetPageIndex);
    }

    /**
     * Paired with registerNetworkReceiver through onPause and onResume. The flag makes a second
     * call do nothing.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && isReceiverRegistered) {
            unregisterReceiver(networkReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Called from onResume. A broadcast that repeats the known state does nothing. A change to
     * available re-checks the upload switch in mode 0 and reloads categories and the current tab.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    if (isNetworkAvailable != isAvailable) {
                        isNetworkAvailable = isAvailable;
                        if (isNetworkAvailable) {
                            if (audioMode == 0) {
                                checkUploadVideoSwitch();
                            }
                            reloadData();
                        }
                    }
                }
            };
        }
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Both members are null-checked because onCreate can finish before downloadManager is created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (downloadManager != null) {
            downloadManager.release();
        }
        loadingDialog = null;
    }

    @Override
    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    /**
     * Paired with onPause. Pending audio is restored and the network receiver is registered each
     * time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (downloadManager != null) {
            downloadManager.restorePendingAudio();
        }
        registerNetworkReceiver();
    }

    /**
     * Mirrors onResume, so the receiver is registered only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (downloadManager != null) {
            downloadManager.loadPendingAudio();
        }
        unregisterNetworkReceiver();
    }

    /**
     * Builds the search bar text from a drawable span plus a hint string, then the list header and
     * tabs, pull-to-refresh, the swipe list, both adapters, the scroll pager and the status view.
     * The header must exist before addHeaderView is called on the list.
     */
    private void initViews() {
        View searchLay = findViewById(R.id.fx_sv_song_choice_search);
        searchLay.setOnClickListener(this);
        TextView searchText = (TextView) findViewById(R.id.fx_sv_song_choice_search_text);
        cancelButton = findViewById(R.id.fx_sv_audio_cancel_btn);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(DrawableSpanUtil.createDrawableSpan(this, R.drawable.fx_svideo_home_topbar_icon_ss01_36x36, 14));
        SpannableString spannableString2 = new SpannableString(" 搜索歌手 / 歌曲");
        spannableStringBuilder.append(spannableString2);
        searchText.setText(spannableStringBuilder);

        // The header's layout listener reads audioListView, which is safe because that listener
        // only runs after a layout pass, by which point the list has been assigned below.
        final View header = createListHeader();
        // The constructor calls selectTab(0) while audioAdapter is still null, which is why
        // selectTab null-checks the adapter. emptyTipsView was already set inside
        // createListHeader.
        tabHeaderHolder = new TabHeaderHolder(this, header, audioMode);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.fx_common_pulltorefresh_layout);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Horizontal moves do not start a pull, so swiping list items open does not trigger a
        // refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull resets to page 1 and reloads categories too. On the local tab, reloadData
                // ends in refreshAudioList(true).
                pageIndex = 1;
                reloadData();
            }
        });
        audioListView = (SwipeListView) findViewById(R.id.fx_sv_song_choice_audio_lv);
        audioListView.addHeaderView(header);
        audioListView.setRightViewWidth(swipeItemWidth);
        audioListView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpened(View slideView, int position) {
                // A null view or a negative position means there is no real row to adjust.
                if (slideView == null || position < 0) {
                    return;
                }
                View v = slideView.findViewById(R.id.fx_sv_audio_info);
                if (v != null) {
                    // This adds the swipe width to the right padding, and onSwipeClosed subtracts it.
                    // The two calls must stay paired or the padding drifts with each swipe.
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight() + swipeItemWidth, v.getPaddingBottom());
                }
                ImageView imageView = (ImageView) slideView.findViewById(R.id.fx_sv_audio_more);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.dk_recording_function_icon_cutmusic_30x33);
                }
            }

            // On close, mode 0 restores the "more" icon. Other modes set resource 0, which leaves
            // the image empty.
            @Override
            public void onSwipeClosed(View slideView) {
                if (slideView == null) {
                    return;
                }
                View v = slideView.findViewById(R.id.fx_sv_audio_info);
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight() - swipeItemWidth, v.getPaddingBottom());
                ImageView imageView = (ImageView) slideView.findViewById(R.id.fx_sv_audio_more);
                if (imageView != null) {
                    imageView.setImageResource(audioMode == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                }
            }
        });

        audioAdapter = new AudioAdapter(getActivity(), audioMode, downloadManager);
        audioAdapter.setListView(audioListView);
        // Clicking the adapter's hint item marks it as loading with more pages expected, then
        // reloads the local list with the loading view shown.
        audioAdapter.setItemClickListener(new AudioAdapter.AudioItemClickListener() {
            @Override
            public void onClick(View v) {
                audioAdapter.updateHintState(false, true);
                refreshAudioList(false);
            }
        });
        // Wraps audioAdapter and is the adapter actually set on the list. It reports both the real
        // position and the adapter position of a clicked row.
        itemClickHandler = new AudioGridAdapter(this, audioAdapter);
        itemClickHandler.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int realPosition, int adapterPosition) {
                // The event is counted before the fast-click check, so clicks that get ignored are
                // still counted.
                StatisticsReporter.onEvent("dk_local_video_select");
                Logger.debug("AudioChoiceActivity", "onItemClick: pos=" + realPosition + ",realPos=" + adapterPosition);
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Rows without a media entity are ignored silently. Files missing from disk get a
                // toast.
                final AudioEntity item = (AudioEntity) audioAdapter.getItem(adapterPosition);
                if (item != null && item.mUgcMediaEntity != null) {
                    if (AudioFileUtil.exists(item.mUgcMediaEntity.mPath)) {
                        // In mode 1 a file is rejected only when it is shorter than
                        // curRecordDuration and curRecordDuration is positive. For example, 9000
                        // against 15000 shows the toast; with curRecordDuration at -1, a file of
                        // any length opens the clip screen.
                        if (audioMode == 1) {
                            if (item.mUgcMediaEntity.mDuration < curRecordDuration
                                    && (curRecordDuration > 0)) {
                                ToastUtils.showToast(AudioChoiceActivity.this, "不支持上传音频时长小于视频时长");
                            } else {
                                Bundle args = SvUgcClipFragment.buildArguments(item.mUgcMediaEntity, 1, curRecordDuration);
                                // The max-duration extra is forwarded as given, or 0 when it is
                                // absent.
                                args.putInt("cur_record_max_duration", getIntent().getIntExtra("cur_record_max_duration", 0));
                                // Request 1001 is handled in onActivityResult, which returns the
                                // clip result to this activity's caller.
                                SvUgcClipFragment.startForResult(getActivity(), null, args, 1001);
                            }
                        } else {
                            SvUgcClipFragment.start(getActivity(), null, SvUgcClipFragment.buildArguments(item.mUgcMediaEntity, 0, 0L));
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), "文件不存在", 0);
                    }
                }
            }
        });
        audioListView.setAdapter(itemClickHandler);
        // Paging is triggered when the last row is visible and its bottom touches the list's
        // bottom edge. onScroll fires repeatedly at that edge, and loadNextPage's loading flags
        // keep this from sending duplicate requests.
        audioListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top only writes a debug log.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = audioListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        //滚动到顶部
                        Logger.debug("ListView", "##### 滚动到顶部 #####");

                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastVisibleItemView = audioListView.getChildAt(audioListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == audioListView.getHeight()) {
                        //滚动到底部
                        Logger.debug("ListView", "##### 滚动到底部 ######");
                        if (hasMore && currentTab != tabThird) {
                            loadNextPage();
                        }
                    }
                }
            }
        });

        // Retry resets the adapter and paging and requests page 1 of the current tab. Unlike
        // reloadData, it does not fetch the categories again.
        loadingHelper = new StatusViewController(this);
        loadingHelper.attach(getContentView());
        loadingHelper.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                hasMore = true;
                audioAdapter.reset();
                loadNextPage();
            }
        });
    }

    /**
     * Inflates the header with the category grid. A global layout listener places the loading and
     * refresh layouts below the header. For example, a 1600-pixel list with a 400-pixel header
     * gives them height 1200 and top margin 400, and sets the adapter's empty minimum height to
     * 1200.
     */
    private View createListHeader() {
        final View header = getLayoutInflater().inflate(R.layout.fx_sv_song_choice_list_header_layout, null);
        tabGrid = (GridView) header.findViewById(R.id.fx_sv_song_choice_audio_tab_gv);
        tabAdapter = new TabAdapter(getActivity(), audioMode, curRecordDuration, audioFilter);
        tabGrid.setAdapter(tabAdapter);
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int headHeight = header.getHeight();
                int listViewHeight = audioListView.getHeight();
                // Layout listeners run on every pass. Comparing against headViewHeight limits the
                // work to passes where the header height actually changed.
                if (headHeight != headViewHeight) {
                    View loadingLayout = findViewById(R.id.fx_common_loading_layout);
                    View refreshLayout = findViewById(R.id.fx_common_refresh_layout);
                    if (loadingLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) loadingLayout.getLayoutParams();
                        params.height = listViewHeight - headHeight;
                        params.topMargin = headHeight;
                    }
                    if (refreshLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
                        params.height = listViewHeight - headHeight;
                        params.topMargin = headHeight;
                    }
                    headViewHeight = headHeight;
                    int restHeight = listViewHeight - headViewHeight;
                    Logger.debug("AudioChoiceActivity", "onGlobalLayout: mHeadViewHeight=" + headViewHeight +
                            ",restHeight=" + restHeight);
                    audioAdapter.setEmptyMinHeight(restHeight);
                }
            }
        });
        emptyTipsView = header.findViewById(R.id.sv_ugc_header_tips_tv);
        return header;
    }

    /**
     * Called only when the upload switch reports true. It puts an upload entry on the left and the
     * title in the centre. The -1, -1 layout params mean MATCH_PARENT in both directions.
     */
    private void initTopCenterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.fx_sv_song_top_center_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.title_left_text);
        TextView textView1 = (TextView) view.findViewById(R.id.title_center_text);
        textView.setTextColor(getResources().getColor(R.color.skin_headline_text));

        textView.setText("上传视频");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadTabClick();
            }
        });
        textView1.setText("选择音乐");
        textView1.setTextColor(getResources().getColor(R.color.skin_headline_text));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        setTopCenterView(view, layoutParams);
    }

    /**
     * A logged-out user gets only the statistics event. For a logged-in user, any old dialog is
     * replaced, and the upload status is requested with the user id as a string. The result is one
     * of: an appeal-pending notice, a revoked-permission tip that links to feedback, a warning
     * that must be confirmed, or going straight to startRecording(true).
     */
    private void onUploadTabClick() {
        if (UserInfoManager.isLogin()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = DialogUtils.showLoadingFlag(this, false);
            new LocalUploadProtocol(this).request(UserInfoManager.getUserId() + "", new FxProtocolClient.TypedObjectHandler<LocalUploadEntity>() {
                @Override
                public void onSuccess(LocalUploadEntity entity) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (entity != null) {
                        if (entity.forbidUpload == 1) {
                            //appealing：是否正在申诉中（appealing=1  “你的上传权限申诉正在处理中
                            //              我们将会在2～4个工作日完成处理”）
                            if (entity.appealing == 1) {
                                DialogUtils.showTwoButtonDialog(AudioChoiceActivity.this,
                                        "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理",
                                        "我知道了",
                                        null);
                            } else {
                                SpannableString spannableString = new SpannableString("如有疑问点击这里申诉>");
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().
                                        getColor(R.color.dk_c_220000));
                                // Colors only the last three characters of the tip text, which act
                                // as the tappable appeal link.
                                spannableString.setSpan(colorSpan, spannableString.length() - 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                DialogUtils.showNormalTipDialog(AudioChoiceActivity.this,
                                        null,
                                        "你的上传视频的权限暂时被取消",
                                        spannableString,
                                        getResources().getColor(R.color.dk_c_886666),
                                        null,
                                        "确定",
                                        true,
                                        getResources().getColor(R.color.dk_c_bb9999),
                                        getResources().getColor(R.color.skin_headline_text),
                                        null,
                                        new DialogUtils.ItemListener() {
                                            @Override
                                            public void onItemClick(DialogInterface dlg) {
                                                // The feedback screen opens with type 3, then the
                                                // dialog is dismissed.
                                                Intent intent = new Intent(AudioChoiceActivity.this, DKFeedBackActivity.class);
                                                intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                                                startActivity(intent);
                                                dlg.dismiss();
                                            }
                                        });
                            }
                        } else {
                            if (entity.needWarn == 1) {
                                DialogUtils.showTwoButtonDialog(AudioChoiceActivity.this,
                                        null,
                                        "继续上传带有其他平台标记或非原创视频，上传权限将会被取消",
                                        "确定",
                                        new DialogUtils.ButtonListener() {
                                            @Override
                                            public void onPositive(DialogInterface dlg) {
                                                startRecording(false);
                                                dlg.dismiss();
                                            }

                                            @Override
                                            public void onNegative(DialogInterface dlg) {
                                            }
                                        });
                            } else {//直接上传
                                startRecording(true);
                            }
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(getActivity(), R.string.no_network_tip_toast);
                }

                // A failed status response still lets the upload go ahead as startRecording(true).
                // A network error shows a toast and stops there.
                @Override
                public void onFail(Integer code, String message) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    startRecording(true);
                }
            });
        }
        StatisticsReporter.onEvent("dk_upload_tab_enter");
    }

    /**
     * Runs only when storage access is granted. If the controller is not authorized yet, it
     * authorizes first and opens the local video list from the completion callback, passing the
     * same isUploadVideo flag.
     */
    private void startRecording(final boolean isUploadVideo) {
        if (ShortVideoPermissionHelper.checkStorageAccess(this)) {
            if (RecordController.getInstance().isAuthorized()) {
                ActivityHelper.openLocalVideoList(this, isUploadVideo);
            } else {
                RecordController.getInstance().authorize(this, new RecordController.AuthCallback() {
                    @Override
                    public void onComplete() {
                        ActivityHelper.openLocalVideoList(AudioChoiceActivity.this, isUploadVideo);
                    }
                });
            }
        }
    }

    /**
     * Puts the "record now" text in the top-right. Its clicks go to onClick under the
     * fx_sv_song_recorde_now id.
     */
    private void initRecordButton() {
        View view = LayoutInflater.from(this).inflate(R.layout.fx_sv_song_recorde_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.fx_sv_song_recorde_now);
        textView.setTextColor(getResources().getColor(R.color.skin_headline_text));
        textView.setText("直接开拍");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        setTopRightView(view, params);
        textView.setOnClickListener(this);
    }

    /**
     * RESULT_CANCELED is set before super finishes the activity, so the caller sees a cancel
     * unless onActivityResult already set RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        StatisticsReporter.onEvent("dk_audio_tab_back");
    }

    /**
     * The response body goes through Boolean.valueOf, which is true only for "true" in any letter
     * case; anything else, including null, leaves the title unchanged. Errors are ignored. Every
     * call that succeeds with true builds and sets the centre title view again.
     */
    public void checkUploadVideoSwitch() {
        LocalVideoSwitchChecker checker = new LocalVideoSwitchChecker(this);
        checker.check(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                boolean localSwitchStatus = Boolean.valueOf(json);
                if (localSwitchStatus) {
                    initTopCenterView();
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String msg) {
            }
        });
    }

    /**
     * Switches to the local tab, clears the list and paging, and shows the loading view only for a
     * non-reset load. stopRefreshing runs right after the load starts, and the listener calls it
     * again when items arrive.
     */
    private void refreshAudioList(boolean resetPageIndex) {
        if (tabHeaderHolder != null) {
            tabHeaderHolder.selectTab(tabThird);
        }
        audioAdapter.reset();
        pageIndex = 1;
        hasMore = true;
        if (!resetPageIndex && loadingHelper != null) {
            loadingHelper.showLoading();
        }
        loadAudioList(resetPageIndex);
        stopRefreshing();
    }

    /**
     * Makes sure exactly one follow-up fetchRank(true) is sent per reloadData. The follow-up
     * shares catalogCallback and finds this flag already true, so it never sends a third request.
     */
    private boolean catalogCacheRequested;

    private void reloadData() {
        catalogCacheRequested = false;
        new RankProtocol(getApplicationContext()).fetchRank(false, catalogCallback);
        loadNextPage();
    }

    /**
     * Dispatches on currentTab. Server tabs send the request only if none is in flight for that
     * tab. The local tab has no page step here: it reloads its whole list through
     * refreshAudioList(true).
     */
    private void loadNextPage() {
        switch (currentTab) {
            case tabFirst:
                if (!isLoadingFirstTab) {
                    isLoadingFirstTab = true;
                    new HotAudioProtocol(getApplicationContext()).fetchHotAudio(true,
                            pageIndex, videoId, topicInfo == null ? null : topicInfo.getId(), firstTabCallback);
                }
                break;
            case tabSecond:
                if (!isLoadingSecondTab) {
                    isLoadingSecondTab = true;
                    new PagedListProtocol(getApplicationContext()).fetchPagedList(true,
                            pageIndex, secondTabCallback);
                }
                break;
            case tabThird:
                refreshAudioList(true);
                break;
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null)
            refreshLayout.refreshComplete();
    }

    /**
     * protocol callback
     */
    FxProtocolClient.TypedObjectHandler<AudioListEntity> firstTabCallback = new FxProtocolClient.TypedObjectHandler<AudioListEntity>() {

        // The loading flag is cleared before the tab check, so a response for a tab the user has
        // left still frees that tab for later requests.
        @Override
        public void onSuccess(AudioListEntity entity) {
            stopRefreshing();
            isLoadingFirstTab = false;
            if (currentTab != tabFirst) return;
            handleAudioListResult(entity);
        }

        @Override
        public void onNetworkError() {
            stopRefreshing();
            isLoadingFirstTab = false;
            if (currentTab != tabFirst) return;
            // The error view appears only for a first-page failure. A later page failure leaves
            // pageIndex unchanged, so the next scroll to the bottom asks for the same page again.
            if (pageIndex == 1) {
                loadingHelper.showError();
            }
        }

        @Override
        public void onFail(Integer errorCode, String msg) {
            stopRefreshing();
            isLoadingFirstTab = false;
            if (currentTab != tabFirst) return;
            if (pageIndex == 1) {
                loadingHelper.showError();
            }
        }
    };

    FxProtocolClient.TypedObjectHandler<AudioListEntity> secondTabCallback = new FxProtocolClient.TypedObjectHandler<AudioListEntity>() {

        // Same handling as firstTabCallback, keyed to the second tab and its own loading flag.
        @Override
        public void onSuccess(AudioListEntity entity) {
            stopRefreshing();
            isLoadingSecondTab = false;
            if (currentTab != tabSecond) return;
            handleAudioListResult(entity);
        }

        @Override
        public void onNetworkError() {
            stopRefreshing();
            isLoadingSecondTab = false;
            if (currentTab != tabSecond) return;
            if (pageIndex == 1) {
                loadingHelper.showError();
            }
        }

        @Override
        public void onFail(Integer errorCode, String msg) {
            stopRefreshing();
            isLoadingSecondTab = false;
            if (currentTab != tabSecond) return;
            if (pageIndex == 1) {
                loadingHelper.showError();
            }
        }
    };

    FxProtocolClient.ListHandler<AudioCatalog> catalogCallback = new FxProtocolClient.ListHandler<AudioCatalog>() {

        // The first response, success or failure, triggers the follow-up fetch unless the activity
        // is no longer valid. The grid shows at most 6 categories; a null or empty result leaves
        // the existing grid as it is.
        @Override
        public void onSuccess(List<AudioCatalog> result) {
            if (!isActivityInvalid() && !catalogCacheRequested) {
                catalogCacheRequested = true;
                new RankProtocol(getApplicationContext()).fetchRank(true, catalogCallback);
            }
            if (result != null && result.size() > 0) {
                if (result.size() > 6) {
                    tabAdapter.setData(result.subList(0, 6));
                } else {
                    tabAdapter.setData(result);
                }
            }
        }

        @Override
        public void onFail(Integer errorCode, String msg) {
            if (!isActivityInvalid() && !catalogCacheRequested) {
                catalogCacheRequested = true;
                new RankProtocol(getApplicationContext()).fetchRank(true, catalogCallback);
            }
        }

        // A network error does not trigger the follow-up fetch.
        @Override
        public void onNetworkError() {
        }
    };

    /**
     * Binds the three tab frames, texts and indicators from the header, and starts on tab 0. In
     * mode 1 with filter 1 the local tab is hidden.
     */
    private class TabHeaderHolder {
        private Context context;
        private FrameLayout tabFrame1, tabFrame2, tabFrame3;
        private TextView tabText1, tabText2, tabText3;
        private View tabIndicator1, tabIndicator2, tabIndicator3;

        public TabHeaderHolder(Context context, View v, int audioMode) {
            this.context = context;

            tabFrame1 = (FrameLayout) v.findViewById(R.id.fx_fl_1);
            tabText1 = (TextView) v.findViewById(R.id.fx_txt_1);
            tabIndicator1 = v.findViewById(R.id.fx_indicator_1);

            tabFrame2 = (FrameLayout) v.findViewById(R.id.fx_fl_2);
            tabText2 = (TextView) v.findViewById(R.id.fx_txt_2);
            tabIndicator2 = v.findViewById(R.id.fx_indicator_2);

            tabFrame3 = (FrameLayout) v.findViewById(R.id.fx_fl_3);
            tabText3 = (TextView) v.findViewById(R.id.fx_txt_3);
            tabIndicator3 = v.findViewById(R.id.fx_indicator_3);

            tabFrame1.setOnClickListener(tabClickListener);
            tabFrame2.setOnClickListener(tabClickListener);
            tabFrame3.setOnClickListener(tabClickListener);

            if (audioMode == 1 && audioFilter == 1) {
                tabFrame3.setVisibility(View.GONE);
            }

            selectTab(0);
        }


        /**
         * The first two tabs ignore a click on the tab that is already selected; the local tab
         * reloads on every click. The server tabs set their loading flag and request page 1
         * directly, without going through loadNextPage's check.
         */
        private View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.fx_fl_1) {
                    if (currentTab == tabFirst) {
                        return;
                    }
                    if (downloadManager != null) {
                        downloadManager.stopDownloads();
                    }
                    selectTab(tabFirst);
                    audioAdapter.reset();
                    pageIndex = 1;
                    hasMore = true;
                    isLoadingFirstTab = true;
                    new HotAudioProtocol(getApplicationContext()).fetchHotAudio(true,
                            pageIndex, videoId, topicInfo == null ? null : topicInfo.getId(), firstTabCallback);
                } else if (viewId == R.id.fx_fl_2) {
                    if (currentTab == tabSecond) {
                        return;
                    }
                    if (downloadManager != null) {
                        downloadManager.stopDownloads();
                    }
                    selectTab(tabSecond);
                    audioAdapter.reset();
                    pageIndex = 1;
                    hasMore = true;
                    isLoadingSecondTab = true;
                    new PagedListProtocol(getApplicationContext()).fetchPagedList(true,
                            pageIndex, secondTabCallback);
                } else if (viewId == R.id.fx_fl_3) {
                    if (downloadManager != null) {
                        downloadManager.stopDownloads();
                    }
                    StatisticsReporter.onEvent("dk_local_video_click");
                    refreshAudioList(false);
                }
            }
        };

        /**
         * Every call stops downloads and releases the shared player before it switches the
         * highlighted tab and the adapter's source type. The tip view is visible only for position
         * 2.
         */
        private void selectTab(int position) {
            downloadManager.stopDownloads();
            AudioPlayer.getInstance().release();
            if (position == 0) {
                currentTab = tabFirst;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator1.setBackgroundResource(R.color.skin_common_widget);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator2.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator3.setBackgroundResource(R.color.fx_transparent);
                if (audioAdapter != null) {
                    audioAdapter.setFromType(3);
                }
            } else if (position == 1) {
                currentTab = tabSecond;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator1.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator3.setBackgroundResource(R.color.fx_transparent);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator2.setBackgroundResource(R.color.skin_common_widget);
                if (audioAdapter != null) {
                    audioAdapter.setFromType(4);
                }
            } else if (position == 2) {
                currentTab = tabThird;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator1.setBackgroundResource(R.color.fx_transparent);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator2.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator3.setBackgroundResource(R.color.skin_common_widget);
                if (audioAdapter != null) {
                    audioAdapter.setFromType(6);
                }
            }
            emptyTipsView.setVisibility(position == tabThird ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The empty check runs before filtering. An empty later page changes neither hasMore nor
     * pageIndex. A first page that becomes empty only after filtering is passed to setData as an
     * empty list instead of showing the empty view.
     */
    private void handleAudioListResult(AudioListEntity entity) {
        if (entity == null || entity.list == null || entity.list.size() <= 0) {
            if (pageIndex == 1) {
                hasMore = false;
                loadingHelper.showEmpty();
            }
        } else {
            //根据模式过滤数据
            if (audioMode == 1 && audioFilter == 1) {
                for (Iterator<AudioEntity> iterator = entity.list.iterator(); iterator.hasNext(); ) {
                    AudioEntity audioEntity = iterator.next();
                    if (!audioEntity.isSingHigh()) {
                        iterator.remove();
                    }
                }
            }
            hasMore = entity.hasNext;
            loadingHelper.hide();
            // The first page replaces the adapter's data and moves pageIndex from 1 to 2.
            if (pageIndex == 1) {
                pageIndex += 1;
                audioAdapter.setData(entity.list);
            } else {
                // Later pages drop any item whose audio_id is already shown. For example, if page
                // 2 returns 20 items and 5 are already listed, 15 are appended and pageIndex
                // becomes 3. If every item is a duplicate, nothing is appended and pageIndex still
                // advances.
                List<AudioEntity> originalList = (List<AudioEntity>) audioAdapter.getData();
                for (Iterator<AudioEntity> iterator = entity.list.iterator(); iterator.hasNext(); ) {
                    AudioEntity newAudioEntity = iterator.next();
                    for (AudioEntity oldAudioEntity : originalList) {
                        if (oldAudioEntity.audio_id == newAudioEntity.audio_id) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                pageIndex = pageIndex + 1;
                if (entity.list.size() > 0) {
                    audioAdapter.addData(entity.list);
                }
            }
        }
    }

    /**
     * Request 1001 comes from both the local clip screen and the search screen. A RESULT_OK result
     * is forwarded unchanged to the caller, and the activity closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
    }

    /**
     * Record button: login check, then the SenseAr check. If the assets are not loaded yet, the
     * method returns, and once they finish loading, performClick runs this handler again. After
     * the recording-allowed check, the player is released and the recorder opens.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fx_sv_song_recorde_now) {
            if (!LoginChecker.check()) {
                return;
            }
            if (ShortVideoPermissionHelper.checkSenseArLoaded(getActivity(), new SenseArManager.OnSenseArLoadingListener() {
                @Override
                public void onLoading(int percent, String file) {
                }

                @Override
                public void loadSucceed() {
                    v.performClick();
                }

                @Override
                public void loadFailed() {
                    ToastUtils.showToast(getActivity(), R.string.fx_sv_sense_time_not_accessable);
                }
            })) {
            } else {
                return;
            }
            if (ShortVideoPermissionHelper.checkRecordingAllowed(getActivity())) {
            } else {
                return;
            }

            //取消播放音乐
            AudioPlayer.getInstance().release();
            FxShortVideoRecorderActivity.startWithFrom(getActivity(), 7, topicInfo, null, null);
            StatisticsReporter.onEvent("dk_audio_tab_record_direct");

        } else if (i == R.id.fx_sv_song_choice_search) {
            //取消播放
            AudioPlayer.getInstance().release();
            // Search gets the same mode, duration and filter, so it can apply the same rules. Its
            // result also comes back under request 1001.
            Intent sintent = new Intent();
            sintent.setClass(getActivity(), SVSearchActivity.class);
            sintent.putExtra("audio_mode", audioMode);
            sintent.putExtra("cur_record_duration", curRecordDuration);
            sintent.putExtra("audio_filter", audioFilter);
            startActivityForResult(sintent, 1001);
            StatisticsReporter.onEvent("dk_audio_tab_search");

        } else if (i == R.id.fx_sv_audio_cancel_btn) {
            // Cancel reuses the back path, so it reports RESULT_CANCELED the same way.
            onBackPressed();

        }
    }

    /**
     * Volume keys adjust the music stream with the system volume UI and are consumed. Other keys,
     * and any key when AudioManager is unavailable, go to the base class.
     */
    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return super.handleKeyEvent(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //actually do volume add here
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                Logger.debug("AudioChoiceActivity", "KEYCODE_VOLUME_UP");
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("AudioChoiceActivity", "KEYCODE_VOLUME_DOWN");
                //actually do volume down here
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.handleKeyEvent(keyCode, event);
        }
    }
}
