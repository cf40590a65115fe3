/*
 * Shows local videos as RecyclerView rows, each with a thumbnail loaded through Fresco and an
 * mm:ss duration label. onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder
 * and bindViewHolder. Those inflate local_video_list_item into an ItemViewHolder and call its bind
 * with the position. The inner holder reads the adapter's videos list, spanCount and
 * itemClickListener directly, so a listener set after the rows exist still takes effect.
 */
package com.zaltatro.moe.videoupload.localvideo;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LocalVideoAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference as passed in; getItemCount and bind read it on every call, so changes to
     * it appear only after the adapter is notified.
     */
    private ArrayList<LocalVideoEntity> videos;
    /**
     * Held weakly so the adapter does not keep the activity alive; it only supplies the layout
     * inflater.
     */
    private WeakReference<Activity> activityRef;
    private OnItemClickListener itemClickListener;
    private int spanCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LocalVideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public LocalVideoAdapter(Activity activity, ArrayList<LocalVideoEntity> videos) {
        activityRef = new WeakReference<>(activity);
        // Square decode size in pixels, a fifth of LocalVideoLayout.width, so a width of 1080
        // gives 216; zero or less turns resizing off in loadImage.
        spanCount = LocalVideoLayout.width / 5;
        this.videos = videos;
    }

    public LocalVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(activityRef.get()).inflate(R.layout.local_video_list_item, parent, false));
    }

    public void bindViewHolder(LocalVideoViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private class ItemViewHolder extends LocalVideoViewHolder {

        private FrescoDraweeView thumbnail;
        private TextView duration;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (FrescoDraweeView) itemView.findViewById(R.id.draweeView);
            duration = (TextView) itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Read at click time rather than captured in bind, so the row's current index
                    // is sent; it can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    int position = getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            // Prefers the stored thumbnail path and falls back to the video file itself when that
            // path is null or empty.
            if (! TextUtils.isEmpty(videos.get(position).thumbPath)) {
                loadImage(videos.get(position).thumbPath);
            } else {
                loadImage(videos.get(position).path);
            }
            long ls = DateUtil.convertMilliToSeconds(videos.get(position).duration);
            // Splits seconds into minutes and seconds: 125 gives 02:05, and minutes past 99 widen
            // the field, as in 100:00.
            duration.setText(String.format("%02d:%02d", ls / 60, ls % 60));
        }

        private void loadImage(String path) {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path));
            if (spanCount > 0) {
                imageRequestBuilder.setResizeOptions(new ResizeOptions(spanCount, spanCount));
            }

            // Auto-rotate makes the decoder apply the image's EXIF orientation.
            ImageRequest request = imageRequestBuilder
                    .setAutoRotateEnabled(true)
                    .build();

            // Passing the old controller lets Fresco reuse it when a recycled row is bound again.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(thumbnail.getController())
                    .setImageRequest(request)
                    .build();

            thumbnail.setController(controller);
        }
    }
}
