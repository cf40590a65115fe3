/*
 * Drives a topic picker for a video whose chosen audio is passed in. It loads a default topic
 * list, or keyword search results, through a TopicProvider into a ListView. Picking a topic
 * finishes the activity with that topic as the "topic" extra. initViews must run before reload or
 * any load, because each load touches the views and adapter that initViews creates. Four show
 * methods switch the loading, list, empty and error visibilities. The search bar swaps between a
 * button and an edit field, and the default list reloads when the text is cleared.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.adapter.TopicAdapter;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.ITopicProvider;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 话题搜索
 */
public class TopicSearchController implements android.view.View.OnClickListener, TopicController {

    private Activity activity;
    private TopicAdapter topicAdapter;
    private ListView topicList;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private View searchButtonLayout;
    private View searchLayout;
    private View searchEditLayout;
    private View loadingLayout,refreshLayout;
    /**
     * May be null; then audio id 0 is sent with each request, and on click any topic tied to
     * specific songs is rejected.
     */
    private TopicEntity.AudioInfo audioInfo;
    private EditText searchEdit;
    private ITopicProvider topicProvider;
    /**
     * Holds the latest search text, updated on every text change; search callbacks compare against
     * it to drop stale replies.
     */
    private String keyword;

    public TopicSearchController(Activity activity, TopicEntity.AudioInfo audioinfo) {
        this.activity = activity;
        audioInfo = audioinfo;
        topicProvider = new TopicProvider();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void reload() {
        // 加载话题列表
        loadTopics();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate() {
    }

    private void loadTopics() {
        showLoading();
        // Highlighting is turned off here because these are not keyword results.
        topicProvider.loadTopics(audioInfo == null ? 0 : audioInfo.audio_id, new TopicCallback() {
            @Override
            public void onTopicsLoaded(List<TopicEntity> topics) {
                // A null or empty result shows the empty state instead of an empty list.
                if (topics != null && !topics.isEmpty()) {
                    topicAdapter.setData(topics);
                    topicAdapter.setHighlight(false);
                    topicAdapter.notifyDataSetChanged();
                    showTopicList();
                } else {
                    showEmptyState();
                }
            }

            @Override
            public void onTopicsFailed(String errorMessage) {
                showErrorState();
            }
        });
    }

    /**
     * 按关键词搜索话题
     */
    private void searchTopics() {
        showLoading();
        // The keyword is captured per request, and a reply is applied only if keyword still equals
        // it. So after typing "ab" then "abc", results for "ab" that arrive late are discarded.
        final String searchKeyword = keyword;
        topicProvider.searchTopics(searchKeyword, audioInfo == null ? 0 : audioInfo.audio_id,
                new TopicCallback() {
                    @Override
                    public void onTopicsLoaded(List<TopicEntity> topics) {
                        if (!TextUtils.equals(searchKeyword, keyword)) {
                            return;
                        }
                        if (topics != null && !topics.isEmpty()) {
                            topicAdapter.setData(topics);
                            topicAdapter.setHighlight(true);
                            topicAdapter.setKeyword(searchKeyword);
                            topicAdapter.notifyDataSetChanged();
                            showTopicList();
                        } else {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onTopicsFailed(String errorMessage) {
                        if (!TextUtils.equals(searchKeyword, keyword)) {
                            return;
                        }
                        showErrorState();
                    }
                });
    }

    private void showLoading() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        topicList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showTopicList() {
        refreshLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        topicList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        topicList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the same visibilities as showEmptyState: the refresh layout is shown and errorLayout
     * stays hidden.
     */
    private void showErrorState() {
        refreshLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        topicList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void cancel() {
        // Finishes with RESULT_CANCELED and no result data.
        activity.setResult(Activity.RESULT_CANCELED, null);
        activity.finish();
    }

    @Override
    public void initViews(View topicPanel) {
        searchEditLayout = topicPanel.findViewById(R.id.search_edit_layout);
        // The edit field starts hidden until the search button reveals it.
        searchEditLayout.setVisibility(View.GONE);
        initSearchBar(topicPanel);
        topicList = (ListView) topicPanel.findViewById(R.id.fx_sv_topic_lv);
        errorLayout = (RelativeLayout) topicPanel.findViewById(R.id.fx_sv_topic_error_layout);
        errorImage = (ImageView) topicPanel.findViewById(R.id.fx_sv_topic_error_img);
        errorText = (TextView) topicPanel.findViewById(R.id.fx_sv_topic_error_tv);
        loadingLayout = topicPanel.findViewById(R.id.fx_common_loading_layout);
        refreshLayout = topicPanel.findViewById(R.id.fx_common_refresh_layout);

        // Tapping the error layout reloads the default list through onClick.
        errorLayout.setOnClickListener(this);

        topicAdapter = new TopicAdapter();
        topicAdapter.setSelectedAudio(audioInfo);
        topicList.setAdapter(topicAdapter);
        topicList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                    View view, int position, long id) {
                TopicEntity topic = (TopicEntity) topicList.getAdapter().getItem(position);
                List<TopicEntity.AudioInfo> audios = topic.getAudios();
                boolean isTopicValid = true;
                // 限定歌曲的话题只能搭配其中一首作为背景音乐
                if (audios != null && !audios.isEmpty()) {
                    isTopicValid = false;
                    if (audioInfo != null) {
                        for (int i = 0; i < audios.size(); i++) {
                            if (audios.get(i).audio_id == audioInfo.audio_id) {
                                isTopicValid = true;
                                break;
                            }
                        }
                    }
                }
                if (isTopicValid) {
                    Intent data = new Intent();
                    data.putExtra("topic", topic);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    String msg = "该特殊话题需要使用指定歌曲作为背景音乐才能参与哦";
                    ToastUtils.showToast(activity, msg, Gravity.CENTER);
                }
            }
        });

        searchButtonLayout = topicPanel.findViewById(R.id.search_btn_ll);
        searchLayout = topicPanel.findViewById(R.id.search_ll);
        // Swaps the collapsed search button for the edit field, focuses it and opens the keyboard.
        searchButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchEdit.requestFocus();
                DisplayUtils.showSoftInput(activity, searchEdit);
            }
        });

        topicPanel.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling search clears the text, collapses the field, hides the keyboard,
                // resets the adapter and reloads the default list.
                searchEdit.setText("");
                searchEditLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.clearFocus();
                DisplayUtils.hideSoftInput(activity, searchEdit);
                topicAdapter.reset();
                loadTopics();
            }
        });

        // Choosing no topic still returns RESULT_OK, with a null "topic" extra, which the caller
        // can tell apart from a cancel.
        topicPanel.findViewById(R.id.sv_no_topic_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("topic", (TopicEntity) null);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.fx_sv_topic_error_layout) {
            loadTopics();
        }
    }


    private void initSearchBar(final View topicPanel) {
        FXInputEditText searchInput = (FXInputEditText) topicPanel.findViewById(R.id.search_edit);
        // The clear icon empties the field and goes back to the default list.
        searchInput.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                topicAdapter.reset();
                loadTopics();
            }
        });

        searchInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Every text change starts a load. Empty text reloads the default list and any
                // other text runs a search, so each keystroke sends a request.
                keyword = text;
                if (TextUtils.isEmpty(text)) {
                    topicAdapter.reset();
                    loadTopics();
                } else {
                    topicAdapter.reset();
                    searchTopics();
                }
            }
        });

        searchEdit = searchInput.getEditText();
        searchEdit.setHint("搜索话题");
        searchEdit.setCursorVisible(true);
        try {
            // mCursorDrawableRes is a non-public TextView field, set by reflection so the white
            // cursor drawable is used. If the lookup or the set fails, the exception is printed
            // and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEdit, R.drawable.fx_edittext_white_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Continues on the IME search action or on an Enter key-down event. Anything else
                // returns false so the default editor handling still runs, while returning true
                // below consumes the action.
                if (actionId != EditorInfo.IME_ACTION_SEARCH
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER
                        || event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                // Searches with keyword as last set by the text listener, not by reading
                // searchEdit again.
                topicAdapter.reset();
                searchTopics();
                return true;
            }
        });
    }
}
