/*
 * Shows scanned media as a grid of square cells with a cover image, a duration label and, for
 * audio items only, a title and an audio badge. The span count is read from the GridLayoutManager
 * when the adapter is attached to its RecyclerView. The cell size is computed from the parent
 * width the first time a holder is created and reused after that. Each holder keeps its own copy
 * of the span count and the placeholder URI, and uses them to set item spacing and to stand in for
 * a missing cover when it binds.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

import java.io.File;

public class MediaChoiceAdapter extends DelegateViewAdapter {
    /**
     * Resource-scheme URI pointing at the empty-state drawable, built once and given to every
     * holder for items that have no cover path.
     */
    Uri placeholderUri;
    private int spanCount;
    private int itemSize;
    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3,600,000). The second argument to formatDuration
     * is true only for durations longer than this.
     */
    public static int MAX_DURATION_MS = 60 * 60 * 1000;

    public MediaChoiceAdapter() {
        placeholderUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.sv_ka_dian_empty)).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Reads spanCount as it is at this moment, so the adapter must already be attached to a
     * RecyclerView with a GridLayoutManager. With spanCount still 0, the division in setItemSize
     * throws.
     */
    public BaseCallback.ItemHolder<SvUgcMediaEntity> createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_media_choice_adapter, parent, false);
        setItemSize(parent,view);
        return new MediaViewHolder(view, placeholderUri, spanCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager provides a span count; with any other manager spanCount keeps
        // its previous value.
        if (manager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        }
    }

    private void setItemSize(ViewGroup parent, View view) {
        // The size is computed once and then cached. Example: with a parent 1080 px wide, a 15 px
        // divider and 3 spans, (1080 - 4 * 15) / 3 = 340 px.
        if (itemSize == 0){
            int measuredWidth = parent.getMeasuredWidth();
            int divider = view.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            itemSize = (measuredWidth - (spanCount + 1) * divider) / spanCount;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width and height are set to the same value, so every cell is square.
        params.width = params.height = itemSize;
    }

    /**
     * 媒体选择VH
     */
    static class MediaViewHolder extends BaseCallback.ItemHolder<SvUgcMediaEntity> {
        Uri placeholderUri;
        float cornerRadius;
        SVFrescoImageView coverView;
        TextView durationView;
        TextView titleView;
        private int spanCount;
        View audioFlagView;

        public MediaViewHolder(View itemView, Uri placeholderUri, int spanCount) {
            super(itemView);
            this.placeholderUri = placeholderUri;
            this.spanCount = spanCount;
            coverView = itemView.findViewById(R.id.sv_img_iv);
            durationView = itemView.findViewById(R.id.sv_duration_tv);
            titleView = itemView.findViewById(R.id.sv_title_tv);
            audioFlagView = itemView.findViewById(R.id.sv_ugc_audio_flag_iv);
            cornerRadius = DisplayUtils.dip2px(itemView.getContext(), 4.0F);
        }

        @Override
        public void bind(SvUgcMediaEntity data) {
            LogUtil.debug("SvUgcMediaChoiceAdapter", "onBindData: ");
            int position = getLayoutPosition();
            int divider = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            // Spacing is based on the holder's layout position, so it is worked out again on each
            // bind as cells are recycled.
            BaseCallback.applyItemSpacing(itemView, position, spanCount, divider);
            boolean audio = data.isAudio();
            audioFlagView.setVisibility(audio ? View.VISIBLE: View.GONE);
            // Non-audio items get an empty string so a recycled cell does not keep an earlier
            // audio title.
            titleView.setText(audio ? data.mName : "");
            durationView.setText(DateTimeUtil.formatDuration(data.mDuration, data.mDuration > MAX_DURATION_MS));
            Uri uri;
            // An empty or null cover path falls back to the drawable placeholder.
            if (!TextUtils.isEmpty(data.mCoverPath)) {
                uri = Uri.fromFile(new File(data.mCoverPath));
            } else {
                uri = placeholderUri;
            }
            ImageLoader.with(coverView)
                    .load(uri)
                    .placeholder(R.color.skin_cover)
                    .roundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                    .show();
        }
    }

}
