/*
 * Shows a paged list of cosers filtered by a city and a level, with two chooser text views in a
 * bar above the list. The CoserListDetailRequest loader answers through onLogicCallback by request
 * code: 100 and 102 deliver the city and level choices, 101 replaces the adapter's coser list, and
 * 32500 turns off load-more and starts a scroll listener for the bar. Picking an entry in either
 * popup stores it in selectedCity or selectedLevel and copies it into the adapter's title view. It
 * then restarts paging through loadWithNetworkCheck and, when online, shows a loading dialog that
 * the next callback closes. loadState goes out with every page request: 1 at start and after a
 * pull refresh, 0 once a choice list has arrived.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.content.Context;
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
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.promise_shoot.adapter.ShootPhotoListAdapter;
import com.zaltatro.moe.promise_shoot.request.CoserListDetailRequest;
import com.zaltatro.moe.promise_shoot.view.ViewHolder;
import com.zaltatro.moe.promise_shoot.view.ViewWrapper;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;

import java.util.ArrayList;

public class ShootPhotoListFragment extends TDataListFragment {

    private TextView cityChooseTv;
    private TextView levelChooseTv;
    /**
     * Overlay filter bar; bindScrollToggle shows it only after the adapter's title view, which
     * holds the same two choosers, has scrolled above the list top.
     */
    private ViewGroup coserListLayout;

    /**
     * Both choice lists are replaced wholesale by whatever the loader returns, so every read below
     * checks for null before indexing.
     */
    private ArrayList<String> cityList = new ArrayList<>();
    private ArrayList<String> levelList = new ArrayList<>();
    /**
     * Empty until a default or a popup choice is set; until then requestPageData sends empty
     * strings as both filters.
     */
    private String selectedCity = "";
    private String selectedLevel = "";
    /**
     * First argument of every page request: starts at 1, set to 0 by the city and level callbacks,
     * and set back to 1 by onRefresh.
     */
    private int loadState = 1;
    /**
     * Makes bindScrollToggle add its listener only once, however many 32500 callbacks arrive.
     */
    private boolean scrollListenerAdded = false;

    /**
     * Non-null only while a dialog exists; both its dismiss listener and dismissLoadingDialog
     * clear it, so each showLoadingDialog after a dismissal builds a fresh one.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * Both hooks build a new CoserListDetailRequest; requestPageData casts listLoader to that
     * type, so the two must keep returning it.
     */
    @Override
    protected JsonListLoader newLogic() {
        return createPresenter();
    }


    public static ShootPhotoListFragment newInstance() {
        ShootPhotoListFragment fragment = new ShootPhotoListFragment();

        return fragment;
    }

    protected CoserListDetailRequest createPresenter() {
        return new CoserListDetailRequest(tag, this);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_shoot_photo_list;
    }

    /**
     * super.bindViews runs first so the base list views exist; the three views found here are used
     * from beginAction onward.
     */
    @Override
    protected void bindViews(View inflated) {
        super.bindViews(inflated);

        coserListLayout = (ViewGroup) inflated.findViewById(R.id.coser_list_layout);
        cityChooseTv = (TextView) inflated.findViewById(R.id.city_choose_tv);
        levelChooseTv = (TextView) inflated.findViewById(R.id.level_choose_tv);
    }

    @Override
    protected void beginAction() {
        super.beginAction();

        // swallows clicks so they do not reach the list below
        coserListLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

            }
        });

        // Each chooser click goes straight to the matching onEventMainThread overload, picked by
        // wrapping the text view as a ViewHolder (city) or a ViewWrapper (level).
        cityChooseTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onEventMainThread(new ViewHolder(cityChooseTv));
            }
        });

        levelChooseTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onEventMainThread(new ViewWrapper(levelChooseTv));
            }
        });
    }

    @Override
    protected void onReady() {
        super.onReady();
        HomeTracker.reportHomeListExposure();
    }

    /**
     * Every callback first closes any open loading dialog, whatever the request code, and lets the
     * base class handle the result before the codes below apply.
     */
    @Override
    public void onLogicCallback(UIGeter geter, int requestCode) {
        dismissLoadingDialog();

        super.onLogicCallback(geter, requestCode);

        switch (requestCode) {
            // The returned object is cast without a check and handed to the adapter as its new
            // coser list.
            case 101:
                ((ShootPhotoListAdapter) adapter).replaceCoserList((ArrayList) geter.getReturnObject());
                break;
            // For a city result of [A, B] with nothing chosen yet, selectedCity becomes A; if B
            // was already chosen it stays B, so a reloaded list keeps the user's choice.
            case 100:
                loadState = 0;
                cityList = (ArrayList<String>) geter.getReturnObject();

                if (TextUtils.isEmpty(selectedCity)) {
                    applyDefaultCity();
                }

                break;
            // Same steps as code 100, applied to the level list and selectedLevel.
            case 102:
                loadState = 0;
                levelList = (ArrayList<String>) geter.getReturnObject();

                if (TextUtils.isEmpty(selectedLevel)) {
                    applyDefaultLevel();
                }

                break;
            // Switching the adapter's load-more off also sends handleEmpty down its own branch
            // from now on.
            case 32500:
                ((ShootPhotoListAdapter) adapter).setShowLoadMore(false);
                bindScrollToggle();
                break;
        }
    }

    /**
     * Takes the first level as the selection and shows it in both the bar and the adapter header;
     * a null or empty list changes nothing. The trailing space in the format matches the text set
     * after a popup choice.
     */
    private void applyDefaultLevel() {
        if (levelList != null && levelList.size() > 0) {
            selectedLevel = levelList.get(0);
            levelChooseTv.setText(String.format("%s ", selectedLevel));
            ((ShootPhotoListAdapter) adapter).setLevelText(levelList.get(0));
        }
    }

    /**
     * City counterpart of applyDefaultLevel, with the same rule for a null or empty list.
     */
    private void applyDefaultCity() {
        if (cityList != null && cityList.size() > 0) {
            selectedCity = cityList.get(0);
            cityChooseTv.setText(String.format("%s ", selectedCity));
            ((ShootPhotoListAdapter) adapter).setCityText(cityList.get(0));
        }
    }

    /**
     * While the title view's top is at or below the list top (for example getTop 0) the bar turns
     * INVISIBLE, keeping its space; once the title scrolls above the top (for example -12) the bar
     * shows. Visibility is set only when it actually changes.
     */
    private void bindScrollToggle() {
        if (scrollListenerAdded) {
            return;
        }

        scrollListenerAdded = true;
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (((ShootPhotoListAdapter) adapter).getTitleView().getTop() >= 0) {
                    if (coserListLayout.getVisibility() == View.VISIBLE) {
                        coserListLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (coserListLayout.getVisibility() != View.VISIBLE) {
                        coserListLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Page numbers are one-based: pageIndex 0 asks for page 1, with the current loadState and both
     * filters.
     */
    @Override
    protected void requestPageData() {
        ((CoserListDetailRequest) listLoader)
                .requestCoserListByKeyword(loadState, pageIndex + 1, pageSize, selectedCity, selectedLevel);
    }

    /**
     * Every cast of adapter to ShootPhotoListAdapter in this class depends on this method
     * returning that type.
     */
    protected ShootPhotoListAdapter createAdapter() {
        return new ShootPhotoListAdapter(this, dataList);
    }

    @Override
    protected void handleEmpty() {
        // With load-more off, the base handling is bypassed. On the first page (totalCount 0)
        // dataList is emptied, the footer shows NO_MORE, and the adapter is redrawn.
        if (!((ShootPhotoListAdapter) adapter).getShowLoadMore()) {
            if (totalCount == 0) {
                dataList.clear();
            }
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
            ((ShootPhotoListAdapter) adapter).notifyDataSetChanged();
        } else {
            super.handleEmpty();
        }
    }

    /**
     * The second check keeps show from being called on a dialog that is already showing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(getContext());
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * cancel also fires the dismiss listener; the field is cleared here as well, and a dialog that
     * is not showing is left alone.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    protected void onRefresh() {
        // Set before super.onRefresh() so a pull-to-refresh requests with loadState 1.
        loadState = 1;
        super.onRefresh();
    }

    /**
     * Restarts paging from the first page after a filter change. Offline with no rows, it shows
     * the no-network view. Offline with rows, totalCount moves to the row count and the refresh
     * indicator is reset, and nothing is loaded.
     */
    private void loadWithNetworkCheck() {
        // Both counters are reset before the network check. For example, offline with 20 rows
        // already shown, totalCount ends at 20, pageIndex stays 0, and no request is sent.
        totalCount = 0;
        pageIndex = 0;
        if (!ScreenUtils.isNetworkAvailable((Context) getActivity())) {
            if (dataList.size() == 0) {
                showNetworkError();
            } else {
                totalCount = dataList.size();
                showToast(R.string.err_no_net);

                if (listView.getRefreshView() != null) {
                    listView.getRefreshView().setState(RefreshView.STATE.NORMAL);
                }
            }
        } else {
            requestPageData();
        }
    }

    /**
     * Builds a new popup on every call, with one item per city, each tagged with its index. A
     * holder with a null view does nothing. The popup opens 45 dp to the left of the anchor's
     * drop-down position.
     */
    public void onEventMainThread(final ViewHolder holder) {
        if (holder.getView() != null) {
            View contentView = LinearLayout.inflate(getContext(), R.layout.pop_shoot_coser_list_city_more, null);
            final LinearLayout itemLayout = (LinearLayout) contentView.findViewById(R.id.item_layout);

            final FilterPopupWindow popupWindow = new FilterPopupWindow(this.getActivity(), contentView, holder.getView());

            // The loop guard allows a null cityList, which leaves the popup empty.
            for (int j = 0; cityList != null && j < cityList.size(); j++) {
                TextView childView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pop_shoot_coser_list_city_more_item, itemLayout, false);
                childView.setText(cityList.get(j));
                childView.setTag(j);

                childView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // The tag holds the item's index, and cityList is read at click time, so
                        // it must still contain that index when the item is tapped.
                        selectedCity = cityList.get((int) v.getTag());
                        cityChooseTv.setText(String.format("%s ", selectedCity));
                        ((TextView) ((ShootPhotoListAdapter) adapter).getTitleView().findViewById(R.id.city_choose_tv)).setText(String.format("%s ", selectedCity));

                        popupWindow.dismiss();

                        // Loading starts first, and the dialog shown next when online is closed
                        // by the following onLogicCallback.
                        loadWithNetworkCheck();
                        if (ScreenUtils.isNetworkAvailable((Context) getActivity())) {
                            showLoadingDialog();
                        }
                    }
                });

                itemLayout.addView(childView);
            }

            popupWindow.showWithOffset(-DimenUtils.dpToPx(MyApplication.getContext(), 45.0F), 0);
        }
    }

    /**
     * Level counterpart of the city popup: it uses the same item layouts and click flow, reads
     * levelList, updates the level views, and opens directly under the anchor with no offset.
     */
    public void onEventMainThread(ViewWrapper holder) {
        if (holder.getView() != null) {
            View contentView = LinearLayout.inflate(getContext(), R.layout.pop_shoot_coser_list_city_more, null);
            final LinearLayout itemLayout = (LinearLayout) contentView.findViewById(R.id.item_layout);

            final FilterPopupWindow popupWindow = new FilterPopupWindow(this.getActivity(), contentView, holder.getView());

            for (int i = 0; levelList != null && i < levelList.size(); i++) {
                TextView childView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pop_shoot_coser_list_city_more_item, itemLayout, false);
                childView.setText(levelList.get(i));
                childView.setTag(i);

                childView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        selectedLevel = levelList.get((int) v.getTag());
                        levelChooseTv.setText(String.format("%s ", selectedLevel));
                        ((TextView) ((ShootPhotoListAdapter) adapter).getTitleView().findViewById(R.id.level_choose_tv)).setText(String.format("%s ", selectedLevel));

                        popupWindow.dismiss();

                        loadWithNetworkCheck();
                        if (ScreenUtils.isNetworkAvailable((Context) getActivity())) {
                            showLoadingDialog();
                        }
                    }
                });

                itemLayout.addView(childView);
            }

            popupWindow.show();
        }
    }
}
