/*
 * Shows a user's album as a grid of cells built in code. setData or addData fill the list and
 * refresh everything. onCreateViewHolder builds an image with a delete label on top, and
 * onBindViewHolder loads the photo and wires the two taps. Edit mode, set through setEditMode,
 * decides whether the delete label shows and whether a tap on the photo opens
 * PhotoFullScreenActivity. A delete tap only reports the position to the ItemDeleteListener, so
 * the owner removes the item itself.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenActivity;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The photos of an album. A tap opens the full-screen viewer; in edit mode (own album only)
 * each photo shows a delete mark that asks the ItemDeleteListener.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoHolder> {

    public interface ItemDeleteListener {
        void itemDeleteCall(int position);
    }

    private final Activity activity;
    private final long userId;
    private final List<PhotoInfo> data = new ArrayList<>();
    private ItemDeleteListener itemDeleteListener;
    /**
     * The cell's click listener reads this when tapped, not when binding, so toggling it changes
     * how cells already on screen behave; setEditMode also rebinds them to show or hide the delete
     * label.
     */
    private boolean editMode;

    /** The viewer's own album. */
    public PhotoListAdapter(Activity activity) {
        this(activity, -1);
    }

    /** The album of userId. */
    public PhotoListAdapter(Activity activity, long userId) {
        this.activity = activity;
        this.userId = userId;
    }

    public void setItemDeleteListener(ItemDeleteListener listener) {
        this.itemDeleteListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that removes from it has to notify
     * the adapter afterwards.
     */
    public List<PhotoInfo> getData() {
        return data;
    }

    public int getDataCount() {
        return data.size();
    }

    public void setData(Collection<PhotoInfo> list) {
        data.clear();
        // Clearing then adding sends a single notifyDataSetChanged, the one addData sends.
        addData(list);
    }

    public void addData(Collection<PhotoInfo> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Whether position holds a photo. */
    public boolean isPhotoItem(int position) {
        return position >= 0 && position < data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        // Cell height is a third of the list's width, e.g. 360 pixels for a 1080-pixel-wide list;
        // before the list has been laid out its width is 0 and the cell wraps its content instead.
        int side = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
        SVFrescoImageView image = new SVFrescoImageView(parent.getContext());
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(parent.getContext());
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0xCCE53935);
        // Added after the image so it is drawn above it, in the top end corner.
        cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new PhotoHolder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        PhotoInfo info = data.get(position);
        if (info.url != null) {
            holder.image.setImageURI(Uri.parse(info.url));
        }
        holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemDeleteListener != null) {
                    // getAdapterPosition is read at tap time, so the reported position is the
                    // current one even if items moved since binding.
                    itemDeleteListener.itemDeleteCall(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    // Hands over the adapter's list itself, with the tapped position as the
                    // starting page.
                    PhotoFullScreenActivity.startFullScreenActivity(activity, userId,
                            holder.getAdapterPosition(), data);
                }
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final SVFrescoImageView image;
        final TextView delete;

        PhotoHolder(View itemView, SVFrescoImageView image, TextView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }
}
