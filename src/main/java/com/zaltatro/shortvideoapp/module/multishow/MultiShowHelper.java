package com.zaltatro.shortvideoapp.module.multishow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Makes the covers of a costar work: the first frames of all its videos in a grid of two
 * columns, in the order the recorder shows them.
 */
public class MultiShowHelper {

    /** Width of one cell of a full-size cover (px); cells are 9:16. */
    private static final int CELL_WIDTH = 360;
    private static final int THUMB_CELL_WIDTH = 135;

    public interface MultiShowCallback {
        void onException();
    }

    private static final MultiShowHelper INSTANCE = new MultiShowHelper();

    public static MultiShowHelper getInstance() {
        return INSTANCE;
    }

    private MultiShowHelper() {
    }

    /**
     * The grid of first frames. With usePreviewCover the new video's cell shows the cover the
     * user picked rather than its first frame; thumbnail makes the small version for the list.
     * Returns null when the session holds no videos.
     */
    public Bitmap createCoverBitmap(RecordSession session, boolean usePreviewCover, boolean thumbnail) {
        List<SVMultiShowVideoEntity> videos = session.getMultiShowVideos();
        if (videos.isEmpty()) {
            return null;
        }
        int columns = videos.size() == 1 ? 1 : 2;
        int rows = (videos.size() + columns - 1) / columns;
        int cellW = thumbnail ? THUMB_CELL_WIDTH : CELL_WIDTH;
        int cellH = cellW * 16 / 9;
        Bitmap result = Bitmap.createBitmap(cellW * columns, cellH * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < videos.size(); i++) {
            SVMultiShowVideoEntity video = videos.get(i);
            Bitmap frame;
            if (video.isPreviewMode()) {
                frame = usePreviewCover && !TextUtils.isEmpty(session.mPreviewCover)
                        ? BitmapFactory.decodeFile(session.mPreviewCover)
                        : firstFrame(session.getMergePath());
            } else {
                frame = firstFrame(video.localPath);
            }
            if (frame != null) {
                int left = (i % columns) * cellW;
                int top = (i / columns) * cellH;
                canvas.drawBitmap(frame, centerCrop(frame, cellW, cellH), new Rect(left, top, left + cellW, top + cellH), null);
                frame.recycle();
            }
        }
        return result;
    }

    /** Writes the full-size cover to the session's list-cover file. */
    public void createListCover(RecordSession session, boolean usePreviewCover, boolean thumbnail, MultiShowCallback callback) {
        Bitmap cover = null;
        FileOutputStream out = null;
        try {
            cover = createCoverBitmap(session, usePreviewCover, thumbnail);
            if (cover == null) {
                throw new IOException("no costar videos");
            }
            out = new FileOutputStream(session.getCostarListCoverPath());
            if (!cover.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cover not written");
            }
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onException();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (cover != null) {
                cover.recycle();
            }
        }
    }

    private static Bitmap firstFrame(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The part of the frame that fills a cell of the given size. */
    private static Rect centerCrop(Bitmap frame, int cellW, int cellH) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (w * cellH > h * cellW) {
            int cropW = h * cellW / cellH;
            return new Rect((w - cropW) / 2, 0, (w + cropW) / 2, h);
        }
        int cropH = w * cellH / cellW;
        return new Rect(0, (h - cropH) / 2, w, (h + cropH) / 2);
    }
}
