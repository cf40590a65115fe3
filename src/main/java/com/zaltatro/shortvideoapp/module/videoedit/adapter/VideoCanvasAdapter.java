/*
 * Lists canvas background choices and marks the chosen one with a mask view. Each entity is drawn
 * according to bgType. Type 2 shows the custom bitmap if one is set, and otherwise a resource
 * image. Type 1 prefers a thumb URL, then a local image file, then a resource image. Any other
 * type paints resId as a colour resource. A tap reports the entity to the listener and then
 * records its position.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.app.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoCanvasAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter: setCustomBitmap recycles the bitmap it replaces, so callers must not
     * keep drawing the old one.
     */
    private Bitmap customBitmap;
    private List<VideoCanvasEntity> items = new ArrayList<>();
    private OnCanvasSelectListener listener;
    /**
     * -1 means none is chosen; bindItem shows the mask only at this position.
     */
    private int selectedPosition = -1;

    public VideoCanvasAdapter() {
        context = AppContext.getContext();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setCustomBitmap(Bitmap customBitmap) {
        if (this.customBitmap != null && !this.customBitmap.isRecycled())
            this.customBitmap.recycle();
        this.customBitmap = customBitmap;
    }

    /**
     * A null or empty list is ignored and the current items stay. Otherwise the contents are
     * copied, so later changes to the caller's list do not reach the adapter.
     */
    public void setItems(List<VideoCanvasEntity> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setListener(OnCanvasSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_canvas_bg_item, parent, false);
        return new VideoCanvasViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoCanvasViewHolder vcHolder = (VideoCanvasViewHolder) holder;
        bindItem(vcHolder, position);
    }

    public void bindItem(VideoCanvasViewHolder holder, final int position) {
        final VideoCanvasEntity entity = items.get(position);
        if (entity.bgType == 2) {
            holder.bgImage.setBackgroundColor(context.getResources().getColor(R.color.dk_transparent));
            if (null != customBitmap) {
                holder.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.bgImage.setImageBitmap(customBitmap);
            } else {
                // Builds a res-scheme URI whose path is the numeric resource id, which ImageLoader
                // resolves to the bundled image.
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(entity.resId)).build();
                ImageLoader.with(holder.bgImage).load(uri).scaleType(ScalingUtils.ScaleType.CENTER_CROP).show();
            }
        } else if (entity.bgType == 1) {

            holder.bgImage.setBackgroundColor(context.getResources().getColor(R.color.dk_transparent));
            if (!TextUtils.isEmpty(entity.thumb)) {
                ImageLoader.with(holder.bgImage).load(entity.thumb).scaleType(ScalingUtils.ScaleType.CENTER_CROP).placeholder(R.drawable.dk_edit_icon_zidingyi_50x66).show();

            } else {
                Uri uri = null;
                if (!TextUtils.isEmpty(entity.imagePath))
                    uri = new Uri.Builder().scheme("file").path(entity.imagePath).build();
                else
                    uri = new Uri.Builder().scheme("res").path(String.valueOf(entity.resId)).build();
                ImageLoader.with(holder.bgImage).load(uri).resize(50, 66).scaleType(ScalingUtils.ScaleType.CENTER_CROP).placeholder(R.drawable.dk_edit_icon_zidingyi_50x66).show();
            }

        } else {
            // Clears any image left over from a reused holder so that the background colour shows.
            holder.bgImage.setImageDrawable(null);
            // resId is read here as a colour resource rather than an image.
            holder.bgImage.setBackgroundColor(context.getResources().getColor(entity.resId));
        }

        if (selectedPosition >= 0) {
            if (selectedPosition == position) {
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCanvasSelected(entity);
                }
                // The position is stored after the callback and no redraw is requested, so the
                // mask moves only when rows are next bound.
                selectedPosition = position;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class VideoCanvasViewHolder extends RecyclerView.ViewHolder {

        SVFrescoImageView bgImage;
        View maskView;

        public VideoCanvasViewHolder(View itemView) {
            super(itemView);
            bgImage = (SVFrescoImageView) itemView.findViewById(R.id.sv_video_canvas_bg_iv);
            maskView = itemView.findViewById(R.id.sv_video_canvas_iv_mask);
        }

    }

    public interface OnCanvasSelectListener {
        void onCanvasSelected(VideoCanvasEntity canvasEntity);
    }
}
