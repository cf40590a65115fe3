/*
 * Shows a sliding panel where the user reorders copies of the edit clips by long-press dragging
 * them in a five-column grid, next to a second grid of numbers that follows its scrolling. show()
 * builds the adapters and layout managers once, fills both grids with clones of the editor's play
 * params, and slides the panel up. confirm() hands the reordered list to the presenter, and
 * cancel() asks the presenter to restart editing. Both then slide the panel down and pause the
 * clip adapter. attachView and setEditContext must run before the first show(), because initViews
 * uses the found RecyclerViews and the editor's image cache.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.RecyclerItemTouchListener;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.VideoNumAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.VideoSwapAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SwapFilterContract;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwapFilterPanel extends BaseDelegate implements View.OnClickListener, SwapFilterContract.SwapFilterView {

    private VideoNumAdapter numberAdapter;
    private VideoSwapAdapter swapAdapter;
    private GridLayoutManager swapLayoutManager;
    private GridLayoutManager numberLayoutManager;
    private RecyclerView numberRecyclerView;
    private RecyclerView swapRecyclerView;
    private boolean initialized = false;
    private VideoEditPlayParam playParam;
    private View swapFilterView;
    private SwapFilterContract.BeautyEvent presenter;
    private EditContext editor;
    /**
     * Drag-only helper that reorders swapAdapter's list in place. Dragging starts on a long press,
     * and onItemLongClick in initViews also starts it.
     */
    private ItemTouchHelper dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 网格布局可上下左右拖动，否则只能左右拖动
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Swipe flags are 0, so items can only be dragged and onSwiped is never needed.
            return makeMovementFlags(manager instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Moving by adjacent swaps shifts every item in between by one, which matches
            // notifyItemMoved. For example, moving index 1 to 4 in [A,B,C,D,E] swaps (1,2), (2,3)
            // and (3,4), giving [A,C,D,E,B]. A single swap(1,4) would give [A,E,C,D,B] instead.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(swapAdapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(swapAdapter.getItems(), i, i - 1);
                }
            }
            viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            // The notification comes after the list change so the adapter binds the new order
            // while the view animates the move.
            swapAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-idle state (a drag has begun) enlarges the held item to 1.1x. clearView
            // brings it back to 1.0x when the drag ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                animateScale(viewHolder.itemView, 1.1f, null);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        // Runs scaleX and scaleY together over 100 ms. The listener is optional, and both callers
        // here pass null.
        private void animateScale(View view, float scale, Animator.AnimatorListener listener) {
            AnimatorSet animatorSet = new AnimatorSet();
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale);
            scaleX.setDuration(100);
            scaleY.setDuration(100);
            animatorSet.setDuration(100);
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.start();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Restores normal size after the helper has cleared its own drag state for this item.
            animateScale(viewHolder.itemView, 1.0f, null);
        }
    });
    private View okView;
    private View cancelView;

    public SwapFilterPanel(Activity host) {
        super(host);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer presenter) {
        // The presenter must implement SwapFilterContract.BeautyEvent, or this cast throws
        // ClassCastException.
        this.presenter = (SwapFilterContract.BeautyEvent) presenter;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        swapFilterView = view.findViewById(R.id.sv_video_edit_swap_filter);

        swapRecyclerView = (RecyclerView) view.findViewById(R.id.rv_swap);
        numberRecyclerView = (RecyclerView) view.findViewById(R.id.rv_num_swap);
        // This view gets the click listener, but onClick has no branch for its id, so its clicks
        // trigger neither cancel nor confirm.
        view.findViewById(R.id.v).setOnClickListener(this);
        cancelView = view.findViewById(R.id.sv_video_edit_swap_cancel);
        cancelView.setOnClickListener(this);

        okView = view.findViewById(R.id.sv_swap_ok);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_swap_cancel) {
            cancel();
        } else if (id == R.id.sv_swap_ok) {
            confirm();
        }
    }

    public void confirm() {
        // A new ArrayList captures the adapter's current order, so later changes to the adapter
        // list do not change the list the presenter received. The clip objects themselves are
        // shared.
        presenter.updateClips(new ArrayList<VideoEditPlayParam>(swapAdapter.getItems()));
        hidePanel();
    }

    public void cancel() {
        // Discards the new order, because the clones built in show() are simply dropped.
        presenter.startEdit();
        hidePanel();
    }

    private void initViews() {
        // Guard so adapters, layout managers, the drag helper and listeners are attached only
        // once, however often show() is called.
        if (initialized) {
            return;
        }
        initialized = true;
        swapAdapter = new VideoSwapAdapter(mActivity, editor.getImageCache());
        numberAdapter = new VideoNumAdapter();
        swapRecyclerView.setAdapter(swapAdapter);
        numberRecyclerView.setAdapter(numberAdapter);
        // 初始化
        swapLayoutManager = new GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false);
        // Both grids use the same five vertical columns, so number cell i sits exactly where clip
        // i sits. Only the clip grid gets the drag helper, so the numbers stay fixed as position
        // labels.
        numberLayoutManager = new GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false);
        swapRecyclerView.setLayoutManager(swapLayoutManager);
        numberRecyclerView.setLayoutManager(numberLayoutManager);
        // 关联
        dragHelper.attachToRecyclerView(swapRecyclerView);

        // 滑动的时候同时滑动另一个RecycleView 保持实时同步
        swapRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The sync is one-way: scrolling the number grid on its own does not move the clip
                // grid.
                if(numberRecyclerView != null)
                    numberRecyclerView.scrollBy(dx,dy);
            }
        });

        swapRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(swapRecyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder) {
                // A long press that ClickUtil.isFastClick() reports as a rapid repeat is ignored
                // and starts no drag.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                 dragHelper.startDrag(holder);
                 holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {

            }
        });
    }

    @Override
    public void show(VideoEditPlayParam param) {
        this.playParam = param;

        initViews();
        // 显示
        animatePanel(swapFilterView, true);

        // Each play param is cloned into a new object, so reordering acts on copies and cancel
        // leaves the editor's own list order as it was.
        List<VideoEditPlayParam> list = editor.getEditPlayParams();
        List<VideoEditPlayParam> pps = new ArrayList<>();
        for (VideoEditPlayParam param1 : list) {
            VideoEditPlayParam p = new VideoEditPlayParam();
            p.cloneFrom(param1);
            pps.add(p);
        }

        // The same list instance backs both adapters, so the number grid always has one cell per
        // clip.
        swapAdapter.setData(pps);
        numberAdapter.setData(pps);
        if (swapAdapter != null) {
            swapAdapter.resume();
        }
    }

    /**
     * The view is made VISIBLE before a show animation so it is drawn while sliding in. It becomes
     * GONE only in onAnimationEnd of a hide, so the slide-out stays visible. clearAnimation stops
     * any slide still running, and the 300 ms duration overrides whatever the animation resource
     * sets.
     */
    public void animatePanel(final View view, final boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }

        view.clearAnimation();
        int resource = show ? R.anim.fx_show_from_bottom
                : R.anim.fx_hide_to_bottom;
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
                resource);
        mAnimation.setAnimationListener(new AnimUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        mAnimation.setDuration(300);
        view.startAnimation(mAnimation);

    }

    public void hidePanel() {
        // The isShown check keeps an already hidden panel from replaying the slide-out. The
        // adapter is paused either way.
        if (swapFilterView != null && swapFilterView.isShown()) {
            animatePanel(swapFilterView, false);
        }
        if (swapAdapter != null) {
            swapAdapter.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is paused before release, and only if show() ever created it.
        if (swapAdapter != null) {
            swapAdapter.pause();
            swapAdapter.release();
        }
    }

    @Override
    public void setEditContext(EditContext editContext) {
        this.editor = editContext;

    }

}
