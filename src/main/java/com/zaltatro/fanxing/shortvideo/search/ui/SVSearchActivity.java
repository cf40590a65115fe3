/*
 * Searches for music to use in short-video recording, in one of two modes picked by an intent
 * extra: record-audio search, whose results show in an AudioAdapter, or beat-point search, whose
 * results show in a BeatListAdapter. Typing asks the presenter for hint words, and the search key
 * or a scroll to the end of the results calls doSearch, which sends the keyword and pageIndex to
 * the presenter. The presenter answers through showPannel, setSearchResult, setMatchResult and
 * updateHistory. The shared fields searchKeyword, pageIndex and hasNextPage drive paging. In beat
 * mode, tapping an item downloads its audio, loads its segments and opens SvChoseAudioFragment,
 * and results from started screens are passed back to the caller in onActivityResult.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.audio.DownloadCallbackAdapter;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHistoryAdapter;
import com.zaltatro.fanxing.shortvideo.search.model.HistoryChangeEvent;
import com.zaltatro.fanxing.shortvideo.search.model.SearchWord;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request.AudioSegementRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.BeatListAdapter;
import com.zaltatro.shortvideo.common.frame.impl.FrameDispatcher;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.lang.reflect.Field;
import java.util.List;

/*****************
 * 短视频音乐搜索界面
 ***************
 */
public class SVSearchActivity extends BaseUIActivity implements SearchContract.View {
    /**
     * Intent extra key read into beatAudioFrom, default 1; the value 4 makes item selection and
     * the segment chooser return a result to the caller.
     */
    public final static String BEAT_AUDIO_FROM = "beat_audio_from";
    /**
     * The two values compared against comeFrom; with any other value both result adapters stay
     * null.
     */
    public static final int COME_FROM_RECORD_AUDIO = 1;
    public static final int COME_FROM_BEAT_AUDIO = 2;
    public static final String AUDIO_SEARCH_FROM = "audio_search_from";

    private View searchHintLayout, searchListLayout;
    private View noNetworkView, noDataView;
    /**
     * Cleared while text is set from code, so the text-changed listener does not request hints for
     * a word the user already picked.
     */
    private boolean textWatcherEnabled = true;
    private EditText searchEdit;     // 搜索框

    private SearchHistoryAdapter searchHintAdapter;
    private AudioAdapter audioAdapter;
    private BeatListAdapter beatAdapter;

    private SearchContract.Presenter presenter;
    /** Hands the activity's resume, pause and destroy on to the presenters added to it. */
    private final FrameDispatcher presenterManager = new FrameDispatcher();
    /**
     * Keyword whose results were last shown. setSearchResult and doSearch compare against it to
     * tell a further page of the same search from a new search.
     */
    private String searchKeyword = "";
    /**
     * 1-based page to request next. It is raised only when a result reports hasNext and reset to 1
     * for a new keyword or a cleared box.
     */
    private int pageIndex = 1;
    /**
     * Taken from the last result; the result list's scroll listener loads more only while this is
     * true.
     */
    private boolean hasNextPage;
    private int comeFrom = COME_FROM_RECORD_AUDIO; /* 音乐搜索来源，唱/看点 */
    /**
     * From the "audio_mode" extra, default 0; passed to the download manager and AudioAdapter, and
     * 0 brings back the more icon when a swiped row closes.
     */
    private int audioMode;
    private int audioFilter;
    private SwipeListView resultListView;
    /**
     * Pixel width of a swipe item. It is added to a row's right padding when the row opens and
     * subtracted when it closes.
     */
    private int swipeRightWidth;
    private Dialog loadingDialog;
    private RecordMaterialDownloadManager audioHelper;
    private int beatAudioFrom; /* 歌曲选择来源 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.fx_sv_search_activity);
        DisplayUtils.fitStatusBar(findView(R.id.fx_search_layout), this);
        swipeRightWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        comeFrom = getIntent().getIntExtra(AUDIO_SEARCH_FROM, COME_FROM_RECORD_AUDIO);
        beatAudioFrom = getIntent().getIntExtra(BEAT_AUDIO_FROM, 1);
        // Defaults to -1 when the caller gives no duration; passed on as the download manager's
        // minimum duration.
        int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        audioHelper = new RecordMaterialDownloadManager(audioMode);
        audioHelper.setMinDuration(curRecordDuration);
        //检索来源
        audioFilter = getIntent().getIntExtra("audio_filter", 0);
        // Created before initViews because initResultList reads the history from the presenter;
        // registering it with presenterManager lets the activity's lifecycle reach it.
        presenter = new SearchPresenter(this);
        presenter.setSourceType(audioFilter);
        presenterManager.addFrame(presenter);
        initViews();
    }

    /**
     * On KitKat and later uses immersive sticky mode, and on older versions low-profile mode
     * instead.
     */
    private void hideSystemUi() {
        int flags;
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Reapplies the same flags whenever system UI visibility changes, so bars
                        // that reappear (for example when the keyboard opens) are hidden again.
                        decorView.setSystemUiVisibility(flags);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterManager.dispatchResume();
        // Beat mode resumes the beat adapter's playback; record mode asks the download manager to
        // restore the audio it held back on pause.
        if (comeFrom == COME_FROM_BEAT_AUDIO) {
            if (beatAdapter != null) {
                beatAdapter.setPaused(false);
            }
        } else if (audioHelper != null) {
            audioHelper.restorePendingAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterManager.dispatchPause();
        // Beat mode pauses and releases the beat adapter and the shared AudioPlayer; record mode
        // hands pending audio to the download manager, which onResume restores.
        if (comeFrom == COME_FROM_BEAT_AUDIO) {
            if (beatAdapter != null) {
                beatAdapter.setPaused(true);
                beatAdapter.release();
            }
            AudioPlayer.getInstance().release();
        } else if (audioHelper != null) {
            audioHelper.loadPendingAudio();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller sees a cancel when the user backs out.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        searchHintLayout = findViewById(R.id.fx_id_search_hint_layout);
        searchListLayout = findViewById(R.id.fx_id_search_list_layout);
        // 网络错误界面
        noNetworkView = findView(R.id.no_network_view);
        noNetworkView.setVisibility(View.GONE);
        // Tapping the no-network view retries with the current box text and the current pageIndex.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
        noDataView = findView(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        // 搜索框
        FXInputEditText editText = (FXInputEditText) findView(R.id.search_edit);
        // Clearing the box returns to the hint panel (type 0), restarts paging at page 1 and
        // resets the hint list.
        editText.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                showPannel(0);
                pageIndex = 1;
                if (searchHintAdapter != null) {
                    searchHintAdapter.reset();
                }
            }
        });
        // Empty text goes back to the hint panel. Non-empty text asks for mode-specific hints,
        // which come back through setMatchResult.
        editText.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text)) {
                    showPannel(0);
                    if (searchHintAdapter != null) {
                        searchHintAdapter.reset();
                    }
                } else if (textWatcherEnabled) {
                    if (comeFrom == COME_FROM_BEAT_AUDIO) {
                        presenter.requestMatchHints(text);
                    } else {
                        presenter.requestRecordHints(text);
                    }
                }
            }
        });
        searchEdit = editText.getEditText();
        searchEdit.setCursorVisible(true);
        //通过反射形式设置光标颜色为白色
        try {
            // Sets the cursor drawable through a private TextView field; if the field cannot be
            // found, the exception is caught and the default cursor stays.
            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchEdit, R.drawable.fx_edittext_white_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as "search action, or a non-null event
                // with ENTER". The inner ACTION_DOWN check lets a single key press search once
                // instead of on both down and up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (audioAdapter != null) {
                            audioAdapter.clearHighlight();
                        }
                        // A keyboard-started search always begins again from page 1.
                        pageIndex = 1;
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });
        // Focus and the soft keyboard are requested 100 ms after layout, and skipped if the
        // activity is already finishing.
        searchEdit.postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                searchEdit.requestFocus();
                DisplayUtils.showSoftInput(getActivity(), searchEdit);
            }
        }, 100);
        findViewAndClick(R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                SVSearchActivity.this.finish();
            }
        });
        initResultList();
        // Makes sure no loading dialog shows at start; since none has been created yet, this does
        // nothing on first entry.
        showLoading(false);
    }

    /**
     * Builds the hint list from saved history, then sets up the result list with the adapter that
     * matches comeFrom.
     */
    private void initResultList() {
        List<String> history = presenter.loadHistory();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.search_hint_recyclerview);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change in the hint list hides the keyboard.
                DisplayUtils.hideSoftInput(SVSearchActivity.this);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        searchHintAdapter = new SearchHistoryAdapter();
        searchHintAdapter.setHistory(history);
        FixLinearLayoutManager fixLinearLayoutManager = new FixLinearLayoutManager(this);
        fixLinearLayoutManager.setDebugTag("SVSearchActivity");
        recyclerView.setLayoutManager(fixLinearLayoutManager);
        recyclerView.setAdapter(searchHintAdapter);
        resultListView = (SwipeListView) findViewById(R.id.search_result_listview);

        resultListView.setRightViewWidth(swipeRightWidth);
        if (comeFrom == COME_FROM_RECORD_AUDIO) {
            audioAdapter = new AudioAdapter(getActivity(), audioMode, audioHelper);
            audioAdapter.setFromType(2);
            //音乐库部分列表收缩状态处理
            audioAdapter.setListView(resultListView);
            resultListView.setAdapter(audioAdapter);
        } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
            beatAdapter = new BeatListAdapter(getActivity(), audioHelper, beatAudioFrom);
            beatAdapter.setListView(resultListView);
            beatAdapter.setOnItemClickListener(new BeatListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, BeatEntity item) {
                    // The download and chooser flow starts only when BeatRecordSupport is enabled;
                    // otherwise a toast says the device does not support the feature.
                    if (BeatRecordSupport.isEnabled()) {
                        downloadBeatAudio(item);
                    } else {
                        ToastUtils.showToast(AppContext.getContext(), "当前设备性能不支持此功能。");
                    }
                }
            });
            beatAdapter.setOnItemSelectListener(new BeatListAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(BeatEntity item) {
                    // A selection is returned only to a caller that waits for a result (beat
                    // source 4). Otherwise the selection is ignored here.
                    if (beatAudioFrom != 4) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result_intent_beat_entity", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            resultListView.setAdapter(beatAdapter);
        }
        //设置右侧view打开，关闭状态监听
        resultListView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpened(View view, int position) {
                // Opening adds swipeRightWidth to the right padding and closing (onSwipeClosed)
                // subtracts the same amount. The two must stay paired, or the padding grows or
                // shrinks a little on every swipe.
                if (view == null || position < 0) {
                    return;
                }
                View infoContainer = view.findViewById(R.id.fx_sv_audio_info);
                infoContainer.setPadding(
                        infoContainer.getPaddingLeft(),
                        infoContainer.getPaddingTop(),
                        infoContainer.getPaddingRight() + swipeRightWidth,
                        infoContainer.getPaddingBottom());
                ImageView moreView = (ImageView) view.findViewById(R.id.fx_sv_audio_more);
                if (moreView != null) {
                    // Record mode shows the cut icon. Beat mode changes the icon only when the
                    // item at that position has segments, so otherwise it stays unchanged.
                    if (comeFrom != COME_FROM_BEAT_AUDIO) {
                        moreView.setImageResource(R.drawable.dk_recording_function_icon_cutmusic_30x33);
                    } else if (beatAdapter != null) {
                        BeatEntity beatEntity = (BeatEntity) beatAdapter.getItem(position);
                        if (beatEntity != null
                                && beatEntity.has_segements) {
                            moreView.setImageResource(R.drawable.dk_kd_dark_icon_pd_48x32);
                        }
                    }
                }
            }

            @Override
            public void onSwipeClosed(View view) {
                if (view == null) {
                    return;
                }
                View infoContainer = view.findViewById(R.id.fx_sv_audio_info);
                infoContainer.setPadding(
                        infoContainer.getPaddingLeft(),
                        infoContainer.getPaddingTop(),
                        infoContainer.getPaddingRight() - swipeRightWidth,
                        infoContainer.getPaddingBottom());
                ImageView moreView = (ImageView) view.findViewById(R.id.fx_sv_audio_more);
                if (moreView != null) {
                    if (comeFrom != COME_FROM_BEAT_AUDIO) {
                        // Restores the record-mode more icon only when audioMode is 0; resource 0
                        // clears the image in every other case.
                        moreView.setImageResource(audioMode == 0 ?
                                R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                    } else {
                        moreView.setImageResource(0);
                    }
                }
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load more: when a scroll state changes while more pages exist and the last item
                // is visible, the next page is fetched. For example, with 20 rows, last visible
                // position 19 equals count-1 and doSearch asks for the current pageIndex (2 after
                // a first page that reported hasNext).
                if (!hasNextPage) {
                    return;
                }
                int lastPosition;
                if (comeFrom == COME_FROM_RECORD_AUDIO) {
                    lastPosition = audioAdapter.getCount() - 1;
                } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
                    lastPosition = beatAdapter.getCount() - 1;
                } else {
                    // With neither mode set there is no adapter, so position 0 stands in as the
                    // end.
                    lastPosition = 0;
                }
                if (resultListView.getLastVisiblePosition() == lastPosition) {
                    // doSearch reads the box text again, so if the user edited it since the last
                    // search, paging restarts at 1 for the new word.
                    doSearch();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    /**
     * Status 1 copies the downloaded path, lyric path and lyric offset into the beat's audio and
     * moves on to loading segments. Status 5 passes silently, and every other status shows a
     * failure toast. Each callback dismisses the loading dialog.
     */
    private void downloadBeatAudio(final BeatEntity beat) {
        if (beat == null || beat.audio == null) {
            return;
        }
        if (audioHelper == null) {
            audioHelper = new RecordMaterialDownloadManager();
        }
        final AudioEntity audio = beat.audio;
        audioHelper.downloadAudio(getActivity(), audio, new DownloadCallbackAdapter() {
            @Override
            public void onProgress(AudioEntity downloaded, int status, int errorCode) {
                if (status == 1) {
                    if (downloaded != null) {
                        audio.path = downloaded.path;
                        audio.lyricPath = downloaded.lyricPath;
                        audio.lyricAdjustMs = downloaded.lyricAdjustMs;
                    }
                    loadBeatSegments(beat);
                } else if (status != 5) {
                    ToastUtils.showToast(AppContext.getContext(), "音乐下载失败");
                }
                showLoading(false);
            }
        });
    }

    private void loadBeatSegments(final BeatEntity beatEntity) {
        // Segments already on the entity are reused and the chooser opens at once. Only an empty
        // or missing list triggers a request keyed by album audio id and hash.
        if (beatEntity.mAudioSegements == null
                || beatEntity.mAudioSegements.isEmpty()) {
            AudioSegementRequest request = new AudioSegementRequest(getActivity());
            AudioEntity audio = beatEntity.audio;
            FxProtocolClient.ListHandler<AudioSegementEntity> responseHandler = new FxProtocolClient.ListHandler<AudioSegementEntity>() {
                @Override
                public void onSuccess(List<AudioSegementEntity> list) {
                    AudioSegementEntity.filter(beatEntity, list);
                    // has_segements stays true only if it was true before and the returned list is
                    // non-empty; for example, true with an empty list becomes false.
                    beatEntity.has_segements = beatEntity.has_segements & !(list == null
                            || list.isEmpty());
                    showLoading(false);
                    openAudioChooser(beatEntity);
                }

                @Override
                public void onNetworkError() {
                    // A network error goes through onFail with a fixed code and message, so both
                    // paths dismiss loading and show a toast.
                    onFail(600001, "当前没有网络,请检查网络设置");
                }

                @Override
                public void onFail(Integer errorCode, String msg) {
                    showLoading(false);
                    // An empty server message is replaced by a generic retry text.
                    msg = TextUtils.isEmpty(msg) ? "操作失败，请重试" : msg;
                    ToastUtils.showToast(getActivity(), msg);
                }
            };
            request.requestSegments(audio.albumAudioId, audio.hash, responseHandler);
            return;
        }
        openAudioChooser(beatEntity);
        showLoading(false);
    }

    private void openAudioChooser(BeatEntity item) {
        // If filtering left no segments, nothing opens, so the click ends with no further
        // feedback.
        if (item == null || item.mAudioSegements == null || item.mAudioSegements.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", item);
        bundle.putInt("KEY_KANDIAN_FROM", beatAudioFrom);
        // Beat source 4 starts the chooser for a result with request code 1000, which
        // onActivityResult handles; other sources just start it.
        if (beatAudioFrom == 4) {
            SvChoseAudioFragment.startForResult(getActivity(), bundle, 1000);
        } else {
            SvChoseAudioFragment.start(getActivity(), bundle);
        }
    }

    /**
     * Hides the soft keyboard while the page is being slid
     */
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        float absPercent = Math.abs(positionOffset);
        // Hides the keyboard only while the offset lies strictly between 0.5 and 0.6; for example,
        // 0.55 hides it and 0.3 does not.
        if (absPercent > 0.5f && absPercent < 0.6f) {
            DisplayUtils.hideSoftInput(getActivity());
        }
    }

    @Override
    public void showPannel(int type) {
        // Every panel switch dismisses loading and releases the shared AudioPlayer, even for a
        // type outside 0 to 3, which leaves visibility as it was.
        showLoading(false);
        AudioPlayer.getInstance().release();
        switch (type) {
            // Type 0 shows hints, 1 results, 2 the no-network view and 3 the no-data view, each
            // hiding the other three.
            case 0:
                searchHintLayout.setVisibility(View.VISIBLE);
                searchListLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 1:
                searchHintLayout.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 2:
                searchHintLayout.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                break;
            case 3:
                searchHintLayout.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setMatchResult(String matchText, List<String> ret) {
        if (searchHintAdapter == null) {
            return;
        }
        searchHintAdapter.showResults(matchText, ret);
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            // The dialog is created once and reused afterwards.
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showLoadingDefault(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void setSearchResult(String keyWord, SearchResult result, int type) {
        // Example trace: a first search for "abc" at page 1 with hasNext true raises pageIndex to
        // 2, and since "abc" differs from the previous keyword the section data is replaced
        // wholesale. The next reply for "abc" with hasNext false keeps page 2, shows the no-more
        // toast and goes through replaceSectionData.
        if (comeFrom == COME_FROM_RECORD_AUDIO) {
            if (audioAdapter != null) {
                hasNextPage = result.audioListEntity.hasNext;
                if (hasNextPage) {
                    pageIndex++;
                } else if (pageIndex != 1) {
                    ToastUtils.showToastWithDuration(this, "没有更多数据了", Toast.LENGTH_SHORT);
                }
                if (TextUtils.isEmpty(keyWord) || keyWord.equals(searchKeyword)) {
                    //加载更多
                    audioAdapter.replaceSectionData(keyWord, result.audioListEntity.list);
                } else {
                    searchKeyword = keyWord;
                    audioAdapter.setSectionData(keyWord, result.audioListEntity.list);
                }

            }
        } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
            if (beatAdapter != null) {
                hasNextPage = result.beatListEntity.hasNext;
                if (hasNextPage) {
                    pageIndex++;
                } else if (pageIndex != 1) {
                    ToastUtils.showToastWithDuration(this, "没有更多数据了", Toast.LENGTH_SHORT);
                }
                if (TextUtils.isEmpty(keyWord) || keyWord.equals(searchKeyword)) {
                    //加载更多
                    beatAdapter.appendItems(keyWord, result.beatListEntity.list);
                } else {
                    // A new beat keyword scrolls back to the top before the list is replaced,
                    // while a further page is appended in place.
                    resultListView.smoothScrollToPosition(0);
                    searchKeyword = keyWord;
                    beatAdapter.resetSearch(keyWord, result.beatListEntity.list);
                }
            }
        }
    }

    @Override
    public void updateHistory(List<String> history) {
        if (searchHintAdapter == null) {
            return;
        }
        searchHintAdapter.setHistory(history);
    }

    private void doSearch() {
        // Uses the trimmed box text; an empty keyword only shows a tip. searchKeyword changes only
        // when results arrive, so repeated calls for a new word before a reply all request page 1.
        String keyWord = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.showToast(this, R.string.fx_search_empty_tips);
            return;
        }
        if (!keyWord.equals(searchKeyword)) {
            pageIndex = 1;
        }
        DisplayUtils.hideSoftInput(getActivity());
        if (comeFrom == COME_FROM_RECORD_AUDIO) {
            presenter.searchAudios(keyWord, pageIndex, SearchPresenter.TYPE_ALL);
        } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
            presenter.searchBeats(keyWord, pageIndex, SearchPresenter.TYPE_ALL);
        }
    }

    public void onEventMainThread(SearchWord searchWord) {
        if (getActivity() == null
                || getActivity().isFinishing()
                || isDestroyed()) {
            return;
        }
        //点击搜索词
        String word = searchWord.word;
        // Turning the watcher off around setText stops the picked word from triggering a new hint
        // request.
        textWatcherEnabled = false;
        searchEdit.setText(word);
        textWatcherEnabled = true;
        if (!TextUtils.isEmpty(word)) {
            searchEdit.setSelection(word.length());
            DisplayUtils.hideSoftInput(getActivity());
            // The event's count chooses the search type. TYPE_NONE restarts paging for a new word,
            // PAGE_FIRST searches with the current pageIndex as is, and any other count only fills
            // the box.
            if (searchWord.count == SearchPresenter.TYPE_NONE) {
                if (!word.equals(searchKeyword)) {
                    pageIndex = 1;
                }
                if (comeFrom == COME_FROM_RECORD_AUDIO) {
                    presenter.searchAudios(word, pageIndex, SearchPresenter.TYPE_NONE);
                } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
                    presenter.searchBeats(word, pageIndex, SearchPresenter.TYPE_NONE);
                }
            } else if (searchWord.count == SearchPresenter.PAGE_FIRST) {
                if (comeFrom == COME_FROM_RECORD_AUDIO) {
                    presenter.searchAudios(word, pageIndex, SearchPresenter.PAGE_FIRST);
                } else if (comeFrom == COME_FROM_BEAT_AUDIO) {
                    presenter.searchBeats(word, pageIndex, SearchPresenter.PAGE_FIRST);
                }
            }
        }
    }

    /**
     * 清空或删除搜索历史记录
     *
     * @param event 为空词时清空全部，否则删除该条
     */
    public void onEventMainThread(final HistoryChangeEvent event) {
        if (event == null
                || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }
        // An empty word asks to clear all history; otherwise it asks to remove that one word.
        // Either way the hint list is refreshed only after the user confirms.
        if (NumberUtils.isEmpty(event.word)) {
            DialogUtils.showConfirmDialog(this, null,
                    "确定要清空所有搜索历史吗", "确定", "取消", new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            presenter.clearHistory();
                            if (searchHintAdapter != null) {
                                searchHintAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {
            DialogUtils.showConfirmDialog(this, null,
                    "确定删除该条历史记录吗？", "确定", "取消", new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            presenter.removeHistory(event.word);
                            if (searchHintAdapter != null) {
                                searchHintAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, before super tears the activity
        // down.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        presenterManager.dispatchDestroy();
        if (audioHelper != null) {
            // Stops downloads still running so their callbacks do not reach a destroyed activity.
            audioHelper.stopDownloads();
        }
        //添加统计
        if (comeFrom == COME_FROM_BEAT_AUDIO
                && beatAdapter != null
                && !beatAdapter.getData().isEmpty()
                && !beatAdapter.isSearchClicked()) {
            StatisticsReporter.onEvent("dk_beatpoint_music_search", searchKeyword, "3");
        }
    }

    @Override
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The volume keys adjust the music stream with the system volume UI and consume the event;
        // every other key goes to the base class.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:  //增大音量键
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                );
                Logger.debug("SVSearchActivity", "KEYCODE_VOLUME_UP");

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:  //减小音量键
                Logger.debug("SVSearchActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            default:
                return super.handleKeyEvent(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 passes its data straight back to the caller with no transition animation.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            overridePendingTransition(0, 0);
            finish();
        } else if ((requestCode == 999
                || requestCode == 1000)
                && resultCode == RESULT_OK
                && data != null) {
            // Requests 999 and 1000 (the latter started by openAudioChooser) with data record the
            // time spent on this page, first in statistics and then in the upload manager, before
            // passing the data back.
            long duration = getActiveDuration(true);
            BeatPointStatistics.reportBeatpointAverageDuration("music", 1, duration);
            UploadManager.getInstance().recordInfo.setMusicPageDuration(duration);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
