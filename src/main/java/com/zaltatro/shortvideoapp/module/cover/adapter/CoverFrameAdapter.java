/*
 * Supplies the image views of the cover frame strip, one per frame, each sized from the widths and
 * height set beforehand. getView hands back a cleared view at once and reads that frame on the IO
 * executor, posting it to the main thread. A tag on the view lets the post drop a frame meant for
 * a position the view no longer shows.
 */
package com.zaltatro.shortvideoapp.module.cover.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;

/**
 * The thumbnails of the cover frame strip, read from the video off the main thread. The last
 * thumbnail may be wider, so the strip fills its width exactly.
 */
public class CoverFrameAdapter extends BaseAdapter {

    private final Activity activity;
    private final LocalVideoFrameProvider videoSource;
    private int frameCount;
    private int itemWidth;
    private int lastItemWidth;
    private int itemHeight;

    public CoverFrameAdapter(Activity activity, LocalVideoFrameProvider videoSource) {
        this.activity = activity;
        this.videoSource = videoSource;
    }

    /**
     * None of these setters refreshes the list; new values apply only to views built by later
     * getView calls.
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setLastItemWidth(int lastItemWidth) {
        this.lastItemWidth = lastItemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return frameCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only the final frame takes lastItemWidth; with 10 frames, position 9 does and positions
        // 0 to 8 use itemWidth.
        int width = position == frameCount - 1 ? lastItemWidth : itemWidth;
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, itemHeight));
        // Clearing the bitmap keeps a recycled view from showing its previous frame until the new
        // one arrives.
        imageView.setImageBitmap(null);
        imageView.setTag(position);
        // Every getView call starts a read, even for a position already on screen.
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = videoSource.getFrame(position);
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been reused for another position meanwhile.
                        if (frame != null && Integer.valueOf(position).equals(imageView.getTag())) {
                            imageView.setImageBitmap(frame);
                        }
                    }
                });
            }
        });
        return imageView;
    }
}
