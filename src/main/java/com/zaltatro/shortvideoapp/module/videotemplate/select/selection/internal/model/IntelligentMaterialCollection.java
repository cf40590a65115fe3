package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model;

import android.content.Context;

/**
 * The materials picked from one intelligent (classified) kind. Its state is saved apart from the
 * album selection's.
 */
public class IntelligentMaterialCollection extends SelectedMaterialCollection {

    public IntelligentMaterialCollection(Context context) {
        super(context);
    }
}
