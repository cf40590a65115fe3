/*
 * Shows a paged short-video list for one label taken from the arguments: latest, follow, daily
 * picks or a single sub-category. onCreate reads the label and builds a CategorySubDelegate
 * subclass, which picks the request protocol and opens the player when an item is tapped. The root
 * view is held weakly and reattached when the fragment view is recreated. The dataLoaded flag,
 * shared by onViewCreated and onFragmentVisible, makes the first load run once. pendingRefresh
 * records events that reach the follow page while it cannot reload, so the next onFragmentVisible
 * reloads.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogVideoListProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.LatestVideoProtocol;
import com.zaltatro.fanxing.shortvideo.ui.presenter.CategorySubDelegate;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FocusMvProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 短视频分类列表：基类，可支持：最新 / 关注 / 每日精选 / 某分类里的视频列表
 */
public class BaseSubCategoryVideoListFragment extends BasePagerFragment {

    /**
     * onCreate appends the label's string form, so each instance logs under a tag for its own
     * label.
     */
    private String logTag = "ShortVideoSubCategoryFragment";

    /**
     * Built once in onCreate; while it is null, onCreateView falls back to the superclass view and
     * the refresh paths do nothing.
     */
    private CategorySubDelegate listController;
    private ShortVideoLabel categoryLabel;
    private long lastRefreshTime = 0;
    /**
     * Set when a follow-page event arrives while the page is hidden or has no controller; cleared
     * and acted on in onFragmentVisible.
     */
    private boolean pendingRefresh = false;
    private boolean dataLoaded = false;
    /**
     * Held weakly, so a detached root view that nothing else references can be reclaimed and is
     * then rebuilt.
     */
    private WeakReference<View> cachedViewRef;// 缓存的根View

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryLabel = bundle.getParcelable("KEY_CATEGORY_INFO");
        }
        // A default label keeps every later isXxxMv() call and the tag concatenation off a null
        // reference when the argument is missing.
        if (categoryLabel == null) {
            categoryLabel = new ShortVideoLabel();
        }

        if (listController == null) {
            listController = createListController();
        }

        logTag += categoryLabel;
    }

    private CategorySubDelegate createListController() {
       // The anonymous subclass reads categoryLabel from the fragment each time it is called, so
       // it uses the label set in onCreate.
       return new CategorySubDelegate(getActivity(), categoryLabel) {

           @Override
            public FxProtocolClient createRequest() {
                // Returns no request once the fragment is detached from its activity.
                if (BaseSubCategoryVideoListFragment.this.getActivity() == null) {
                    return null;
                }

                // The checks run in a fixed order and the first matching label type picks the
                // protocol; a label that matches none gets no request.
                if (categoryLabel.isNewsMv()) {
                    return new LatestVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity());

                } else if (categoryLabel.isFocusMv()) {
                    return new FocusMvProtocol(BaseSubCategoryVideoListFragment.this.getActivity());

                } else if (categoryLabel.isDayMv()) {
                    return new DailyVideoProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), 30);

                } else if (categoryLabel.isSubCategoryMv()) {
                    return new CatalogVideoListProtocol(BaseSubCategoryVideoListFragment.this.getActivity(), categoryLabel.getId());

                }

                return null;
            }

           @Override
           public void onOpusClicked(ArrayList<OpusInfo> entityArrayList, OpusInfo entity, int page) {
               Bundle bundle = new Bundle();

               // Stays empty unless the label is a sub-category, so only that event carries a
               // source id.
               String sourceId = "";// 分类ID
               String event = "";
               if (categoryLabel.isSubCategoryMv()) {
                   bundle.putInt("key.sub.category.id", categoryLabel.getId());
               }

               bundle.putInt("key.from", getFromType());
               // indexOf finds the first element equal to the tapped entity, or -1 if it is not in
               // the list.
               bundle.putInt("key.position", entityArrayList.indexOf(entity));/*当前Item位置*/
               bundle.putInt("key.page.index", page);/*页号*/

               // The player gets a new ArrayList, so later changes the delegate makes to its own
               // list do not reach the player.
               ActivityHelper.openPlayer(BaseSubCategoryVideoListFragment.this.hostActivity, bundle, new ArrayList<>(entityArrayList));

               if (categoryLabel.isSubCategoryMv()) {
                   sourceId = "" + categoryLabel.getId();
                   event = "dk_class_item_list_video_enter";
               } else if (categoryLabel.isDayMv()) {
                   event = "dk_class_dailyEssence_video_enter";
               }

               String id = entity.getId();
               // Only sub-category and daily-pick taps report an event; the other labels leave the
               // event empty and skip reporting.
               if (!TextUtils.isEmpty(event)) {
                   StatisticsReporter.onEvent(event, id, sourceId);
               }
           }

           // Checked in order, city first; a label matching none of the checks keeps the default
           // of 100.
           private int getFromType() {
               int from = 100;
               if (categoryLabel.isCityMv()) {
                   from = 102;

               } else if (categoryLabel.isNewsMv()) {
                   from = 122;

               } else if (categoryLabel.isFocusMv()) {
                   from = 101;

               } else if (categoryLabel.isDayMv()) {
                   from = 104;

               } else if (categoryLabel.isSubCategoryMv()) {
                   from = 103;
               }

               return from;
           }
       };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listController == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        WeakReference<View> wfv = cachedViewRef;
        View fv = wfv != null ? wfv.get() : null;
        // The view is built only on the first call, or after the weak reference was cleared or
        // reclaimed.
        if (fv == null) {
            fv = listController.createView(inflater, container);
            cachedViewRef = new WeakReference<>(fv);
        } else {
            // Android rejects adding a view that already has a parent, so the cached view is
            // detached first. Only the cached view is removed from that old parent.
            ViewGroup parent = (ViewGroup) fv.getParent();
            if (parent != null) {
                parent.removeView(fv);
            }
        }

        return fv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.debug(logTag, "onViewCreated");

        // The dataLoaded flag is shared with onFragmentVisible, so the first load happens only once.
        // The loading state is shown before the request starts.
        if (getUserVisibleHint() && !dataLoaded) {
            dataLoaded = true;

            PagedLoader refresher = listController.getRefresher();
            if (refresher != null) {
                // The empty view switches to its loading state only if the delegate already
                // exposes a refresher.
                refresher.getEmptyView().showLoading();
            }

            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");

        // Resuming marks the list as visible to the delegate; the playing flag also requires the
        // user-visible hint.
        updateVisibility(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFragmentVisible() {
        // The first page resume loads if the view has not already done so. Later resumes reload
        // only while the list is empty or a follow change arrived while hidden.
        if (!dataLoaded) {
            dataLoaded = true;
            refreshList();
        } else if (listController != null && (listController.isEmpty() || pendingRefresh)) {
            pendingRefresh = false;
            refreshList();
        }
        updateVisibility(true);
    }

    @Override
    public void onFragmentInvisible() {
        updateVisibility(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        updateVisibility(false);
    }

    /**
     * The first argument combines the user-visible hint with the resumed state. The second is the
     * caller's own visible flag, so the delegate can tell page visibility from lifecycle state.
     */
    private void updateVisibility(boolean visible) {
        if (listController != null) {
            listController.onPlayStateChanged(getUserVisibleHint() && isResumed(), visible);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The delegate is released and the cached view dropped, so no view outlives this
        // attachment.
        if (listController != null) {
            listController.release();
        }

        if (cachedViewRef != null) {
            cachedViewRef.clear();
            cachedViewRef = null;
        }
    }

    @Override
    public void onEventMainThread(ShortVideoEvent event) {
        super.onEventMainThread(event);

        // Events are ignored once the host is no longer valid.
        if (isHostInvalid()) {
            return;
        }

        // 只处理“关注”
        if (!categoryLabel.isFocusMv()) {
            return;
        }

        // It reloads at once only when the page is visible; otherwise the reload is deferred to
        // onFragmentVisible through pendingRefresh.
        if (event != null && listController != null && getUserVisibleHint()) {
            refreshList();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Same deferral rule as for ShortVideoEvent, applied to live-room events on the follow page.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        if (isHostInvalid())
            return;


        // 只处理“关注”
        if (!categoryLabel.isFocusMv()) {
            return;
        }

        if (event != null && listController != null && getUserVisibleHint()) {
            refreshList();
        } else {
            pendingRefresh = true;
        }
    }

    private void refreshList() {
        if (listController == null) return;
        listController.loadWithListener(true, new CategorySubDelegate.OnLoadedListener() {
            @Override
            public void onLoaded() {
                // elapsedRealtime is monotonic, so the stored time does not move with wall-clock
                // changes.
                lastRefreshTime = SystemClock.elapsedRealtime();
            }
        });
    }
}
