/*
 * Builds the publish-screen preview. In multi-show mode it creates a two-column grid whose
 * placeholder cell is half the screen width at 9:16, and it gives the session cover to each entity
 * that is in preview mode. In single mode it sizes the play view either by origin or by video
 * size. Both modes then show the cover until frames play and hand the play view to the ready
 * listener at the end of attachView.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.publish;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowAbsDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.SizeAdjustable;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SurfaceTextureAdapter;
import com.zaltatro.video.utils.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class PublishDelegate extends MultiShowAbsDelegate {

    private RecordSession recordSession;

    private SvEditPlayView editPlayView;

    private SVFrescoImageView coverView;

    private PublishAdapter adapter;

    /**
     * The listener is read only at the end of attachView, so it must be set before that call in
     * order to be notified.
     */
    private PlayerReadyListener readyListener;


    public PublishDelegate(Activity activity, RecordSession session) {
        super(activity);
        recordSession = session;
    }

    @Override
    public void attachView(View parent) {
        if(recordSession.isMultiShowMode()){
            //多角度
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.sv_multi_show_vs);
            // The ViewStub can be inflated only once, so attachView runs once for a given parent.
            mView = viewStub.inflate();
            super.attachView(mView);
            recyclerView = (RecyclerView) mView.findViewById(R.id.sv_multi_show_recycleview);
            layoutManager = new FixGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.sv_multi_show_gl_preview_item_layout, null);
            // For example, a screen width of 1080 gives a cell of 540 by (int)(540 * 16 / 9) =
            // 960.
            final int itemWidth = DisplayUtils.getScreenWidth(AppContext.getContext()) / 2;
            final int itemHeight = (int) (itemWidth * (16f / 9f));
            // The MATCH_PARENT values are overwritten at once by the computed cell size.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.width = itemWidth;
            lp.height = itemHeight;
            itemView.setLayoutParams(lp);
            editPlayView = (SvEditPlayView) itemView.findViewById(R.id.sv_multi_show_preview);
            coverView = (SVFrescoImageView)itemView.findViewById(R.id.sv_play_cover);
            adapter = new PublishAdapter(getActivity(), itemView);
            // This loop changes the session's own entity objects, so the cover it assigns stays in
            // place after this delegate is gone.
            for(SVMultiShowVideoEntity videoEntity:recordSession.getMultiShowVideos()){
                if(videoEntity.isPreviewMode()){
                    videoEntity.cover = recordSession.mPreviewCover;
                }
            }
            adapter.setData(recordSession.getMultiShowVideos());
            recyclerView.setAdapter(adapter);

        }else {
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.sv_publish_gl_vs);
            mView = viewStub.inflate();
            super.attachView(mView);
            editPlayView = (SvEditPlayView) mView.findViewById(R.id.sv_edit_pv);
            coverView = (SVFrescoImageView)mView.findViewById(R.id.sv_play_cover);
            if(editPlayView instanceof SizeAdjustable) {
                // With origin 1, only the origin is passed and a layout is requested; any other
                // origin sets an explicit size from the session's video width and height.
                if(recordSession.getOrigin() == 1) {
                    ((SizeAdjustable)editPlayView).setOrigin(recordSession.getOrigin());
                    editPlayView.requestLayout();
                }else {
                    ((SizeAdjustable) editPlayView).setSize(recordSession.getVideoWidth(), recordSession.getVideoHeight());
                }
            }
        }

        if(coverView != null) {
            ImageLoader.FrescoRequest request = ImageLoader.with(coverView).load(ImageDownloader.Scheme.FILE.wrap(recordSession.mPreviewCover));
            final int videoWidth = recordSession.getVideoWidth();
            final int videoHeight = recordSession.getVideoHeight();
            // The cover is resized only when both video dimensions are positive.
            if (videoWidth > 0 && videoHeight > 0) {
                request.resize(videoWidth, videoHeight);
            }
            request.show();
        }

        editPlayView.setSurfaceTextureCallback(new SurfaceTextureAdapter(){
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if(Logger.DEBUG) {
                    Logger.debug("SVMultiShowPublishDelegate", "onSurfaceTextureUpdated: " + editPlayView.isPlaying());
                }
                // The cover is hidden only when a frame arrives during playback, so a frame drawn
                // while paused keeps it visible.
                if(coverView != null && editPlayView.isPlaying()){
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(coverView != null){
                    coverView.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the SurfaceTexture unreleased by the TextureView.
                return false;
            }
        });

        // The listener receives the play view only once setup and the surface callback are
        // complete.
        if(readyListener!=null) {
            readyListener.onPlayerReady(editPlayView);
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setReadyListener(PlayerReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    @Override
    public int getId() {
        return 2;
    }

    public interface PlayerReadyListener{

        /**
         * 播放器已准备好
         */
        void onPlayerReady(EditPlayerView player);
    }
}
