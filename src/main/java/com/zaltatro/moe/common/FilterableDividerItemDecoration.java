/*
 * RecyclerView decoration that draws one divider drawable along each visible child: along its
 * bottom edge for VERTICAL, along its right edge for HORIZONTAL. An optional DividerFilter decides
 * per child whether it gets a divider. getItemOffsets and onDraw ask the same canDrawDivider
 * check, so reserved gaps and painted dividers stay matched. EdgeDividerFilter is a ready filter
 * that can leave out the first or last item's divider.
 */
package com.zaltatro.moe.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FilterableDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These constants are private, so callers pass the raw values 0 or 1; setOrientation rejects
     * anything else.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    private DividerFilter filter;

    /**
     * Reused for every child in each draw pass; getDecoratedBoundsWithMargins overwrites it each
     * time.
     */
    private final Rect bounds = new Rect();

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a {@link RecyclerView}.
     *
     * @param divider     divider drawable
     * @param orientation divider orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     */
    public FilterableDividerItemDecoration(Drawable divider, int orientation) {
        // Both setters validate, so a null drawable or an unknown orientation throws
        // IllegalArgumentException here.
        setDivider(divider);
        setOrientation(orientation);
    }

    /**
     * Null means every child is decorated.
     */
    public void setFilter(DividerFilter filter) {
        this.filter = filter;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    /**
     * Sets the {@link Drawable} for this divider.
     *
     * @param drawable Drawable that should be used as a divider.
     */
    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding the dividers span only the padded width and the canvas is clipped, so
        // nothing paints into the padding; otherwise they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (canDrawDivider(parent, child)) {
                // The decorated bounds include the bottom offset reserved in getItemOffsets, so
                // the divider fills exactly that gap. E.g. bounds.bottom 300, intrinsic height 2
                // and no translation gives top 298, bottom 300; translationY lets it follow an
                // animating item.
                parent.getDecoratedBoundsWithMargins(child, bounds);
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
        // Pairs with save() above and removes the padding clip before other decorations draw.
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (canDrawDivider(parent, child)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Same as the vertical case along the x axis: the divider fills the reserved right
                // offset and is shifted by translationX.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Reserves only a bottom or a right gap equal to the drawable's intrinsic size, and zero for
     * children the filter excludes.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (!canDrawDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    private boolean canDrawDivider(RecyclerView parent, View view) {
        return filter == null || filter.shouldDecorate(parent, view);
    }

    public interface DividerFilter {
        boolean shouldDecorate(RecyclerView parent, View child);
    }

    /**
     * Decorates every middle item and lets the caller choose for the first and last adapter
     * positions.
     */
    public static class EdgeDividerFilter implements DividerFilter {
        private boolean includeFirst;
        private boolean includeLast;

        public EdgeDividerFilter(boolean includeFirst, boolean includeLast) {
            this.includeFirst = includeFirst;
            this.includeLast = includeLast;
        }

        @Override
        public boolean shouldDecorate(RecyclerView parent, View child) {
            // Despite its name, this holds the child's layout position, which is compared with the
            // adapter's item count (0 when there is no adapter).
            final int childCount = parent.getChildLayoutPosition(child);
            final int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // E.g. 5 items with includeFirst false and includeLast true: position 0 gets no
            // divider, positions 1 to 4 do. With a single item, both flags must be true.
            if (itemCount == 1) {//只有一个item时，首尾都需要才显示分割线
                return includeLast && includeFirst;
            } else if (childCount == 0) {//是第一个item
                return includeFirst;
            } else if (childCount == itemCount - 1) {//是最后一个item
                return includeLast;
            } else {
                return true;
            }
        }

    }
}
