/*
 * Shows the selected audio segments in a full-screen pager, one PreviewMaterialFragment per page,
 * with one shared background-music player. onCreate reads the segment list and the AudioEntity
 * from the intent. initTopBar builds the pager and adapter, the music path is loaded into an
 * AudioPlayer, the adapter is filled, and the pager moves to the segment whose material id matches
 * EXTRA_SELECT_ID. Only the current page's video plays: it starts shortly after setup and again on
 * each page change, after the previous page's video is stopped. The music player is never started
 * here directly; EventBus play, pause and seek events drive it, and onPause and onDestroy pause
 * and release it.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.AudioPlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.PreviewMaterialFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.PlatformUtils;

import java.util.List;

public class SelectedMaterialPreviewActivity extends BaseUIActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;

    private boolean initialized2;
    /**
     * Page whose video was last started; -1 until onCreate picks one, and while it is -1
     * onPageSelected has nothing to stop.
     */
    private int currentPage = -1;

    protected PreviewMaterialPagerAdapter pagerAdapter;


    private AudioEntity audioEntity;
    /**
     * Created in setBgmDataSource during onCreate; onPause, onDestroy and the event handlers use
     * it without a null check.
     */
    private AudioPlayer bgmPlayer;
    private boolean bgmPrepared = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        if (PlatformUtils.supportsTranslucentStatus()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();

        List<AudioSegementEntity> list = intent.getParcelableArrayListExtra("EXTRA_DATA_SELECT");
        audioEntity = intent.getParcelableExtra("EXTRA_DATA_AUDIO");
        // Must run before the adapter is touched below, since it creates both pager and
        // pagerAdapter.
        initTopBar();

        // Reads audioEntity.path directly, so the EXTRA_DATA_AUDIO extra is required; without it
        // this line throws a NullPointerException.
        setBgmDataSource(audioEntity.path);

        pagerAdapter.addSegments(list);
        pagerAdapter.notifyDataSetChanged();

        if (!initialized2) {
            initialized2 = true;
            String curId = intent.getStringExtra("EXTRA_SELECT_ID");
            // Jumps without animation to the segment whose material id matches EXTRA_SELECT_ID. If
            // nothing matches, the pager stays on page 0 and currentPage records that page.
            for (int i = 0; i < list.size(); i++) {
                AudioSegementEntity entity = list.get(i);
                if (TextUtils.equals(entity.mMaterial.getId(), curId)) {
                    pager.setCurrentItem(i, false);
                    currentPage = i;
                    break;
                }
            }
            if (currentPage == -1) {
                currentPage = pager.getCurrentItem();
            }
        }else {
            currentPage = 0;
        }
    }


    private void initTopBar() {
        setupTopBar();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new PreviewMaterialPagerAdapter(audioEntity, getSupportFragmentManager(), null);
        pager.setAdapter(pagerAdapter);
        // Posted, so it runs after onCreate has filled the adapter and chosen the start page; the
        // video started is the one on the page that is current when it fires.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayVideo();
            }
        }, 200);
    }

    private void setupTopBar() {
        CustomTopBar topBar = (CustomTopBar) findView(R.id.top_bar_layout);
        // keep the top bar clear of the status bar
        ViewUtils.setMargins(topBar, 0, DisplayUtils.getStatusBarHeight(AppContext.getContext()), 0, 0);
        ImageView topLeftImage = topBar.getTopLeftImage();
        topLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.dk_pub_topbat_icon_return_white_40x40));
        topLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        PreviewMaterialPagerAdapter adapter = (PreviewMaterialPagerAdapter) pager.getAdapter();
        int oldPosition = this.currentPage;
        // Stops the video of the page being left, found through instantiateItem, then starts the
        // new current page. Nothing is stopped on the first selection or when the same page is
        // selected again.
        if (oldPosition != -1 && oldPosition != position) {
            PreviewMaterialFragment oldFragment = (PreviewMaterialFragment) adapter.instantiateItem(pager, oldPosition);
            oldFragment.stopVideo();
            autoPlayVideo();

        }
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Plays the fragment at the pager's current item. It does nothing before the adapter exists or
     * when that slot holds no PreviewMaterialFragment.
     */
    public void autoPlayVideo() {
        if (pagerAdapter == null) {
            return;
        }
        int position = pager.getCurrentItem();
        Fragment item = pagerAdapter.getFragmentAt(position);
        if (item instanceof PreviewMaterialFragment) {
            PreviewMaterialFragment currentFragment = (PreviewMaterialFragment) item;
            currentFragment.playVideo();
        }
    }


    /**
     * Returns false. onCreate requests a translucent status bar instead, and setupTopBar offsets
     * the top bar by hand.
     */
    protected boolean shouldFitSystemWindows() {
        return false;
    }


    /**
     * Builds a new non-looping player for the music at path and replaces the field. It only loads
     * the source; playback waits for a MaterialPreviewAudioEvent.
     */
    public void setBgmDataSource(String path) {
        bgmPlayer = new AudioPlayer();
        bgmPlayer.setLooping(false);
        bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                bgmPrepared = true;
            }
        });
        bgmPlayer.setPlayerListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onCompletion() {

            }
        });
        bgmPlayer.setDataSource(path, 0, -1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        bgmPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bgmPlayer.release();
    }

    /**
     * EventBus delivers these on the main thread through the onEventMainThread naming convention.
     * SimpleBgmPlayerView posts them so the music follows its video's play, pause and seek.
     */
    public void onEventMainThread(MaterialPreviewAudioEvent event) {
        if (event.isPlay) {
            bgmPlayer.start();
        } else {
            bgmPlayer.pause();
        }
    }

    /**
     * event.seek is already a music position, because the sender adds its bgm offset to the seek
     * bar value.
     */
    public void onEventMainThread(MaterialPreviewAudioSeekEvent event) {
        bgmPlayer.seekTo(event.seek);
    }

}
