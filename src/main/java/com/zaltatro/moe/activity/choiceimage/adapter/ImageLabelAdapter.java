/*
 * Shows each image path at screen width, with a height kept in proportion to the image's bounds,
 * loaded through Glide at that size. The bounds come from ImageUtils.getImageBounds on the raw
 * path. The load uses baseUrl, when set, followed by the path. Each item also picks crop or fit
 * scaling from its aspect ratio.
 */
package com.zaltatro.moe.activity.choiceimage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;

import java.util.ArrayList;

public class ImageLabelAdapter extends RecyclerView.Adapter{

    public Activity activity;
    protected ArrayList<String> imagePaths;
    private String baseUrl;
    private int screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());

    public ImageLabelAdapter(ArrayList<String> imagePaths, Activity activity) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_labels, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LabelHolder) {
            ((LabelHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public void setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    private class LabelHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public LabelHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            setupLayout();
        }

        public void bind(int position) {
            int[] imageBounds = ImageUtils.getImageBounds(imagePaths.get(position));
            // When no bounds come back, the load is skipped and a recycled view keeps what it
            // showed before.
            if (imageBounds == null || imageBounds.length < 1) {
                return;
            }
            // Images whose width is less than 0.815 of their height are cropped to fill the view.
            // For example, 800x1200 gives 0.667 and uses CENTER_CROP, while 1200x800 gives 1.5 and
            // uses FIT_CENTER.
            if (imageBounds[0] * 1.0f / imageBounds[1] < 0.815f) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            int width = screenWidth;
            // Integer math keeps the aspect ratio: on a 1080-pixel screen, 800x1200 loads at 1080
            // by 1620.
            int height = imageBounds[1] * width / imageBounds[0];
            String imageUrl = "";
            if(!TextUtils.isEmpty(baseUrl)){
                imageUrl += baseUrl;
            }
            imageUrl += imagePaths.get(position);
            GlideImageLoader.loadImageResized(imageUrl, width, height, imageView);
        }

        private void setupLayout() {
            // The view spans the screen width and its parent's height, with its max width set to
            // the screen width and its max height to 15 screen widths.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setMaxWidth(screenWidth);
            imageView.setMaxHeight(15 * screenWidth);
            imageView.setLayoutParams(params);
        }
    }
}
