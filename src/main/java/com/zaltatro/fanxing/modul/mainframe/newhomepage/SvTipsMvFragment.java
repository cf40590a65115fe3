/*
 * Screen that lists tips videos in a two-column grid and loads them page by page. The fragment
 * creates a MvTipsLoader that drives paging, pull-to-refresh and the empty view. For each page the
 * loader asks MvTipsRequest, which posts an offset and size JSON body through a caching response
 * handler. Results come back to onDataLoaded or onLoadFailed through a weak reference to the
 * fragment. A first page replaces the adapter data and later pages append to it. Tapping a card,
 * after a login check, opens the player with the whole current list, the tapped position and the
 * current page, and reports a click event.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.cache.CachedResponseHandler;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;
import com.zaltatro.shortvideoapp.widget.SvShadowDrawable;
import com.zaltatro.video.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SvTipsMvFragment extends DelegateFragment {
    private MvTipsLoader loader;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    private MvTipsAdapter adapter;

    /**
     * Opens the generic fragment container activity with this fragment class and an empty title.
     */
    public static void start(Context context) {
        context.startActivity(SVFragContainerActivity.getIntent(context, SvTipsMvFragment.class, "", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_tips_mv_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Starts the first load as soon as the views exist; the retry button on the empty view
        // runs the same call.
        setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so returning to this screen counts as another exposure.
        StatisticsReporter.onEvent("dk_home_ketang_exposure");
    }

    private void initViews(View host) {
        TopBarDelegate barDelegate = getPrimaryPresenter();
        if (barDelegate != null) {
            barDelegate.setTitle("示例短视频小课堂");
            barDelegate.setTitleColor(R.color.fx_c_1F1F1F);
            barDelegate.getTopBar().getTopLeftImage().setImageResource(R.drawable.sv_new_back_iv);
        }

        loader = new MvTipsLoader(this);
        loader.attachView(host);
        loader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.getEmptyView().setEmptyText(getString(R.string.dk_common_list_is_empty));
        loader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_empty_240x240);
        loader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(false);
            }
        });
        // The loader's list view must be a RecyclerView, since grid and adapter setup depend on
        // it.
        recyclerView = (RecyclerView) loader.getListView();
        recyclerView.setHasFixedSize(true);
        // Two columns; MvTipsViewHolder.applyPadding assumes exactly this, treating even positions
        // as the left column.
        layoutManager = new FixGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MvTipsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Users who are not logged in get nothing opened and no event reported.
                if (!LoginChecker.check())
                    return;
                Bundle args = new Bundle();
                args.putInt("key.from", 130);
                args.putInt("key.position", position);
                args.putInt("key.page.index", loader.getCurrentPage());
                // The player receives the full loaded list, not just the tapped item, along with
                // the position, the current page and the fixed source value 130.
                ActivityHelper.openPlayer(hostActivity, args, adapter.getItems());
                SvMvTipsEntity entity = (SvMvTipsEntity) adapter.getItem(position);
                // Falls back to an empty id when no entity exists at the position, so the event is
                // still sent.
                String id = entity != null ? String.valueOf(entity.id) : "";
                StatisticsReporter.onEvent("dk_home_ketang_click_success", id);
            }
        });
    }

    public boolean isDataEmpty() {
        // Without an adapter the data counts as empty.
        return adapter != null ? adapter.isEmpty() : true;
    }

    private void setLoading(boolean loading) {
        if (loader != null) {
            loader.setShowLoading(loading);
            loader.refresh(true);
        }
    }

    /**
     * load_more is true only when a page came back full, as computed in MvTipsLoader.onSuccess.
     */
    public void onDataLoaded(boolean load_more, List<SvMvTipsEntity> data, boolean staying, long totalPage, PagedLoader.LoadRequest request) {

        // Results that arrive after the host is gone are dropped before touching the adapter or
        // loader.
        if (isHostInvalid()) {
            return;
        }
        if (adapter != null) {
            if (request.isFirstPage()) {
                adapter.setData(data);
            } else {
                adapter.addData(data);
            }
        }
        // Example with page size 30: a full page 2 passes 2, while a short page passes 0; staying
        // carries the loader's isFromCache() and totalPage carries its getStartTime().
        loader.onLoadSuccess(load_more ? request.getPage() : 0, staying, totalPage);
    }

    private void onLoadFailed(int errorCode, String errorMessage, boolean isNetworkError, PagedLoader.LoadRequest request) {
        if (isHostInvalid()) {
            return;
        }

        // The flag named isNetworkError is computed by the loader as "from cache or data already
        // shown". A first-page failure therefore clears the list only when nothing came from cache
        // and the list was already empty.
        if (request.isFirstPage() && !isNetworkError) {
            adapter.setData((List<SvMvTipsEntity>) null);
        }
        loader.getEmptyView().setErrorText(getActivity().getString(R.string.fx_common_loading_fail));
        loader.onLoadFail(isNetworkError, errorCode, errorMessage);
    }


    /**
     * Holds the fragment weakly so pending requests do not keep it alive; once it is collected,
     * callbacks do nothing and isDataEmpty reports true.
     */
    static class MvTipsLoader extends PagedLoader {

        WeakReference<SvTipsMvFragment> fragmentRef;

        public MvTipsLoader(SvTipsMvFragment fragment) {
            // Page size is 30; onSuccess compares against it to decide whether more pages may
            // exist.
            super(fragment.getActivity(), 30);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            MvTipsRequest requester = new MvTipsRequest(getContext());
            requester.loadPage(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.ListHandler<SvMvTipsEntity>() {
                @Override
                public void onSuccess(List<SvMvTipsEntity> t) {
                    SvTipsMvFragment fragment = fragmentRef.get();
                    if (fragment != null)
                        fragment.onDataLoaded(t != null && t.size() == MvTipsLoader.this.getPageSize(), t, isFromCache(), getStartTime(), request);
                }

                @Override
                public void onNetworkError() {
                    // Network errors go through onFail with a fixed code and message, so both
                    // failure kinds reach onLoadFailed the same way.
                    onFail(600001, "网络异常");
                }

                @Override
                public void onFail(Integer cId, String cMsg) {
                    SvTipsMvFragment fragment = fragmentRef.get();
                    if (fragment != null)
                        fragment.onLoadFailed(cId == null ? 200000 : cId, cMsg, isFromCache() || !isDataEmpty(), request);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            SvTipsMvFragment fragment = fragmentRef.get();
            if (fragment != null)
                return fragment.isDataEmpty();
            return true;
        }
    }

    static class MvTipsRequest extends FxProtocolClient implements PagedProtocol {


        public MvTipsRequest(Context context) {
            super(context);
        }

        @Override
        public void loadPage(boolean loadMore, int pageNumber, int pageSize, ResponseHandler aHandler) {
            final JSONObject json = new JSONObject();
            // Pages are numbered from 1: page 3 with size 30 gives offset 60, and page 0 or below
            // clamps to offset 0.
            int start = (pageNumber - 1) * pageSize;
            if (start < 0) {
                start = 0;
            }
            try {
                json.put("offset", start);
                json.put("size", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setPrependBase(false);
            String url = "http://acshow.example/mfx-shortvideo/ketang/videos";
            // The page handler is wrapped in a CachedResponseHandler keyed by a fixed string,
            // which lets the loader's isFromCache() distinguish cached pages.
            requestInBackground(false, url, json, new CachedResponseHandler(aHandler, "_ketang_mv", true));
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return ProtocolKeys.TIPS_MV_VIDEOS;
        }
    }

    static class MvTipsAdapter extends DelegateViewAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseCallback.ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return newItemHolder(viewGroup, i);
        }

        public BaseCallback.ItemHolder<SvMvTipsEntity> newItemHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sv_tips_mv_item, viewGroup, false);
            return new MvTipsViewHolder(view);
        }

        @Override
        public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
            MvTipsViewHolder tipsVH = (MvTipsViewHolder) holder;
            // Padding is applied before binding so that a recycled holder moving between columns
            // gets the padding for its new side.
            tipsVH.applyPadding(position);
            super.bindViewHolder(holder, position);
        }

        static class MvTipsViewHolder extends BaseCallback.ItemHolder<SvMvTipsEntity> {
            SVFrescoImageView coverIv, headerIv;
            TextView labelTv;
            SvRoundRectRatioRelativeLayout roundLayout;
            int itemWidth, itemHeight, leftInset, rightInset;

            public MvTipsViewHolder(View view) {
                super(view);
                coverIv = (SVFrescoImageView) view.findViewById(R.id.sv_tip_mv_iv);
                headerIv = (SVFrescoImageView) view.findViewById(R.id.sv_tips_mv_header_iv);
                labelTv = (TextView) view.findViewById(R.id.sv_tips_mv_label_tv);
                roundLayout = (SvRoundRectRatioRelativeLayout) view.findViewById(R.id.sv_tips_mv_rrl);

                leftInset = DisplayUtils.dip2px(context, 13.0F);
                rightInset = DisplayUtils.dip2px(context, 15.0F);

                // Example on a 1080 px wide screen at 3x density: rightInset 45 and leftInset 39
                // give (1080-45)/2 - 39 = 478, and the height is round(478 / 0.75) = 637, a 3:4
                // card.
                itemWidth = (DisplayUtils.getScreenWidth(context) - rightInset) / 2 - leftInset;
                itemHeight = Math.round(itemWidth / (300f / 400f));

                ViewGroup.LayoutParams lp = coverIv.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                int appendHeight = DisplayUtils.dip2px(context, 42.0F);
                roundLayout.setSize(itemWidth, itemHeight + appendHeight);

                ViewGroup.LayoutParams lp2 = view.getLayoutParams();
                // With the numbers above, 478 + 19 - 2 + 45 = 540, exactly half of the screen
                // width, so the two columns fill the row.
                lp2.width = itemWidth + leftInset / 2 - 2 + rightInset;
                lp2.height = itemHeight + appendHeight + leftInset;
                DisplayUtils.dip2px(context, 4.0F);

                // The shadow colour is an ARGB int, with a radius of half the left inset and no
                // offset.
                SvShadowDrawable.ShadowConfig config = new SvShadowDrawable.ShadowConfig(0x4CD8D8D8);
                config.setDx(0.0F);
                config.setDy(0.0F);
                config.setRadius(leftInset / 2.0F);
                config.setSides(13);
                SvShadowDrawable.apply(view, config);

            }

            public void applyPadding(int position) {
                // Even positions form the left column: the full right inset goes on the outer left
                // edge and half the left inset faces the gap. Odd positions mirror this.
                boolean leftSide = position % 2 == 0;
                if (leftSide) {
                    itemView.setPadding(rightInset, 0, leftInset / 2, 0);
                } else {
                    itemView.setPadding(leftInset / 2, 0, rightInset, 0);
                }
            }

            @Override
            public void bind(SvMvTipsEntity item) {
                // A null item leaves the previous images and text in place.
                if (item == null) {
                    return;
                }
                // The cover is decoded at the card size computed in the constructor rather than at
                // full resolution.
                ImageLoader.with(coverIv)
                        .placeholder(R.drawable.fx_sv_img_emtry)
                        .load(item.getListShowCover())
                        .resize(itemWidth, itemHeight)
                        .show();

                String portraitUrl = ImageUrlUtils.formatUrl(item.img);
                ImageLoader.with(headerIv)
                        .placeholder(R.drawable.fx_sv_img_emtry)
                        .load(portraitUrl)
                        .show();
                labelTv.setText(item.nick_name);
            }
        }
    }
}
