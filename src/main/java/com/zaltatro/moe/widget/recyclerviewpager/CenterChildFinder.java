/*
 * Finds which attached child of a RecyclerView covers the RecyclerView's midpoint along one axis,
 * using the on-screen coordinates of both views. The find and position methods scan children in
 * child-index order and stop at the first child for which the matching isCenter check passes. The
 * position variants turn that child into an adapter position. Horizontal methods use x and width,
 * and vertical ones use y and height.
 */
package com.zaltatro.moe.widget.recyclerviewpager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterChildFinder {

    /**
     * Judging center child
     * 中心child判断
     *
     * @return center child of horizontal offset
     */
    public static View findCenterHorizontalChild(RecyclerView recyclerView) {
        // Only attached children are scanned, so with none, or when none spans the center, the
        // result is null.
        int offset = recyclerView.getChildCount();
        View result = null;
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                View child = recyclerView.getChildAt(i);
                if (isCenterHorizontal(recyclerView, child)) {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the adapter position of the first child spanning the horizontal center. When no
     * child does, it returns the child count instead, which is 0 for an empty RecyclerView.
     */
    public static int getCenterHorizontalPosition(RecyclerView recyclerView) {
        int offset = recyclerView.getChildCount();
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                View child = recyclerView.getChildAt(i);
                if (isCenterHorizontal(recyclerView, child)) {
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return offset;
    }


    /**
     * Same scan as the horizontal finder, but checked against the vertical center.
     */
    public static View findCenterVerticalChild(RecyclerView recyclerView) {
        int offset = recyclerView.getChildCount();
        View result = null;
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                View child = recyclerView.getChildAt(i);

                if (isCenterVertical(recyclerView, child)) {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Vertical counterpart of the position lookup, with the same child-count result when no child
     * spans the center.
     */
    public static int getCenterVerticalPosition(RecyclerView recyclerView) {
        int offset = recyclerView.getChildCount();
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                View child = recyclerView.getChildAt(i);
                if (isCenterVertical(recyclerView, child)) {
                    return recyclerView.getChildAdapterPosition(child);
                }
            }
        }
        return offset;
    }


    public static boolean isCenterHorizontal(RecyclerView recyclerView, View child) {
        int offset = recyclerView.getChildCount();
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        recyclerView.getLocationOnScreen(location1);
        // The center is the RecyclerView's left edge on screen plus half its width; for example,
        // left 0 and width 1080 give 540.
        int center = location1[0] + recyclerView.getWidth() / 2;

        if (offset > 0) {

            // Coordinates of getting child
            // 获取child 左边位置坐标
            child.getLocationOnScreen(location2);
            // Both edges are inclusive, so a child at x 300 with width 240 (300 to 540) counts.
            // When two neighbours meet exactly at the center, the one with the lower child index
            // wins the scan.
            if (location2[0] <= center && location2[0] + child.getWidth() >= center)
                return true;

        }

        return false;
    }

    public static boolean isCenterVertical(RecyclerView recyclerView, View child) {
        int offset = recyclerView.getChildCount();
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        recyclerView.getLocationOnScreen(location1);
        // Uses the top edge on screen plus half the height, with inclusive bounds as in the
        // horizontal check.
        int center = location1[1] + recyclerView.getHeight() / 2;
        if (offset > 0) {

            // Coordinates of getting child
            // 获取child 上边位置坐标
            child.getLocationOnScreen(location2);
            if (location2[1] <= center && location2[1] + child.getHeight() >= center)
                return true;

        }

        return false;
    }
}
