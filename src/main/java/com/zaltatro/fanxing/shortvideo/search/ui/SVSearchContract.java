/*
 * Groups the view and presenter interfaces of the search screen: a search view for history and
 * typed-word matches, a hint view, and hint and history presenters that take its requests and are
 * released when done.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.PresenterView;

import java.util.List;

public interface SVSearchContract {

    /**
     * SearchViewImpl implements this by listing the history words and the matches in one list.
     */
    interface SearchView extends PresenterView {
        
        void showMatchResult(String hint);
        
        void updateHistoryView();

        void clearMatchResult();
    }

    interface HintView extends PresenterView {

        void showHints(String word);
    }

    interface HintPresenter extends EventListener {
        
        void requestHints(String text);
        
        void clearHistory();
        
        void requestMatchHints(String text);
        
        void release();
    }

    interface HistoryView extends PresenterView {
    }

    interface HistoryPresenter extends EventListener {

        void addHistory(String text);

        List<String> loadHistory();

        void removeHistory(String text);

        void clearHistory();

        void release();

    }
    
    interface Presenter extends EventListener {
    }
}
