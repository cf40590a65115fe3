/*
 * Lists video clips with a rounded thumbnail each. A clip starting at 0 loads its file through
 * ImageLoader; any other clip gets a frame extracted on the IO executor. Frame loading is gated by
 * frameEnabled: while it is false, bind and showThumbnail park tasks in pendingTasks by position.
 * pause sets the flag to true and runs the parked tasks whose positions a holder still shows.
 * Background tasks and main-thread posts both compare the thumbView tag with their position, so a
 * rebound holder never shows another clip's frame. Shown frames go into the shared LruMemoryCache
 * under originalPath plus startTime, and bind checks that cache first.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频列表
 */
public class VideoSwapAdapter extends DelegateViewAdapter {

    private Activity activity;
    private LruMemoryCache imageCache;
    private boolean frameEnabled;
    /**
     * Used as the corner radius both for the extracted bitmap and for the ImageLoader path, so
     * both kinds of thumbnail get the same rounding.
     */
    private int thumbSize = DisplayUtils.dip2px(AppContext.getContext(), 3.0F);

    /**
     * Static, so every instance shares one handler on the main looper, and release removes all of
     * its pending posts, including those of other instances.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    //保存是否待完成的运算任务
    private Map<Integer, Runnable> pendingTasks = new HashMap<>();//等待加载的位置列表
    //保存每个holder的对应着position的位置
    private Map<SwapViewHolder, Integer> holderPositions = new HashMap<>();

    public VideoSwapAdapter(Activity activity, LruMemoryCache imageCache) {
        this.activity = activity;
        this.imageCache = imageCache;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseCallback.ItemHolder<VideoEditPlayParam> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_swap_item, parent, false);
        return new SwapViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        holder.setItemPosition(position);
        super.bindViewHolder(holder, position);
    }

    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingTasks.clear();
        // Clears the cache passed to the constructor, so any other user of that cache loses its
        // entries as well.
        imageCache.clear();
    }

    public void pause() {
        // Setting this to true is what lets load tasks run; tasks parked while it was false are
        // replayed below.
        frameEnabled = true;
        if (!pendingTasks.isEmpty()) {
            // Only positions still held by some holder are replayed, and the clear below drops the
            // rest. For example, parked tasks for positions 0 to 9 with holders at 3 to 8 run six
            // tasks.
            for (Map.Entry<SwapViewHolder, Integer> entry : holderPositions.entrySet()) {
                int position = entry.getValue();
                Runnable last = pendingTasks.get(position);
                if (last != null) {
                    ThreadExecutor.IO.execute(last);
                }
            }
        }
        pendingTasks.clear();
    }

    public void resume() {
        // From here on, new tasks are parked again, because tasks check this flag before
        // extracting and again before showing.
        frameEnabled = false;
    }

    private Runnable createLoadTask(final SwapViewHolder holder, final VideoEditPlayParam param, final int position) {
        return new Runnable() {
            @Override
            public void run() {
                // Checked first so that no frame is extracted while loading is off or the activity
                // is finishing; a task that stops here is not put back into pendingTasks.
                if (activity.isFinishing() || !frameEnabled) {
                    return;
                }
                // The holder may have been rebound to another position since then, and the tag set
                // in bind shows this.
                if ((int) holder.thumbView.getTag() != position) {
                    LogUtil.debug("VideoSwapAdapter", "no positionTag 0 ");
                    return;
                }
                // This must match the key built in bind. For example, path "a.mp4" with
                // startTime 1500 gives "a.mp41500".
                String key = param.originalPath + param.startTime;

                Bitmap frame = com.zaltatro.fanxing.shortvideo.upload.ImageUtils.extractFrame(param.originalPath, 3, param.startTime);

                Bitmap result = ImageUtils.toRoundCorner(frame, thumbSize);

                LogUtil.debug("VideoSwapAdapter", "getVideoThumbnail " + result);

                if (result != null) {
                    LogUtil.debug("VideoSwapAdapter", "getVideoThumbnail  isRecycled " + result.isRecycled());
                    // Passes this task so that showThumbnail can park it again if loading was
                    // turned off during extraction.
                    showThumbnail(result, key, position, holder, this);
                } else {
                    LogUtil.debug("VideoSwapAdapter", "no handleFrameToImage ");
                }
            }
        };
    }

    private void showThumbnail(final Bitmap result, final String key, final int position, final SwapViewHolder holder, final Runnable task) {
        // The post moves the view and cache updates to the main thread, where bind also reads the
        // tag and the cache.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading was turned off while the frame was being extracted, so the task is
                    // parked for pause to rerun, and this bitmap is recycled because nothing holds
                    // it.
                    if (!frameEnabled) {
                        pendingTasks.put(position, task);
                        LogUtil.debug("VideoSwapAdapter", "zgq getFrame no enableLoadFrame position = " + position);
                        if (result != null && !result.isRecycled()) {
                            result.recycle();
                        }
                        return;
                    }
                    if ((int) holder.thumbView.getTag() != position) {
                        LogUtil.debug("VideoSwapAdapter", "no positionTag2 position = " + position);
                        if (result != null && !result.isRecycled()) {
                            result.recycle();
                        }
                        return;
                    }
                    // The item view also carries the cache key of the frame it now shows.
                    holder.itemView.setTag(key);
                    holder.thumbView.setImageBitmap(result);
                    imageCache.put(key, result);
                    LogUtil.debug("VideoSwapAdapter", "zgq getFrame success position = " + position);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (result != null && !result.isRecycled()) {
                        result.recycle();
                    }
                }
            }
        });
    }

    class SwapViewHolder extends BaseCallback.ItemHolder<VideoEditPlayParam> {
        public final SVFrescoImageView thumbView;
        public final TextView numberView;

        /**
         * Holds the last param passed to bind; a null param returns early and leaves the previous
         * tag and image in place.
         */
        private VideoEditPlayParam boundParam;

        public SwapViewHolder(View itemView) {
            super(itemView);
            thumbView = (SVFrescoImageView) itemView.findViewById(R.id.iv);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }

        @Override
        public void bind(VideoEditPlayParam param) {
            boundParam = param;
            if (boundParam == null) {
                return;
            }
            LogUtil.debug("VideoSwapAdapter", "bind " + itemPosition);
            thumbView.setTag(itemPosition);
            // Gives pause the holder's latest position, so only tasks for positions currently on
            // screen are replayed.
            holderPositions.put(this, itemPosition);
            // startTime 0 loads the clip file at path through ImageLoader at 200x200, rotated by
            // angle. Any other start time needs a frame from originalPath at that time, which only
            // the extraction task provides.
            if (param.startTime == 0) {
                ImageLoader.with(thumbView)
                        .load(Uri.fromFile(new File(boundParam.path)))
                        .placeholder(R.color.fx_sv_img_emtry)
                        .resize(200, 200)
                        .rotate(boundParam.angle)
                        .roundingParams(RoundingParams.fromCornersRadius(thumbSize))
                        .show();
            } else {
                String originalPath = boundParam.originalPath;
                String key = originalPath + param.startTime;
                Bitmap cached = imageCache.get(key);
                // showThumbnail caches a bitmap only once it is shown and recycles only the ones it
                // did not cache; a recycled bitmap is still reloaded here.
                if (cached != null && !cached.isRecycled()) {
                    thumbView.setImageBitmap(cached);
                } else {
                    // The placeholder stays until a load task shows the frame, or stays for good
                    // if the extracted frame is null.
                    thumbView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.color.fx_sv_img_emtry));
                    Runnable task = createLoadTask(this, param, itemPosition);
                    // While loading is off the task is parked, and a later bind at the same
                    // position replaces it.
                    if (!frameEnabled) {
                        pendingTasks.put(itemPosition, task);
                    } else {
                        ThreadExecutor.IO.execute(task);
                    }
                }
            }
        }
    }

}
