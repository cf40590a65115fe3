/*
 * Sizes a video view to its video's aspect ratio by writing width and height into the view's
 * LayoutParams. computeSizeFromSession and computeSizeFromDimensions fit the video inside the
 * view's current size and apply it at most once per instance, guarded by sizeApplied.
 * applyResizeMode fits a given ratio into a container by scale mode, caching its inputs so it lays
 * out again only when one changes. The static helpers only compute sizes: one can cap by the
 * screen width and a 16:9 height, and one returns a 16:9 size covering the screen below the status
 * bar.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

/**
 * 自适应的缩放VideoView
 * 
 */
public class VideoViewResizer {
	
    /**
     * mViewWidth and mViewHeight hold the last size applyResizeMode computed, and the next four
     * fields and mScaleMode hold its last inputs. All start at 0, so a first call with all-zero
     * inputs changes nothing.
     */
    private int mViewWidth;
    private int mViewHeight;
    private int mContainerWidth;
    private int mContainerHeight;
    private int mRatioWidth;
    private int mRatioHeight;
    private int mScaleMode;
    private String TAG = "VideoViewResizeHelper";

    public VideoViewResizer() {
    }

    /**
     *
     * @param surfaceView 显示视频控件
     * @param session
     * @return 调整后的宽高，未调整时为null
     */
    public int[] computeSizeFromSession(View surfaceView, RecordSession session) {
        if (session == null) {
            return null;
        }
        return computeSizeFromDimensions(surfaceView, session.getVideoWidth(), session.getVideoHeight());
    }

    /**
     * 计算视频长宽
     * @param surfaceView 显示控件
     * @param videoWidth 视频宽
     * @param videoHeight 视频高
     * @return 调整后的宽高，未调整时为null
     */
    public int[] computeSizeFromDimensions( View surfaceView, int videoWidth, int videoHeight) {
        // A zero width or height returns null with the view untouched. This also keeps
        // computeFitSize from working with infinite or NaN ratios.
        if (videoWidth != 0 && videoHeight != 0) {
            // sizeApplied is only ever set to true. After the first applied size, every call
            // returns null, even for another video size.
            if (sizeApplied) {
                return null;
            }
            return applyVideoSize(surfaceView, videoWidth, videoHeight);
        }
        return null;
    }
    
    public static int[] computeFitSizeFullWidth(View videoView, int videoWidth, int videoHeight) {
        return computeFitSize(videoView, videoWidth, videoHeight, true);
    }
    
    /**
     * Returns {width, height} keeping the video ratio. Landscape or square videos start at full
     * width and shrink to maxHeight if too tall; portrait videos start at maxHeight and shrink to
     * full width if too wide. In a laid-out 1080x1920 view with isMaxHeight false, a 1920x1080
     * video gives 1080 and 1080*0.5625 = 607.
     */
    public static int[] computeFitSize(View mVideoView, int videoWidth, int videoHeight, boolean isMaxHeight) {
        if (mVideoView == null) {
            return null;
        }

        float videoWidthF = videoWidth * 1.0f;
        float videoHeightF = videoHeight * 1.0f;
        float widthSizeF = videoWidthF / videoHeightF;
        float heightSizeF = videoHeightF / videoWidthF;

        int realWidth;
        int realHeight;

        int width = mVideoView.getWidth();
        int height = mVideoView.getHeight();
        int maxHeight = height;
        float rate = videoHeightF / videoWidthF;

        // 非16:9的视频按屏幕宽度和16:9的高度计算
        if(isMaxHeight && rate != (16f / 9)) {
            width = DisplayUtils.getScreenWidth(AppContext.getContext());
            maxHeight = width * 16 / 9;//锁定最大的高度，高度不能超过该值
        }
        if (videoWidth >= videoHeight) {
            realWidth = width;
            realHeight = (int) (realWidth * heightSizeF);
            if(realHeight > maxHeight) { //不超过最大高度
                realHeight = maxHeight;
                realWidth = (int) (realHeight * widthSizeF);
            }
        } else {
            realHeight = maxHeight;
            realWidth = (int) (realHeight * widthSizeF);
            if (realWidth > width) {
                realWidth = width;
                realHeight = (int) (realWidth * heightSizeF);
            }
        }

        LogUtil.debug("chq", "realWidth =" + realWidth + " realHeight =" + realHeight);
        return new int[] {realWidth, realHeight};
    }
    /**
     * 根据屏幕的宽高比，调整视频view大小为最合适的大小
     * */
    public static int[] computeFullScreenSize() {
        int[] size = DisplayUtils.getScreenSize(AppContextHolder.getContext());
        int width = size[0]; //宽
        int height = size[1] - DisplayUtils.getStatusBarHeight(AppContextHolder.getContext()); //高
        float scale = height * 1.0f / width; //高与宽的比率
        // A 1080x2340 screen with an 80 px status bar leaves 2260 of height, a ratio of about
        // 2.09, so width becomes round(2260*9/16) = 1271, wider than the screen. A shorter screen
        // grows the height instead.
        if (scale < (16f / 9)) {//适配高度小于16：9的屏幕
            height = Math.round(width * (16f / 9));
        } else {//适配高度大于16：9的屏幕
            width = Math.round(height / (16f / 9));
        }
        return new int[] {width, height};
    }

    /**
     * Fits against the view's current size with no screen cap. A view not yet laid out gives {0,
     * 0}. A zero width returns without writing the layout or setting sizeApplied, so a later call
     * can try again.
     */
    private int[] applyVideoSize(View mVideoView, int videoWidth, int videoHeight ) {
        int realWidth;
        int realHeight;
        final int[] size = computeFitSize(mVideoView, videoWidth, videoHeight, false);
        if(size ==null)
            return null;
        realWidth = size[0];
        realHeight = size[1];
        //视频宽为0时 不用刷新视频
        if(realWidth== 0)
            return size;

                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                lp.width = realWidth;
                lp.height = realHeight;
                mVideoView.setLayoutParams(lp);
                mVideoView.requestLayout();
                sizeApplied = true;
                LogUtil.debug(TAG, "setViewSize  videoWidth = " + realWidth+" videoHeight = "+realHeight);
        return size;
    }

    /**
     *
     * @param mVideoView 显示视频view
     * @param scaleMode 缩放类型
     * @param containerWidth 容器宽
     * @param containerHeight 容器高
     * @param ratioWidth 定宽
     * @param ratioHeight 定高
     */
    public void applyResizeMode(View mVideoView, int scaleMode, int containerWidth, int containerHeight, int ratioWidth, int ratioHeight) {
        // Nothing is recomputed or laid out unless at least one of the five inputs differs from
        // the cached ones.
        if (scaleMode != mScaleMode || mContainerWidth != containerWidth || mContainerHeight != containerHeight ||
        mRatioWidth != ratioWidth || mRatioHeight != ratioHeight) {

            mScaleMode = scaleMode;
            mContainerWidth = containerWidth;
            mContainerHeight = containerHeight;
            mRatioWidth = ratioWidth;
            mRatioHeight = ratioHeight;

            float containerRatio = (float) mContainerWidth / mContainerHeight;
            float videoRatio = (float) mRatioWidth / mRatioHeight;

            // Mode 1 fits the ratio inside the container, mode 2 covers it and may overflow, and
            // mode 3 always takes the full width. Any other mode writes the previous size again.
            // With a 1080x1920 container and a 16:9 ratio, modes 1 and 3 give 1080x607 and mode 2
            // gives 3413x1920.
            switch (mScaleMode) {
                case 1://固定宽，高自适应
                    if (videoRatio > containerRatio) {
                            mViewWidth = containerWidth;
                            mViewHeight = (int) (mViewWidth / videoRatio);
                    } else {
                            mViewHeight = containerHeight;
                            mViewWidth = (int) (mViewHeight * videoRatio);
                    }
                    break;
                case 2://固定高，宽自适应
                    if (containerRatio < videoRatio) {
                            mViewHeight = containerHeight;
                            mViewWidth = (int) (mViewHeight * videoRatio);
                    } else {
                            mViewWidth = containerWidth;
                            mViewHeight = (int) (mViewWidth / videoRatio);
                    }
                    break;
                case 3://固定宽，高随动
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (mViewWidth / videoRatio);
                    break;
                case 4://自适应
                    // For example, a 1080x1700 ratio in a 1080x1920 container first gets
                    // 1080x1700. That leaves a gap of 220, under 1920/5 = 384, so the size
                    // switches to 1219x1920.
                    if (videoRatio > containerRatio) {//若视频太宽，设置为满宽，高由视频比例自适应高，但不能小于容器高的4/5
                        mViewWidth = containerWidth;
                        mViewHeight = (int) (mViewWidth / videoRatio);
                        if (containerHeight - mViewHeight < containerHeight / 5f) {//差值小于容器高的1/5，则设置为满高，宽由视频比例自适应高
                            mViewHeight = containerHeight;
                            mViewWidth = (int) (mViewHeight * videoRatio);
                        }
                    } else {//若视频太高，设置为满高，但宽不能小于容器宽的4/5
                        mViewHeight = containerHeight;
                        mViewWidth = (int) (mViewHeight * videoRatio);
                        if (containerWidth - mViewWidth < containerWidth / 5f) {//差值小于容器宽的1/5，则设置为满宽，高由视频比例自适应宽
                            mViewWidth = containerWidth;
                            mViewHeight = (int) (mViewWidth / videoRatio);
                        }
                    }
                    break;
                default:
                    break;    
            }
            LogUtil.debug("SVResize mViewWidth ="+mViewWidth+"  mViewHeight="+mViewHeight);
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = mViewWidth;
            lp.height = mViewHeight;
            mVideoView.setLayoutParams(lp);
            mVideoView.requestLayout();
        }
    }

    /*
    * 是否已经转换为指定size
    * */
    private boolean sizeApplied;


}
