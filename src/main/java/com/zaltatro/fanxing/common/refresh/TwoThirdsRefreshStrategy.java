package com.zaltatro.fanxing.common.refresh;

/**
 * Asks for the next page once the list has been scrolled two thirds of the way down, so the page
 * arrives before the user reaches the end.
 */
public final class TwoThirdsRefreshStrategy {
    public static final TwoThirdsRefreshStrategy INSTANCE = new TwoThirdsRefreshStrategy();

    private TwoThirdsRefreshStrategy() {
    }

    /**
     * @param lastVisiblePosition adapter position of the last visible item
     * @param totalCount          number of items in the list
     * @param hasMore             whether the loader has another page
     */
    public boolean canRefreshToNextPage(int lastVisiblePosition, int totalCount, boolean hasMore) {
        if (!hasMore || totalCount <= 0 || lastVisiblePosition < 0) {
            return false;
        }
        return lastVisiblePosition + 1 >= totalCount * 2 / 3;
    }
}
