/*
 * Shows a titled header whose RecyclerView lays catalog entries out in a two-row horizontal grid,
 * and opens a beat list for the tapped entry. setData hands the entries to the adapter and calls
 * updateAnimations 500 ms later. The scroll listener and a 5-second timer also call
 * updateAnimations, so animated covers play only while the list is idle. updateAnimations keeps
 * the enabled flag in the adapter in step with those calls, and the timer reads that flag before
 * restarting a cover. The timer starts when the view is built and runs until release is called.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.CatalogsAdapter;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

public class CatalogsHeadView extends LinearLayout {
    private TextView titleView;
    private RecyclerView recyclerView;
    private CatalogsAdapter adapter = new CatalogsAdapter();
    private List<CatalogEntity> catalogs;
    private int sourceType;
    /**
     * Sent as the "type" statistics field on clicks; it stays "1" until setData supplies another
     * value.
     */
    private String statType = "1";
    private Subscription refreshSubscription;
    /**
     * These three pixel sizes are field initializers, which Java runs right after the LinearLayout
     * constructor returns and before initViews, so initViews can already use them for padding and
     * item offsets.
     */
    int horizontalPadding = DisplayUtils.dip2px(getContext(), 15.0F);
    int bottomPadding = DisplayUtils.dip2px(getContext(), 6.0F);
    int itemSpacing = DisplayUtils.dip2px(getContext(), 3.0F);


    public CatalogsHeadView(Context context) {
        super(context);
        initViews();
    }

    public CatalogsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CatalogsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Keeps sourceType and statType for the click handler. updateAnimations finds no visible
     * positions and returns early when no children are laid out, so it runs 500 ms later on the
     * main executor rather than at once.
     */
    public void setData(List<CatalogEntity> catalogs, int sourceType, String statType) {
        this.catalogs = catalogs;
        this.sourceType = sourceType;
        this.statType = statType;
        if (adapter != null) {
            adapter.setData(catalogs);
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    updateAnimations(true);
                }
            }, 500L);
        }
    }

    public void initViews() {
        inflate(getContext(), R.layout.sv_catalogs_head_view, this);
        setOrientation(VERTICAL);
        setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleView = (TextView) findViewById(R.id.tv);

        // Two spans in horizontal orientation make each column hold two items: positions 0 and 1
        // fill the first column, 2 and 3 the next, and so on. The item offsets below and the
        // adapter's corner rounding rely on this order.
        recyclerView.setLayoutManager(new FixGridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false));//设置recyclerview布局方式为横向布局

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Odd positions sit in the lower row, so they get half the spacing above them;
                // position 3, for example, gets top = itemSpacing / 2.
                if (parent.getChildAdapterPosition(view) % 2 != 0) {
                    outRect.top = itemSpacing / 2;
                }
                // Dividing by 2f gives the column as a float, which reaches 1.0 from position 2
                // on, so every column but the first gets itemSpacing on its left (position 3 gives
                // 1.5, so it does; position 1 gives 0.5, so it doesn't).
                if (parent.getChildAdapterPosition(view) / 2f >= 1.0f) {
                    outRect.left = itemSpacing;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state picks a cover to play; dragging or settling stops all
                // visible covers and clears the adapter flag, which also keeps the timer from
                // restarting one mid-scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateAnimations(true);
                } else {
                    updateAnimations(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(9);
        adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CatalogEntity entity = (CatalogEntity) adapter.getItems().get(position);
                // The catalog id becomes a string by concatenation with an empty string; the type
                // field comes from the last setData call.
                BeatPointStatistics.reportSonglibClick(2, entity.getId() + "", StatisticsParams.create().put("hash", "").put("type", statType).build());

                Bundle bundle = new Bundle();
                bundle.putInt(BeatListFragment.BEAT_FROM_KEY, sourceType);
                bundle.putInt(BeatListFragment.CATALOG_ID_KEY, entity.getId());
                // Source type 4 opens the list for a result with request code 999 and casts the
                // view's context to Activity, so that context must be one; other source types
                // start it with just the context and title.
                if (sourceType == 4) {
                    BeatListFragment.startForResult((Activity) getContext(), bundle, entity.getName(), 999);
                } else {
                    BeatListFragment.startWithTitle(getContext(), bundle, entity.getName());
                }

            }
        });


        // Periodically restart a random visible cover animation
        refreshSubscription = Observable.interval(5000L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Ticks arrive on the main thread because of observeOn, and ticks dropped
                        // under backpressure are simply skipped; nothing happens while the adapter
                        // flag is off, for example during a scroll.
                        if (adapter != null && adapter.animationEnabled) {
                            updateAnimations(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Ends the 5-second timer started in initViews; without this call the timer keeps firing and
     * calling updateAnimations on this view.
     */
    public void release() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    Random random = new Random();

    /**
     * Starts at most one animated cover among the visible laid-out positions and stops the rest;
     * with animationEnabled false it stops them all.
     */
    public void updateAnimations(boolean animationEnabled) {
        if (recyclerView == null || (adapter == null && !isActivated())) {
            return;
        }
        FixGridLayoutManager layoutManager = (FixGridLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager==null){
            return;
        }
        // Both positions are -1 when nothing is laid out; a negative end ends the call, and a
        // negative start is clamped to 0.
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if(end<0){
            return;
        }
        if(start<0){
            start = 0;
        }
        if(start>end){
            return;
        }
        // The flag is stored before the random pick, so the timer's check follows the latest call
        // even when no holder below has an animation.
        adapter.setAnimationEnabled(animationEnabled);
        // nextInt(end - start + 1) gives 0 to end - start, so the pick lands in [start, end]; with
        // start 2 and end 5 it is one of 2, 3, 4 or 5.
        int randNumber = random.nextInt(end - start + 1) + start;
        LogUtil.debug("randNumber " + randNumber);
        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder != null && viewHolder instanceof CatalogsAdapter.CatalogViewHolder) {
                CatalogsAdapter.CatalogViewHolder itemHolder = (CatalogsAdapter.CatalogViewHolder) viewHolder;
                // Covers without a controller, or whose image has no Animatable such as a still
                // image, are left alone.
                if (itemHolder.cover.getController() == null) {
                    continue;
                }
                Animatable animatable = itemHolder.cover.getController().getAnimatable();
                if (animatable == null) {
                    continue;
                }
                // Only the picked position starts, and start is not called again on a cover that
                // is already running.
                if (animationEnabled && randNumber == i) {
                    if (!animatable.isRunning()) {
                        animatable.start();
                    }
                } else {
                    animatable.stop();
                }
            }
        }
    }
}
