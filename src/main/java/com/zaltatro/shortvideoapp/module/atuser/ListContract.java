package com.zaltatro.shortvideoapp.module.atuser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.impl.ScrollFrame;

import java.util.List;

/**
 * A paged user list of the @-user picker: the tab fragment (View) and the presenter that loads it.
 */
public interface ListContract {

    interface View<T> {
        void setPresenter(Presenter presenter);

        Context getContext();

        boolean isFinishing();

        boolean isEmpty();

        void setLoading(boolean loading);

        void showResult(boolean isReload, List<T> list);

        void showFailure(boolean isReload, int errCode, String err);

        void showNetworkError();
    }

    /** The scroll listener of the tab drives the presenter as a {@link ScrollFrame}. */
    interface Presenter extends ScrollFrame {
        void init(Bundle intent);

        void loadData(boolean isReload);

        boolean isDetached();

        boolean canLoadMore();

        void onListScrolled(RecyclerView list, int footerPosition);
    }
}
