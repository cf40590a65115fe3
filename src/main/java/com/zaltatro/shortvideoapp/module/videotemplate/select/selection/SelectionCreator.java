package com.zaltatro.shortvideoapp.module.videotemplate.select.selection;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageEngine;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.Filter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionSpec;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;

/**
 * Fluent API for building media selection specifications.
 */
public final class SelectionCreator {

    private final SelectionBuilder host;
    private final SelectionSpec spec;

    SelectionCreator(SelectionBuilder host, Set<MimeType> mimeTypes, boolean singleChoice,boolean initFlag) {
        this.host = host;
        // intelligentMode is static, so it is set before getCleanInstance() and stays in effect
        // until the next creator overwrites it.
        SelectionSpec.intelligentMode = initFlag;
        this.spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
        spec.singleChoice = singleChoice;
        // requestCode starts at -1 for every new selection.
        spec.requestCode = -1;
    }

    /**
     * Whether to show selected index.
     *
     * @param countable true for showing, false for otherwise.
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setCountable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator setRetainOrder(boolean retainOrder) {
        spec.retainOrder = retainOrder;
        return this;
    }

    /**
     * Maximum selectable count.
     *
     * @param maxSelectable Maximum selectable count.
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setMaxSelectable(int maxSelectable) {
        // In debug builds the caller's value is ignored and replaced with 40, before validation.
        if (Logger.DEBUG) {
            maxSelectable = 40;
        }
        if (maxSelectable < 1)
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        // A plain maximum cannot be combined with separate image and video limits, so this throws
        // once either limit is positive.
        if (spec.maxImageCount > 0 || spec.maxVideoCount > 0)
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        spec.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * Maximum video selectable count.
     *
     * @param maxVideoSelectable Maximum selectable count.
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setMaxVideoSelectable(int maxVideoSelectable) {
        if (Logger.DEBUG) {
            // In debug builds the video cap is forced to 1 regardless of the argument.
            maxVideoSelectable = 1;
        }
        if (maxVideoSelectable < 1)
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        if (spec.maxImageCount > 0 || spec.maxVideoCount > 0)
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        spec.maxVideoSelectable = maxVideoSelectable;
        return this;
    }

    public SelectionCreator setGridPadding(int padding){
        spec.gridPadding = padding;
        return this;
    }

    /**
     * Add filter to filter each selecting item.
     *
     * @param filter {@link Filter}
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator addFilter(Filter filter) {
        // The list is created before the null check, so a rejected null still leaves an empty
        // list. Filters accumulate in call order.
        if (spec.filters == null)
            spec.filters = new ArrayList<>();
        if (filter == null)
            throw new IllegalArgumentException("filter cannot be null");
        spec.filters.add(filter);
        return this;
    }

    /**
     * Show a capture entry item.
     *
     * @param capturable Whether to show capture item.
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setCapturable(boolean capturable) {
        spec.capturable = capturable;
        return this;
    }

    /**
     * span count for media grid.
     *
     * @param spanCount the count of grid row items.
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setSpanCount(int spanCount) {

        if (spanCount < 1)
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        spec.spanCount = spanCount;
        return this;
    }

    /**
     * Set image loading engine.
     *
     * @param imageEngine {@link ImageEngine}
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setImageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    /**
     * Set orientation for the Activity.
     *
     * @param orientation {@link ScreenOrientation}
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setOrientation(@ScreenOrientation int orientation) {
        spec.orientation = orientation;
        return this;
    }

    /**
     * Set whether has camera item in list.
     *
     * @return {@link SelectionCreator} for fluent API.
     */
    public SelectionCreator setCameraEnabled(boolean hasCamera) {
        spec.cameraEnabled = hasCamera;
        return this;
    }

    /**
     * set beat
     */
    public SelectionCreator setBeat(BeatEntity beat) {
        spec.beatEntity = beat;
        return this;
    }

    public SelectionCreator setBeatIndex(int beatIndex){
        spec.beatIndex = beatIndex;
        return this;
    }

    public SelectionCreator setShowGif(boolean showGif){
        spec.showGif = showGif;
        return this;
    }

    public SelectionCreator setPreviewEnabled(boolean enabled) {
        spec.previewEnabled = enabled;
        return this;
    }

    public SelectionCreator setCropEnabled(boolean cropEnabled){
        spec.cropEnabled = cropEnabled;
        return this;
    }

    public SelectionCreator setSaveWithFilter(boolean save) {
        spec.saveWithFilter = save;
        return this;
    }

    /**
     * Start to select media and wait for result.
     *
     * @param callback {@link MaterialCallback}
     */
    public void launch(MaterialCallback callback, boolean fullScreen) {
        // Does nothing when the activity or callback is missing. The callback is handed over
        // through the spec, not the intent.
        Activity activity = host.getActivity();
        if (activity == null || callback == null){
            return;
        }
        spec.materialCallback = callback;
        spec.fromFragment = false;
        spec.fullScreen = fullScreen;
        Intent intent = SVFragContainerActivity.getIntent(activity, LocalMaterialListFragment.class, "", null);
        Fragment currentFragment = host.getFragment();
        // Starts from the host fragment when there is one, otherwise from the activity.
        if (null != currentFragment) {
            currentFragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Prepares the spec like launch() but returns a new fragment for the caller to attach. Returns
     * null when the activity or callback is missing.
     */
    public LocalMaterialListFragment createFragment(MaterialCallback callback,boolean fullScreen){
        Activity activity = host.getActivity();
        if (activity == null || callback == null){
            return null;
        }
        spec.materialCallback = callback;
        spec.fromFragment = false;
        spec.fullScreen = fullScreen;
        return new LocalMaterialListFragment();
    }

    /**
     * Source retention only and no listed values, so any int is accepted. The launcher passes 0
     * and 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ScreenOrientation {
    }
}
