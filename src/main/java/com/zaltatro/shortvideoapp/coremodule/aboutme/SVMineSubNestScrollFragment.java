/*
 * Base fragment for one sub-list, works or likes by SubType, shown as a three-column grid of
 * TopicEntity items and acting as the view for a ListContract presenter. The first load starts in
 * onLazyLoad only after the user-visible hint is set and onViewCreated has run. The presenter then
 * reports back through showLoading, onDataLoaded and onLoadError. An ExposureTracker attached to
 * the list runs only while the fragment is both resumed and visible, and is paused otherwise. On
 * the user's own works list, requestDraftCheck puts the first saved draft into the adapter and
 * reports a draft-display statistic.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.DraftItem;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.AboutMeAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.video.route.module.shortvideo.DraftListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class SVMineSubNestScrollFragment extends DelegateFragment implements ExposureTracker.ExposureListener, BaseCallback.ItemClickListener, AboutMeAdapter.ReloadListener, ListContract.ListPageView<TopicEntity> {

    /**
     * -1 means the arguments have not been read yet; getType reads them on demand while this value
     * remains.
     */
    private int type = -1;
    protected RecyclerView recyclerView;
    protected AboutMeAdapter adapter;
    protected FixGridLayoutManager layoutManager;
    /**
     * Passed to the adapter as the height of its empty state; setOffset can change it later.
     */
    protected int offset;
    /**
     * Set on the first load request and never cleared, so later calls to onLazyLoad reload only
     * while the adapter has no items.
     */
    protected boolean dataLoaded = false;
    /**
     * Read once by initRecyclerView, so it only takes effect if it is set before onCreateView.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Set only through setPresenter and cleared in onDestroy; while it is null, lazy loads and
     * draft checks do nothing.
     */
    ListContract.Presenter presenter;
    /**
     * Becomes true in onViewCreated and gates onLazyLoad, so no load starts before the views
     * exist.
     */
    private boolean viewCreated2 = false;
    private View loadingLayout;
    private DkLoadingView loadingView;
    private int showPageType;
    private ExposureTracker exposureHelper;

    /**
     * The parent's entries are copied first, so "type" and "offset" always override keys of the
     * same name in parentArguments.
     */
    public static Bundle createArguments(int type, int off, Bundle parentArguments) {
        Bundle arguments = new Bundle();
        if (parentArguments != null) arguments.putAll(parentArguments);
        arguments.putInt("type", type);
        arguments.putInt("offset", off);
        return arguments;
    }

    /**
     * Null arguments leave all three fields unchanged, so type stays -1. A missing "type" defaults
     * to OPUS and a missing "offset" defaults to 0.
     */
    private void readArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            this.type = arguments.getInt("type", SubType.OPUS);
            this.offset = arguments.getInt("offset");
            this.showPageType = arguments.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface SubType {
        int OPUS = 0;
        int LIKES = 1;
    }

    /**
     * Subclasses override this to return a label for the current type.
     */
    public CharSequence lazyInit() {
        return "";
    }

    @Override
    protected void onLazyLoad() {
        // Visibility can arrive before the view is created and the other way round, so the
        // subclass calls this from both setUserVisibleHint and onViewCreated.
        if (getUserVisibleHint() && viewCreated2) {
            requestDraftCheck();
            // Loads on first display and again whenever the list is still empty, for example after
            // a failed first load; a list that already has items is not reloaded.
            if (!dataLoaded || adapter == null || adapter.getItems().isEmpty()) {
                dataLoaded = true;
                if (presenter != null) {
                    presenter.loadData(true);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        // Created before any view exists, so the resume, pause and visibility paths can use it at
        // any time.
        exposureHelper = new ExposureTracker();
        exposureHelper.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.sv_mine_sub_fragment, container, false);
        recyclerView = (RecyclerView) findView(contentView, R.id.recyclerview);
        loadingLayout = findView(contentView, R.id.fx_common_loading_layout);
        loadingView = (DkLoadingView) findView(contentView, R.id.dk_common_loading_view);
        loadingLayout.setVisibility(View.GONE);
        // Runs inside onCreateView, so a pool passed to setRecycledViewPool after this point is
        // not applied.
        initRecyclerView();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated2 = true;
    }

    /**
     * Lets the host pause tracking when the whole page is hidden, whatever this tab's own visible
     * hint says.
     */
    public void onPageVisibilityChanged(boolean shown) {
        if (exposureHelper != null) {
            if (shown && getUserVisibleHint()) {
                exposureHelper.resume(true);
            } else {
                exposureHelper.pause();
            }
        }
    }

    /**
     * True while the adapter holds a draft; each time the tab becomes visible with a draft, the
     * display statistic is sent again.
     */
    private boolean draftShown = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change while the fragment stays resumed, so exposure is recomputed here
        // as well as in onResume and onPause.
        updateExposureState();
        if (draftShown && isVisibleToUser) {
            StatisticsReporter.onEvent("dk_personal_draft_display");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exposureHelper != null) {
            updateExposureState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureHelper != null) {
            updateExposureState();
        }
    }

    private void updateExposureState() {
        if (exposureHelper != null) {
            // A tab that is resumed but hidden, or visible but not resumed, is paused.
            if (isResumed() && getUserVisibleHint()) {
                exposureHelper.resume(true);
            } else {
                exposureHelper.pause();
            }
        }
    }

    /**
     * Limits the draft-display event from requestDraftCheck to once per fragment instance.
     */
    private boolean draftEventSent = false;

    /**
     * Before the view exists the value is only stored; initRecyclerView later passes it to the new
     * adapter.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        if (adapter != null) {
            adapter.setEmptyHeight(this.offset);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the presenter turns later lazy loads and draft checks into no-ops.
        setPresenter(null);
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    private void initRecyclerView() {
        layoutManager = new FixGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        layoutManager.setRecycleChildrenOnDetach(true);
        // Up to 26 detached item views are cached, and a shared pool keeps up to 26 views of view
        // type 2.
        recyclerView.setItemViewCacheSize(26);
        if (recycledViewPool != null) {
            recycledViewPool.setMaxRecycledViews(2, 26);
            recyclerView.setRecycledViewPool(recycledViewPool);
        }
        adapter = new AboutMeAdapter(type, showPageType);
        adapter.setEmptyHeight(offset);
        adapter.setReloadListener(this);
        recyclerView.setAdapter(adapter);
        exposureHelper.attach(recyclerView);
        loadingLayout.setVisibility(View.GONE);
        // Both the list and the loading layout stay hidden until showLoading first runs.
        recyclerView.setVisibility(View.GONE);
    }


    public int getType() {
        // Covers calls that arrive before onCreate has read the arguments.
        if (type == -1) {
            readArguments(getArguments());
        }
        return type;
    }


    @CallSuper
    public void resumeExposure(boolean clear) {
        if (clear) {
            if (exposureHelper != null) {
                exposureHelper.refresh();
            }
        }
    }

    @Override
    public boolean canPullToRefresh() {
        // True only when there is no activity or it is finishing; onItemClick ignores clicks in
        // that case.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onLoadError(boolean forRefresh, int code, String msg) {
        if (adapter != null) {
            // forRefresh is used as the error flag, so only a failed refresh shows the error
            // state, and a failed load-more clears it.
            adapter.setHasError(forRefresh);
        }
    }

    @Override
    public void onDataLoaded(boolean forRefresh, List<TopicEntity> data) {
        if (adapter != null) {
            adapter.setHasError(false);
        }
    }

    @Override
    public void onReload() {
        // A reload is requested by raising the parent's visible hint again; nothing is loaded here
        // directly.
        final Fragment parent = getParentFragment();
        if (parent != null && parent instanceof SVMineHomeNestScrollFragment) {
            parent.setUserVisibleHint(true);
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void setPresenter(ListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean show) {
        // A request to show loading is ignored while items are on screen, so a refresh keeps the
        // list visible; hiding always runs. The adapter and views must already exist.
        if (show && !ListUtils.isEmpty(adapter.getItems())) {
            return;
        }
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }

    @Override
    public void setLoadingState(boolean loading) {
        showLoading(loading);
    }

    @Override
    public void onDataChanged(ListContract.Presenter presenter) {
    }

    public void resetView() {
        if (recyclerView != null) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        // In the opus subclass this dispatches to its override, which sets null data on the
        // adapter and resets exposure.
        onDataLoaded(true, null);
    }

    public void onEventMainThread(DraftItem event) {
        requestDraftCheck();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        requestDraftCheck();
        // Only for showPageType 1 is an empty adapter redrawn each time the tab returns.
        if (adapter != null && adapter.isEmpty() && showPageType == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        requestDraftCheck();
        if (adapter != null && showPageType == 1) {
            adapter.refreshDrafts();
        }
    }

    public void requestDraftCheck() {
        // Drafts apply only to the signed-in user's own works list; other users and the likes list
        // never show one.
        if (presenter != null && presenter.isSelf() && getType() == SubType.OPUS) {
            DraftManager.getInstance().loadDrafts(new DraftListener.DraftSaveResultCallback() {
                @Override
                public void onDraftsLoaded(List<VideoDraft> drafts) {
                    super.onDraftsLoaded(drafts);
                    if (drafts != null && !drafts.isEmpty()) {
                        // Only the first draft in the returned list is shown.
                        adapter.setDraft(drafts.get(0));
                        draftShown = true;
                        if (!draftEventSent) {
                            draftEventSent = true;
                            StatisticsReporter.onEvent("dk_personal_draft_display");
                        }
                    } else {
                        // Clears any draft shown earlier, so removing the last draft also removes
                        // its cell.
                        adapter.setDraft((VideoDraft) null);
                        draftShown = false;
                    }
                }
            });
        }
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null) {
            return null;
        }
        final FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        // Only fully visible items count as playable.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        if (last < 0) {
            return null;
        }
        // For example, first -1 and last 5 give positions 0 to 5. A negative last means nothing is
        // fully visible, and null is also returned when first is greater than last.
        if (first < 0) {
            first = 0;
        }
        if (first > last) {
            return null;
        }
        if (adapter != null) {
            return adapter.collectPlayItems(recyclerView, first, last);
        }
        return null;
    }

    /**
     * Called with new arguments; refresh asks for the visible data to be reloaded.
     */
    public abstract void loadFromArguments(Bundle arguments, boolean refresh);
}
