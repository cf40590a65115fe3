/*
 * Holds the options for a video selection session in one process-wide object, read by
 * SegmentSelectionManager and written by VideoSelectionBuilder. The holder class creates the
 * instance on the first getInstance call, and resetInstance restores defaults on that same object
 * instead of creating a new one.
 */
package com.zaltatro.svmontage.material.provider.select;

import android.graphics.drawable.Drawable;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.svmontage.R;

import java.util.List;

public final class VideoSelectionSpec {
    public int maxSelectable;
    public int maxSelectableExtra;
    public List<SelectionFilter> filters;
    public boolean countable;
    public int spanCount;
    public int spacing;
    public float aspectRatio;
    public boolean showCamera;
    public int totalLimit;
    public int minSelectable;
    public boolean enablePreview;
    public boolean enableGif;
    public VideoSelectionBuilder.ResultCallback resultCallback;
    public boolean initialState;
    public boolean keepSelection;
    public boolean isEdit;
    public SegmentSelectionManager selectionManager;
    public Drawable emptyDrawable;
    /** One of {@link SelectMode}; SINGLE picks a video for one given audio segment. */
    public int mode;

    private static final class SpecHolder {
        private static final VideoSelectionSpec INSTANCE = new VideoSelectionSpec();
    }

    /**
     * Fields not set here keep Java defaults until resetInstance runs, so on a never-reset
     * instance maxSelectable is 0 and mode is MULTI (0).
     */
    private VideoSelectionSpec() {
        enablePreview = false;
        enableGif = true;
        keepSelection = false;
        isEdit = false;
        // The application context must be ready on the first getInstance call; resetDefaults never
        // reloads this drawable.
        emptyDrawable = AppContext.getContext().getResources().getDrawable(R.drawable.fx_sv_img_emtry);
    }

    public static VideoSelectionSpec getInstance() {
        return SpecHolder.INSTANCE;
    }

    public static VideoSelectionSpec resetInstance() {
        VideoSelectionSpec instance = getInstance();
        instance.resetDefaults();
        return instance;
    }

    private void resetDefaults() {
        maxSelectable = 1;
        filters = null;
        countable = false;
        spanCount = 3;
        spacing = 0;
        aspectRatio = 0.5F;
        showCamera = true;
        totalLimit = Integer.MAX_VALUE;
        minSelectable = 0;
        resultCallback = null;
        initialState = true;
        enablePreview = false;
        enableGif = true;
        maxSelectableExtra = 0;
        keepSelection = false;
        isEdit = false;
        selectionManager = null;
        mode = SelectMode.MULTI;
    }

    /**
     * Plain int constants inside an annotation type; mode holds one of these values.
     */
    public @interface SelectMode {
        int MULTI = 0;
        int PLACEHOLDER = 1;
        int SINGLE = 2;
    }
}
