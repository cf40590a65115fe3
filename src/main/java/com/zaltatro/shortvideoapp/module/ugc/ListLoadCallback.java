/*
 * Single-method callback delivering a list of K items with a boolean flag.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import java.util.List;

public interface ListLoadCallback<K> {
    void onItemsLoaded(List<K> result, boolean fromCache);
}
