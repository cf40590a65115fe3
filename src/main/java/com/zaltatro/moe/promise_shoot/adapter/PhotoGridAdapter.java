/*
 * Shows a list of photo paths as image cells in a RecyclerView, sizing each cell from how many
 * photos there are. The constructor caches the screen width and one click listener shared by all
 * cells. setPhotoList swaps the backing list. bind reads that list both for the cell's path and
 * for its size, so every cell of one list gets the same dimensions.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {
    private List<String> photoList;
    private final LayoutInflater inflater;
    private final WeakReference<Context> contextRef;
    private View.OnClickListener itemClickListener;
    private int screenWidth;

    public PhotoGridAdapter(Context context, ArrayList<String> photoList, View.OnClickListener itemClickListener) {
        // The context is held only weakly, so bind fetches it again through this reference
        // whenever it converts dp to pixels.
        this.contextRef = new WeakReference<>(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        this.inflater = LayoutInflater.from(contextRef.get());
        setPhotoList(photoList);
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0 instead of failing. The
     * adapter is not notified here, so a caller that replaces the list must refresh the
     * RecyclerView itself.
     */
    public void setPhotoList(List<String> photoList) {
        if (photoList == null) {
            this.photoList = new ArrayList<>();
        } else {
            this.photoList = photoList;
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new PhotoViewHolder(inflater.inflate(R.layout.item_dynamic_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, int position) {
        photoViewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView photoView;
        private String path;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            initViews(itemView);
            // One listener serves every cell; it can tell the cells apart through the position tag
            // that bind stores on the item view.
            if (itemClickListener != null) {
                itemView.setOnClickListener(itemClickListener);
            }
        }

        public void bind(int position) {
            itemView.setTag(position);
            path = photoList.get(position);


            final GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) photoView.getLayoutParams();
            int imageWidth = 0, imageHeight = 0;
            // A single photo gets a fixed 186 dp square with an explicit width instead of filling
            // the row.
            if(photoList.size()==1){
                imageHeight = imageWidth = DimenUtils.dpToPx(contextRef.get(), 186.0F);
                params.width = imageWidth;
                photoView.setAspectRatio(1.0F);
            }else {
                // With n photos, each cell takes an equal share of the screen width after removing
                // 32 dp plus 6 dp for each of the n - 1 gaps. For n = 3 on a 1080 px screen at
                // density 3, 44 dp is 132 px, so each cell is (1080 - 132) / 3 = 316 px. The width
                // then matches the parent, and an aspect ratio of 1 keeps the cell square.
                if (photoList.size() > 1) {
                    //减去margin和
                    imageWidth = (screenWidth - DimenUtils.dpToPx(contextRef.get(), 32 + 6 * (photoList.size() - 1))) / photoList.size();
                    imageHeight = imageWidth;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    photoView.setAspectRatio(1.0F);
                }
            }

            // Every bound list has at least one entry, so one of the two branches above has
            // replaced the zero defaults before the image is requested at this pixel size.
            photoView.setImageUrlWithPixelSize(path, imageWidth, imageHeight);
        }

        private void initViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
        }
    }
}
