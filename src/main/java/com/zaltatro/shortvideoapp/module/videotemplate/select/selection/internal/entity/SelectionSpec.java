package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.pm.ActivityInfo;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialUriCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageEngine;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.Filter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.MediaSelection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumMediaAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MaterialAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.MediaSelectionFragment;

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
    public int minSelectable;
    /** Materials the caller already holds; the limits count them as taken. */
    public int existingCount;
    /** The select mode; in mode 2 a tap applies at once and the apply button is hidden. */
    public int selectMode;
    public int pageType;
    public int reportId;
    /** "1" for a plain beat, "2" for a template, "3" for an upload; reported as "type". */
    public String sourceType;
    public boolean landscape;
    public boolean showTypeTabs;
    public boolean smartSplitEnabled;
    public boolean returnResult;
    public boolean finishAfterCallback;
    public boolean finishAfterApply;
    public boolean selectBarShown;
    public int selectBarHeight;
    public MaterialUriCallback onSelectedListener;
    /** Cell size and spacing of the chosen-materials strip; null takes its defaults. */
    public MaterialAdapter.ItemConfig itemConfig;
    /** The running picker's selection, which the preview pages show. */
    public MediaSelection selectedCollection;
    public MediaSelection intelligentCollection;
    /** Where photos taken from the picker go; needed when capturable. */
    public CaptureStrategy captureStrategy;
    /** The running page's selections, for its media grid. */
    public MediaSelectionFragment.SelectionProvider selectionProvider;
    public AlbumMediaAdapter.OnMediaClickListener onMediaClickListener;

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
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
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
        minSelectable = 0;
        existingCount = 0;
        selectMode = 0;
        pageType = 0;
        reportId = 0;
        sourceType = "";
        landscape = false;
        showTypeTabs = false;
        smartSplitEnabled = false;
        returnResult = false;
        finishAfterCallback = false;
        finishAfterApply = false;
        selectBarShown = false;
        selectBarHeight = 0;
        onSelectedListener = null;
        itemConfig = null;
        selectedCollection = null;
        intelligentCollection = null;
        captureStrategy = null;
        selectionProvider = null;
        onMediaClickListener = null;
    }

    public boolean isImageOnly() {
        return mimeTypeSet != null && MimeType.ofImage().containsAll(mimeTypeSet);
    }

    public boolean isVideoOnly() {
        return mimeTypeSet != null && MimeType.ofVideo().containsAll(mimeTypeSet);
    }

    /** The beat's entry point, reported as "from". */
    public int getFrom() {
        return beatEntity != null ? beatEntity.mFrom : 0;
    }

    /** Sentence mode shows the intelligent (classified) images instead of the albums. */
    public boolean isSentenceMode() {
        return MimeType.ofIntelligentImage().equals(mimeTypeSet);
    }

    public boolean needOrientationRestriction() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public boolean singleSelectionModeEnabled() {
        return !countable && maxSelectable == 1;
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
