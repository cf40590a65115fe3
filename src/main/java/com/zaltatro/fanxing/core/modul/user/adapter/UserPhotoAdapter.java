/*
 * Shows a RecyclerView grid of local image files whose first cell is always a take-photo icon.
 * items starts with a null at index 0, so the item count is photos plus one and adapter position n
 * reads items.get(n). Each cell's root view holds its position as a tag and uses this adapter as
 * its click listener, which forwards the view and position to OnItemClickListener. addItem appends
 * a photo and refreshes the whole grid.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;
import com.zaltatro.shortvideo.common.c.ImageLoaderFacade;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;

public class UserPhotoAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private ArrayList<ImageInfo> items = new ArrayList<>();
    private Context context;
    private ImageLoaderFacade imageLoader;
    private OnItemClickListener itemClickListener;

    public UserPhotoAdapter(Context context, ImageLoaderFacade imageLoader) {
        // Position 0 is reserved for the "take photo" entry
        items.add(null);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * RecyclerView passes the view type here; getItemViewType is not overridden, so it is always 0
     * and every cell uses the same layout.
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        return createPhotoViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) viewHolder, position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.fx_user_choose_photo_item, null);
        PhotoViewHolder holder = new PhotoViewHolder(v);
        // All cells share this adapter as click listener; onClick tells them apart by the position
        // tag set in bindPhotoViewHolder.
        v.setOnClickListener(UserPhotoAdapter.this);
        return holder;
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
        // The tag is set before branching, so the take-photo cell also reports position 0 on
        // click.
        holder.container.setTag(position);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.fx_take_photo_icon);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            return;
        } else {
            ImageInfo temp = items.get(position);
            holder.image.setImageResource(R.drawable.fx_ic_xiaomai_empty_9);
            imageLoader.displayImageQuietly("file://" + temp.path, holder.image, R.drawable.fx_ic_xiaomai_empty_9);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Appends after existing entries: after two calls the count is 3 and the second photo sits at
     * position 2.
     */
    public void addItem(ImageInfo imgInfo) {
        items.add(imgInfo);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (this.itemClickListener != null) {
            // The tag is the Integer position written during binding.
            this.itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * A null argument is ignored, so the current listener cannot be cleared this way.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Position 0 returns the reserved null entry.
     */
    public ImageInfo getItem(int position) {
        return items.get(position);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public ImageView image;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is cast to RelativeLayout and used as the click target.
            container = (RelativeLayout) itemView;
            image = (ImageView) itemView.findViewById(R.id.fx_img_photo);
        }
    }

}
