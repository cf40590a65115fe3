/*
 * Shows a two-column grid of short videos for a chosen region, paged from CityOpusProtocol through
 * the inner CityListLoader. The region comes from cached LocationPrefs values, a location fix from
 * LocationHelper, or a manual pick in CityPickerDialog. Each newly set region is saved, posted on
 * EventBus as a LocationChangedEvent, and followed by reloadList. The fields areaId, gaodeCode,
 * pendingRefresh, needScrollToTop and maxBrowseDepth are shared by the scroll listener, the
 * location callbacks and the loader, whose onSuccess either replaces or appends adapter data.
 * Scroll-idle events and first-page loads feed exposure and browse-depth statistics, while resume
 * and visibility state drive the GIF tracker and display timers.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.helper.StatusViewController;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.picker.CityPickerDialog;
import com.zaltatro.fanxing.core.location.picker.OnCitySelectedListener;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.category.event.LocationChangedEvent;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LocationPrefs;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.EventListener;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.module.homepage.adapter.OpusListAdapter;
import com.zaltatro.shortvideoapp.module.homepage.protocol.CityOpusProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosting the city video list; it is the click target for the back button and for adapter
 * items, and it supplies the currently visible items to the GIF ExposureTracker.
 */
public class CityFragment extends BaseFragment implements View.OnClickListener, ExposureTracker.ExposureListener, ShortVideoAdapter.OpusClickListener
{
    private String provinceName;
    private String cityName;
    private String gaodeCode;
    private String areaId;
    private CityPickerDialog cityPickerDialog;
    private CityListLoader pageLoader;
    /**
     * Set when a new region is picked or a refresh event arrives; updateList consumes it on the
     * next successful page and scrolls the grid back to position 0.
     */
    private boolean needScrollToTop = false;
    private StatusViewController statusView;
    private ShortVideoAdapter adapter;
    private Context appContext;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    /**
     * Becomes true only in onLocationResolved; while false, onResume and setUserVisibleHint keep
     * calling requestLocation.
     */
    private boolean locationResolved = false;
    private LocationHelper locationHelper;
    /**
     * 0 when a city was picked or a location fix succeeded, 1 when only a province was picked; the
     * value is stored with LocationPrefs and sent in LocationChangedEvent.
     */
    private int locationType;
    /**
     * True from onRefresh until the next success or failure; while true, the next successful page
     * replaces the adapter data instead of being appended.
     */
    private boolean pendingRefresh = false;
    /**
     * Highest last-visible index reported so far; it only grows while scrolling and is reset to 0
     * by onRefresh and by the refresh event.
     */
    private int maxBrowseDepth;
    private String logTag = "CityFragment";
    private TextView cityNameView;
    private View backButton;
    private ExposureTracker listPlayGifHelper;
    private View emptyView;
    private ComponentHost facade;
    /**
     * Keeps the "no more data" toast to one showing per visit to the bottom of the list; it is
     * cleared once the list can scroll down again.
     */
    private boolean emptyToastShown = false;
    private ExposureReporter exposureTracker;

    /**
     * Handles paging, the end-of-list toast, browse-depth statistics and exposure reporting, all
     * driven by scroll-state changes rather than by each scrolled pixel.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            int visibleItemCount = layoutManager.getItemCount();
            layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Checked on every state change, not only on idle; getItemCount gives the total item
            // count, and TwoThirdsRefreshStrategy decides from that, the last visible index and
            // hasMore whether the next page should load.
            if (pageLoader != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItem, visibleItemCount, pageLoader.hasMore()))
            {
                pageLoader.loadMore(true);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                // canScrollVertically(1) is false once the list is at its bottom edge; the toast
                // only appears if the loader also reports no further pages.
                if (!CityFragment.this.recyclerView.canScrollVertically(1))
                {
                    if (pageLoader != null && !pageLoader.hasMore() && !emptyToastShown)
                    {
                        emptyToastShown = true;
                        ToastUtils.showToastWithDuration(getContext(), R.string.sv_common_has_no_data, Toast.LENGTH_SHORT);
                    }
                }
                else
                {
                    emptyToastShown = false;
                }
                //深度浏览曝光
                if (lastVisibleItem > maxBrowseDepth)
                {
                    maxBrowseDepth = lastVisibleItem;
                    StatisticsReporter.onEvent("dk_city_browse_depth", maxBrowseDepth + "");
                }
                //列表项曝光
                exposureTracker.track(adapter.getItems());

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Receives the picker's result; a null cityInfo means only a province was chosen.
     */
    private OnCitySelectedListener cityLocationListener = new OnCitySelectedListener()
    {
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onCitySelected(ProvinceInfo provinceInfo, CityInfo cityInfo)
        {
            // The province fields are overwritten in both branches, so a province-only pick keeps
            // areaId but clears the city fields below.
            provinceName = provinceInfo.areaName;
            areaId = provinceInfo.areaId;
            if (cityInfo == null)
            {
                // Clearing gaodeCode while areaId stays set makes requestPage take its else
                // branch, sending a null city code together with the province id.
                cityName = null;
                gaodeCode = null;
                locationType = 1;
                LocationPrefs.saveLocation(getActivity(), locationType, provinceInfo.areaId, provinceInfo.areaName, null, null);
                EventBus.getDefault().post(new LocationChangedEvent(locationType, provinceInfo.areaId, provinceInfo.areaName, null, null));
                cityNameView.setText(provinceInfo.areaName);
            }
            else
            {
                cityName = cityInfo.cityName;
                gaodeCode = cityInfo.gaodeCode;
                //页面显示
                if (!TextUtils.isEmpty(locationHelper.getCityName()) && !TextUtils.isEmpty(cityName))
                {
                    // Picking a city other than the located one shows that city's name; picking
                    // the located city shows the same-city label string instead.
                    if (!locationHelper.getCityName().equals(cityName))
                    {
                        cityNameView.setText(cityName);
                    }
                    else
                    {
                        cityNameView.setText(hostActivity.getResources().getString(R.string.fx_cate_same_city_activity_lable));
                    }
                }
                //post事件发送定位信息
                locationType = 0;
                LocationPrefs.saveLocation(getActivity(), locationType, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode,
                        cityInfo.cityName);
                EventBus.getDefault().post(new LocationChangedEvent(locationType, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode,
                        cityInfo.cityName));
            }
            // Scroll-to-top must be set before reloadList, because updateList reads and clears the
            // flag when the reloaded page arrives.
            needScrollToTop = true;
            reloadList(true);
            StatisticsReporter.onEvent("dk_city_select_success");

        }
    };

    /**
     * Sets up the adapter, the presenter hookup and both trackers before any view exists, so that
     * initViews can attach them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new OpusListAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        appContext = getActivity().getApplicationContext();
        // The refresh presenter is registered only when the host context implements FacadeHolder
        // and returns a non-null facade; otherwise refresh event 502 never reaches this fragment.
        if (getContext() instanceof FacadeHolder)
        {
            facade = ((FacadeHolder) getContext()).getFacade();
            if (facade != null)
            {
                facade.providePresenter(new RefreshEventReceiver(facade));
            }
        }
        listPlayGifHelper = new ExposureTracker();
        listPlayGifHelper.setListener(this);

        // The reporter asks back for the visible range and builds per-item entries;
        // getVisibleRange returns null until initViews has created layoutManager.
        exposureTracker = new ExposureReporter<>("dk_home_city_exposure",
                new ExposureReporter.Callback<OpusInfo>()
                {
                    @Override
                    public int[] getVisibleRange()
                    {
                        return layoutManager != null
                                ? new int[]{layoutManager.findFirstVisibleItemPosition(),
                                layoutManager.findLastVisibleItemPosition()} : null;
                    }

                    @Override
                    public BrowesDepthEntity buildBrowseDepth(OpusInfo opusInfo, int position)
                    {
                        // A null item yields no entry; otherwise the entry stores the video id and
                        // the adapter position as a string, for example position 4 gives "4".
                        if (opusInfo == null) return null;
                        BrowesDepthEntity entity = new BrowesDepthEntity();
                        entity.videoId = opusInfo.id;
                        entity.position = position + "";
                        return entity;
                    }

                    @Override
                    public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo opusInfo, int pageIndex, int pageSize, int postion)
                    {
                        return null;
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dk_homepage_city_fragment, container, false);
    }

    /**
     * initViews must run first, because it creates pageLoader, which reloadList needs;
     * restoreLocationCache then fills the region fields that requestPage reads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        restoreLocationCache();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Location is requested and display time is measured only while the fragment is the
        // visible page; the GIF state is updated in every case.
        if (getUserVisibleHint())
        {
            if (!locationResolved)
            {
                requestLocation();
            }
            DurationStats.start("dk_city_display_duration");
        }
        updatePlayGifState();

    }

    /**
     * Pausing stops GIF playback through updatePlayGifState, since isResumed() is now false, and
     * stops the display timer only if the page was visible.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        updatePlayGifState();
        if (getUserVisibleHint())
        {
            DurationStats.stop("dk_city_display_duration");
        }
    }

    /**
     * Does nothing before initViews has created pageLoader, so calls from early callbacks are
     * ignored.
     */
    private void reloadList(boolean shouldShowLoading)
    {
        if (pageLoader == null)
        {
            return;
        }
        pageLoader.setShowLoading(shouldShowLoading);
        pageLoader.refresh(true);
    }

    /**
     * GIFs play only when the fragment is both resumed and the visible page; any other combination
     * pauses them.
     */
    private void updatePlayGifState()
    {
        if (listPlayGifHelper != null)
        {
            if (isResumed() && getUserVisibleHint())
            {
                listPlayGifHelper.resume(true);
            }
            else
            {
                listPlayGifHelper.pause();
            }
        }
    }

    /**
     * Reads from appContext, which is set in onCreate, so this call is only valid after onCreate;
     * locationResolved stays false, so a fresh location fix is still requested.
     */
    private void restoreLocationCache()
    {
        locationType = LocationPrefs.getLocationType(appContext);
        provinceName = LocationPrefs.getProvinceName(appContext);
        areaId = LocationPrefs.getAreaId(appContext);
        cityName = LocationPrefs.getCityName(appContext);
        gaodeCode = LocationPrefs.getGaodeCode(appContext);
    }

    /**
     * Builds the loader and the list; the loader's refresh layout and list layout use the same
     * view id, and statusView is the loader's empty view, shared by every show* method below.
     */
    private void initViews(View root)
    {
        StubViewUtils.setupStubView(getActivity(), root.findViewById(R.id.sv_stubs_view));
        pageLoader = new CityListLoader(getActivity());
        pageLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.attachView(root.findViewById(R.id.homepage_city_root_layout));
        this.statusView = pageLoader.getEmptyView();
        cityNameView = (TextView) root.findViewById(R.id.fx_switch_city);
        cityNameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker is created once and reused; each showing preselects the current
                // province and city names.
                if (cityPickerDialog == null)
                {
                    cityPickerDialog = new CityPickerDialog(hostActivity, cityLocationListener, 1);
                }
                cityPickerDialog.showPicker(provinceName, cityName);
            }
        });
        backButton = root.findViewById(R.id.fx_city_back);
        backButton.setOnClickListener(this);

        // Two columns, vertical, not reversed.
        layoutManager = new FixGridLayoutManager(hostActivity, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setDebugTag("CategorySubDelegate##RecyclerView");
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        //列表页展开Gif动画
        if (listPlayGifHelper != null)
        {
            listPlayGifHelper.attach(recyclerView);
        }
    }

    /**
     * Only an active call does anything; onSuccess passes true when the page replaced the data or
     * the list had been empty.
     */
    public void setPlayGifActive(boolean active)
    {
        if (active && listPlayGifHelper != null)
        {
            listPlayGifHelper.refresh();
        }
    }

    /**
     * Each call adds a fresh one-shot listener; both callbacks remove it before doing anything
     * else, so a single location result is handled at most once per listener.
     */
    private void requestLocation()
    {
        if (locationHelper == null)
        {
            locationHelper = LocationHelper.getInstance(getActivity());
        }
        locationHelper.addListener(new LocationTask.LocationCallback()
        {

            @Override
            public void onLocationSuccess(LocationTask.LocationInfo location, int retry)
            {
                locationHelper.removeListener(this);
                // Results arriving after the host has become invalid (as isHostInvalid() reports)
                // are dropped after the listener is removed.
                if (isHostInvalid())
                    return;
                if (locationHelper.getLocation() == null)
                {
                    // A code of -1 is neither 12 nor 13, so the failure branch below does nothing
                    // further; locationResolved stays false and the next resume or visibility
                    // change asks again.
                    onLocationFailed(-1);
                    return;
                }
                String areaIdStr = "";
                String provinceNameStr = locationHelper.getProvince();
                String gaodeCodeStr = locationHelper.getCityCode();
                String cityNameStr = locationHelper.getCityName();

                // Since areaIdStr is the empty string, the first group is always true, so this
                // failure path is taken exactly when the city code or the city name is empty.
                if ((TextUtils.isEmpty(areaIdStr) || TextUtils.isEmpty(provinceNameStr)) && (TextUtils.isEmpty(gaodeCodeStr) || TextUtils.isEmpty(cityNameStr)))
                {
                    onLocationFailed(-1);
                    return;
                }
                areaId = areaIdStr;
                provinceName = provinceNameStr;
                gaodeCode = gaodeCodeStr;
                cityName = cityNameStr;
                locationType = 0;
                LocationPrefs.saveLocation(hostActivity, locationType, areaId, provinceName, gaodeCode, cityName);
                EventBus.getDefault().post(new LocationChangedEvent(locationType, areaId, provinceName, gaodeCode, cityName));
                onLocationResolved();
            }

            // Only retry codes 12 and 13 change the UI; any other code leaves the list and the
            // label as they are.
            @Override
            public void onLocationFailed(int retry)
            {
                locationHelper.removeListener(this);
                if (isHostInvalid())
                    return;
                if (retry == 12 || retry == 13)
                {
                    locationResolved = false;
                    // The permission dialog is shown only while TopicFlags.enabled is false; after
                    // it has been shown once, later failures go straight to the empty state with
                    // the city label hidden.
                    if (!TopicFlags.enabled)
                    {
                        TopicFlags.enabled = true;
                        showLocationPermissionDialog();
                    }
                    else
                    {
                        showCityEmpty();
                        cityNameView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        locationHelper.start();

    }

    /**
     * Empty state for a missing location: its action button opens the app's settings page, and the
     * retry listener is cleared so tapping retry does not reload.
     */
    private void showCityEmpty()
    {
        statusView.setEmptyText(getActivity().getString(R.string.sv_homepage_city_list_empty));
        statusView.setEmptyImage(R.drawable.dk_pub_empty_img_city_240x240);
        statusView.setActionText(getActivity().getString(R.string.sv_homepage_city_refresh_text));
        statusView.showEmpty();
        statusView.setActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityHelper.openAppDetailSettings(getActivity());
            }
        });
        statusView.setOnRetryClickListener(null);

    }

    /**
     * Only prepares the list-empty texts and the retry action; CityListLoader.showEmpty calls this
     * before its own super.showEmpty displays it.
     */
    private void showListEmpty()
    {
        statusView.setEmptyText(getActivity().getString(R.string.sv_list_data_empty));
        statusView.setEmptyImage(R.drawable.dk_pub_empty_img_works_240x240);
        statusView.setActionText("");
        statusView.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a network connection, retry only shows a toast and does not reload.
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext()))
                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                else
                    reloadList(true);
            }
        });
        statusView.setActionClickListener(null);
    }

    /**
     * Sets no error text of its own; the text comes from onLoadFailed or from the loader's
     * network-error view.
     */
    private void showErrorRetry()
    {
        statusView.setActionText("");
        statusView.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext()))
                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                else
                    reloadList(true);
            }
        });
        statusView.setActionClickListener(null);
    }


    /**
     * The dialog cannot be dismissed by touching outside it, so the user must choose: the right
     * button opens app settings, the left one shows the city empty state.
     */
    private void showLocationPermissionDialog()
    {
        Logger.debug(logTag, "LocationTask getLocationPermissionDialog ");
        DialogUtils.showInflatedDialog(getActivity(), R.layout.dk_homepage_city_open_loaction_dailog_layout,
                R.id.fx_custom_dialog_right_btn, R.id.fx_custom_dialog_left_btn, new DialogUtils.ButtonListener()
                {
                    @Override
                    public void onPositive(DialogInterface dialog)
                    {
                        ActivityHelper.openAppDetailSettings(getActivity());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog)
                    {
                        showCityEmpty();
                        cityNameView.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(false);
    }

    /**
     * Marks the location as handled so later resumes skip requestLocation, then reloads with the
     * loading indicator.
     */
    private void onLocationResolved()
    {
        locationResolved = true;
        reloadList(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // With a known location, the list reloads on every show; the loading indicator appears
            // only when the adapter has no items yet.
            if (locationResolved)
            {
                reloadList(adapter == null || adapter.getItems().isEmpty());
            }
            else if (isResumed())
            {
                requestLocation();
            }
            // Both timers start when the page is shown and stop when it is hidden; onResume and
            // onPause handle only the display timer.
            DurationStats.start("dk_city_display_duration");
            DurationStats.start("dk_city_stop_duration");
        }
        else
        {
            DurationStats.stop("dk_city_display_duration");
            DurationStats.stop("dk_city_stop_duration");
        }
        updatePlayGifState();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (exposureTracker != null)
        {
            exposureTracker.release();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.fx_city_back)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(View v, int position)
    {

    }

    /**
     * Opens the player with a copy of all loaded items, the index of the tapped one and the
     * current page; nothing happens when LoginChecker.checkLogin() returns false.
     */
    @Override
    public void onItemClick(OpusInfo opusInfo, int position)
    {
        if (!LoginChecker.checkLogin())
            return;
        if (opusInfo != null && adapter != null)
        {
            ArrayList<OpusInfo> list = new ArrayList<OpusInfo>(adapter.getItems());
            // The singleton is fetched again because locationHelper stays null until
            // requestLocation or requestPage has run.
            locationHelper = LocationHelper.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("key.province.code", locationHelper.getProvince());
            bundle.putString("key.city.code", locationHelper.getCityCode());
            bundle.putDouble("key.lon", locationHelper.getLongitude());
            bundle.putDouble("key.lat", locationHelper.getLatitude());
            bundle.putInt("key.from", 102);
            // indexOf uses equals on the copied list; an item not found there would give -1.
            bundle.putInt("key.position", list.indexOf(opusInfo));
            bundle.putInt("key.page.index", pageLoader.getCurrentPage());
            ActivityHelper.openPlayer(hostActivity, bundle, list);
        }

    }

    @Override
    public void onAuthorClick(OpusInfo opusInfo)
    {
        ActivityHelper.openMineHome(getActivity(), opusInfo.getKugou_id());

    }

    /**
     * Supplies the GIF tracker with the items currently on screen.
     */
    @Override
    public List<PlayGifItem> getPlayItems()
    {
        if (recyclerView == null)
        {
            return null;
        }
        FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || adapter == null)
        {
            return null;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // An empty list gives first and last positions of -1; first is clamped to 0, which is
        // greater than -1, so null is returned.
        if (firstPosition < 0)
        {
            firstPosition = 0;
        }
        if (firstPosition > lastPosition)
        {
            return null;
        }
        return adapter.collectPlayItems(recyclerView, firstPosition, lastPosition);
    }

    /**
     * Pager with a page size of 30 that fetches city videos and routes results into the fragment's
     * adapter, status view and statistics.
     */
    private class CityListLoader extends PagedLoader
    {

        private boolean hasMore;

        public CityListLoader(Activity activity)
        {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty()
        {
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty()
        {
            showListEmpty();
            super.showEmpty();
        }

        @Override
        protected void onShowContent()
        {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE)
            {
                emptyView.setVisibility(View.GONE);
            }
            super.onShowContent();
        }

        /**
         * pendingRefresh is set before canRefresh() is checked; a permitted refresh restarts at
         * the first page, sets hasMore back to true so loadMore can run, and clears the browse
         * depth.
         */
        @Override
        protected void onRefresh()
        {
            pendingRefresh = true;
            if (canRefresh())
            {
                setPage(getFirstPage());
                if (!hasMore)
                {
                    setHasMore(true);
                }
                loadMore(true);
                maxBrowseDepth = 0;
                StatisticsReporter.onEvent("dk_city_refresh");
            }
        }

        @Override
        protected void requestPage(final LoadRequest request)
        {
            // A new protocol object is built for each page and filled with the coordinates and
            // region codes current at request time.
            CityOpusProtocol protocol = new CityOpusProtocol(getContext());

            setShowLoading(true);
            locationHelper = LocationHelper.getInstance(getContext());
            //gps坐标
            double gpsLon = locationHelper.getLongitude();
            double gpsLat = locationHelper.getLatitude();

            // Coordinates are sent only when neither value is -99999.0 or NaN; otherwise the
            // request carries only the region codes.
            if (gpsLat != -99999.0 && !Double.isNaN(gpsLat) && gpsLon != -99999.0 && !Double.isNaN(gpsLon))
            {
                protocol.setLongitude(gpsLon);
                protocol.setLatitude(gpsLat);
            }
            // When neither a picked province nor a city code is stored, the located city code is
            // used; otherwise the stored gaodeCode and areaId are sent, even if one of them is
            // null.
            if (TextUtils.isEmpty(areaId) && TextUtils.isEmpty(gaodeCode))
            {
                protocol.setCityCode(locationHelper.getCityCode());
            }
            else
            {
                protocol.setCityCode(gaodeCode);
                protocol.setProvinceCode(areaId);
            }
            protocol.fetch(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<OpusInfo>("hasNext", "list")
            {
                @Override
                public void onNetworkError()
                {
                    // A network error clears pendingRefresh and shows the retry-capable network
                    // error view.
                    onLoadEmpty();
                }

                @Override
                public void onFail(Integer errorCode, String msg)
                {
                    onLoadFailed(errorCode, msg, isFromCache(), request);
                }

                @Override
                public void onSuccess(boolean hasNext, List<OpusInfo> dataList)
                {
                    // Results for a destroyed loader are dropped before any state is touched.
                    if (CityListLoader.this.isDestroyed())
                    {
                        return;
                    }
                    // Both checks read pendingRefresh before updateList clears it; if the order
                    // were reversed, a refresh would be treated as a plain append.
                    boolean bool = pendingRefresh || CityListLoader.this.isDataEmpty();
                    if (request.getPage() == 1 || pendingRefresh)
                    {
                        exposureTracker.reset();//清空曝光项
                        exposureTracker.track(dataList, 500L);
                    }
                    updateList(dataList);
                    CityListLoader.this.hasMore = hasNext;
                    // The loader is given the full page size when more pages exist and 0
                    // otherwise; with a size of 30, hasNext true passes 30.
                    CityListLoader.this.onLoadSuccess(hasNext ? CityListLoader.this.getPageSize() : 0, isFromCache(), getStartTime());
                    setPlayGifActive(bool);
                }
            });
        }

        public void updateList(List<OpusInfo> dataList)
        {
            // The scroll happens before the data changes, so a newly picked region starts at the
            // top.
            if (needScrollToTop)
            {
                needScrollToTop = false;
                recyclerView.scrollToPosition(0);
            }
            if (pendingRefresh)
            {
                pendingRefresh = false;
                adapter.setData(dataList);
            }
            else
            {
                // The merged result, not the raw page, is passed to addData.
                List<OpusInfo> finalList = DisplayUtils.removeDuplicates(adapter.getItems(), dataList);
                adapter.addData(finalList);
            }
            // Makes the city label visible again after the location empty state has hidden it.
            cityNameView.setVisibility(View.VISIBLE);
        }

        private void onLoadEmpty()
        {
            if (isDestroyed())
                return;
            pendingRefresh = false;
            showErrorRetry();
            showNetworkError();
        }

        /**
         * Clears pendingRefresh, so the next successful page is appended unless another refresh
         * starts first.
         */
        private void onLoadFailed(Integer errorCode, final String msg, final boolean isLoadMore, final LoadRequest request)
        {
            if (isDestroyed())
                return;
            pendingRefresh = false;

            // The server message is shown only for error code 1100037 with a non-empty message;
            // for example, code 500 with any message shows the generic loading-failed text.
            if (errorCode == null || errorCode.intValue() != 1100037 || TextUtils.isEmpty(msg))
            {
                getEmptyView().setErrorText(getContext().getString(R.string.fx_common_loading_fail));
            }
            else
            {
                getEmptyView().setErrorText(msg);
            }
            statusView.setOnRetryClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!DeviceUtil.isNetworkAvailable(activity.getApplicationContext()))
                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.fx_network_error_off));
                    else
                        reloadList(true);
                }
            });
            showErrorRetry();
            onLoadFail(isLoadMore, errorCode, msg);
        }
    }

    public interface RefreshEventListener extends EventListener
    {

    }

    /**
     * Presenter registered in onCreate that lets the host trigger a scroll-to-top reload of this
     * list.
     */
    public class RefreshEventReceiver extends BasePresenter implements RefreshEventListener
    {

        public RefreshEventReceiver(ComponentHost facade)
        {
            super(facade);
        }

        @Override
        public void onEvent(int event, Bundle data)
        {
            // Reacts only to event 502 whose "extra_key_string" equals this class's name; any
            // other event, or a null bundle, is ignored.
            if (event == 502 && data != null && TextUtils.equals(data.getString("extra_key_string"), CityFragment.class.getName()))
            {
                needScrollToTop = true;
                reloadList(true);
                maxBrowseDepth = 0;
                StatisticsReporter.onEvent("dk_city_refresh");
            }

        }
    }
}
