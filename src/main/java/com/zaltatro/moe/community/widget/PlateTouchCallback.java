/*
 * Adapts RecyclerView's ItemTouchHelper to an ItemActionListener, turning drag and swipe gestures
 * on items into callbacks, and fades an item as it slides. Long-press dragging is off, so a drag
 * can only begin through ItemTouchHelper.startDrag. Moves report the adapter positions of the
 * dragged and target holders, and swipes report the swiped position. Selection records the item's
 * original background in two shared fields and notifies the listener. clearView resets alpha,
 * restores any saved background and reports the clear unless a layout pass is running.
 */
package com.zaltatro.moe.community.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class PlateTouchCallback extends ItemTouchHelper.Callback {
    private ItemActionListener listener;
    /**
     * Captured once per callback instance. savedBackground holds a non-null original background,
     * and savedBackgroundFlag becomes 0 when the item had none, so either non-default value stops
     * later selections from capturing again.
     */
    private Drawable savedBackground = null;
    private int savedBackgroundFlag = -1;

    public PlateTouchCallback(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The second argument, the swipe flags, is 0 in both branches, and the drag flags allow
        // all four directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPos = viewHolder.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        // Positions are read before the listener runs, since the listener may move the data.
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the dragged
        // holder.
        listener.onItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int fromPos = viewHolder.getAdapterPosition();
        listener.onItemSwiped(fromPos);

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance. On a 400px-wide item, a dX of -100 gives 1
            // - 100/400 = 0.75, and a full-width swipe gives 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only the first selection after construction records the background, because each
            // branch below leaves a non-default value that nothing here resets.
            if ((savedBackground == null) && (savedBackgroundFlag == -1)) {
                Drawable _background = viewHolder.itemView.getBackground();
                if (_background == null) {
                    savedBackgroundFlag = 0;
                } else {
                    savedBackground = _background;
                }
            }

            if (actionState
                    != ItemTouchHelper.ACTION_STATE_IDLE) {
                listener.onItemSelected(viewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Swipe drawing set alpha on the item view itself, so it is put back to 1 here; otherwise
        // a reused view would keep its faded look.
        viewHolder.itemView.setAlpha(1.0f);
        // Tell the view to remove the highlight
        if (savedBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(savedBackground);
        }

        // This stops a listener that notifies the adapter from doing so while RecyclerView is
        // computing layout, which RecyclerView rejects.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemCleared(viewHolder);
        }
    }


    /**
     * Receives the gesture results. The move and swipe callbacks get adapter positions, and the
     * select and clear callbacks get the holder itself.
     */
    public interface ItemActionListener {
        void onItemMoved(int fromPosition, int toPosition);

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemCleared(RecyclerView.ViewHolder viewHolder);

        void onItemSwiped(int position);
    }
}
