/*
 * Drives a search screen by sending keyword searches for beat lists or audio lists, and live
 * suggestion requests, through protocol objects, then telling the view which panel to show and
 * handing it the results. All requests share the loading flag and the keyword field. A search sets
 * both, each search callback clears loading, and results whose text no longer matches keyword are
 * dropped. Suggestion requests are skipped while a search is loading, and showing suggestions
 * clears keyword. Each search that returns a success or a fail records its text in a
 * recent-history list kept as a JSON array in shared preferences; loadHistory must run first,
 * because addHistory does nothing until the list exists.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.search.protocol.AutocompleteProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.KadianSearchProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTipProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.SvSearchProtocol;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.impl.BaseCommonPresenter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter extends BaseCommonPresenter<SearchContract.View> implements SearchContract.Presenter {
    public static int TYPE_NONE;
    public static int PAGE_FIRST = 1;
    public static int TYPE_ALL = 2;
    private static String HISTORY_PREF = "sv_search_history";
    private static String HISTORY_KEY = "history";
    /**
     * True from the start of a searchBeats or searchAudios request until its callback runs; it
     * blocks a repeat search for the same text and suppresses suggestion requests and their
     * results.
     */
    private boolean loading;
    private List<String> historyList;
    /**
     * Text of the latest search; callbacks compare their own text with it so that the answer to an
     * older query is not shown. It is set to null when offline or after suggestions are shown,
     * which also makes any search still in flight discard its result.
     */
    private String keyword;
    private int sourceType;
    /**
     * Paging cursor taken from the last audio response; later pages send it, while page 1 always
     * sends -1.
     */
    private int nextAttach = -1;
    
    public SearchPresenter(SearchContract.View view) {
        super(view);
    }

    /**
     * A value of 1 turns on the result filtering in searchAudios.
     */
    @Override
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void searchBeats(final String text, final int page, final int type) {
        // Offline: shows the panel used for no network and forgets the keyword, so no pending
        // result is applied.
        if (!AppContext.isNetworkAvailable()) {
            getView().showPannel(2);
            keyword = null;
            return;
        }
        // A second call for the same text while its request is outstanding is dropped; a different
        // text goes through and replaces keyword, so only the newer request's answer is displayed.
        if (loading && text.equals(keyword)) return;
        keyword = text;
        getView().showLoading(true);
        loading = true;
        KadianSearchProtocol kadianSearchProtocol = new KadianSearchProtocol(getView().getActivity());
        kadianSearchProtocol.search(text, page, new FxProtocolClient.TypedObjectHandler<BeatListEntity>() {
            @Override
            public void onSuccess(BeatListEntity beatListEntity) {
                loading = false;
                if (getView() == null || getView().isFinishing()) return;
                getView().showLoading(false);
                // History is recorded before the staleness check, so superseded queries still
                // enter the list.
                addHistory(text);
                if (!text.equals(keyword)) return;
                // An empty answer counts as "no match" only on page 1, where it also reports a
                // statistics event with the text; an empty later page is still passed to the view.
                if ((beatListEntity == null || beatListEntity.list == null || beatListEntity.list.isEmpty()) && page == 1) {
                    getView().showPannel(3);
                    StatisticsReporter.onEvent("dk_beatpoint_music_search", text, "2");
                } else {
                    SearchResult result = new SearchResult();
                    result.beatListEntity = beatListEntity;
                    getView().setSearchResult(text, result, type);
                    getView().showPannel(1);
                }
            }

            @Override
            public void onNetworkError() {
                // Unlike onFail, a network error neither records history nor changes the panel; it
                // only shows a toast and hides the spinner.
                loading = false;
                ToastUtils.showToast(AppContext.getContext(), R.string.no_network_tip_toast);
                if (getView() != null && !getView().isFinishing()) {
                    getView().showLoading(false);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loading = false;
                if (getView() == null || getView().isFinishing()) return;
                getView().showLoading(false);
                addHistory(text);
                if (!text.equals(keyword)) return;
                getView().showPannel(3);
            }
        });
    }

    @Override
    public void searchAudios(final String text, final int page, final int type) {
        if (!AppContext.isNetworkAvailable()) {
            getView().showPannel(2);
            keyword = null;
            return;
        }
        if (loading && text.equals(keyword)) return;
        keyword = text;
        getView().showLoading(true);
        loading = true;
        // Example: page 1 sends -1; page 2 sends the attach value stored from page 1's response,
        // such as 20 if that response carried attach 20.
        int attach = page == 1 ? -1 : nextAttach;
        SvSearchProtocol protocol = new SvSearchProtocol(getView().getActivity());
        protocol.search(text, page, attach, new FxProtocolClient.TypedObjectHandler<AudioListEntity>() {
            
            @Override
            public void onNetworkError() {
                loading = false;
                ToastUtils.showToast(AppContext.getContext(), R.string.no_network_tip_toast);
                if (getView() != null && !getView().isFinishing()) {
                    getView().showLoading(false);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loading = false;
                if (getView() == null || getView().isFinishing()) return;
                getView().showLoading(false);
                addHistory(text);
                if (!text.equals(keyword)) return;
                getView().showPannel(3);
            }

            @Override
            public void onSuccess(AudioListEntity audioListEntity) {
                loading = false;
                if (getView() == null || getView().isFinishing()) return;
                getView().showLoading(false);
                addHistory(text);
                if (!text.equals(keyword)) return;
                if (audioListEntity != null) {
                    // Stored before filtering, so even if filtering empties this page, the next
                    // page continues from the server's position.
                    nextAttach = audioListEntity.attach;
                }
                if (audioListEntity != null && audioListEntity.list != null && sourceType == 1) {
                    //来源类型为1时过滤掉不是高潮点的结果
                    Iterator<AudioEntity> iter = audioListEntity.list.iterator();
                    while (iter.hasNext()) {
                        AudioEntity item = iter.next();
                        if (item == null) continue;
                        if (!item.isSingHigh()) {
                            iter.remove();
                        }
                    }
                    // If filtering removed every item, the page is marked as having no next page.
                    // For example, a page 1 of three items with none sing-high ends empty and
                    // shows the no-result panel.
                    if (audioListEntity.list.isEmpty()) {
                        audioListEntity.hasNext = false;
                    }
                }
                if ((audioListEntity == null || audioListEntity.list == null || audioListEntity.list.isEmpty()) && page == 1) {
                    getView().showPannel(3);
                } else {
                    SearchResult result = new SearchResult();
                    result.audioListEntity = audioListEntity;
                    getView().setSearchResult(text, result, type);
                    getView().showPannel(1);
                }
            }
        });
    }

    @Override
    public void requestRecordHints(final String text) {
        // Checked here and again in the callback, in case a search started while the hint request
        // was pending.
        if (loading) return;
        SearchTipProtocol protocol = new SearchTipProtocol(getView().getActivity());
        protocol.searchTip(text, 10, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                if (getView() == null
                        || getView().isFinishing()
                        || loading) return;
                JSONArray dataArray = object.optJSONArray("data");
                if (dataArray == null || dataArray.length() == 0) return;
                // Hints are read only from RecordDatas of the first element of data.
                JSONArray recordArray = dataArray.optJSONObject(0).optJSONArray("RecordDatas");
                if (recordArray == null || recordArray.length() == 0) return;
                List<String> success = new ArrayList<>();
                // The try wraps the whole loop, so an entry without HintInfo stops parsing there
                // and keeps the hints gathered before it; if none were gathered, nothing is shown.
                try {
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject json = recordArray.getJSONObject(i);
                        String hint = json.getString("HintInfo");
                        success.add(hint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success.size() == 0) return;
                getView().showPannel(0);
                getView().setMatchResult(text, success);
                // Clearing keyword makes any search still in flight drop its result, so the hint
                // list is not replaced by it.
                keyword = null;
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }
    
    @Override
    public void requestMatchHints(final String text) {
        if (loading) return;
        AutocompleteProtocol protocol = new AutocompleteProtocol(getView().getActivity());
        // Goes through loadCache; the callback applies the same loading and view checks as
        // requestRecordHints and converts each array element with toString.
        protocol.loadCache(text, new FxProtocolClient.JsonArrayHandler() {
            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                LogUtil.debug("BeatAudioSearchHintProtocol: onFail errorCode: " + errorCode + ", errorMessage: " + errorMessage);
            }

            @Override
            public void onSuccess(JSONArray array) {
                LogUtil.debug("BeatAudioSearchHintProtocol: onSuccess: " + array);
                if (getView() == null
                        || getView().isFinishing()
                        || loading
                        || array == null
                        || array.length() == 0) return;
                List<String> success = new ArrayList<>();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        success.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success.size() == 0) return;
                getView().showPannel(0);
                getView().setMatchResult(text, success);
                keyword = null;
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public List<String> loadHistory() {
        // A missing or empty value yields an empty list; a malformed JSON string keeps the entries
        // parsed before the error.
        String jsonString = getView().getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE).getString(HISTORY_KEY, null);
        List<String> history = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    history.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Assigning the list enables addHistory, which returns early while it is null.
        this.historyList = history;
        return historyList;
    }

    private void addHistory(String word) {
        if (historyList == null) return;
        // Words over 20 characters are not stored.
        if (word.length() > 20) return;
        // Moving an existing word to the front keeps entries unique, most recent first.
        if (historyList.contains(word)) {
            historyList.remove(word);

        }
        historyList.add(0, word);
        // Caps the list at 10: adding an eleventh entry drops the oldest one at index 10. Because
        // each call adds only one word, the size never passes 11 here.
        if (historyList.size() == 10 + 1) {
            historyList.remove(10);
        }
        // The whole list is rewritten as one JSON array string, the format loadHistory reads back.
        SharedPreferences.Editor editor = getView().getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE).edit();
        JSONArray array = new JSONArray();
        for (String item : historyList) {
            array.put(item);
        }
        editor.putString(HISTORY_KEY, array.toString());
        editor.apply();
        if (getView() != null) {
            getView().updateHistory(historyList);
        }
    }

    @Override
    public void clearHistory() {
        // Before loadHistory has run, nothing is cleared or persisted.
        if (historyList == null || getView() == null) return;
        historyList.clear();
        SharedPreferences.Editor editor = getView().getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE).edit();
        // The key is removed rather than an empty array being written; loadHistory reads both as
        // an empty list.
        editor.remove(HISTORY_KEY);
        editor.apply();
        if (getView() != null) {
            getView().updateHistory(historyList);
        }
    }

    @Override
    public void removeHistory(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Even when the word is absent, the list is saved again and the view refreshed.
        if (historyList.contains(word)) {
            historyList.remove(word);
        }
        SharedPreferences.Editor editor = getView().getSharedPreferences(HISTORY_PREF, Context.MODE_PRIVATE).edit();
        JSONArray array = new JSONArray();
        for (String item : historyList) {
            array.put(item);
        }
        editor.putString(HISTORY_KEY, array.toString());
        editor.apply();
        if (getView() != null) {
            getView().updateHistory(historyList);
        }
    }
}
