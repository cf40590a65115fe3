/*
 * Shows a strip of video frame thumbnails in a RecyclerView, with an empty spacer at each end and
 * frame images fetched from a FrameProvider on the IO executor. Binding a frame row tags its
 * ImageView with its frame index, which is the row position plus frameOffset. It then either
 * starts a loader or, while loading is paused, parks the loader in pendingLoads. resumeLoads runs
 * the parked loaders that still match a bound holder, while pauseLoads and clearPending stop
 * further work. Each loader checks the tag before fetching, after fetching and again on the main
 * thread, and recycles the bitmap when the view has moved on.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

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

import com.zaltatro.app.R;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class FrameStripAdapter extends RecyclerView.Adapter {

    private FrameProvider frameProvider;

    private Context context;

    /**
     * Latest frame index bound to each frame holder; rebinding overwrites the holder's entry, and
     * resumeLoads uses it to find which parked loaders still matter.
     */
    private Map<FrameHolder, Integer> viewToPosition = new HashMap<>();
    /**
     * Loaders parked while loading is off, keyed by frame index, so a later bind of the same index
     * replaces the earlier task.
     */
    private Map<Integer, Runnable> pendingLoads = new HashMap<>();
    /**
     * Starts false, so nothing loads until resumeLoads is called; it is read both on loader
     * threads and on the main thread.
     */
    private boolean loadEnabled = false;

    private int frameCount;

    private int spacerWidth;
    private int frameWidth;
    private int lastFrameWidth;

    /**
     * 目前帧偏移量
     */
    private int frameOffset;

    /**
     * Static, so it is shared by every instance, and clearPending empties it for all of them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public FrameStripAdapter(Context context, FrameProvider provider) {
        this.frameProvider = provider;
        this.context = context;
    }

    /**
     * Only stores the widths and does not notify; they apply to rows bound afterwards.
     */
    public void setFrameSizes(int frameW, int spacerW, int lastFrmW) {
        frameWidth = frameW;
        spacerWidth = spacerW;
        lastFrameWidth = lastFrmW;
    }

    /**
     * Does not notify, so the caller must refresh the list for a new count to show.
     */
    public void setFrameCount(int count) {
        frameCount = count;
    }

    @Override
    public int getItemCount() {
        // Two spacer rows wrap the frames, e.g. a count of 5 gives 7 rows.
        return frameCount + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FrameBaseHolder)holder,position);
    }

    public FrameBaseHolder createHolder(ViewGroup parent, int viewType){

        if(viewType == 0) {
            Space space = new Space(parent.getContext());
            return new SpacerHolder(space);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_frame_item,parent,false);
            return new FrameHolder(v);
        }
    }

    public void bindHolder(FrameBaseHolder viewHolder, int position){
        if (viewHolder instanceof SpacerHolder){
            SpacerHolder spaceHolder = (SpacerHolder)viewHolder;
            // Spacers get fresh params on each bind: spacerWidth wide and as tall as the parent.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(spacerWidth,ViewGroup.LayoutParams.MATCH_PARENT);
            spaceHolder.itemView.setLayoutParams(lp);
        } else if (viewHolder instanceof FrameHolder) {
            FrameHolder frameHolder = (FrameHolder)viewHolder;

            int w = 0;

            // Types 1 and 2 are pooled separately, so a regular row never inherits the last
            // frame's width; a width of 0 leaves the width the view already has.
            if (getItemViewType(position) == 2){
                w = lastFrameWidth;
            }
            else if (getItemViewType(position) == 1){
                w = frameWidth;
            }

            if (w > 0){
                frameHolder.frameImage.getLayoutParams().width = w;
            }
            // Row 1 is the first frame row, so with offset 0 it asks the provider for frame 1; the
            // same index is recorded for resumeLoads.
            bindFrame(frameHolder,position + frameOffset);
            viewToPosition.put(frameHolder,position + frameOffset);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The spacer check comes first. With a frame count of 0 both rows are spacers and there is
        // no type 2 row. With 5 frames, rows 0 and 6 are spacers, row 5 is type 2 and rows 1 to 4
        // are type 1.
        if (position == 0 || position == getItemCount() - 1){
            return 0;
        }
        if (position == getItemCount() - 2){
            return 2;
        }
        return 1;
    }

    private Runnable createFrameLoader(final FrameHolder holder, final int position){
        return new Runnable() {
            @Override
            public void run() {

                // Skips the fetch once the hosting activity is finishing.
                if ((context instanceof Activity) && ((Activity)context).isFinishing()){
                    return;
                }

                if (!loadEnabled){
                    return;
                }

                // The tag was set by bindFrame; if the holder has since been bound to another
                // index, the task is dropped before the fetch.
                final int positionTag = (Integer) holder.frameImage.getTag();
                if (positionTag != position) {
                    LogUtil.debug("getVideoFrame","before load bitmap miss positionTag  position = " + position);
                    return;
                }
                if (frameProvider != null){
                    // Runs on the IO thread, and the view may be rebound while the fetch runs,
                    // hence the second tag check below.
                    final Bitmap bitmap = frameProvider.getFrame(position);
                    if ((Integer) holder.frameImage.getTag() != position) {
                        LogUtil.debug("getVideoFrame","after load bitmap miss positionTag  position = " + position);
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                        return;
                    }
                    if (bitmap != null){
                        // Views may only be touched on the main thread, so the bitmap is posted
                        // there, and the pause flag and the tag are checked once more before
                        // display.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!loadEnabled){
                                        LogUtil.debug("getVideoFrame"," set bitmap enableLoadFrame = " + loadEnabled + "  position = " + position);
                                        if(bitmap != null && !bitmap.isRecycled()){
                                            bitmap.recycle();
                                        }
                                        return;
                                    }
                                    final int positionTag = (Integer) holder.frameImage.getTag();
                                    if (positionTag != position) {
                                        LogUtil.debug("getVideoFrame"," set bitmap miss positionTag  position = " + position);
                                        if(bitmap != null && !bitmap.isRecycled()){
                                            bitmap.recycle();
                                        }
                                        return;
                                    }
                                    LogUtil.debug("getVideoFrame"," set bitmap success  position = " + position);
                                    holder.frameImage.setImageBitmap(bitmap);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if(bitmap != null && !bitmap.isRecycled()){
                                        bitmap.recycle();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
    }

    private void bindFrame(FrameHolder holder, int position){
        if (frameProvider == null){
            return;
        }
        // The tag must be set before the loader is built, because every check inside the loader
        // compares against it.
        holder.frameImage.setTag(position);
        // Clears the previous frame from a recycled view until the new bitmap arrives.
        holder.frameImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dk_transparent));

        LogUtil.debug("getVideoFrame"," bindFrameData position = " + position);

        Runnable loaderRunnable = createFrameLoader(holder,position);

        // While paused the loader waits in pendingLoads; otherwise it starts on the IO executor at
        // once.
        if (!loadEnabled){
            pendingLoads.put(position,loaderRunnable);
        } else {
            ThreadExecutor.IO.execute(loaderRunnable);
        }
    }

    /**
     * Drops every display task posted to the main thread and every parked loader; loaders already
     * on the IO executor still run and are stopped only by their own checks.
     */
    public void clearPending() {
        if (mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingLoads.clear();
    }

    /**
     * Turns loading on first, then runs parked loaders only for indices that some holder is still
     * bound to; the clear discards the rest.
     */
    public void resumeLoads() {
        loadEnabled = true;
        if (pendingLoads.isEmpty()) {
            return;
        }
        for (Map.Entry<FrameHolder, Integer> entry : viewToPosition.entrySet()) {
            int position = entry.getValue();
            Runnable task = pendingLoads.get(position);

            if (task != null) {
                ThreadExecutor.IO.execute(task);
            }
        }
        pendingLoads.clear();
    }

    /**
     * Only flips the flag: new binds park their loaders, running loaders return at their next
     * check, and posted display tasks recycle their bitmap.
     */
    public void pauseLoads(){
        loadEnabled = false;
    }

    /**
     * Added to each row position in bindHolder to get the frame index asked of the provider; it
     * takes effect on the next bind.
     */
    public void setFrameOffset(int offset){
        this.frameOffset = offset;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FrameBaseHolder extends RecyclerView.ViewHolder {
        public FrameBaseHolder(View itemView) {
            super(itemView);
        }
    }


    class SpacerHolder extends FrameBaseHolder {
        public SpacerHolder(View itemView) {
            super(itemView);

        }
    }

    class FrameHolder extends FrameBaseHolder {
        ImageView frameImage;
        public FrameHolder(View itemView) {
            super(itemView);
            frameImage = (ImageView)itemView.findViewById(R.id.fx_sv_edit_frame_igv);
        }
    }
}
