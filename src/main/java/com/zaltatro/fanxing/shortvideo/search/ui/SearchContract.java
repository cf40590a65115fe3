package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.shortvideo.common.frame.FrameLifecycle;

import java.util.List;

/**
 * The audio/beat search screen: the view it drives and the presenter that searches and keeps the
 * search history.
 */
public interface SearchContract {

    interface View {

        /** 1 shows results, 2 the history/hints, 3 the empty result. */
        void showPannel(int type);

        void setMatchResult(String matchText, List<String> ret);

        void showLoading(boolean show);

        void setSearchResult(String keyWord, SearchResult result, int type);

        void updateHistory(List<String> history);

        Activity getActivity();

        boolean isFinishing();

        SharedPreferences getSharedPreferences(String name, int mode);
    }

    /** Its lifecycle follows the activity through the activity's presenter manager. */
    interface Presenter extends FrameLifecycle {

        void setSourceType(int sourceType);

        void searchBeats(String text, int page, int type);

        void searchAudios(String text, int page, int type);

        void requestRecordHints(String text);

        void requestMatchHints(String text);

        List<String> loadHistory();

        void clearHistory();

        void removeHistory(String word);
    }
}
