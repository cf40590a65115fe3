/*
 * Configures the shared VideoSelectionSpec and opens VideoMaterialActivity. create resets the spec
 * to defaults, which drops any earlier limits, filters and callback. The setters then write
 * straight into the spec, and start stores the result callback and launches the screen with the
 * segment and audio as extras. Because the spec is a process-wide singleton, only one selection
 * setup is in effect at a time.
 */
package com.zaltatro.svmontage.material.provider.select;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.material.view.activity.VideoMaterialActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectionBuilder {
    private final Context context;
    private VideoSelectionSpec selectionSpec;
    private BeatEntity beatEntity;
    private AudioSegementEntity segmentEntity;
    private AudioEntity audioEntity;


    public static VideoSelectionBuilder create(Context context){
        return new VideoSelectionBuilder(context);
    }

    private VideoSelectionBuilder(Context context) {
        this.context = context;
        // The reset happens here, not in start, so the setters called afterwards decide what the
        // screen sees.
        selectionSpec = VideoSelectionSpec.resetInstance();
    }

    public VideoSelectionBuilder setMaxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        selectionSpec.maxSelectable = maxSelectable;
        return this;
    }


    public VideoSelectionBuilder setMaxSelectableExtra(int maxSelectableExtra) {
        if (maxSelectableExtra < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        selectionSpec.maxSelectableExtra = maxSelectableExtra;
        return this;
    }

    public VideoSelectionBuilder addFilter(SelectionFilter filter) {
        // The list is created on first use because resetDefaults sets filters to null.
        if (selectionSpec.filters == null) {
            selectionSpec.filters = new ArrayList<>();
        }
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        selectionSpec.filters.add(filter);
        return this;
    }


    public VideoSelectionBuilder setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        }
        selectionSpec.spanCount = spanCount;
        return this;
    }


    /**
     * Unlike the other setters, this one accepts any value, including zero and negatives.
     */
    public VideoSelectionBuilder setMinSelectable(int minSelectable) {
        selectionSpec.minSelectable = minSelectable;
        return this;
    }


    public void start(ResultCallback callback, boolean keepSelection) {
        // Returns silently and opens no screen when either argument is null.
        if (context == null || callback == null) {
            return;
        }
        selectionSpec.resultCallback = callback;
        // Cleared here; resetDefaults sets it back to true.
        selectionSpec.initialState = false;
        selectionSpec.keepSelection = keepSelection;
        Intent intent = new Intent(context, VideoMaterialActivity.class);
        // segmentEntity and audioEntity stay null unless setAudioSegment was called.
        intent.putExtra("EXTRA_DATA", beatEntity);
        intent.putExtra("EXTRA_AUDIO_SEGEMENT_ENTITY", segmentEntity);
        intent.putExtra("EXTRA_AUDIO_ENTITY", audioEntity);
        context.startActivity(intent);
    }

    public VideoSelectionBuilder setAudioSegment(AudioSegementEntity segmentEntity, AudioEntity audioEntity) {
        this.segmentEntity = segmentEntity;
        this.audioEntity = audioEntity;
        // Single-segment mode: both limits become 1, so isFull is true after one pick.
        selectionSpec.mode = VideoSelectionSpec.SelectMode.SINGLE;
        setMaxSelectableExtra(1);
        setMaxSelectable(1);
        return this;
    }


    public interface ResultCallback {
        void onResult(List<AudioSegementEntity> entities, Context context);
    }


}
