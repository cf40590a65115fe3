// Stand-in for the pager-grid-layout-manager library (com.gcssloop.widget): a RecyclerView layout
// manager that lays items out page by page, rows x columns on each page, with the pages side by
// side (HORIZONTAL) or stacked (VERTICAL), and tells a listener the page count and current page.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int onePageSize;

    /** Scroll offset along the paging axis, in pixels. */
    private int offset;
    private int pageCount = -1;
    private int currentPage = -1;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.onePageSize = this.rows * this.columns;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
        if (listener != null && pageCount >= 0) {
            listener.onPageSizeChanged(pageCount);
            listener.onPageSelect(currentPage);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
        } else {
            offset = Math.min(offset, maxOffset());
            fill(recycler, false);
        }
        updatePageCount();
        updateCurrentPage();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    /**
     * The page is reported only at layout and once a scroll comes to rest, whereas the library by
     * default also reports each new page while a scroll is still moving.
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateCurrentPage();
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int delta = pageOf(targetPosition) * pageSize() - offset;
        float direction = Math.signum(delta);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /** The scroll that brings the page holding position to the start: {dx, dy}. */
    int[] distanceToPageStart(int position) {
        int delta = pageOf(position) * pageSize() - offset;
        return orientation == HORIZONTAL ? new int[]{delta, 0} : new int[]{0, delta};
    }

    /** The page whose start lies nearest the current scroll offset. */
    int nearestPage() {
        int size = pageSize();
        return size <= 0 ? 0 : (offset + size / 2) / size;
    }

    /** The page whose start is at or before the current scroll offset. */
    int startPage() {
        int size = pageSize();
        return size <= 0 ? 0 : offset / size;
    }

    int pageOf(int position) {
        return position / onePageSize;
    }

    int getOnePageSize() {
        return onePageSize;
    }

    int getPageCount() {
        return (getItemCount() + onePageSize - 1) / onePageSize;
    }

    int getOrientation() {
        return orientation;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(maxOffset(), offset + delta));
        int consumed = target - offset;
        offset = target;
        fill(recycler, true);
        return consumed;
    }

    private int pageSize() {
        return orientation == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxOffset() {
        return Math.max(0, (getPageCount() - 1) * pageSize());
    }

    /** Lays out the items of the pages that the viewport shows, and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler, boolean recycleScrap) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = pageSize();
        if (width <= 0 || height <= 0 || size <= 0) {
            return;
        }
        int itemWidth = width / columns;
        int itemHeight = height / rows;
        int firstPage = offset / size;
        int lastPage = (offset + size - 1) / size;
        int end = Math.min(getItemCount(), (lastPage + 1) * onePageSize);
        Rect item = new Rect();
        Rect insets = new Rect();
        for (int position = firstPage * onePageSize; position < end; position++) {
            int page = position / onePageSize;
            int index = position % onePageSize;
            int left = (index % columns) * itemWidth;
            int top = (index / columns) * itemHeight;
            if (orientation == HORIZONTAL) {
                left += page * width - offset;
            } else {
                top += page * height - offset;
            }
            item.set(left, top, left + itemWidth, top + itemHeight);
            if (item.right <= 0 || item.left >= width || item.bottom <= 0 || item.top >= height) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = itemWidth - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
            int h = itemHeight - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, w), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, h), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, getPaddingLeft() + item.left, getPaddingTop() + item.top,
                    getPaddingLeft() + item.right, getPaddingTop() + item.bottom);
        }
        if (recycleScrap) {
            List<RecyclerView.ViewHolder> scrap =
                    new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
            for (RecyclerView.ViewHolder holder : scrap) {
                recycler.recycleView(holder.itemView);
            }
        }
    }

    private void updatePageCount() {
        int count = getPageCount();
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) {
                pageListener.onPageSizeChanged(count);
            }
        }
    }

    private void updateCurrentPage() {
        int page = getItemCount() == 0 ? 0 : Math.min(nearestPage(), getPageCount() - 1);
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageSelect(page);
            }
        }
    }

    /** Told the number of pages and the page that is shown. */
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
