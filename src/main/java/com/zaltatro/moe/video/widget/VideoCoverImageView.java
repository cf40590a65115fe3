/*
 * Shows a post's cover image fitted to the screen width before the video plays. loadCover scales
 * the stated video size to the screen width, sets the image view to that scaled height capped at
 * the screen height and shows the default background. The bitmap replaces the background once the
 * image loader delivers it. Screen dimensions are read once, when the view is built.
 */
package com.zaltatro.moe.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.image.ImageLoaderManager;
import com.zaltatro.moe.video.util.VideoUrlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.math.BigDecimal;

/**
 * 视频专用显示封面View（处理了横向的适配问题）
 */

public class VideoCoverImageView extends FrameLayout {
    private ImageView coverImageView;
    private ImageView defaultBgView;

    private int screenWidth;
    private int screenHeight;

    public VideoCoverImageView(Context context) {
        super(context);
        init();
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        initViews();

        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
    }


    /**
     * The cover view's layout params are cast to RelativeLayout.LayoutParams, so its parent in the
     * layout must be a RelativeLayout. On a failed or cancelled load, the default background stays
     * visible.
     */
    public void loadCover(String coverUrl, String sizeWH) {
        defaultBgView.setVisibility(View.VISIBLE);
        Matrix matrix = new Matrix();
        int[] sizes = VideoUrlUtils.parseSize(sizeWH);

        //截取视频原始大小 按屏幕宽进行适配处理
        float scale = (float) new BigDecimal((float) screenWidth / sizes[0]).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        matrix.setScale(scale, scale);
        int picHeight = (int) (sizes[1] * scale);

        // With scale 1.5 and a video height of 1280, picHeight is 1920. On a 2160 px screen that
        // height is used, while a 2400 px video height (3600) is capped at 2160.
        if (picHeight < screenHeight) {//缩小后的高度小于屏幕高度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
            lp.height = picHeight;
            lp.width = screenWidth;
            coverImageView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
            lp.height = screenHeight;
            lp.width = screenWidth;
            coverImageView.setLayoutParams(lp);
        }
        if (KGLog.isDebug()) {
            KGLog.d("scale:" + scale + "  picHeight:" + picHeight + "  sizeWH[0]:" + sizes[0] + "  screenW:" + screenWidth);
        }

        coverImageView.setImageMatrix(matrix);

        ImageLoaderManager.getInstance().displayImage(coverUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImageData) {
                // INVISIBLE rather than GONE keeps the background's space in the layout.
                defaultBgView.setVisibility(View.INVISIBLE);
                coverImageView.setImageBitmap(loadedImageData);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
            }
        });
    }

    private void initViews() {
        inflate(getContext(), R.layout.moe_video_cover_image_layout, this);
        coverImageView = (ImageView) findViewById(R.id.video_cover_img);
        defaultBgView = (ImageView) findViewById(R.id.video_default_bg_iv);
    }
}
