/*
 * Runs the bottom selection bar of a material picker: a horizontal list of chosen MaterialItems,
 * count tips, a split toggle, and drag-to-reorder. attachView must run first to find the views and
 * wire the adapter, touch helper and listeners. setSortHelper must also be called before any
 * selection update, because onUpdate, the split toggle, sorting and the drag tip all call it. The
 * MediaSelection drives the bar: onSelect adds or removes adapter items, and onUpdate resizes,
 * relabels and shows or hides it. Split, sort and drag replace or reorder the adapter's list, and
 * height changes go out as SelectBarHeightEvent on EventBus. SelectionSpec's singleton carries
 * shared state such as selectBarShown and selectBarHeight.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.base.RecyclerItemTouchListener;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MaterialCounter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MaterialAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.split.SplitContract;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionPagePresenter extends BaseDelegate implements View.OnClickListener, MediaSelection.SelectionListener, SplitContract.SplitConfig {
    private final SelectionSpec spec;
    private View selectBar;
    private View selectLayout;
    private TextView recommendCountTips;
    private TextView splitCountTips;
    private TextView splitButton;
    private MediaSelection selectionModel;
    private MaterialAdapter materialAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View smartSplitLayout;

    private boolean isDragTipShown = false;
    /**
     * Pixel heights from dp: the bar grows to 145dp when splitting is possible and sits at 132dp
     * otherwise.
     */
    private int expandedHeight = DisplayUtils.dip2px(AppContext.getContext(), 145.0F);
    private int collapsedHeight = DisplayUtils.dip2px(AppContext.getContext(), 132.0F);

    /**
     * Supplies split, reset, reorder and drag-tip decisions; it is used without a null check, so
     * it must be set before updates arrive.
     */
    private SplitContract.SplitCallback sortHelper;
    /**
     * Inflated lazily from a ViewStub the first time the tip is needed; set back to null once the
     * tip is removed.
     */
    private View dragTipView = null;

    public SelectionPagePresenter(Activity activity, MediaSelection selectionModel) {
        super(activity);
        this.selectionModel = selectionModel;
        spec = SelectionSpec.getInstance();
    }

    public void setSortHelper(SplitContract.SplitCallback sortHelper) {
        this.sortHelper = sortHelper;
    }

    @Override
    public void attachView(View mView) {
        super.attachView(mView);
        selectBar = mView.findViewById(R.id.ll_select_bar);
        selectLayout = mView.findViewById(R.id.ll_select_layout);
        smartSplitLayout = mView.findViewById(R.id.rl_smart_split);
        recommendCountTips = (TextView) mView.findViewById(R.id.tv_recommend_count_tips);
        splitCountTips = (TextView) mView.findViewById(R.id.tv_split_count_tips);
        splitButton = (TextView) mView.findViewById(R.id.tv_split);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv);
        selectBar.setOnClickListener(this);
        splitButton.setOnClickListener(this);

        materialAdapter = new MaterialAdapter(
                getActivity(),
                spec.itemConfig,
                selectionModel);
        // Registered only after the adapter exists, since onSelect does nothing while the adapter
        // is null.
        selectionModel.addListener(this);

        // Long-press dragging is turned off in the callback, so drags start only through startDrag
        // in the long-click handler below.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The footer cell is never dragged, and rapid repeated long presses are ignored by
                // the fast-click guard.
                if (!ClickUtil.isFastClick() && !(vh instanceof MaterialAdapter.FooterViewHolder)) {
                    vh.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    itemTouchHelper.startDrag(vh);
                    StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "", "2", StatisticsParams.create().put("from", spec.getFrom() + "").put("type", spec.sourceType).build());
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }
        });
        layoutManager = new FixLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(materialAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE: the adapter is resumed when scrolling stops and
                // paused while the list scrolls or flings.
                if (newState == 0) {
                    materialAdapter.resume();
                } else {
                    materialAdapter.pause();
                }
            }
        });

        materialAdapter.setOnItemRemoveListener(new MaterialAdapter.OnItemRemoveListener() {
            @Override
            public void onRemove(MaterialItem item) {
                StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "", "1",
                        StatisticsParams.create().put("from", spec.getFrom() + "").put("type", spec.sourceType).build());
                // The item is deselected from the model only when it sits at index 0 of the
                // selection; notifyUpdate then runs in every case and leads to onUpdate.
                if (selectionModel.indexOfId(item.id) == 0) {
                    selectionModel.deselect(item);
                }
                selectionModel.notifyUpdate();
            }
        });

        // Built over the adapter's own item list, so it sees later changes to that list; its
        // enabled flag is set in onSelect and updateCountTips.
        previewListBuilder = new MaterialCounter(materialAdapter.getItems(), selectionModel);
        materialAdapter.resume();
        materialAdapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                int index = position;
                // Adapter positions count the header, e.g. position 3 with a header becomes
                // preview index 2.
                if (materialAdapter.hasHeader()) {
                    index--;
                }
                List<MaterialItem> selectedItems = previewListBuilder.buildPreviewList();
                List<MaterialItem> selectedItemCopy = new ArrayList<>();
                for (MaterialItem item : selectedItems) {
                    // A trimmed item is cloned with duration set to its kept span, e.g. start 2000
                    // and end 5000 give duration 3000. Untrimmed items are cloned unchanged.
                    if (item.startTime != 0 || item.endTime != item.duration) {
                        MaterialItem selectedItem = item.clone();
                        selectedItem.duration = item.endTime - item.startTime;
                        selectedItemCopy.add(selectedItem);
                    } else {
                        selectedItemCopy.add(item.clone());
                    }
                }
                selectionModel.setSelectedItems(selectedItemCopy);
                Intent intent = new Intent(getActivity(), SelectedPreviewActivity.class);
                intent.putExtra("state_selection_index", index);
                getActivity().startActivity(intent);
            }
        });
        materialAdapter.setOnSortClickListener(new MaterialAdapter.OnSortClickListener() {
            @Override
            public void onSortClick(View view) {
                // The click toggles: if the list is not in shuffled order, it applies smart
                // ordering, otherwise it restores the original order.
                boolean isSmartSort = !sortHelper.isShuffle();
                StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "", isSmartSort ? "8" : "7",
                        StatisticsParams.create().put("from", spec.getFrom() + "").put("type", spec.sourceType).build());
                ToastUtils.showToast(AppContext.getContext(), isSmartSort ? "已智能排序" : "已恢复顺序");
                List<MaterialItem> sortList = reorderItems(materialAdapter.getItems(), isSmartSort);
                materialAdapter.setItems(sortList, isSmartSort);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        materialAdapter.pause();
        materialAdapter.release();
        selectionModel.removeListener(this);
    }

    @Override
    public void onUpdate() {
        // An empty selection counts as a reset: playback stops and the adapter is released, and
        // updateSelectBar later hides the bar.
        boolean isReset = selectionModel.isEmpty();
        if (isReset) {
            materialAdapter.pause();
            materialAdapter.release();
        }

        if (materialAdapter.getItems().isEmpty()) {
            // With no items, selectable is cleared, so the split toggle goes back to its default
            // label.
            selectionModel.selectable = false;
        }

        // Whether the current items can be split decides the split button's visibility and the bar
        // height.
        boolean isMultiItems = sortHelper.canSplit(materialAdapter.getItems());

        if (isMultiItems) {
            // hasShown is never cleared, so the show event is reported at most once per presenter.
            if (!hasShown) {
                hasShown = true;
                //上报素材库句子展示
                String audioHash = "";
                if (SelectionSpec.getInstance().beatEntity != null
                        && SelectionSpec.getInstance().beatEntity.audio != null) {
                    audioHash = SelectionSpec.getInstance().beatEntity.audio.hash;
                }
                StatisticsReporter.onEvent("dk_onebeatpoint_sentence_show", "", spec.reportId + "", audioHash);
            }
        } else {
            materialAdapter.setSplitMode(false);
        }

        updateSelectBar(isMultiItems, isReset);
    }

    private void updateSelectBar(boolean selectable, boolean isReset) {
        showDragTip();
        boolean showAnim = false;
        // Mirrors selectionModel.selectable, which is true while automatic splitting is applied.
        boolean luanchManuelSplitTips = selectionModel.selectable;
        // Animate in only when the bar is hidden and this is not a reset; otherwise the bar is
        // already visible, or is about to hide.
        showAnim = !selectBar.isShown() && !isReset;
        if (!isReset) {
            updateCountTips(selectable, luanchManuelSplitTips);
            // A splittable list moves the bar from collapsed to expanded height, otherwise from
            // expanded to collapsed. showAnim makes the height jump straight to the target
            // instead.
            transformAnimator(selectBar, selectable ? collapsedHeight : expandedHeight, selectable ? expandedHeight : collapsedHeight, showAnim);
        } else {
            // On a reset, listeners are told the bar height is 0.
            EventBus.getDefault().post(new com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event.SelectBarHeightEvent(0));
        }
        // The hide animation runs only on a reset; nothing animates when the bar is already
        // visible.
        if (showAnim) animateSelectBar(selectBar, true);
        else if (isReset) {
            animateSelectBar(selectBar, false);
        }
    }

    private void updateCountTips(boolean selectable, boolean luanchManuelSplitTips) {
        if (luanchManuelSplitTips) {
            splitButton.setText("撤销智能分段");
        } else {
            splitButton.setText("智能分段");
        }
        recommendCountTips.setTextSize(13f);
        splitButton.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // existingCount counts items selected before this session, and the tip texts switch on
        // whether there are any.
        boolean hasPreMaterialItem = spec.existingCount > 0;
        if (selectable) {
            if (luanchManuelSplitTips) {
                splitCountTips.setVisibility(View.GONE);
                if (hasPreMaterialItem) {
                    recommendCountTips.setText("已有" + spec.existingCount + "个素材，本次增加" + materialAdapter.getItems().size() + "个");
                } else {
                    String recommendCountTipsText = "已选" + materialAdapter.getItems().size() + "段素材";
                    recommendCountTips.setTextSize(13f);
                    recommendCountTips.setText(recommendCountTipsText);
                }
            } else {
                // Outside the applied-split state, the preview builder is disabled.
                previewListBuilder.enabled = false;
                // The extra tip shows only when splitting is possible and there are no earlier
                // items; the main tip then shrinks to 10sp.
                splitCountTips.setVisibility(selectable && !hasPreMaterialItem ? View.VISIBLE : View.GONE);
                splitCountTips.setText("素材太少？");
                recommendCountTips.setTextSize(selectable && !hasPreMaterialItem ? 10f : 13f);
                recommendCountTips.setText("一键将已选视频自动截取成多段视频");
            }
        } else {
            previewListBuilder.enabled = false;
            splitCountTips.setVisibility(View.GONE);
            if (hasPreMaterialItem) {
                recommendCountTips.setText("已有" + spec.existingCount + "个视频/照片素材");
            } else {
                StringBuilder maxMsg = new StringBuilder();
                // A min-to-max range is shown only when min is nonzero, smaller than max, and
                // sourceType is not "3", e.g. min 3 and max 9 give a range, min 0 gives just 9.
                if (spec.minSelectable != 0 && spec.minSelectable < spec.maxSelectable && !spec.sourceType.equals("3")) {
                    maxMsg.append(spec.minSelectable).append("至");
                }
                maxMsg.append(spec.maxSelectable);
                String recommendCountTips = getActivity().getString(
                        R.string.max_select_count,
                        maxMsg.toString()
                );
                this.recommendCountTips.setText(recommendCountTips);
            }
        }
    }

    /**
     * Receives pixel values despite the dp names. The target height is posted before either early
     * return, so listeners learn it even when no animation runs. firstInit sets it at once, a view
     * already at the target is left alone, and otherwise the height animates over 200ms.
     */
    public void transformAnimator(final View view, int startDP, int endDp, boolean firstInit) {
        LogUtil.debug("transformAnimator Height = " + view.getHeight() + ", startDP = " + startDP + ", endDp = " + endDp + "  firstShow = " + firstInit);
        EventBus.getDefault().post(new com.zaltatro.shortvideoapp.module.videotemplate.select.selection.model.event.SelectBarHeightEvent(endDp));
        if (firstInit) {
            setViewHeight(view, endDp);
            return;
        }
        if (view.getHeight() == endDp) {
            return;
        }

        ValueAnimator animator1 = new ValueAnimator();
        animator1.setIntValues(startDP, endDp);
        animator1.setDuration(200);

        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int current = (Integer) animation.getAnimatedValue();
                setViewHeight(view, current);
            }
        });
        animator1.start();
    }

    public void setViewHeight(View view, int desholderHeight) {
        // Writes the height into the existing layout params and requests layout, so the parent
        // resizes the bar on its next pass.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = desholderHeight;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Guards the one-time show report in onUpdate.
     */
    private boolean hasShown;

    public void animateSelectBar(final View selectBar, final boolean show) {
        // Showing makes the container visible before the animation starts; hiding waits for the
        // animation to end.
        if (show) {
            selectLayout.setVisibility(View.VISIBLE);
            SelectionSpec.getInstance().selectBarShown = true;
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), show ?
                R.anim.fx_show_from_bottom : R.anim.fx_hide_to_bottom);

        animation.setAnimationListener(new com.zaltatro.fanxing.core.common.utils.AnimUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    materialAdapter.release();
                    // After the hide finishes, the adapter is released and its list cleared, so
                    // the next selection starts from an empty bar.
                    materialAdapter.getItems().clear();
                    selectLayout.setVisibility(View.GONE);
                    SelectionSpec.getInstance().selectBarShown = false;
                } else {
                    // The measured height is stored in the spec once the show animation ends.
                    SelectionSpec.getInstance().selectBarHeight = selectBar.getMeasuredHeight();
                }
            }
        });

        animation.setDuration(300);
        // Any earlier animation is detached before the new one is set.
        selectBar.setAnimation(null);
        selectBar.setAnimation(animation);
    }

    private void showDragTip() {
        // The tip appears only when sortHelper allows it and more than two items are listed.
        if (sortHelper.isShowDragTips() && materialAdapter.getItems().size() > 2) {
            if (dragTipView == null) {
                dragTipView = ((ViewStub) mView.findViewById(R.id.vs_drag_item_tips_layout)).inflate();
            }
            SVFrescoImageView tips = (SVFrescoImageView) dragTipView.findViewById(R.id.fiv_drag_tips);

            ImageLoader.setResourceImageWithAspect(tips, R.drawable.drag_anim, 0.0F);

            // The tip's click handler below dismisses it only when isFastClick(1000) reports
            // false.
            ClickUtil.isFastClick(1000);
            dragTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick(1000)) return;
                    hideDragTip();
                }
            });
        }
    }

    private void hideDragTip() {
        if (dragTipView != null) {
            // Clearing the flag keeps showDragTip from showing the tip again; the view is then
            // removed from the root.
            sortHelper.setShowDragTips(false);
            ((ViewGroup) mView).removeView(dragTipView);
            dragTipView = null;
        }
    }

    @Override
    public void onSelect(MaterialItem item, boolean isAdd) {
        // Selection events may come before attachView has created the adapter.
        if (materialAdapter == null) return;
        if (isAdd) {
            // New items follow the preview builder's enabled flag to the current split state.
            previewListBuilder.enabled = selectionModel.selectable;
            materialAdapter.addItem(item);
            // Scrolls to the last adapter position so the new item is in view.
            recyclerView.smoothScrollToPosition(materialAdapter.getItemCount() - 1);
        } else {
            materialAdapter.removeItem(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_split) {
            // Each tap flips between the automatically split list and the plain list.
            selectionModel.selectable = !selectionModel.selectable;

            if (selectionModel.selectable) {
                List<MaterialItem> autoSplit = getSelectedItems(true);
                boolean isSmartSort = sortHelper.isSplitShuffleEnabled();
                // The split list is reordered only when sortHelper enables shuffling after a
                // split.
                autoSplit = isSmartSort ? reorderItems(autoSplit, true) : autoSplit;
                materialAdapter.resume();
                materialAdapter.setItems(autoSplit, isSmartSort);
                selectionModel.notifyUpdate();
                // Sums the kept spans, e.g. 0–3000 and 1000–4000 give 6000, which goes into the
                // event.
                int totalLengh = 0;
                for (MaterialItem item : materialAdapter.getItems()) {
                    totalLengh += item.endTime - item.startTime;
                }
                StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", totalLengh + "", "5",
                        StatisticsParams.create().put("from", spec.getFrom() + "").put("type", spec.sourceType).build());
            } else {
                List<MaterialItem> manualSplit = getSelectedItems(false);
                // Going back to the plain list pauses playback, where applying a split resumes it.
                materialAdapter.pause();
                materialAdapter.setItems(manualSplit, false);
                selectionModel.notifyUpdate();

                StatisticsReporter.onEvent("dk_onebeatpoint_sentence_click", "", "6",
                        StatisticsParams.create().put("from", spec.getFrom() + "").put("type", spec.sourceType).build());
            }
        }
    }

    private List<MaterialItem> getSelectedItems(boolean isSmartSplit) {
        List<MaterialItem> items;
        if (isSmartSplit) {
            int preCount = materialAdapter.getPreCount();
            // Capacity left for split pieces: maxSelectable 9 with 2 earlier items leaves 7.
            int limitCount = spec.maxSelectable - preCount;
            items = sortHelper.split(materialAdapter.getItems(), preCount, limitCount);
            materialAdapter.setSplitMode(true);
        } else {
            items = sortHelper.resetTimes(materialAdapter.getItems());
            materialAdapter.setSplitMode(false);
        }
        return items;
    }

    private List<MaterialItem> reorderItems(List<MaterialItem> originItems, boolean isSmartSort) {
        return sortHelper.reorder(originItems, isSmartSort);
    }

    private OrderListener orderListener;

    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    public interface OrderListener {
        void onReorder(List<MaterialItem> selectedItems);
    }

    private MaterialCounter previewListBuilder;

    /**
     * Drag-only callback: no swipe, four directions for a grid and horizontal only for the linear
     * list used here.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        // The dragged item grows to 115% while held, and clearView returns it to 1.
        float scaleUp = 1.15F;
        float scaleDown = 0.8666667F;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int sourcePosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();

            /* 最后一个无法拖动 */
            if (target instanceof MaterialAdapter.FooterViewHolder) {
                return false;
            }

            // Adjacent swaps walk the item to its target, with header count turning adapter
            // positions into list indexes: from 1 to 3 without a header, swaps (1,2) then (2,3)
            // leave it at 3 and shift the others left.
            if (sourcePosition < targetPosition) {
                for (int i = sourcePosition; i < targetPosition; i++) {
                    Collections.swap(materialAdapter.getItems(), i - materialAdapter.getHeaderCount(), i + 1 - materialAdapter.getHeaderCount());
                }
            } else {
                for (int i = sourcePosition; i > targetPosition; i--) {
                    Collections.swap(materialAdapter.getItems(), i - materialAdapter.getHeaderCount(), i - 1 - materialAdapter.getHeaderCount());
                }
            }

            // The item leaving the last slot, or the view that was last before the move, gets a
            // left-only margin; clearView restores the right margin of whichever item ends up
            // last.
            if (sourcePosition == materialAdapter.getItemCount() - 1) {
                ViewUtils.setMargins(viewHolder.itemView, materialAdapter.getItemMargin(), 0, 0, 0);
            } else if (targetPosition == materialAdapter.getItemCount() - 1) {
                View lastView = layoutManager.findViewByPosition(targetPosition);
                ViewUtils.setMargins(lastView, materialAdapter.getItemMargin(), 0, 0, 0);
            }

            viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            // The list was already reordered above, so the adapter only reports the move.
            materialAdapter.notifyItemMoved(sourcePosition, targetPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // During a drag the held item is enlarged; any selection change, including return to
            // idle, removes the drag tip.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                animateScale(viewHolder.itemView, scaleUp);
            }
            hideDragTip();
            super.onSelectedChanged(viewHolder, actionState);
        }

        private void animateScale(View target, float scale) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", scale);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", scale);
            animatorX.setDuration(100);
            animatorY.setDuration(100);
            set.setDuration(100);
            set.play(animatorX).with(animatorY);
            set.start();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            animateScale(viewHolder.itemView, 1F);

            // After a drop, the right margin is restored on the final item, but only when it is
            // visible.
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisiblePosition == materialAdapter.getItemCount() - 1) {
                View lastVisibleView = layoutManager.findViewByPosition(lastVisiblePosition);
                ViewUtils.setMargins(lastVisibleView, materialAdapter.getItemMargin(), 0, materialAdapter.getItemMargin(), 0);
            }

            // Listeners get the adapter's list in its new order.
            if (orderListener != null) {
                orderListener.onReorder(materialAdapter.getItems());
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Disabled so that drags start only from the long-click listener's startDrag call.
            return false;
        }
    });
}
