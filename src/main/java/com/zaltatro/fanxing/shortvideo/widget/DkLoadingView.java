/*
 * Shows an animated loading image next to a 加载中 label whose trailing dots cycle. initView inflates
 * the layout, asks Fresco to decode a drawable resource at 40dp, and attaches a controller whose
 * listener saves the resulting Animatable. show() starts that animation if it has arrived, along
 * with a repeating one-second ValueAnimator that rewrites the label. hide() stops the image
 * animation and discards the dots animator.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

/**
 * 等待页面使用的自定义加载视图
 */
public class DkLoadingView extends FrameLayout {

    private static final String TAG = DkLoadingView.class.getSimpleName();

    private SimpleDraweeView loadingImage;
    private Animatable animatable;
    private ValueAnimator dotsAnimator;
    private TextView tipsView;
    private Context context;

    /**
     * Four label suffixes, one per animator step, going from no dots to three.
     */
    private String[] dots = new String[]{"     ", " .    ", " . .  ", " . . ."};

    public DkLoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public DkLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.dk_wait_loading_layout, this);
        loadingImage = (SimpleDraweeView) findViewById(R.id.dk_img_loading);
        tipsView = (TextView) findViewById(R.id.dk_comm_tv_loading_tips);
        // Fresco's res scheme, with the drawable id as the path, loads a local resource instead of
        // a network image.
        Uri uri = (new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.dk_loading_common)).build();
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .setUseLastFrameForPreview(false).build();
        // Decoding is resized to 40dp square, and last-frame preview is turned off so the still
        // preview is not taken from the final frame.
        ImageRequest request = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri)).setResizeOptions(new ResizeOptions(DisplayUtils.dip2px(getContext(), 40), DisplayUtils.dip2px(getContext(), 40))).setImageDecodeOptions(decodeOptions).build();
        // Prefetching fills the bitmap cache for this same request.
        Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
        // imageListener is a field initializer, which Java runs before the constructor body, so it
        // is already set when initView uses it here. Passing the old controller lets Fresco reuse
        // it.
        AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setImageRequest(request)
                .setOldController(loadingImage.getController()))
                .setControllerListener(imageListener)
                .build();
        loadingImage.setController(controller);
    }

    /**
     * Stores the animatable passed to onFinalImageSet() so show() can start it later. It is started at once only
     * when the view is already shown.
     */
    private BaseControllerListener imageListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object extra, Animatable animatable) {
            super.onFinalImageSet(id, extra, animatable);
            DkLoadingView.this.animatable = animatable;
            if (DkLoadingView.this.isShown() && animatable != null) {
                animatable.start();
            }
        }
    };

    /**
     * 显示等待视图
     */
    public void show() {
        LogUtil.debug(TAG, "show");
        // The animatable is null until onFinalImageSet() has delivered one.
        if (animatable != null) {
            animatable.start();
        }
        if (dotsAnimator == null) {
            // ofInt(0, 4) yields values 0 through 4 over one second, and a repeat count of -1
            // repeats without end.
            dotsAnimator = (ValueAnimator) ValueAnimator.ofInt(0, 4).setDuration(1000);
            dotsAnimator.setRepeatCount(-1);
            dotsAnimator.addUpdateListener(dotsUpdateListener);
        }
        dotsAnimator.start();
    }

    /**
     * 隐藏等待视图
     */
    public void hide() {
        LogUtil.debug(TAG, "hide");
        // The reference is kept, so a later show() restarts the image animation.
        if (animatable != null) {
            animatable.stop();
        }
        if (dotsAnimator != null) {
            // The listeners are removed and the animator dropped, so the next show() builds a new
            // one with a single listener.
            dotsAnimator.removeAllUpdateListeners();
            dotsAnimator.cancel();
            dotsAnimator = null;
        }
    }

    private ValueAnimator.AnimatorUpdateListener dotsUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            // The modulo folds the end value 4 back onto index 0, so 4 shows the same blank suffix
            // as 0.
            tipsView.setText("加载中" + dots[value % dots.length]);
        }
    };
}
