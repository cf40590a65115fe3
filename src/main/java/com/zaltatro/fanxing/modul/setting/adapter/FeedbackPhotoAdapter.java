/*
 * Shows the picked feedback photos as cells built in code, with one trailing add cell. The adapter
 * keeps its own copy of the photo list, which setPhotos replaces whole; the item count and binding
 * both read that copy, so any index past the last photo binds as the add cell. Clicks are handed
 * to the single listener.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a feedback form as square cells, followed by an "add" cell while fewer than
 * MAX_PHOTOS are picked. A tap on a photo or on the add cell (photo null, position = photo count)
 * goes to onPhotoClick; the delete mark of a photo goes to onPhotoDelete. A failed upload shows
 * a retry mark.
 */
public class FeedbackPhotoAdapter extends RecyclerView.Adapter<FeedbackPhotoAdapter.PhotoHolder> {

    /**
     * Caps the list: once this many photos are held, the add cell is no longer counted.
     */
    public static final int MAX_PHOTOS = 4;

    /**
     * Positions come from the holder at tap time, so they can be RecyclerView.NO_POSITION while an
     * update is still pending.
     */
    public interface PhotoItemListener {
        void onPhotoClick(FeedbackPhotoInfo photo, int position);

        void onPhotoDelete(FeedbackPhotoInfo photo, int position);
    }

    private final Context context;
    private final List<FeedbackPhotoInfo> photos = new ArrayList<>();
    private PhotoItemListener listener;

    public FeedbackPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotoItemListener(PhotoItemListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries, so later changes to the caller's list show only after another setPhotos;
     * a null list leaves just the add cell.
     */
    public void setPhotos(List<FeedbackPhotoInfo> list) {
        photos.clear();
        if (list != null) {
            photos.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example 2 photos give 3 cells (the last one adds), while 4 photos give 4 cells and
        // no add cell.
        return photos.size() < MAX_PHOTOS ? photos.size() + 1 : photos.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Square cells as high as the list.
        int side = parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout cell = new FrameLayout(context);
        // side is MATCH_PARENT when the list has no height yet, before its first layout, so such a
        // cell fills the list instead of being sized in pixels.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(side, side);
        // 8 dp between cells, converted to pixels: at density 2.0 that is 16 px.
        lp.rightMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(lp);
        cell.setBackgroundColor(0xFFEEEEEE);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The label covers the whole cell so it can show the plus sign or a dimmed retry overlay
        // on top of the image.
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0xCCE53935);
        // Added last so it draws above the image and the label, in the top end corner.
        cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new PhotoHolder(cell, image, label, delete);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final FeedbackPhotoInfo photo = position < photos.size() ? photos.get(position) : null;
        // Each branch resets the image, label and delete mark, because a recycled holder may last
        // have shown the other kind of cell.
        if (photo == null) {
            holder.image.setImageDrawable(null);
            holder.label.setText("+");
            holder.label.setTextColor(Color.DKGRAY);
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            holder.delete.setVisibility(View.GONE);
        } else {
            // A recycled bitmap can no longer be drawn, so the local uri is loaded instead.
            if (photo.getBitmap() != null && !photo.getBitmap().isRecycled()) {
                holder.image.setImageBitmap(photo.getBitmap());
            } else {
                holder.image.setImageURI(photo.getLocalUri());
            }
            if (photo.isRetry()) {
                holder.label.setText("重试");
                holder.label.setTextColor(Color.WHITE);
                holder.label.setBackgroundColor(0x99000000);
            } else {
                holder.label.setText("");
                holder.label.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.delete.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind so they capture this bind's photo; the photo passed
        // on is the one bound here, even if the list changes before the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(photo, holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoDelete(photo, holder.getAdapterPosition());
                }
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;
        final TextView delete;

        PhotoHolder(View itemView, ImageView image, TextView label, TextView delete) {
            super(itemView);
            this.image = image;
            this.label = label;
            this.delete = delete;
        }
    }
}
