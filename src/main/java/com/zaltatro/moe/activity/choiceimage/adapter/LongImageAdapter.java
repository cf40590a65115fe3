/*
 * Lists images at full width and picks a renderer for each one. Images taller than the OpenGL
 * render limit that MyApplication reports go to a SubsamplingScaleImageView, which shows them from
 * tiles; the rest go to a plain ImageView loaded through Glide. getItemViewType reads each image's
 * bounds to choose type 1 or 2, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder dispatches on the holder's class. Normal items put baseUrl in front of the
 * path; the tiled holder uses the path as given.
 */
package com.zaltatro.moe.activity.choiceimage.adapter;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ScaleUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;

import java.util.ArrayList;

public class LongImageAdapter extends RecyclerView.Adapter{

    protected ArrayList<String> imagePaths;
    private String baseUrl;
    private int screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());

    public LongImageAdapter(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // BigImageHolder casts itemView directly, so this layout's root must be the
        // SubsamplingScaleImageView itself.
        if (viewType == 1) {
            return new BigImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_post_pics_big_img, parent, false));
        } else {
            return new NormalImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_long, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalImageHolder) {
            ((NormalImageHolder) holder).bind(position);
        } else if (holder instanceof BigImageHolder) {
            ((BigImageHolder) holder).bind(position);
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

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs both a width and a height entry and a height above the limit. Anything
        // else, including a one-entry result, is type 2. The bounds are read again on every call.
        int[] imageBounds = ImageUtils.getImageBounds(imagePaths.get(position));
        // 防止出现 ArrayIndexOutOfBoundsException
        if(imageBounds.length > 1 && imageBounds[1] > MyApplication.getInstance().getOpenglRenderLimitValue()) {
            return 1;
        }
        return 2;
    }

    private class NormalImageHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public NormalImageHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            setupLayout();
        }

        public void bind(int position) {
            int[] imageBounds = ImageUtils.getImageBounds(imagePaths.get(position));
            // With no height entry, the image is loaded without resizing.
            if (imageBounds.length > 1) {
                int width = 0;
                int height = 0;
                // Heights above 3000 are loaded resized to the screen width. For example,
                // 1000x4000 on a 1080-pixel screen loads at 1080 by 4320. Shorter images load at
                // their own size.
                if (imageBounds[1] > 3000) {
                    width = screenWidth;
                    height = imageBounds[1] * width / imageBounds[0];
                    String imageUrl = "";
                    if(!TextUtils.isEmpty(baseUrl)){
                        imageUrl += baseUrl;
                    }
                    imageUrl += imagePaths.get(position);
                    GlideImageLoader.loadImageResized(imageUrl, width, height, imageView);
                } else {
                    String imageUrl = "";
                    if(!TextUtils.isEmpty(baseUrl)){
                        imageUrl += baseUrl;
                    }
                    imageUrl += imagePaths.get(position);
                    GlideImageLoader.loadImage(imageUrl, imageView);
                }
            } else {
                String imageUrl = "";
                if(!TextUtils.isEmpty(baseUrl)){
                    imageUrl += baseUrl;
                }
                imageUrl += imagePaths.get(position);
                GlideImageLoader.loadImage(imageUrl, imageView);
            }
        }

        private void setupLayout() {
            // Width is the screen width and height wraps the content. Max width is set to the
            // screen width and max height to 15 screen widths.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setMaxWidth(screenWidth);
            imageView.setMaxHeight(15 * screenWidth);
            imageView.setLayoutParams(params);
        }
    }

    private class BigImageHolder extends RecyclerView.ViewHolder {

        private SubsamplingScaleImageView imageView;

        public BigImageHolder(View itemView) {
            super(itemView);
            this.imageView = (SubsamplingScaleImageView) itemView;
        }

        private void bind(int position) {
            int[] imageBounds = ImageUtils.getImageBounds(imagePaths.get(position));
            imageView.setTag(position);
            int limitValue=MyApplication.getInstance().getOpenglRenderLimitValue();
            // Loads only heights above the limit, the same test getItemViewType uses to pick type
            // 1 for this position.
            if (imageBounds[1] > limitValue) {
                loadTiled(imagePaths.get(position), imageBounds);
            }
        }

        private void loadTiled(String path, int[] imageBounds) {
            try {
                int targetWidth = screenWidth;
                // The target height is Integer.MAX_VALUE, so the screen width is the only finite
                // target passed to computeScale.
                int targetHeight = Integer.MAX_VALUE;
                float scale = ScaleUtils.computeScale(path,
                        imageBounds[0], imageBounds[1],
                        targetWidth, targetHeight);
                // Starts at the computed scale with center point (0, 0) and orientation 0. Zoom is
                // then turned off so that scale stays fixed.
                imageView.setImage(ImageSource.uri(path), new ImageViewState(scale, new PointF(0f, 0f), 0));
                imageView.setZoomEnabled(false);
                imageView.setMinimumScaleType(4);
            } catch (OutOfMemoryError error) {
                if (KGLog.isDebug()) {
                    error.printStackTrace();
                }
                imageView.setImage(ImageSource.resource(R.drawable.cover_picdefault_pic));
                ToastUtils.show(MyApplication.getContext(),"图片加载失败了");
            }
        }
    }
}
