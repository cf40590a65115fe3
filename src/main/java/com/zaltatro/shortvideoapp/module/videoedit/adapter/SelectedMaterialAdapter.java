/*
 * Shows the clips chosen for editing as a list of thumbnails in which one clip is marked selected
 * and a transition icon follows each clip but the last. A clip starting at time zero loads its
 * file directly through ImageLoader. Any other clip needs a frame decoded at its start time: that
 * work runs on the IO executor, is posted back to the main thread by showThumb, and is then stored
 * in the bitmap cache. pause and resume gate decoding through loadEnabled. Work that arises while
 * paused is parked in pendingTasks by position and replayed by resume. Each holder's thumbView tag
 * carries its bound position, so late results for a rebound holder are dropped.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.utils.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedMaterialAdapter extends DelegateViewAdapter {

    /**
     * Static, so every adapter instance posts to this one handler, and release clears all of its
     * queued messages.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private OnMaterialSelectListener listener;
    /**
     * 是否允许加载帧
     */
    private boolean loadEnabled;
    /**
     * Corner radius in px, used both for decoded frames and for ImageLoader's rounding.
     */
    private int thumbSize = DisplayUtils.dip2px(AppContext.getContext(), 5f);
    /**
     * Selected thumbnails are drawn at 63dp with 5.5dp text padding, others at 60dp with 7.5dp;
     * bind switches between the two pairs.
     */
    private final int selectedItemSize = DisplayUtils.dip2px(AppContext.getContext(), 63f);
    private final int itemSize = DisplayUtils.dip2px(AppContext.getContext(), 60f);
    private final int selectedPadding = DisplayUtils.dip2px(AppContext.getContext(), 5.5f);
    private final int padding = DisplayUtils.dip2px(AppContext.getContext(), 7.5f);
    //生成帧位置任务
    private Map<Integer, Runnable> pendingTasks = new HashMap<>();
    /**
     * Last position each live holder was bound to; resume uses it to decide which parked jobs are
     * still worth running.
     */
    private Map<SelectedMaterialViewHolder, Integer> holderPositions = new HashMap<>();
    //缓存的Bitmap
    private LruMemoryCache bitmapCache;
    private EditContext editor;
    /**
     * Position whose transition icon uses the large variant; it is set from outside or by tapping
     * that icon, independently of each param's isSelect flag.
     */
    private int selectedPosition = -1;
    //是否可以点击
    private boolean canSelect = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public SelectedMaterialAdapter(Context context, EditContext editContext) {
        this.context = context;
        bitmapCache = editContext.getImageCache();
        this.editor = editContext;
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The list must be an ArrayList or the cast throws ClassCastException. The adapter keeps that
     * same object, so the caller's later changes show here. Only the first entry is flagged
     * selected, and no redraw is requested.
     */
    public void setList(List<VideoEditPlayParam> list) {
        dataList = (ArrayList<VideoEditPlayParam>) list;
        for (int i = 0; i < dataList.size(); i++) {
            ((VideoEditPlayParam) dataList.get(i)).isSelect = i == 0;
        }
    }


    @Override
    public void bindViewHolder(ItemHolder itemHolder, int position) {
        // The position is stored first because the holder's bind, run by the base, reads it.
        itemHolder.setItemPosition(position);
        super.bindViewHolder(itemHolder, position);
        VideoEditPlayParam param = (VideoEditPlayParam) dataList.get(position);
        ((SelectedMaterialViewHolder) itemHolder).bindTransform(param, position);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_edit_player_material_item, parent, false);
        return new SelectedMaterialViewHolder(itemView);
    }

    public void setListener(OnMaterialSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选中素材
     *
     * @param entity
     * @param selected 选中状态
     * @param preview    为true时不回调监听
     */
    public void selectMaterial(VideoEditPlayParam entity, boolean selected, boolean preview) {
        //只允许有一个素材被选中，如果other is selected, set false
        List<VideoEditPlayParam> list = dataList;
        // Matching is by reference, so an equal but distinct object is not selected. Passing
        // selected false clears every item.
        for (int i = 0; i < list.size(); i++) {
            VideoEditPlayParam param = list.get(i);
            //这里按引用比较
            if (param == entity) {
                param.isSelect = selected;
            } else {
                param.isSelect = false;
            }
        }

        // With preview true the flags still change and the list redraws, but the callback is
        // skipped. The callback receives entity.isSelect, which equals selected only when entity
        // is in the list.
        if (listener != null && !preview) {
            listener.onMaterialSelected(entity, entity.isSelect);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops queued main-thread posts, parked jobs and every cached thumbnail; a decode already
     * running on the IO executor still finishes and posts its result.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingTasks.clear();
        bitmapCache.clear();
    }

    /**
     * Enables decoding, then replays parked jobs only for positions some holder is currently bound
     * to; the clear discards the rest. Example: holders bound to 3 and 4 with jobs parked for 1
     * and 3 means only the job for 3 runs.
     */
    public void resume() {
        loadEnabled = true;
        if (!pendingTasks.isEmpty()) {
            for (Map.Entry<SelectedMaterialViewHolder, Integer> entry : holderPositions.entrySet()) {
                int position = entry.getValue();
                Runnable pendingTask = pendingTasks.get(position);
                if (pendingTask != null) {
                    ThreadExecutor.IO.execute(pendingTask);
                }
            }
        }
        pendingTasks.clear();
    }

    /**
     * Only stops new work: a decode already running finishes, and showThumb then parks its job
     * again and recycles the bitmap.
     */
    public void pause() {
        loadEnabled = false;
    }

    /**
     * Builds the background job for one thumbnail. It returns early if the activity is finishing,
     * if loading is paused or if the holder now shows another position. Otherwise it decodes a
     * frame from originalPath at startTime, rounds its corners by thumbSize, and passes the result
     * to showThumb along with itself, so the job can be parked and rerun.
     */
    private Runnable createThumbTask(final SelectedMaterialViewHolder holder, final VideoEditPlayParam entity, final int position) {

        return new Runnable() {
            @Override
            public void run() {
                if ((context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                if (!loadEnabled) {
                    return;
                }
                if ((int) holder.thumbView.getTag() != position) {
                    LogUtil.debug("SelectedMaterialAdapter", "no positionTag 0 ");
                    return;
                }

                String path = entity.originalPath;
                // Same key bind uses for the cache lookup: originalPath "/v/a.mp4" with startTime
                // 1500 gives "/v/a.mp41500".
                String key = path + entity.startTime;

                int quality = 3;
                Bitmap frame = com.zaltatro.fanxing.shortvideo.upload.ImageUtils.extractFrame(path, quality,
                        entity.startTime);

                Bitmap bitmap = ImageUtils.toRoundCorner(frame, thumbSize);


                LogUtil.debug("SelectedMaterialAdapter", "getVideoThumbnail " + bitmap);
                if (bitmap != null) {

                    // The bitmap is cached only once showThumb shows it, so a bitmap that showThumb
                    // recycles was never handed out by the cache.
                    LogUtil.debug("SelectedMaterialAdapter", "getVideoThumbnail  isRecycled " + bitmap.isRecycled());


                    showThumb(bitmap, key, position, holder, this);
                } else {
                    LogUtil.debug("SelectedMaterialAdapter", "no handleFrameToImage ");
                }

            }
        };

    }

    /**
     * Runs on the main thread. If loading is paused, it parks the job under its position and frees
     * the bitmap. If the holder was rebound, it frees the bitmap. Otherwise it shows the bitmap,
     * stores the key on the item view and caches the bitmap. An exception also frees the bitmap.
     */
    private void showThumb(final Bitmap thumb, final String key, final int position, final SelectedMaterialViewHolder holder, final Runnable runnable) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!loadEnabled) {
                        // Replaces any job already parked for this position, so only the newest
                        // one is replayed.
                        pendingTasks.put(position, runnable);
                        LogUtil.debug("SelectedMaterialAdapter", "zgq getFrame no enableLoadFrame position = " + position);
                        if (thumb != null && !thumb.isRecycled()) {
                            thumb.recycle();
                        }
                        return;
                    }

                    // holder 已被复用到其他位置时放弃显示
                    if ((int) holder.thumbView.getTag() != position) {
                        LogUtil.debug("SelectedMaterialAdapter", "no positionTag2 position = " + position);
                        if (thumb != null && !thumb.isRecycled()) {
                            thumb.recycle();
                        }
                        return;
                    }

                    holder.itemView.setTag(key);
                    holder.thumbView.setImageBitmap(thumb);
                    bitmapCache.put(key, thumb);
                    LogUtil.debug("SelectedMaterialAdapter", "zgq getFrame success position = " + position);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (thumb != null && !thumb.isRecycled()) {
                        thumb.recycle();
                    }
                }

            }
        });
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 找出选中的视频的位置
     */
    public int findSelectedPosition() {
        // Reads the isSelect flags, not selectedPosition, so the two can differ; returns the first
        // flagged index, or -1 when none is flagged.
        List<VideoEditPlayParam> list = dataList;
        for (int i = 0; i < list.size(); i++) {
            VideoEditPlayParam param = list.get(i);
            if (param.isSelect)
                return i;
        }
        return -1;
    }

    public interface OnMaterialSelectListener {
        void onMaterialSelected(VideoEditPlayParam entity, boolean selected);

        void onMaterialClick(VideoEditPlayParam entity);
    }

    class SelectedMaterialViewHolder extends ItemHolder<VideoEditPlayParam> {

        private final SimpleDraweeView thumbView;
        private final TextView durationText;
        private final View maskView;
        private final View grayMaskView;
        private ImageView transformIcon;

        public SelectedMaterialViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv);
            durationText = itemView.findViewById(R.id.tv);
            maskView = itemView.findViewById(R.id.mask_view);
            grayMaskView = itemView.findViewById(R.id.gay_mask_view);
            transformIcon = itemView.findViewById(R.id.transform_iv);
        }

        /**
         * Hides the transition icon on the last item and whenever the edit type is 2. A transform
         * type of -1, or -2 on a non-image clip, gets the none icon; any other value gets the have
         * icon, with the _l variants at selectedPosition. Example: position 1 of 3, type -2, video
         * clip, selected, gives a visible dk_zc_icon_none_l.
         */
        public void bindTransform(VideoEditPlayParam param, int position) {
            bind(param);

            int type = editor.getEditType();
            int count = getItemCount();
            //除最后一项外显示转场图标
            if (position < count - 1 && type != 2)
                transformIcon.setVisibility(View.VISIBLE);
            else
                transformIcon.setVisibility(View.GONE);

            int iconPosition = editor.getTransformType(position);
            boolean canTransform = iconPosition == -2 && !param.isImageType;
            if (position == selectedPosition) {
                if (iconPosition == -1 || canTransform)
                    transformIcon.setImageResource(R.drawable.dk_zc_icon_none_l);
                else
                    transformIcon.setImageResource(R.drawable.dk_zc_icon_have_l);

            } else {
                if (iconPosition == -1 || canTransform)
                    transformIcon.setImageResource(R.drawable.dk_zc_icon_none);
                else
                    transformIcon.setImageResource(R.drawable.dk_zc_icon_have);
            }

            transformIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves selectedPosition to this row and redraws every row so the large icon
                    // follows; isSelect flags are left untouched.
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onMaterialClick(param);
                    }
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public void bind(final VideoEditPlayParam param) {

            maskView.setVisibility(param.isSelect ? View.VISIBLE : View.INVISIBLE);
            grayMaskView.setVisibility(param.isSelect ? View.INVISIBLE : View.VISIBLE);
            // Rounds to one decimal place: 12345 becomes 123.45, rounds to 123, then 12.3, shown
            // as "12.3s".
            float duration = Math.round(param.duration / 100.0f) / 10.0f;
            durationText.setText(duration + "s");

            ViewGroup.LayoutParams lp = thumbView.getLayoutParams();


            if (param.isSelect) {

                durationText.setPadding(selectedPadding, 0, 0, selectedPadding);

                // Layout params are reset only when the size actually changes, which avoids a
                // relayout on every bind.
                if (lp.width != selectedItemSize) {
                    lp.width = selectedItemSize;
                    lp.height = selectedItemSize;
                    thumbView.setLayoutParams(lp);
                }

            } else {

                durationText.setPadding(padding, 0, 0, padding);
                if (lp.width != itemSize) {
                    lp.width = itemSize;
                    lp.height = itemSize;
                    thumbView.setLayoutParams(lp);
                }

            }

            long startTime = param.startTime;
            // itemPosition was stored by bindViewHolder before bind ran; putting it in the tag
            // lets decode jobs and showThumb detect a holder that was rebound in the meantime.
            thumbView.setTag(itemPosition);
            holderPositions.put(SelectedMaterialViewHolder.this, itemPosition);
            // A clip starting at zero shows its own file, rotated by angle; any later start needs
            // a frame decoded from originalPath at that time.
            if (startTime == 0) {
                ImageLoader.with(thumbView).resize(200, 200).roundingParams(RoundingParams.fromCornersRadius((float) thumbSize))
                        .load(Uri.fromFile(new File(param.path)))
                        .rotate(param.angle)
                        .placeholder(R.color.fx_sv_img_emtry)
                        .show();
            } else {
                String key = param.originalPath + param.startTime;
                Bitmap frame = bitmapCache.get(key);
                if (frame != null && !frame.isRecycled()) {
                    thumbView.setImageBitmap(frame);
                } else {
                    thumbView.setImageResource(R.color.fx_sv_img_emtry);
                    final Runnable runnable = createThumbTask(SelectedMaterialViewHolder.this, param, itemPosition);
                    // While paused, the job waits for resume and replaces any earlier job for this
                    // position.
                    if (!loadEnabled) {
                        pendingTasks.put(itemPosition, runnable);
                    } else {
                        //后台加载Bitmap
                        ThreadExecutor.IO.execute(runnable);
                    }
                }
            }


            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canSelect starts true and any thumbnail tap clears it. After that, tapping
                    // the clip that is already selected does nothing, while tapping another clip
                    // still selects it and fires the listener.
                    if (param.isSelect && !canSelect)
                        return;
                    canSelect = false;
                    selectMaterial(param, true, false);
                }
            });

        }
    }


}
