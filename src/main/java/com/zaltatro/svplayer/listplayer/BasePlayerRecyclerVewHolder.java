/*
 * Drives playback for one list row. A subclass supplies a frame layout holding an SVPlayerView and
 * a cover image. This holder prepares sources, starts, pauses and stops the player, and reports
 * state through subclass hooks such as onPlayerStart, onPlayerPause, onShowLoading and
 * onPlayerError. Controllers call invalidate and getVisibleRect to choose the row that plays.
 * Player callbacks go through one SimpleLoopPlayerListener and are reposted to itemView, and two
 * shared Runnables drive the loading indicator so that only the latest show or hide takes effect.
 */
package com.zaltatro.svplayer.listplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.IPlayerView;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.zaltatro.svplayer.listener.SimpleLoopPlayerListener;
import com.zaltatro.svplayer.listplayer.cover.ResizeImageView;
import com.zaltatro.svplayer.listplayer.player.IPlayerFrameLayout;
import com.zaltatro.svplayer.listplayer.player.PlayerFrameLayout;

public abstract class BasePlayerRecyclerVewHolder extends RecyclerView.ViewHolder implements IListPlayerViewHolder<PlayerFrameLayout> {

    private final IPlayerFrameLayout mPlayerView;
    private String mCoverPath;
    private DataSource mDataSource;

    /**
     * Field initializers, including listener and both loading tasks, run right after
     * super(itemView), so they are already set when the listener is attached here. getPlayerLayout
     * runs before any subclass field is initialized, so it should rely only on itemView.
     */
    public BasePlayerRecyclerVewHolder(View itemView) {
        super(itemView);
        mPlayerView = getPlayerLayout();
        getPlayer().setPlayerListener(listener);
        getPlayer().setSurfaceUpdateListener(new IPlayerView.ISurfaceUpdateListener() {
            @Override
            public void onSurfaceAvailable() {
            }

            @Override
            public void onSurfaceUpdate() {
            }

            @Override
            public void onSurfaceDestory() {
                // Reposted to itemView so the cover and hooks run on the UI thread; losing the
                // surface shows the cover again and reports the row as paused with no spinner.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        getCover().setVisibility(View.VISIBLE);
                        onPlayerPause();
                        onShowLoading(false);
                    }
                });
            }
        });
    }

    /**
     * Scratch rectangle that both invalidate and getVisibleRect write into, so the Rect returned
     * by getVisibleRect is overwritten by the next call of either.
     */
    private final Rect videoRect = new Rect();

    /**
     * Returns true when the row should not play. For a 1000 px row, the local visible top must be
     * 0 to 600 and the bottom 401 to 1000. A row clipped to top 300 and bottom 1000 passes; one
     * with top 700 fails.
     */
    @Override
    public boolean invalidate() {
        View view = itemView;
        IPlayerFrameLayout playerLayout = mPlayerView;
        if (playerLayout == null || view.getContext() == null) return true;
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        int height = view.getHeight();
        if (height == 0) return true;
        view.getLocalVisibleRect(videoRect);
        if (videoRect.top < 0 || videoRect.top > (int) (height * 3.0f / 5.0f)) {
            return true;
        }
        if (videoRect.bottom <= (int) (height * 2.0f / 5.0f)) {
            return true;
        }
        return videoRect.bottom > height;
    }

    @Override
    public Rect getVisibleRect() {
        // Uses screen coordinates, which the controller compares with a baseline derived from the
        // display height.
        itemView.getGlobalVisibleRect(videoRect);
        return videoRect;
    }

    @Override
    public void setSource(String path, boolean hardware) {
        DataSource dataSource = new DataSource();
        dataSource.setPath(path);
        dataSource.setUseHardware(hardware);
        setSource(dataSource);
    }

    /**
     * Offline, the player is not touched: onPlayerError is reported and the previous mDataSource
     * stays. Otherwise the source is set before prepareAsync, and the cover stays up until
     * onPrepared hides it.
     */
    @Override
    public void setSource(DataSource dataSource) {
        if (!isNetworkConnected(itemView.getContext())) {
            //在没网的情况下播放
            onPlayerError();
            return;
        }
        mDataSource = dataSource;
        getPlayer().setDataSource(itemView.getContext(), mDataSource);
        getPlayer().prepareAsync();
        getCover().setVisibility(View.VISIBLE);
    }

    public boolean isNetworkConnected(Context context) {
        // A null context, no active network or any exception from the system service all count as
        // offline.
        if (context != null) {
            try {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                return (mNetworkInfo != null && mNetworkInfo.isConnected());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void startPlay() {
        // The cover is hidden here only for play state 4; otherwise onPrepared hides it later. A
        // playing player is not restarted. The spinner shown for states below 3 is later hidden by
        // first frame, buffering end or error.
        if (getPlayer().getPlayState() == 4) {
            getCover().setVisibility(View.GONE);
        }
        onPlayerStart();
        if (!getPlayer().isPlaying()) {
            getPlayer().startPlay();
        }
        if (getPlayer().getPlayState() < 3) {
            onShowLoading(true);
        }
    }

    @Override
    public void pause() {
        getPlayer().pausePlay();
        onPlayerPause();
        onShowLoading(false);
    }

    @Override
    public void stop() {
        // Seeking to 0 before pausing makes the next startPlay begin from the start, and the cover
        // is shown over the paused frame.
        getPlayer().seekTo(0);
        getPlayer().pausePlay();
        onPlayerPause();
        onShowLoading(false);
        getCover().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    @Override
    public void setPlayerListener(IMediaPlayerListener l) {
        // The outside listener is handed to the internal listener rather than replacing it, so the
        // cover and spinner handling here keep working.
        listener.setOutSideListener(l);
    }

    @Override
    public void resize(final int width, final int height, String path) {
        mCoverPath = path;
        getPlayer().setContainerDimen(getFitMode(), width, height);
        //重置播放器旋转角度
        getPlayer().setRotation(0.0F);
        if (!TextUtils.isEmpty(mCoverPath)) {
            // On success the cover is laid out from the bitmap's own size; returning false in both
            // callbacks leaves Glide's normal handling of the target in place.
            Glide.with(itemView.getContext()).asBitmap().load(mCoverPath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    getCover().resize(getFitMode(), width, height, resource.getWidth(), resource.getHeight());
                    return false;
                }
            }).into(getCover());
        }
    }

    public SVPlayerView getPlayer() {
        return mPlayerView.getPlayer();
    }

    public ResizeImageView getCover() {
        return mPlayerView.getCover();
    }

    @Override
    public void onPageChange(int w, int h, int rotation) {
        resize(w, h, mCoverPath);
        if (getPlayer().getVideoWidth() > 0) {
            getPlayer().updateVideoLayout(w, h, getPlayer().getVideoWidth(), getPlayer().getVideoHeight());
            getPlayer().setRotation(rotation);
        }
    }

    @Override
    public int getFitMode() {
        return 3;
    }

    protected void onPlayerCompletion() {
    }

    private final SimpleLoopPlayerListener listener = new SimpleLoopPlayerListener() {

        @Override
        public void onCompletion(IVideoPlayer mp) {
            super.onCompletion(mp);
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    onPlayerCompletion();
                }
            });
        }

        @Override
        public void onPrepared(IVideoPlayer mp) {
            super.onPrepared(mp);
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    getCover().setVisibility(View.GONE);
                }
            });
        }

        @Override
        public boolean onError(IVideoPlayer iVideoPlayer, int code, int extra) {
            // Pending show and hide are cancelled and a hide is posted ahead of onPlayerError, so
            // the spinner is gone when the error hook runs.
            itemView.removeCallbacks(hideLoadingTask);
            itemView.removeCallbacks(showLoadingTask);
            itemView.post(hideLoadingTask);
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    onPlayerError();
                }
            });
            return super.onError(iVideoPlayer, code, extra);
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer mp) {
            super.onFirstFrameRender(mp);
            // Cancelling showLoadingTask here stops a spinner scheduled by onBufferingStart from
            // appearing once frames are flowing.
            itemView.removeCallbacks(hideLoadingTask);
            itemView.removeCallbacks(showLoadingTask);
            itemView.post(hideLoadingTask);
        }

        @Override
        public void onBufferingEnd(IVideoPlayer mp, int mediaType) {
            super.onBufferingEnd(mp, mediaType);
            itemView.removeCallbacks(hideLoadingTask);
            itemView.removeCallbacks(showLoadingTask);
            itemView.post(hideLoadingTask);
        }

        @Override
        public void onBufferingStart(IVideoPlayer mp, int mediaType, int bufferType) {
            super.onBufferingStart(mp, mediaType, bufferType);
            // Only when bufferType is below 2. The spinner appears after 300 ms, so a stall that ends
            // sooner never shows it, because onBufferingEnd cancels the pending show.
            if (bufferType < 2) {
                itemView.removeCallbacks(hideLoadingTask);
                itemView.removeCallbacks(showLoadingTask);
                itemView.postDelayed(showLoadingTask, 300);
            }
        }
    };

    /**
     * Kept as single instances so removeCallbacks can cancel them by identity.
     */
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            onShowLoading(true);
        }
    };

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            onShowLoading(false);
        }
    };

}
