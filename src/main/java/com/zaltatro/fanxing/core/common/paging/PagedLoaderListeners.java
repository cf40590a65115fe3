package com.zaltatro.fanxing.core.common.paging;

/**
 * Listeners that a host can hand to a {@link PagedLoader}.
 */
public final class PagedLoaderListeners {

    private PagedLoaderListeners() {
    }

    /**
     * Replaces the loader's own reload when the user pulls the list down.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
