/*
 * Feeds multi-show video entities into a RecyclerView and picks a holder for each item: mode 1
 * gets a holder built on a freshly inflated play layout, and any other mode gets a holder built on
 * a view passed in from outside. Each holder wraps a delegate that does the real work. The
 * RecyclerView callbacks route through createItemHolder, bindViewHolder, detachHolder and
 * recycleHolder, which pass create, bind, detach and recycle events to the holder and from there
 * to its delegate. PlayViewHolder also forwards lifecycle, play-state and back-press calls, and it
 * guards each one because its delegate is null between recycling and the next bind.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowCreatorDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowParticipateDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.effect.IPlayStateCallback;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class MultiShowAdapter extends DelegateViewAdapter {

    private Activity activity;
    /**
     * Used as the item view of each SimplePlayViewHolder created; when it is null,
     * createItemHolder builds no holder for type 2.
     */
    private View placeholderView;

    /**
     * The casts to BaseCallback.ItemHolder in these callbacks hold because createItemHolder only
     * builds ItemHolder subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseCallback.ItemHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseCallback.ItemHolder) holder);
    }

    public MultiShowAdapter(Activity activity, View placeholderView) {
        this.activity = activity;
        this.placeholderView = placeholderView;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * hasMultipleItems is read at creation time, so each holder keeps the answer for the item
     * count at that moment, even if the list later grows or shrinks.
     */
    public BaseCallback.ItemHolder<SVMultiShowVideoEntity> createItemHolder(ViewGroup parent, int viewType) {
        Logger.debug("jdoe", "onCreateViewHolder: ");
        if (viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.sv_multi_show_play_item_layout, parent, false);
            return new PlayViewHolder(activity, v, hasMultipleItems());
        }
        // Other view types reuse the externally supplied view
        View placeholder = this.placeholderView;
        if (placeholder != null) {
            return new SimplePlayViewHolder(activity, placeholder, hasMultipleItems());
        }
        return null;
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        // Each entity gets step 1 before it reaches the holder, on every bind, including a rebind
        // of the same position; a null item is still passed to bind.
        SVMultiShowVideoEntity entity = (SVMultiShowVideoEntity) getItem(position);
        if (entity != null) {
            entity.step = 1;
        }
        if (holder != null) {
            holder.bind(entity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Mode 1 maps to type 1 (PlayViewHolder), and every other mode, for example 0 or 2, maps
        // to type 2 (SimplePlayViewHolder).
        SVMultiShowVideoEntity videoEntity = (SVMultiShowVideoEntity) getItem(position);
        if (videoEntity.mode == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * True only for more than two items: a count of 3 gives true, and a count of 2 gives false.
     */
    public boolean hasMultipleItems() {
        return getItemCount() > 2;
    }

    /**
     * Runs the base adapter's detach handling first, then lets the holder detach its delegate's
     * view; the delegate itself is not destroyed here.
     */
    public void detachHolder(BaseCallback.ItemHolder<SVMultiShowVideoEntity> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder != null) {
            holder.onDetached();
        }
    }

    public void recycleHolder(BaseCallback.ItemHolder<SVMultiShowVideoEntity> holder) {
        // Recycling calls onDestroy on the holder's delegate, unlike detaching. A recycled play
        // holder gets a new delegate when it is bound again.
        super.onViewRecycled(holder);
        if (holder != null) {
            holder.onRecycled();
        }
    }

    /**
     * Owns one MultiShowCreatorDelegate at a time and forwards lifecycle, play-state and delegate
     * calls to it, so whoever holds this holder can drive the delegate through it.
     */
    public static class PlayViewHolder extends BaseCallback.ItemHolder<SVMultiShowVideoEntity> implements MultiShowLifecycle, IPlayStateCallback, IDelegate {

        protected MultiShowCreatorDelegate player;
        private final Activity activity;
        private final boolean hasMultipleItems;

        public PlayViewHolder(Activity activity, View view, boolean hasMultipleItems) {
            super(view);
            this.activity = activity;
            this.hasMultipleItems = hasMultipleItems;
            // Each holder owns one delegate at a time. Later binds only swap the data, unless the
            // delegate was destroyed on recycling.
            this.player = new MultiShowCreatorDelegate(activity, hasMultipleItems);
            player.attachView(view);
        }

        /**
         * Left empty because the constructor and bind already attach itemView to the delegate.
         */
        @Override
        public void attachView(View view) {

        }

        @Override
        public void bind(SVMultiShowVideoEntity data) {
            // player is null only after onRecycled; a new delegate is then created and attached to
            // the same itemView before the data is bound.
            if (player == null) {
                player = new MultiShowCreatorDelegate(activity, hasMultipleItems);
                player.attachView(itemView);
            }
            player.bindData(data);
        }

        @Override
        public void onDetached() {
            super.onDetached();
            if (player != null) {
                player.detachView();
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            if (player != null) {
                player.onDestroy();
                player = null;
            }
        }

        @Override
        public void onItemShow() {
            if (player != null) {
                player.onItemShow();
            }
        }

        @Override
        public void onItemHide() {
            if (player != null) {
                player.onItemHide();
            }
        }

        @Override
        public void setDuration(long duration) {
            if (player != null) {
                player.setDuration(duration);
            }
        }

        @Override
        public void onPausePlay() {
            if (player != null) {
                player.onPausePlay();
            }
        }

        @Override
        public void onStartPlay() {
            if (player != null) {
                player.onStartPlay();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onResume() {
            // Sets the delegate's step to 1, the same value bindViewHolder writes into each
            // entity, before resuming it.
            if (player != null) {
                player.setStep(1);
                player.onResume();
            }
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.onPause();
            }
        }

        @Override
        public void onStart() {
            if (player != null) {
                player.onStart();
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                player.onStop();
            }
        }

        /**
         * Unlike onRecycled, this keeps the destroyed delegate referenced, so later forwarded
         * calls still reach it.
         */
        @Override
        public void onDestroy() {
            if (player != null) {
                player.onDestroy();
            }
        }

        @Override
        public void detachView() {
            if (player != null) {
                player.detachView();
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (player != null) {
                player.onHiddenChanged(hidden);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            if (player != null) {
                player.onTrimMemory(level);
            }
        }

        @Override
        public void onBackPressed() {
            if (player != null) {
                player.onBackPressed();
            }
        }

        /**
         * Reports false when there is no delegate, that is, between recycling and the next bind.
         */
        @Override
        public boolean isDelegateShow() {
            if (player != null) {
                return player.isDelegateShow();
            }
            return false;
        }

    }

    /**
     * Wraps a MultiShowParticipateDelegate created once in the constructor; this class never sets
     * player to null, so bind calls it directly.
     */
    public static class SimplePlayViewHolder extends BaseCallback.ItemHolder<SVMultiShowVideoEntity> {

        private MultiShowParticipateDelegate player;

        public SimplePlayViewHolder(Activity activity, View view, boolean hasMultipleItems) {
            super(view);
            this.player = new MultiShowParticipateDelegate(activity, hasMultipleItems);
            player.attachView(view);
        }

        @Override
        public void bind(SVMultiShowVideoEntity data) {
            player.bindData(data);
        }

        /**
         * Destroys the delegate but keeps the reference, so a later bind goes to the same delegate
         * object.
         */
        @Override
        public void onRecycled() {
            super.onRecycled();
            if (player != null) {
                player.onDestroy();
            }
        }

        @Override
        public void onDetached() {
            super.onDetached();
            if (player != null) {
                player.detachView();
            }
        }
    }
}
