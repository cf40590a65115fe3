package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

/**
 * A rule that each item must pass before it can be selected.
 */
public abstract class Filter {

    /**
     * @return why the item cannot be selected, or null when it can
     */
    public abstract IncapableCause filter(Context context, MaterialItem item);
}
