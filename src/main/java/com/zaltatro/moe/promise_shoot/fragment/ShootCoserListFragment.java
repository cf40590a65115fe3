/*
 * Shows a paged list of cosers filtered by a chosen city, built on the TDataListFragment list
 * template. Replies from the CoserListDetailRequest logic arrive in onLogicCallback keyed by
 * fromWhere. One reply fills the city list and picks a default city, one hands coser rows to the
 * adapter, and a third hides the adapter's empty view and installs a scroll listener for the top
 * city bar. Tapping the city label opens a popup of the loaded cities. A pick relabels both city
 * views, restarts paging through reload and shows a loading dialog that the next callback closes.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.promise_shoot.adapter.ShootCoserListAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserListDetailRequest;
import com.zaltatro.moe.promise_shoot.view.ViewHolder;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;

import java.util.ArrayList;

public class ShootCoserListFragment extends TDataListFragment {
    /**
     * Top bar holding the city label; once the scroll listener is installed, its visibility
     * follows the adapter's title view.
     */
    private ViewGroup coserListLayout;
    private TextView cityChooseTv;
    /**
     * Null whenever no loading dialog is showing; both the dismiss listener and dismissCityDialog
     * reset it.
     */
    private LoadingDialog2 cityDialog;
    /**
     * Filled only from the city-list reply; the popup rows index into it by position.
     */
    private ArrayList<String> cities = new ArrayList<>();
    /**
     * Empty until a default or picked city is set, and sent as-is with each page request.
     */
    private String city = "";
    /**
     * This is the first argument of requestCoserList. onRefresh sets it to 1, and the city-list
     * reply sets it to 0.
     */
    private int pageIndex = 1;
    /**
     * Guards addLoadMoreScrollListener so that repeated callbacks attach only one listener.
     */
    private boolean scrollListenerAdded = false;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootCoserListFragment newInstance() {
        return new ShootCoserListFragment();
    }

    /**
     * Each call builds a new request bound to this fragment's tag and to this fragment, so
     * createLogic and newLogic get separate instances.
     */
    protected CoserListDetailRequest createPresenter() {
        return new CoserListDetailRequest(tag, this);
    }

    @Override
    protected void bindViews(View findView) {
        super.bindViews(findView);
        coserListLayout = (ViewGroup) findView.findViewById(R.id.coser_list_layout);
        cityChooseTv = (TextView) findView.findViewById(R.id.city_choose_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        HomeTracker.reportHomeFeedExposure();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        coserListLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

            }
        });
        cityChooseTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The city label is wrapped in a ViewHolder and passed straight to
                // onEventMainThread, which builds the popup from the current cities list.
                onEventMainThread(new ViewHolder(cityChooseTv));
            }
        });
    }

    @Override
    public void onLogicCallback(UIGeter reply, int fromWhere) {
        // Closing the dialog before any case handling means every reply, whatever its fromWhere,
        // ends the loading state shown after a city pick.
        dismissCityDialog();
        super.onLogicCallback(reply, fromWhere);
        switch (fromWhere) {
            // city list loaded
            case 100:
                pageIndex = 0;
                // The reply object is cast without a check, so the logic must return an
                // ArrayList<String> for this case.
                cities = (ArrayList<String>) reply.getReturnObject();
                // A city the user has already picked is kept; only an empty city is replaced by
                // the first entry.
                if (TextUtils.isEmpty(city))
                    applyDefaultCity();
                break;
            // coser list loaded
            case 101:
                ((ShootCoserListAdapter) adapter).setCoserList((ArrayList) reply.getReturnObject());
                break;
            // Turns off the adapter's empty-view flag, which handleEmpty reads through
            // isEmptyVisible, and installs the scroll listener.
            case 32500:
                ((ShootCoserListAdapter) adapter).setEmptyVisible(false);
                addLoadMoreScrollListener();
                break;
        }
    }

    /**
     * With a null or empty list nothing changes and city stays "". For cities ["A","B"], city
     * becomes "A", the label reads "A " with the format's trailing space, and the adapter gets "A"
     * as its keyword.
     */
    private void applyDefaultCity() {
        if (cities != null && cities.size() > 0) {
            city = cities.get(0);
            cityChooseTv.setText(String.format("%s ", city));
            ((ShootCoserListAdapter) adapter).setKeyword(cities.get(0));
        }
    }

    private void addLoadMoreScrollListener() {
        if (scrollListenerAdded)
            return;
        scrollListenerAdded = true;
        RecyclerView rv = listView.getRecyclerView();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View titleView = ((ShootCoserListAdapter) adapter).getTitleView();
                // A top at or below zero means the title view is still in view at the top of the
                // list, so the top bar is hidden; once the title scrolls past (negative top), the
                // bar is shown. INVISIBLE keeps the bar's layout space, and the visibility checks
                // skip redundant setVisibility calls on each scroll.
                if (titleView.getTop() >= 0) {
                    if (coserListLayout.getVisibility() == View.VISIBLE)
                        coserListLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (coserListLayout.getVisibility() != View.VISIBLE)
                        coserListLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_shoot_coser_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Pages are requested 1-based, so with the base pageIndex 0 the request is for page 1. The second
     * argument is always 0.
     */
    @Override
    protected void requestPageData() {
        ((CoserListDetailRequest) logic).requestCoserList(pageIndex, 0, super.pageIndex + 1, pageSize, city);
    }

    /**
     * Every cast of adapter to ShootCoserListAdapter in this class depends on this method
     * returning that type.
     */
    protected ShootCoserListAdapter createAdapter() {
        return new ShootCoserListAdapter(this, dataList);
    }

    /**
     * While the adapter's empty view is hidden, an empty reply does not reach the base empty
     * handling. If nothing has been loaded yet (totalCount 0) the rows are cleared, and load-more
     * is marked NO_MORE.
     */
    @Override
    protected void handleEmpty() {
        if (!((ShootCoserListAdapter) adapter).isEmptyVisible()) {
            if (totalCount == 0)
                dataList.clear();
            if (listView.getLoadMoreView() != null)
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            ((ShootCoserListAdapter) adapter).notifyDataSetChanged();
            return;
        }
        super.handleEmpty();
    }

    private void showCityDialog() {
        // Created lazily. The dismiss listener clears the field, so the next call builds a fresh
        // dialog instead of reusing a dismissed one.
        if (cityDialog == null) {
            cityDialog = new LoadingDialog2(getContext());
            cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cityDialog = null;
                }
            });
        }
        if (cityDialog != null && !cityDialog.isShowing())
            cityDialog.show();
    }

    private void dismissCityDialog() {
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.cancel();
            cityDialog = null;
        }
    }

    @Override
    protected void onRefresh() {
        // Set before super.onRefresh so that any page request it starts passes 1 as the first
        // argument of requestCoserList.
        pageIndex = 1;
        super.onRefresh();
    }

    /**
     * Restarts paging from page 1 for a new city. When offline, no request is made. With no rows,
     * the no-network view is shown. With existing rows, they are kept, totalCount is set to their
     * count, a toast is shown and the refresh indicator is reset.
     */
    private void reload() {
        totalCount = super.pageIndex = 0;
        if (!ScreenUtils.isNetworkAvailable(getActivity())) {
            if (dataList.size() == 0) {
                showNetworkError();
            } else {
                totalCount = dataList.size();
                showToast(R.string.err_no_net);
                if (listView.getRefreshView() != null)
                    listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
            }
            return;
        }
        requestPageData();
    }

    public void onEventMainThread(ViewHolder holder) {
        if (holder.getView() != null) {
            View popView = LinearLayout.inflate(getContext(), R.layout.pop_shoot_coser_list_city_more, null);
            final LinearLayout itemLayout = (LinearLayout) popView.findViewById(R.id.item_layout);
            // Rows are added to itemLayout before show, one per entry of cities; a null or empty
            // cities list leaves the popup with no rows.
            final FilterPopupWindow popupWindow = new FilterPopupWindow(getActivity(), popView, holder.getView());
            for (int i = 0; cities != null && i < cities.size(); i++) {
                TextView itemTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pop_shoot_coser_list_city_more_item, itemLayout, false);
                itemTv.setText(cities.get(i));
                // Each row's tag is its index, read back on click and looked up in cities at that
                // moment; the third row has tag 2 and picks cities.get(2).
                itemTv.setTag(i);
                itemTv.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // A pick updates both city labels (top bar and adapter title view),
                        // reloads, and then, when online, shows the loading dialog, which the
                        // next logic callback closes.
                        city = cities.get((int) v.getTag());
                        cityChooseTv.setText(String.format("%s ", city));
                        View view = ((ShootCoserListAdapter) adapter).getTitleView();
                        TextView headerChooseTv = (TextView) view.findViewById(R.id.city_choose_tv);
                        headerChooseTv.setText(String.format("%s ", city));
                        popupWindow.dismiss();
                        reload();
                        // The network is checked again because reload makes no request when
                        // offline. The dialog is shown only when a request was sent and a callback
                        // will close it.
                        if (ScreenUtils.isNetworkAvailable(getActivity()))
                            showCityDialog();
                    }
                });
                itemLayout.addView(itemTv);
            }
            popupWindow.show();
        }
    }
}
