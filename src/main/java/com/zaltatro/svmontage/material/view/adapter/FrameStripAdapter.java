/*
 * Feeds a horizontal RecyclerView strip of video frame thumbnails. Position 0 and the last
 * position are blank Space spacers of edgeWidth, the second-to-last is the final frame sized
 * lastFrameWidth, and the rest use frameWidth. Binding tags each ImageView with its frame index
 * (adapter position plus startOffset), clears it to a transparent drawable and builds a loader
 * that fetches the bitmap from FrameProvider on ThreadExecutor.IO and posts it back through a
 * main-looper Handler. While loading is paused, loaders are parked in pendingLoads keyed by frame
 * index. resumeLoading sets the flag and submits the parked loaders whose index appears in
 * holderPositions.
 */
package com.zaltatro.svmontage.material.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.svmontage.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类功能简述描述：视频帧预览适配器
 */
public class FrameStripAdapter extends RecyclerView.Adapter {
    /**
     * Cell widths in pixels, all set together by setFrameWidths: frameWidth for middle frames
     * (type 1), lastFrameWidth for the final frame (type 2) and edgeWidth for the two spacers
     * (type 0).
     */
    private int frameWidth;
    private int lastFrameWidth;
    private int edgeWidth;

    /**
     * When null, bindFrameData returns before tagging or clearing the image, so no loader is ever
     * created.
     */
    private FrameProvider frameProvider;
    private Context context;
    private int frameCount;
    /**
     * Last frame index bound to each frame holder; rebinding a holder overwrites its entry, so
     * resumeLoading sees one index per holder.
     */
    private Map<FrameViewHolder, Integer> holderPositions = new HashMap<>();
    /**
     * Loaders created while loading is paused, keyed by frame index; a later bind of the same
     * index replaces the earlier loader.
     */
    private Map<Integer, Runnable> pendingLoads = new HashMap<>();
    /**
     * Static, so all adapter instances share one main-thread Handler for handing bitmaps to
     * ImageViews.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so nothing is fetched until resumeLoading is called; binds before that only
     * park loaders.
     */
    private boolean loadingEnabled = false;
    /**
     * Added to the adapter position to form the frame index, which is used as the image tag, the
     * FrameProvider argument and the pendingLoads key.
     */
    private int startOffset;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseFrameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The context supplies the placeholder drawable, and it lets loaders stop once an Activity is
     * finishing.
     */
    public FrameStripAdapter(Context context,FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        this.context = context;
    }

    /**
     * These values are read only while binding, so a change reaches visible cells after they
     * rebind.
     */
    public void setFrameWidths(int frameWidth, int edgeWidth, int lastFrameWidth) {
        this.frameWidth = frameWidth;
        this.edgeWidth = edgeWidth;
        this.lastFrameWidth = lastFrameWidth;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    public int getItemCount() {
        // Two extra items are the leading and trailing spacers; with frameCount 5 the count is 7
        // and positions 1 to 5 are frames.
        return frameCount + 2;
    }


    /**
     * View type 0 builds a bare Space; types 1 and 2 inflate the same frame layout and differ only
     * in the width set at bind time.
     */
    public BaseFrameViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            Space space = new Space(parent.getContext());
            return new SpaceViewHolder(space);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_frame_item, parent, false);
            return new FrameViewHolder(itemView);
        }
    }


    /**
     * Spacers get fresh LayoutParams of edgeWidth by full height. Frame cells get their image
     * width from the view type, then are tagged and handed to the loader under the offset frame
     * index.
     */
    public void bindHolder(BaseFrameViewHolder holder, int position) {
        if (holder instanceof SpaceViewHolder) {
            SpaceViewHolder spaceViewHolder = (SpaceViewHolder) holder;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            spaceViewHolder.itemView.setLayoutParams(params);
        } else if (holder instanceof FrameViewHolder) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            int width = 0;
            if (getItemViewType(position) == 2) {//尾部
                width = lastFrameWidth;
            } else if (getItemViewType(position) == 1) {//中间
                width = frameWidth;
            }
            // A width of 0, as before setFrameWidths is called, leaves the inflated layout width
            // in place.
            if (width > 0) {
                frameViewHolder.frameImage.getLayoutParams().width = width;
            }
            // bindFrameData overwrites the tag before creating the new loader, so a loader still
            // queued for this holder's previous index finds a different tag.
            bindFrameData(frameViewHolder, position + startOffset);
            holderPositions.put(frameViewHolder, position + startOffset);
        }
    }

    /**
     * With item count 7, positions 0 and 6 are type 0, position 5 is type 2 and positions 1 to 4
     * are type 1. With frameCount 0 the count is 2 and both positions are spacers.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        }
        if (position == getItemCount() - 2) {
            return 2;
        }
        return 1;
    }

    /**
     * Runs off the main thread through ThreadExecutor.IO. Each stage rechecks the pause flag and the
     * image tag, because the holder may have been paused or rebound to another frame in the
     * meantime.
     */
    private Runnable createFrameLoader(final FrameViewHolder holder, final int position) {
        Runnable frameLoader = new Runnable() {
            @Override
            public void run() {

                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }

                if (!loadingEnabled) {
                    return;
                }
                // The tag is the Integer set in bindFrameData, unboxed here.
                int positionTag = (int) holder.frameImage.getTag();
                if(positionTag != position){
                    LogUtil.debug("getVideoFrame","before load bitmap miss positionTag  position = " + position );
                    return;
                }
                if(frameProvider!=null){
                    // The frame is fetched here on the executor thread, not on the main thread.
                    final Bitmap bitmap = frameProvider.getFrame(position);
                    if(positionTag != position){
                        LogUtil.debug("getVideoFrame","after load bitmap miss positionTag  position = " + position );
                        if(bitmap != null){
                            if(!bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                        return;
                    }
                    if (bitmap != null) {
                        // ImageView changes must happen on the main thread, so the bitmap is
                        // posted through mainHandler; every path that drops it recycles it because
                        // no view will own it.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!loadingEnabled) {
                                        LogUtil.debug("getVideoFrame"," set bitmap enableLoadFrame = " + loadingEnabled + "  position = " + position );
                                        if(bitmap != null){
                                            if(!bitmap.isRecycled()){
                                                bitmap.recycle();
                                            }
                                        }
                                        return;
                                    }
                                    int positionTag = (int) holder.frameImage.getTag();
                                    if(positionTag != position){
                                        LogUtil.debug("getVideoFrame"," set bitmap miss positionTag  position = " + position );
                                        if(bitmap != null){
                                            if(!bitmap.isRecycled()){
                                                bitmap.recycle();
                                            }
                                        }
                                        return;
                                    }
                                    LogUtil.debug("getVideoFrame"," set bitmap success  position = " + position );
                                    holder.frameImage.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if(bitmap != null){
                                        if(!bitmap.isRecycled()){
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
        return frameLoader;
    }

    /**
     * The cell is cleared to a transparent drawable first, so a recycled holder does not show its
     * previous frame while the new one loads.
     */
    private void bindFrameData(FrameViewHolder holder, int position) {
        if(frameProvider == null ){
            return;
        }
        holder.frameImage.setTag(position);
        holder.frameImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.dk_transparent));
        LogUtil.debug("getVideoFrame"," bindFrameData position = " + position );
        Runnable frameLoader = createFrameLoader(holder, position);
        // When paused, the loader is parked; otherwise it is submitted at once.
        if(!loadingEnabled){
            pendingLoads.put(position, frameLoader);
        }else{
            ThreadExecutor.IO.execute(frameLoader);
        }
    }

    /**
     * The flag is set before submitting, so submitted loaders pass their loadingEnabled check.
     * Parked loaders whose index is not a value in holderPositions are dropped by the final clear.
     */
    public void resumeLoading(){
        this.loadingEnabled = true;
        if(!pendingLoads.isEmpty()){
            Iterator<Map.Entry<FrameViewHolder, Integer>> it = holderPositions.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<FrameViewHolder, Integer> entry  = it.next();
                int positionTag = (int) entry.getValue();
                Runnable runnable = pendingLoads.get(positionTag);
                if(runnable != null){
                    ThreadExecutor.IO.execute(runnable);
                }
            }
        }
        pendingLoads.clear();
    }

    /**
     * Loaders that run while paused return early or recycle their bitmap; they are not parked
     * again, so only binds made while paused are replayed by resumeLoading.
     */
    public void pauseLoading(){
        this.loadingEnabled = false ;
    }

    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Common parent type, so bindHolder can accept either kind of holder.
     */
    class BaseFrameViewHolder extends RecyclerView.ViewHolder {

        public BaseFrameViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SpaceViewHolder extends BaseFrameViewHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the ImageView whose tag carries the frame index currently bound to it.
     */
    class FrameViewHolder extends BaseFrameViewHolder {
        ImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.fx_sv_edit_frame_igv);
        }
    }


}
