/*
 * The favorites tab of a profile page: it builds a FavoriteVideoPresenter from the fragment
 * arguments, wires list scrolling and item taps to it, and puts each loaded page into the
 * inherited adapter. The presenter is normally created in onCreate, but loadFromArguments creates
 * it itself if it runs first, so every later step can rely on listPresenter. A tap turns the
 * adapter position into an index into the items and opens the player on the whole list.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.shortvideo.widget.PresenterScrollListener;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.FavoriteVideoPresenter;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * The favorites tab of a profile page, driven by FavoriteVideoPresenter. A tap opens the player on
 * the list, which then pages on through the same user's favorites (player types 117 and 118).
 */
public class SVFavoriteListNestScrollFragment extends SVMineSubNestScrollFragment {

    /**
     * The arguments come from the inherited createArguments helper, and the presenter reads them
     * in onCreate.
     */
    public static SVFavoriteListNestScrollFragment newInstance(int type, int off, Bundle parentArguments) {
        final SVFavoriteListNestScrollFragment fragment = new SVFavoriteListNestScrollFragment();
        fragment.setArguments(createArguments(type, off, parentArguments));
        return fragment;
    }

    /**
     * Created in onCreate, or in loadFromArguments when that is called before onCreate.
     */
    private FavoriteVideoPresenter listPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to happen before onViewCreated, which hands the presenter to the scroll
        // listener.
        listPresenter = new FavoriteVideoPresenter(this, getArguments());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scroll events reach the presenter through this listener.
        recyclerView.addOnScrollListener(new PresenterScrollListener<>(getActivity(), listPresenter));
        // The inherited adapter may be null here, so the click listener is only set when it
        // exists.
        if (adapter != null) {
            adapter.setOnItemClickListener(this);
        }
        // Loading is tried from both places because the visibility hint can arrive before the view
        // exists.
        onLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onLazyLoad();
    }

    @Override
    public CharSequence lazyInit() {
        return "喜欢";
    }

    @Override
    public void loadFromArguments(Bundle arguments, boolean refresh) {
        // With no presenter yet, it is built from the given arguments and nothing is loaded.
        if (listPresenter == null) {
            listPresenter = new FavoriteVideoPresenter(this, arguments);
            return;
        }
        listPresenter.readArguments(arguments);
        // Only when the tab is visible and a refresh is asked for is the first page reloaded, and
        // only if data was loaded before. A hidden tab, or a call without refresh, clears the view
        // instead.
        if (getUserVisibleHint() && refresh) {
            if (dataLoaded) {
                listPresenter.loadData(true);
            }
        } else {
            resetView();
        }
    }

    @Override
    public void onDataLoaded(boolean forRefresh, List<TopicEntity> data) {
        super.onDataLoaded(forRefresh, data);
        if (adapter == null) {
            return;
        }
        // The self flag is set before setData, so rows bound by the new data already see it.
        if (forRefresh) {
            adapter.setSelf(listPresenter != null && listPresenter.isSelf());
            adapter.setData(data);
        } else {
            adapter.addData(data);
        }
        // This runs after the adapter holds the new rows.
        resumeExposure(forRefresh);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onItemClick(View v, int position) {
        // Taps are ignored while canPullToRefresh is true, when the login check fails, or when
        // there are no items.
        if (canPullToRefresh() || !LoginChecker.check() || adapter.getItems().isEmpty()) {
            return;
        }
        // Adapter positions count header rows, and the result is then clamped into the item range.
        // With 2 headers and 5 items, a tap at 2 gives 0, a tap on a header at 0 gives -2 and is
        // clamped to 0, and 10 gives 8 and is clamped to 4.
        int clickPosition = position - adapter.getHeaderCount();
        clickPosition = Math.max(0, Math.min(clickPosition, adapter.getItems().size() - 1));
        final Bundle bundle = new Bundle();
        // 117 opens the player on the viewer's own favorites, and 118 on another user's.
        bundle.putInt("key.from", listPresenter.isSelf() ? 117 : 118);
        bundle.putInt("key.position", clickPosition);
        // The own list uses the logged-in user's id; otherwise the profile owner's.
        long userId = listPresenter.isSelf() ? UserInfoManager.getKugouId()
                : (getArguments() != null ? getArguments().getLong("KEY_KG_ID", 0L) : 0L);
        // The id is 0 when the fragment has no arguments or no KEY_KG_ID.
        bundle.putInt("key.user.id", (int) userId);
        ActivityHelper.openPlayer(getActivity(), bundle, adapter.getItems());
    }
}
