/*
 * Builds the entire page in code inside the layout's root view, so the layout itself holds no
 * views for it. initView hands the player view to the presenter first, then waits for the player's
 * texture before starting the presenter. It ends with refreshUi, through which the presenter
 * pushes its state back via the view methods. Lifecycle calls are forwarded only while the
 * presenter is not destroyed. Most setters check their view for null, so calls made before
 * initView, or after it found no root, do nothing.
 */
package com.zaltatro.shortvideoapp.module.preupload.delegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.module.preupload.contract.SvPreviewEditContract;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

/**
 * The preview-and-edit page before publishing (PublishShortVideoActivity): the player over the
 * whole page, the lyric line, the music title, and a bar of actions (back, music, sound effect,
 * edit, mute, DJ, lyric, next). A swipe across the player changes the filter. Every action is
 * handed to the presenter; "next" opens the publish page with the edited session.
 */
public class PreuploadGuard extends BaseDelegate implements SvPreviewEditContract.SvPreviewEditView {

    /**
     * Returned by getHandler; every pending message and callback is removed in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SvPreviewEditContract.Presenter presenter;
    /**
     * Set only in onDestroy; isViewDestroyed also reports true while the activity is null or
     * finishing.
     */
    private boolean destroyed;

    private SvEditPlayView playView;
    private LyricView lyricView;
    private TextView musicView;
    private TextView filterView;
    private TextView musicButton;
    private TextView soundButton;
    private TextView muteButton;
    private CheckBox djBox;
    private CheckBox lyricBox;
    private ProgressBar loadingView;
    /**
     * Holds the last length received in onPresenterMessage; it only feeds the duration label.
     */
    private long durationMs;
    /**
     * True only while setDjChecked changes the box, so the listener does not report that change to
     * the presenter as a user choice.
     */
    private boolean bindingDj;

    public PreuploadGuard(Activity activity) {
        super(activity);
    }

    @Override
    public void setPresenter(SvPreviewEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void initView() {
        ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.fx_sv_publish_root);
        if (root == null) {
            // Without the root nothing is built and every view field stays null.
            return;
        }
        Context context = mActivity;
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);

        playView = new SvEditPlayView(context);
        page.addView(playView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Must precede the surface listener, so the presenter already holds the player when
        // onSurfaceViewCreated fires.
        presenter.bindPlayerView(playView);
        playView.addSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Keeps a recreated texture from starting the presenter a second time.
            private boolean started;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (!started && !isViewDestroyed()) {
                    started = true;
                    presenter.onSurfaceViewCreated();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        playView.setOnTouchListener(new FilterSwipe());

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(dp(12), dp(40), dp(12), 0);
        musicView = label(context, 14);
        filterView = label(context, 12);
        info.addView(musicView);
        info.addView(filterView);
        page.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        lyricView = new LyricView(context);
        lyricView.setVisibility(View.GONE);
        FrameLayout.LayoutParams lyricParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(60), Gravity.BOTTOM);
        lyricParams.bottomMargin = dp(64);
        page.addView(lyricView, lyricParams);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        bar.setPadding(dp(4), dp(8), dp(4), dp(8));
        button(bar, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        musicButton = button(bar, "音乐", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectMusic();
            }
        });
        soundButton = button(bar, "音效", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addSoundEffect();
            }
        });
        button(bar, "剪辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.editVideo();
            }
        });
        muteButton = button(bar, "静音", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute is toggled first, so updateMute reads the new state when it relabels the
                // button.
                presenter.toggleMute();
                updateMute();
            }
        });
        djBox = check(bar, "DJ", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the call when setDjChecked is the one changing the box.
                if (!bindingDj) {
                    presenter.setDjEffect(isChecked, true);
                }
            }
        });
        lyricBox = check(bar, "歌词", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setLyricShown(isChecked);
            }
        });
        button(bar, "下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublish();
            }
        });
        page.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        page.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        root.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        attachView(page);
        // Pulls the presenter's current state into the freshly built views; updateMute then sets
        // the mute label the same way.
        presenter.refreshUi();
        updateMute();
    }

    /** The edited session goes to the publish page. */
    private void openPublish() {
        if (presenter.getSession() == null) {
            // Without a session, "next" does nothing.
            return;
        }
        // The session is stored in the SessionManager before the publish page is launched.
        SessionManager.getInstance().updateSession(presenter.getSession());
        SvPreUploadFragment.launch(mActivity, null);
    }

    private void updateMute() {
        if (muteButton != null) {
            muteButton.setText(presenter.isMuted() ? "取消静音" : "静音");
        }
    }

    @Override
    public boolean isViewDestroyed() {
        // Also true while the activity is finishing, so a late texture callback cannot start the
        // presenter on a closing page.
        return destroyed || mActivity == null || mActivity.isFinishing();
    }

    @Override
    public void onSessionMissing() {
        mActivity.finish();
    }

    @Override
    public void setAudioMixEnabled(boolean enabled) {
        // The mix of voice and accompaniment is set through the sound effect page.
        if (soundButton != null && enabled) {
            // Only ever enables the button; false leaves it as setSoundEnabled last left it.
            soundButton.setEnabled(true);
        }
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        if (soundButton != null) {
            soundButton.setEnabled(enabled);
            // A disabled button is dimmed to 40% opacity rather than hidden.
            soundButton.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public void setMusicChangeEnabled(boolean enabled) {
        if (musicButton != null) {
            musicButton.setEnabled(enabled);
            musicButton.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    @Override
    public void setPureUgcMode(boolean pureUgc) {
        if (musicButton != null) {
            // Pure UGC mode removes the music button from the bar, while setMusicChangeEnabled
            // only dims it.
            musicButton.setVisibility(pureUgc ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void updateFilterSelection(int filterCount) {
        showFilter(filterCount);
    }

    @Override
    public void updateFilterScroll(int filterCount) {
        showFilter(filterCount);
    }

    private void showFilter(int filterCount) {
        // A count of zero or less leaves the label unchanged; with index 2 and count 5 it reads
        // "滤镜 3/5".
        if (filterView != null && filterCount > 0) {
            filterView.setText("滤镜 " + (presenter.getFilterIndex() + 1) + "/" + filterCount);
        }
    }

    /** What 1: the video's length arrived in arg1 (ms). */
    @Override
    public void onPresenterMessage(Message message) {
        if (message != null && message.what == 1) {
            durationMs = message.arg1;
            // The duration is written only while the label is empty, so it never replaces a filter
            // label; arg1 15500 gives "时长 15s" through integer division.
            if (filterView != null && filterView.length() == 0) {
                filterView.setText("时长 " + (durationMs / 1000) + "s");
            }
        }
    }

    @Override
    public void setLyricVisible(boolean visible) {
        if (lyricView != null) {
            lyricView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLyricLoaded(boolean found) {
        if (lyricBox != null) {
            lyricBox.setEnabled(found);
        }
    }

    @Override
    public ILyricView getLyricView() {
        return lyricView;
    }

    @Override
    public void setDjChecked(boolean checked) {
        if (djBox != null) {
            // setChecked calls the listener synchronously, so the flag covers that call; if the
            // box already has this state, no callback happens.
            bindingDj = true;
            djBox.setChecked(checked);
            bindingDj = false;
        }
    }

    @Override
    public void showToast(String text, int gravity) {
        Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    @Override
    public void showErrorToast(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showRecognizedSong(String song) {
        if (song != null && song.length() > 0) {
            showToast("识别到歌曲：" + song, Gravity.CENTER);
        }
    }

    @Override
    public void showMusicInfo(String title, String imageUrl, boolean displayInfo) {
        if (musicView != null) {
            // The title is shown only when displayInfo is true and the title is non-null;
            // otherwise the line is cleared.
            musicView.setText(displayInfo && title != null ? title : "");
        }
    }

    @Override
    public void hidePanels() {
        // Only the loading spinner counts as a panel here.
        showLoading(false);
    }

    @Override
    public void refreshPage() {
        presenter.refreshUi();
        updateMute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before a presenter is set and after it reports itself destroyed.
        if (presenter != null && !presenter.isDestroyed()) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null && !presenter.isDestroyed()) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first, so isViewDestroyed is already true for anything still running;
        // the null token then clears the whole queue.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Back leaves the page and drops the edits (the recorded session stays as it was). */
    @Override
    public void onBackPressed() {
        if (presenter != null && presenter.getSession() != null) {
            // goBack runs only when a session exists, while the activity is finished in every
            // case.
            presenter.goBack(false);
        }
        mActivity.finish();
    }

    private TextView label(Context context, int sp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        text.setSingleLine(true);
        return text;
    }

    private TextView button(LinearLayout bar, String text, View.OnClickListener listener) {
        TextView view = label(bar.getContext(), 13);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(4), dp(6), dp(4), dp(6));
        view.setOnClickListener(listener);
        bar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    private CheckBox check(LinearLayout bar, String text, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = new CheckBox(bar.getContext());
        box.setText(text);
        box.setTextColor(Color.WHITE);
        box.setTextSize(13);
        box.setOnCheckedChangeListener(listener);
        bar.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return box;
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; 60dp at density 2.75 gives 165 + 0.5, cut to 165.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A horizontal swipe over the player picks the next (left) or previous (right) filter. */
    private class FilterSwipe implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            switch (event.getActionMasked()) {
                // Consuming ACTION_DOWN is what keeps the later ACTION_UP coming to this listener.
                case android.view.MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    return true;
                case android.view.MotionEvent.ACTION_UP:
                    float dx = event.getX() - downX;
                    // Swipes of 60dp or less, or swipes made while filters are unavailable, change
                    // nothing.
                    if (Math.abs(dx) > dp(60) && presenter.isFilterAvailable()
                            && presenter.getFilterController() != null) {
                        // The controller's selected index is used as the number of filters to wrap
                        // around; zero or less stops the swipe.
                        int count = presenter.getFilterController().getSelectedFilterIndex();
                        if (count > 0) {
                            // A left swipe (dx below zero) moves forward one filter and a right
                            // swipe moves back one.
                            int index = presenter.getFilterIndex() + (dx < 0 ? 1 : -1);
                            // Wraps both ways: with count 5, index -1 gives (-1 + 5) % 5 = 4 and
                            // index 5 gives 0.
                            presenter.selectFilter((index % count + count) % count);
                        }
                    }
                    return true;
                default:
                    // Consuming every event means the player view's own touch and click handling
                    // never runs.
                    return true;
            }
        }
    }
}
