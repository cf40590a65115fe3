/*
 * Static bitmap helpers for the upload flow. They compress to JPEG within a byte budget, scale
 * while keeping the aspect ratio, and grab a video frame through either VideoSnapshot or
 * MediaMetadataRetriever. They also resize a frame for a cover type and combine two bitmaps by
 * overlaying them or placing them side by side. The methods do not depend on each other. The only
 * shared state is one lock object, which makes concurrent calls to compressToTarget run their
 * compression loops one at a time.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.framework.component.utils.ContextProvider;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {

    /**
     * Process-wide monitor that compressToTarget holds for its whole encode loop.
     */
    private static final Object LOCK = new Object();

    private static Object getLock() {
        return LOCK;
    }


    /**
     * 压缩到目标大小
     *
     * @param bitmap         源Bitmap
     * @param bitmapSize     目标大小
     * @param decodeQuality  压缩质量
     */
    public static ByteArrayOutputStream compressToTarget(Bitmap bitmap, int bitmapSize, int decodeQuality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int minDecodeQuality = 50;
        // decodeQuality is reduced by this fraction on each pass. For a start of 90 the passes use
        // 90, 81, 72, 64, 57 and 51, then the quality drops to 45 and the loop ends because it is
        // below minDecodeQuality. A start of 100 gives a rate of 1, so the quality goes down by
        // only 1 per pass.
        float decodeQualityRate = decodeQuality * 1f / 100;
        LogUtil.debug("ImageUtils", "bitmap target size -->" + bitmapSize + ". decode quality-->" + decodeQuality);
        synchronized (getLock()){
            // The first encode is always at quality 100. If decodeQuality starts below 50, or this
            // output already fits under bitmapSize, the loop does not run and this is the result.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            while(out.size()>=bitmapSize && decodeQuality >= minDecodeQuality){
                LogUtil.debug("ImageUtils","compress: quality="+decodeQuality);
                LogUtil.debug("ImageUtils", "bitmap's size is too large[" + out.size()
                        + "], compression is necessary.");
                // Each pass decodes the previous JPEG output and encodes it again, so the losses
                // add up instead of starting over from the source bitmap.
                byte[] mData = out.toByteArray();
                Bitmap decodeBitmap =decodeByteArray(mData);
                out.reset();
                decodeBitmap.compress(Bitmap.CompressFormat.JPEG, decodeQuality, out);
                decodeQuality = Math.min(decodeQuality - 1, (int) (decodeQuality * decodeQualityRate));
            }
            LogUtil.debug("ImageUtils", "compressed bitmap size is " + out.size());
        }
        // The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
        bitmap.recycle();
        return out;
    }

    /**
     * byte[] 转 bitmap
     */
    public static Bitmap decodeByteArray(byte[] data) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 等比例缩放至目标宽度
     */
    public static Bitmap scaleToWidth(Bitmap orgBitmap, int targetWidth) {
        int width = orgBitmap.getWidth();
        int height = orgBitmap.getHeight();
        // The float cast avoids integer division. The same factor on both axes keeps the
        // proportions, so 1080x1920 scaled to width 540 gives a factor of 0.5 and a 540x960
        // result.
        float scaleWidth = (float) targetWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        orgBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, true);
        return orgBitmap;
    }

    /**
     * 等比例缩放至指定高度
     */
    public static Bitmap scaleToHeight(Bitmap orgBitmap, int targetHeight) {
        int width = orgBitmap.getWidth();
        int height = orgBitmap.getHeight();
        // Same as scaleToWidth, with the factor taken from the height.
        float scaleHeight = (float) targetHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleHeight, scaleHeight);
        orgBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, true);
        return orgBitmap;
    }

    /**
     * 截取视频帧，临时图片文件用完即删除
     */
    public static Bitmap captureVideoFrame(String path, long timeUs) {
        String outputDir = AppConfig.IMAGE_CACHE_DIR;
        File file = new File(outputDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The temporary file name comes from the current time in milliseconds, inside the cache
        // directory created just above if it is missing.
        String outputPath = outputDir + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot vs = new VideoSnapshot(path);
        vs.setOutputPath(outputPath);
        Bitmap bmp = vs.setMediaTime(timeUs);
        // The bitmap returned by setMediaTime is kept. The temporary file at outputPath is deleted
        // whatever the outcome.
        FileUtils.deleteFile(outputPath);
        return bmp;
    }

    public static Bitmap extractFrame(String path, int coverType, long coverTimeUs) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, so coverTimeUs is multiplied by 1000 here. A
            // value of 2000 asks for the frame at 2,000,000 µs.
            frame = retriever.getFrameAtTime(coverTimeUs * 1000);
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex1) {
                // Ignore failures while cleaning up.
            }
        }
        // The frame is null when the source could not be opened or no frame was returned.
        if (frame == null) {
            return null;
        }
        // 按封面类型缩放
        if (coverType == 1) {
            // Cover type 1 caps the longer side at 512 and keeps the aspect ratio. For example,
            // 1080x1920 gives a scale of 512/1920 and a 288x512 result. Frames already within 512
            // are left as they are.
            int width = frame.getWidth();
            int height = frame.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                frame = Bitmap.createScaledBitmap(frame, w, h, true);
            }
        }else if(coverType==3){
            // Cover type 3 becomes a 140x140 thumbnail centered on the frame, and the input bitmap
            // is recycled.
            frame=ThumbnailUtils.extractThumbnail(frame, 140, 140, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }else if(coverType==2){
            // Cover type 2 is 161dp wide, with the height being the width divided by 0.56. At
            // density 3 that is 483x862. Any other coverType returns the frame unscaled.
            int width=dpToPx(ContextProvider.get().getContext(),161);
            int height=(int)(width/0.56);
            frame=ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return frame;
    }

    public static int dpToPx(Context context,float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int)(dp*context.getResources().getDisplayMetrics().density+0.5f);
    }

    /**
     * Bitmap2叠加在Bitmap1上，生成新Bitmap
     */
    public static Bitmap overlayBitmaps(Bitmap bm1, Bitmap bm2) {
        if(bm1 != null && bm2 != null) {
            // The result has bm1's size. bm2 is drawn from the top-left corner, so any part
            // outside bm1's bounds is cut off. If either input is null, the method returns null.
            Bitmap newbm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newbm);
            cv.drawBitmap(bm1, 0, 0, null);
            cv.drawBitmap(bm2, 0, 0, null);
            cv.save();
            cv.restore();
            return newbm;
        }else {
            return null;
        }
    }

    /**
     * 拼接两个Bitmap成一个新的Bitmap
     */
    public static Bitmap concatBitmaps(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The width is the sum of both widths and the height is the taller height. Below the
        // shorter bitmap the new ARGB_8888 bitmap stays transparent.
        Bitmap newbm = Bitmap.createBitmap( firstBitmap.getWidth()+secondBitmap.getWidth(),
                Math.max(firstBitmap.getHeight(), secondBitmap.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbm);
        cv.drawBitmap(firstBitmap, 0, 0, null);
        cv.drawBitmap(secondBitmap, firstBitmap.getWidth(), 0, null);
        return newbm;
    }

}
