/*
 * Sets up the preview area of the effect editing screen. In multi-show mode this is a two-column
 * grid of per-angle players, with a separately inflated preview item as the placeholder; otherwise
 * it is a single play view. In both modes the session's preview cover is drawn over the play view,
 * hidden once frames arrive while playing and shown again when the surface is destroyed. Play
 * start, play pause and seek-bar releases are sent to whichever grid holders are visible.
 * refreshPreviewSize resizes the placeholder after the grid has been laid out.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.effect;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.SeekBar;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowAbsDelegate;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SurfaceTextureAdapter;
import com.zaltatro.video.utils.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class EffectDelegate extends MultiShowAbsDelegate implements FrameEditorView.OnSeekListener {

    private EditController controller;

    /**
     * The session is taken from the controller once, at construction, and it decides which layout
     * attachView builds.
     */
    private RecordSession recordSession;

    private SvEditPlayView playView;

    private SVFrescoImageView coverView;

    private EffectAdapter adapter;

    /**
     * This view is set only in multi-show mode and is handed to the adapter as the placeholder
     * item, so resizing it resizes the preview cell in the grid.
     */
    private View previewItemView;

    public EffectDelegate(Activity activity, EditController controller) {
        super(activity);
        this.controller = controller;
        recordSession = controller.getSession();
    }

    /**
     * Each branch inflates a ViewStub, which can be inflated only once, so attachView can be
     * called only once for a given parent.
     */
    @Override
    public void attachView(View parent) {
        if(recordSession.isMultiShowMode()){
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.sv_multi_show_vs);
            mView = viewStub.inflate();
            // The base class is given the inflated stub content rather than the outer parent.
            super.attachView(mView);
            recyclerView = (RecyclerView) mView.findViewById(R.id.sv_multi_show_recycleview);
            layoutManager = new FixGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            previewItemView = LayoutInflater.from(getActivity()).inflate(R.layout.sv_multi_show_gl_preview_item_layout, null);
            playView = (SvEditPlayView) previewItemView.findViewById(R.id.sv_multi_show_preview);
            coverView = (SVFrescoImageView)previewItemView.findViewById(R.id.sv_play_cover);
            // The preview item is passed as the placeholder, which PublishAdapter uses for every
            // view type other than 1.
            adapter = new EffectAdapter(getActivity(), previewItemView);
            adapter.setData(recordSession.getMultiShowVideos());
            recyclerView.setAdapter(adapter);
        }else {
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.sv_effect_gl_vs);
            mView = viewStub.inflate();
            super.attachView(mView);
            playView = (SvEditPlayView) mView.findViewById(R.id.sv_edit_pv);
            coverView = (SVFrescoImageView)mView.findViewById(R.id.sv_play_cover);
        }

        if(coverView != null) {
            ImageLoader.FrescoRequest request = ImageLoader.with(coverView).load(ImageDownloader.Scheme.FILE.wrap(recordSession.mPreviewCover));
            final int videoWidth = recordSession.getVideoWidth();
            final int videoHeight = recordSession.getVideoHeight();
            // The cover is resized only when both video dimensions are positive; otherwise the
            // image is loaded at its own size.
            if (videoWidth > 0 && videoHeight > 0) {
                request.resize(videoWidth, videoHeight);
            }
            request.show();
        }

        playView.setSurfaceTextureCallback(new SurfaceTextureAdapter(){
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if(Logger.DEBUG) {
                    Logger.debug("SVMultiShowEffectDelegate", "onSurfaceTextureUpdated: " + playView.isPlaying());
                }
                // The cover is hidden only when a frame arrives while the player is playing, so a
                // frame drawn while paused leaves the cover in place.
                if(coverView != null && playView.isPlaying()){
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(coverView != null){
                    coverView.setVisibility(View.VISIBLE);
                }
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }
        });
    }

    /**
     * This does nothing outside multi-show mode, where recyclerView is null.
     */
    public void refreshPreviewSize(){
        if(recyclerView!=null) {
            // The work is posted so that it runs after the grid has been measured and getWidth
            // returns its real width.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(previewItemView != null && recyclerView != null) {
                        ViewGroup.LayoutParams lp = previewItemView.getLayoutParams();
                        // The cell is half the grid width rounded up, and its height is 16:9 of
                        // that plus 5. For example, width 1081 gives w = ceil(540.5) = 541 and h =
                        // ceil(961.78 + 5) = 967.
                        int w = (int) Math.ceil(recyclerView.getWidth()/2d);
                        int h = (int) Math.ceil(w * (16f / 9f)+5);
                        lp.width = w;
                        lp.height = h;
                        previewItemView.setLayoutParams(lp);
                        playView.setFitMode(3);
                        // The new cell size is passed as both the view size and the video size.
                        playView.updateVideoLayout(w, h, w, h);
                    }
                }
            });
        }
    }

    /**
     * This is null until attachView has run.
     */
    public EditPlayerView getPlayerView(){
        return playView;
    }

    public View getView2(){
        return mView;
    }

    /**
     * 暂停播放
     */
    public void pausePlayback(){
        dispatchLifecycle(IPlayStateCallback.Method.pausePlay);
    }

    /**
     * 开始播放
     */
    public void startPlayback(){
        dispatchLifecycle(IPlayStateCallback.Method.startPlay);
    }

    /**
     * Only holders that implement IPlayStateCallback receive the state; in single-view mode
     * layoutManager is null and nothing is sent.
     */
    private void dispatchLifecycle(int state){
        if(layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SVMultiShowEffectDelegate", "onStopRecording: first = " + first + ",last = " + last );
            // The loop covers first through last inclusive. If nothing is visible, both positions
            // are -1, so the loop runs once with i = -1, the lookup returns no holder, and nothing
            // is sent.
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof IPlayStateCallback) {
                    IPlayStateCallback.PlayStateDispatcher.dispatch((IPlayStateCallback) viewHolder, state);
                }
            }
        }
    }

    /**
     * Only the release of the seek bar has an effect; the start and change callbacks are left
     * empty.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the bar's final progress is sent through notifyState to every visible holder
        // that implements MultiShowLifecycle.
        if(layoutManager != null && seekBar != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SVMultiShowEffectDelegate", "onStopRecording: first = " + first + ",last = " + last );
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof MultiShowLifecycle) {
                    ((MultiShowLifecycle)viewHolder).notifyState(seekBar.getProgress());
                }
            }
        }
    }
}
