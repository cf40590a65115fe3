/*
 * Callback contract for a view that loads a list in pages: each batch or failure arrives flagged
 * as refresh or not.
 */
package com.zaltatro.shortvideo.common.frame;

import java.util.List;

public interface PagedFrame<K, P extends ActiveFrame> extends ContextFrame<P> {

    void onDataLoaded(boolean is_refresh, List<K> ds);

    void onLoadFailed(boolean is_refresh, int code, String errmsg);

    boolean isLoading();

    /**
     * 设置刷新状态
     */
    void setRefreshing(boolean isRefreshing);
}
