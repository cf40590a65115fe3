// Stand-in for the MagicIndicator library (net.lucode.hackware): NavigatorHelper, which turns a
// pager's scroll callbacks into per-title enter, leave, select and deselect calls.
package net.lucode.hackware.magicindicator;

import java.util.Arrays;

public class NavigatorHelper {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private int totalCount;
    private int currentIndex;
    private int lastIndex;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean skimOver;
    private float lastPositionSum = -1f;
    /** How far each title is selected, as last told; -1 before the first call. */
    private float[] enterPercents = new float[0];
    private boolean[] selected = new boolean[0];
    private OnNavigatorScrollListener listener;

    public void setNavigatorScrollListener(OnNavigatorScrollListener listener) {
        this.listener = listener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        enterPercents = new float[totalCount];
        Arrays.fill(enterPercents, -1f);
        selected = new boolean[totalCount];
        // Moving the current index back inside the new count is this stub's own step; the
        // library's setTotalCount does not touch the current index.
        if (currentIndex >= totalCount) {
            currentIndex = Math.max(0, totalCount - 1);
        }
        lastIndex = currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** With skim over off, a jump of several pages leaves the titles in between unselected. */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float sum = position + positionOffset;
        boolean leftToRight = lastPositionSum < 0 || sum >= lastPositionSum;
        lastPositionSum = sum;
        int distance = Math.abs(currentIndex - lastIndex);
        boolean jumping = !skimOver && scrollState == SCROLL_STATE_SETTLING && distance > 1;
        float progress = jumping ? Math.min(1f, Math.abs(sum - lastIndex) / distance) : 0f;
        for (int i = 0; i < totalCount; i++) {
            float enter;
            if (jumping) {
                enter = i == currentIndex ? progress : (i == lastIndex ? 1f - progress : 0f);
            } else {
                enter = i == position ? 1f - positionOffset : (i == position + 1 ? positionOffset : 0f);
            }
            dispatchEnter(i, enter, leftToRight);
        }
    }

    public void onPageSelected(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        for (int i = 0; i < totalCount; i++) {
            boolean isCurrent = i == position;
            if (selected[i] == isCurrent) {
                continue;
            }
            selected[i] = isCurrent;
            if (listener == null) {
                continue;
            }
            if (isCurrent) {
                listener.onSelected(i, totalCount);
            } else {
                listener.onDeselected(i, totalCount);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
        // The library's NavigatorHelper only stores the state here; this stub also, on idle, takes
        // the current page as the last one and replays a scroll to it with offset 0, so the
        // current title ends fully entered and every other title fully left.
        scrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            lastIndex = currentIndex;
            onPageScrolled(currentIndex, 0f, 0);
        }
    }

    private void dispatchEnter(int index, float enter, boolean leftToRight) {
        float last = enterPercents[index];
        if (last == enter) {
            return;
        }
        enterPercents[index] = enter;
        if (listener == null) {
            return;
        }
        if (enter > last) {
            listener.onEnter(index, totalCount, enter, leftToRight);
        } else {
            listener.onLeave(index, totalCount, 1f - enter, leftToRight);
        }
    }

    public interface OnNavigatorScrollListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }
}
