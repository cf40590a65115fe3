/*
 * Presenter that looks up the SearchManager service from its host when it is built. It creates a
 * SearchViewImpl in onCreate and binds it to the root view in attachView. It then shows or hides
 * that view as events arrive, and fills the view with the manager's current search data when it is
 * shown.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.search.manager.SearchManager;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;

public class SVSearchPresenter extends BasePresenter implements SVSearchContract.Presenter {

    private SearchViewImpl delegate;
    private SearchManager searchManager;

    public SVSearchPresenter(ComponentHost facadeHost) {
        super(facadeHost);
        // Looked up once in the constructor, so the same manager instance serves every later show
        // event.
        searchManager = host.getService(SearchManager.class);
    }

    @Override
    public void onCreate() {
        // The delegate is created here, so onCreate() must run before attachView(), which uses it.
        delegate = new SearchViewImpl(host.getActivity(), this);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        delegate.initView(view);
    }

    @Override
    public void onEvent(int what, Bundle data) {
        // Events that arrive after the host has become invalid are dropped, so the delegate is
        // never touched then.
        if (isHostInvalid()) {
            return;
        }
        switch (what) {
            case 2501:
                // The view is shown first and then given the manager's data as it stands at this
                // event, so each show reflects the latest search data.
                delegate.show();
                delegate.setData(searchManager.getSearchData());
                break;
            // Codes 2502 and 2503 both only hide the view; any other code falls through the switch
            // and is ignored.
            case 2502:
                delegate.hide();
                break;
            case 2503:
                delegate.hide();
                break;
        }
    }
}
