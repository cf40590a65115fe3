/*
 * Builds the edit page's widgets in code inside a given container and wires them to an
 * EditController. The page has a player view, a row with the play button, seek bar and time label,
 * a row of effect buttons, and back, undo and save actions. Touches are forwarded to the
 * controller, which drives the display back through setPlaying, setProgress, setDuration and
 * refreshEffects. The controller may be set before or after attachView, because whichever call
 * comes second hands over the seek bar. onDestroy clears the controller, so later touches do
 * nothing. Effect buttons stay inert until the player surface has been passed to the controller.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.shortvideoapp.module.preupload.contract.PreuploadPresenter;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

/**
 * The effect edit page (EditShortVideoActivity): the player, a seek bar with the position and
 * length, a play/pause button, effect buttons that lay their effect over the video while held,
 * undo, back and save. The edit controller drives the playback; this view shows its state and
 * hands every touch to it.
 */
public class PreuploadViewImpl implements PreuploadPresenter {

    /** Effect ids of the buttons, in order. */
    private static final int[] EFFECT_IDS = {0, 1, 2, 3};

    /**
     * Null until setController runs and again after onDestroy. Every handler checks it, so touches
     * in those windows are ignored.
     */
    private EditController controller;
    private SvEditPlayView playView;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView playButton;
    private TextView undoButton;
    /**
     * Set once the player's surface has been handed to the controller. The effect buttons ignore
     * touches until then.
     */
    private boolean surfaceReady;
    private boolean playing;
    /**
     * Position and length in milliseconds shown by the time label. The seek bar uses the same
     * unit, with its maximum set to the length.
     */
    private int progressMs;
    private long durationMs;

    /** Builds the page into the given container; the controller gets the player once its surface exists. */
    public void attachView(View view) {
        // A view that is not a ViewGroup cannot hold the page, so nothing is built and the widget
        // fields stay null.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        Context context = view.getContext();
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);

        playView = new SvEditPlayView(context);
        playView.addSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The flag keeps the hand-over to a single call even if the surface becomes
                // available again.
                if (!surfaceReady && controller != null) {
                    surfaceReady = true;
                    controller.onSurfaceCreated(playView);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the texture view release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        page.addView(playView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0x99000000);

        LinearLayout progressRow = new LinearLayout(context);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        playButton = button(context, progressRow, "播放", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller == null) {
                    return;
                }
                // The controller's own state decides the toggle. The label changes only when the
                // controller later calls setPlaying.
                if (controller.isPlaying()) {
                    controller.pausePlay();
                } else {
                    controller.startPlay(true);
                }
            }
        }, 0);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (controller != null) {
                    controller.onProgressChanged(bar, progress, fromUser);
                }
                // Only user drags update the label here. Programmatic moves come through
                // setProgress, which updates the label itself.
                if (fromUser) {
                    progressMs = progress;
                    showTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (controller != null) {
                    controller.onSeekTo(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (controller != null) {
                    controller.onSeekStop(bar);
                }
            }
        });
        // Zero width with weight 1 lets the seek bar take the space left between the play button
        // and the time label.
        progressRow.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(8, 0, 16, 0);
        progressRow.addView(timeView);
        panel.addView(progressRow);

        LinearLayout effects = new LinearLayout(context);
        for (int i = 0; i < EFFECT_IDS.length; i++) {
            final int effectId = EFFECT_IDS[i];
            // Effect buttons get no click listener. They react to the raw touch, so an effect
            // lasts exactly as long as the finger is down.
            TextView effect = button(context, effects, "特效" + (i + 1), null, 1);
            effect.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (controller == null || !surfaceReady) {
                        // Returning false leaves the touch unconsumed, so no press state and no
                        // effect start before the surface is ready.
                        return false;
                    }
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            controller.onEffectPressed(effectId);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            // Release is reported only while the controller still counts an effect
                            // as pressed, so an up or cancel after the press has ended sends
                            // nothing.
                            if (controller.isEffectPressed()) {
                                controller.onEffectReleased();
                            }
                            return true;
                        // Moves and other actions are consumed, so the button keeps getting the
                        // gesture until it ends.
                        default:
                            return true;
                    }
                }
            });
        }
        panel.addView(effects);

        LinearLayout actions = new LinearLayout(context);
        button(context, actions, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.onBackPressed();
                }
            }
        }, 1);
        undoButton = button(context, actions, "撤销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.removeEffect();
                }
            }
        }, 1);
        button(context, actions, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.save();
                }
            }
        }, 1);
        panel.addView(actions);

        page.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        ((ViewGroup) view).addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Covers the case where setController ran before the seek bar existed.
        if (controller != null) {
            controller.setSeekBar(seekBar);
        }
        // Sets the undo button's first enabled state from what the controller holds now.
        refreshEffects();
    }

    /**
     * Creates a text button and adds it to the row. A weight above 0 shares the row's width by
     * that weight, and 0 keeps the button at its natural size.
     */
    private TextView button(Context context, LinearLayout row, String text, View.OnClickListener listener, float weight) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(16, 20, 16, 20);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        row.addView(button, weight > 0
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void showTime() {
        if (timeView != null) {
            timeView.setText(format(progressMs) + "/" + format(durationMs));
        }
    }

    /**
     * Minutes and seconds, with the part below a second dropped: 75,900 ms gives 75 s, shown as
     * 01:15. Minutes above 99 simply widen the field.
     */
    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void setController(EditController controller) {
        this.controller = controller;
        if (seekBar != null) {
            // Hands over the seek bar when attachView has already run.
            controller.setSeekBar(seekBar);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Pausing the page resets the button label to play; the controller is not called from
        // here.
        setPlaying(false);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Dropping the controller makes every later touch handler do nothing.
        controller = null;
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void refreshState(boolean changed) {
        // The changed flag is not used; every refresh re-reads the effect list.
        refreshEffects();
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (playButton != null) {
            playButton.setText(playing ? "暂停" : "播放");
        }
    }

    /** Undo is offered while the session holds an effect. */
    @Override
    public void refreshEffects() {
        if (undoButton != null) {
            // A null controller, session or list, or an empty list, disables undo. For example, a
            // session holding one effect enables it.
            boolean any = controller != null && controller.getSession() != null && controller.getEffectList() != null
                    && !controller.getEffectList().isEmpty();
            undoButton.setEnabled(any);
            // The label's text colour is fixed, so setEnabled alone would not change its look; 40%
            // opacity marks it as disabled.
            undoButton.setAlpha(any ? 1f : 0.4f);
        }
    }

    @Override
    public void setProgress(int progressMs) {
        this.progressMs = progressMs;
        if (seekBar != null) {
            // Uses the same unit as setDuration, which sets the bar's maximum, so the thumb sits
            // at the same fraction of the length.
            seekBar.setProgress(progressMs);
        }
        showTime();
    }

    @Override
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
        if (seekBar != null) {
            // The cast limits the length to Integer.MAX_VALUE ms, about 24.8 days.
            seekBar.setMax((int) durationMs);
        }
        showTime();
    }
}
