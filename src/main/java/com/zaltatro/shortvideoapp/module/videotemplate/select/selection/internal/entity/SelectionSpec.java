package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageEngine;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.Filter;

import java.util.List;
import java.util.Set;

/**
 * The settings of the running media picker, one shared instance that SelectionCreator fills.
 */
public final class SelectionSpec {

    /** Whether the picker runs in intelligent (classified) mode; kept across clean instances. */
    public static boolean intelligentMode;

    public Set<MimeType> mimeTypeSet;
    public boolean singleChoice;
    public int requestCode;
    public boolean countable;
    public boolean retainOrder;
    public int maxSelectable;
    public int maxVideoSelectable;
    public int maxImageCount;
    public int maxVideoCount;
    public boolean disallowMixing;
    public int gridPadding;
    public List<Filter> filters;
    public boolean capturable;
    public int spanCount;
    public ImageEngine imageEngine;
    public int orientation;
    public boolean cameraEnabled;
    public BeatEntity beatEntity;
    public int beatIndex;
    public boolean showGif;
    public boolean previewEnabled;
    public boolean cropEnabled;
    public boolean saveWithFilter;
    public MaterialCallback materialCallback;
    public boolean fromFragment;
    public boolean fullScreen;
    public boolean initialized;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The shared instance, reset to its defaults and marked initialised. */
    public static SelectionSpec getCleanInstance() {
        SelectionSpec spec = getInstance();
        spec.clear();
        spec.initialized = true;
        return spec;
    }

    /** Drops the running picker's settings, callbacks included. */
    public static void reset() {
        getInstance().clear();
    }

    private void clear() {
        mimeTypeSet = null;
        singleChoice = false;
        requestCode = 0;
        countable = false;
        retainOrder = false;
        maxSelectable = 1;
        maxVideoSelectable = 0;
        maxImageCount = 0;
        maxVideoCount = 0;
        disallowMixing = false;
        gridPadding = 0;
        filters = null;
        capturable = false;
        spanCount = 3;
        imageEngine = null;
        orientation = 0;
        cameraEnabled = false;
        beatEntity = null;
        beatIndex = 0;
        showGif = false;
        previewEnabled = true;
        cropEnabled = false;
        saveWithFilter = true;
        materialCallback = null;
        fromFragment = false;
        fullScreen = false;
        initialized = false;
    }

    public boolean isImageOnly() {
        return mimeTypeSet != null && MimeType.ofImage().containsAll(mimeTypeSet);
    }

    public boolean isVideoOnly() {
        return mimeTypeSet != null && MimeType.ofVideo().containsAll(mimeTypeSet);
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
