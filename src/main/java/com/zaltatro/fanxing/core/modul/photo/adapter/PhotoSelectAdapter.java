/*
 * Feeds a RecyclerView with square photo thumbnails that follow one camera tile at adapter
 * position 0, so photo i of the list sits at position i + 1. Cells are sized from the screen width
 * so that three fit side by side. The view type computed from the position decides which cell gets
 * side margins. One click listener per holder reports the camera tile, reports a single photo to
 * the PhotoSelectListener, or in select mode toggles both the view's selected flag and the
 * selectedItems set that binding reads back. Until setPhotos supplies a non-empty list, only the
 * camera tile is counted.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoSelectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private int screenWidth;
    private int margin;
    /**
     * Edge length of every square cell, so that three cells plus two margins span the screen; for
     * example, width 1080 and margin 6 give (1080 - 12) / 3 = 356.
     */
    private int itemSize;
    private boolean selectMode;
    private boolean cameraEnabled;
    private List<PhotoItem> photoItems;
    /**
     * Photos toggled on in select mode. PhotoItem declares no equals or hashCode, so membership is
     * by object identity.
     */
    private final Set<PhotoItem> selectedItems = new HashSet<>();
    private PhotoSelectListener listener;

    public static class PhotoItem {
        public Uri uri;
        public long size;
        public int width;
        public int height;
    }

    public PhotoSelectAdapter(Activity activity, boolean selectMode, boolean cameraEnabled) {
        this.selectMode = selectMode;
        this.cameraEnabled = cameraEnabled;
        this.activity = activity;
        this.screenWidth = DisplayUtils.getScreenWidth(activity);
        this.margin = (int) activity.getResources().getDimension(R.dimen.fx3_default_margin_xs);
        this.itemSize = (screenWidth - margin * 2) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fx_photo_select_item, parent, false);
        applyLayoutParams(view, viewType);

        final PhotoViewHolder holder = new PhotoViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position comes from bind, not from the adapter, so this check
                // relies on bindPhotoViewHolder having run for this holder; 0 means the camera
                // tile.
                if (holder.position == 0) {
                    if (listener != null) {
                        listener.onCameraSelect();
                    }

                } else {
                    if (!selectMode) {
                        if (listener != null && holder.item != null) {
                            // Outside select mode a tap reports the photo at once, passing the
                            // longer of width and height as the max side; for example, 3000 x 2000
                            // gives 3000.
                            listener.onPhotoSelect(holder.item.uri, holder.item.size,
                                    Math.max(holder.item.width, holder.item.height));
                        }
                    } else {
                        if (v.isSelected()) {
                            v.setSelected(false);
                            selectedItems.remove(holder.item);
                        } else {
                            v.setSelected(true);
                            selectedItems.add(holder.item);
                        }
                    }
                }
            }
        });

        return holder;
    }

    private void applyLayoutParams(View view, int viewType) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        params.width = itemSize;
        params.height = itemSize;

        // Type 2 covers positions 1, 4, 7 and so on, the middle of each group of three, so only
        // those cells get left and right margins; every cell gets a bottom margin.
        if (viewType == 2) {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
        params.bottomMargin = margin;

        view.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    public void bindPhotoViewHolder(PhotoViewHolder pvh, int position) {
        if (getItemViewType(position) == 0) {
            pvh.bind(position, null);
            pvh.itemView.setSelected(false);

            pvh.photoView.setVisibility(View.INVISIBLE);
            pvh.selectView.setVisibility(View.INVISIBLE);

            pvh.takePhotoView.setVisibility(View.VISIBLE);

            pvh.itemView.setBackgroundResource(R.color.fx3_default_gray1);

        } else {
            pvh.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Position p maps to list index p - 1 because of the leading camera tile, so position
            // 4 shows photoItems.get(3); positions with no matching photo are left unbound.
            if (position > 0 && position <= photoItems.size()) {

                PhotoItem item = photoItems.get(position - 1);

                pvh.bind(position, item);

                AppContext.getImageLoader().displayImageSized(item.uri.toString(), pvh.photoView,
                        itemSize, itemSize, 0, null);
                pvh.itemView.setSelected(selectMode && selectedItems.contains(item));
            }
        }

    }

    @Override
    public int getItemCount() {
        int count = photoItems == null ? 0 : photoItems.size();
        // the first item is always the camera entry
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the camera tile and otherwise 1, 2 or 3 by position modulo 3, so 3 gives
        // 1, 4 gives 2 and 5 gives 3.
        int pos = position % 3;
        if (position == 0) {
            return 0;

        } else if (pos == 0) {
            return 1;

        } else if (pos == 1) {
            return 2;

        } else {
            return 3;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recyclePhotoViewHolder((PhotoViewHolder) holder);
    }

    public void recyclePhotoViewHolder(PhotoViewHolder pvh) {
        super.onViewRecycled(pvh);
        // Photo holders drop their thumbnail and hide the selection marker, so a reused view
        // starts blank until its next bind loads an image.
        if (pvh.position > 0) {
            pvh.selectView.setVisibility(View.INVISIBLE);
            pvh.photoView.setImageResource(0);
        }
    }

    public void setOnPhotoSelectListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<PhotoItem> photos) {
        // A null or empty list leaves the current photos and display untouched rather than
        // clearing them.
        if (photos == null || photos.isEmpty()) return;

        if (photoItems == null) {
            photoItems = new ArrayList<>();

        } else {
            photoItems.clear();
        }

        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setPhotos runs again.
        photoItems.addAll(photos);
        notifyDataSetChanged();
    }

    public interface PhotoSelectListener {
        void onPhotoSelect(Uri uri, long size, int maxSide);

        void onCameraSelect();
    }

    protected static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView takePhotoView;
        private ImageView selectView;

        private int position;
        private PhotoItem item;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.photo);
            takePhotoView = (ImageView) itemView.findViewById(R.id.take_photo);
            selectView = (ImageView) itemView.findViewById(R.id.photo_select);
        }

        public void bind(int position, PhotoItem photoItem) {
            this.position = position;
            this.item = photoItem;
        }
    }
}
