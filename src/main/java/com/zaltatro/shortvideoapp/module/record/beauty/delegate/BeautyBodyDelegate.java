/*
 * Runs the body-beauty panel of the record screen. A radio group picks one of seven effects or "no
 * effect", a seek bar tunes the picked effect, and every value goes to
 * recordControl.setBeautyParam. The values live in SharedPreferences: the constructor loads them
 * and onDestroy saves them. A tips overlay on the window's decor view pulses until the recorder's
 * body callback reports a body, then plays a fade-out sequence. attachView must run before
 * setActive, showTips or any selection, because the views, the animators and the body callback are
 * only created there.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.delegate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.beauty.BeautyEvent;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;

import java.util.ArrayList;
import java.util.List;

/**
 * currentIndex is both the selected radio index and the key into params, so idToIndex, indexToId
 * and the default ids 0..6 in initParams must stay aligned.
 */
public class BeautyBodyDelegate extends BaseDelegate implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private RadioGroup radioGroup;
    private SeekBar seekBar;
    private TextView noEffectText;
    private View seekBarLayout;
    private ISvRecordContract.RecordControl recordControl;
    /**
     * Holds the same objects as params, in list form, because it is what gets serialised to JSON.
     */
    private List<SvBeautyBodyParam> paramList;
    /**
     * Keyed by each param's mId, so params.get(currentIndex) assumes an effect's index equals its
     * mId.
     */
    private SparseArray<SvBeautyBodyParam> params;
    private TextView valueText;
    private View tipsView;
    private View recordingView;
    private View okView;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Only set inside onHiddenChanged while still false, so once the panel has been shown this
     * stays true for the rest of the delegate's life.
     */
    private boolean visible;
    private Handler handler;
    private Runnable showRunnable;
    private Runnable dismissRunnable;
    private Runnable bodyDetectedRunnable;
    private Runnable bodyLostRunnable;

    /**
     * -1 means "no effect"; 0..6 select an effect.
     */
    private int currentIndex;
    /**
     * Written by the body callback and by the UI paths (selectItem, setRecordingState), hence
     * volatile.
     */
    private volatile boolean bodyDetected;

    /**
     * Leaves recordControl, handler and the runnables unset; only the public constructor prepares
     * them.
     */
    protected BeautyBodyDelegate() {
        super(null);
    }

    /**
     * Body beauty for the record page: values go to recordControl, and the views post to its
     * handler.
     */
    public BeautyBodyDelegate(Activity activity, ISvRecordContract.RecordControl recordControl) {
        super(activity);
        this.recordControl = recordControl;
        this.handler = recordControl.getHandler();
        showRunnable = new Runnable() {
            @Override
            public void run() {
                showTips(true);
            }
        };
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
            }
        };
        // A body seen plays the hide sequence; a body lost shows the tips again, which clears
        // bodyDetected so that the next body plays it once more.
        bodyDetectedRunnable = new Runnable() {
            @Override
            public void run() {
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator.start();
                }
            }
        };
        // The same object as showRunnable, so removeCallbacks on either one cancels pending posts
        // of both.
        bodyLostRunnable = showRunnable;
        initParams();
    }

    /**
     * Saved values (body_para_values, from the version-1 layout on) or the defaults, keyed by id.
     */
    private void initParams() {
        params = new SparseArray<>();
        // With no saved version the default 0 skips the saved values, and the defaults are used.
        Integer version = (Integer) SharedPreferencesUtil.get(AppContext.getContext(), "body_para_key_ver", 0);
        if (version >= 1) {
            currentIndex = (Integer) SharedPreferencesUtil.get(AppContext.getContext(), "body_cur_index", 0);
            String json = (String) SharedPreferencesUtil.get(AppContext.getContext(), "body_para_values", null);
            if (!TextUtils.isEmpty(json)) {
                paramList = (List<SvBeautyBodyParam>) JsonUtils.fromJson(json, new TypeToken<List<SvBeautyBodyParam>>() {
                }.getType());
            }
        }
        // A missing, unparsable-to-empty or empty saved list falls back to defaults. For example,
        // the defaults give seven entries keyed 0..6, copied into paramList in key order.
        if (paramList == null || paramList.isEmpty()) {
            params.put(0, SvBeautyBodyParam.build(0, 70));
            params.put(1, SvBeautyBodyParam.build(1, 50));
            params.put(2, SvBeautyBodyParam.build(2, 81));
            params.put(3, SvBeautyBodyParam.build(3, 81));
            params.put(4, SvBeautyBodyParam.build(4, 50));
            params.put(5, SvBeautyBodyParam.build(5, 60));
            params.put(6, SvBeautyBodyParam.build(6, 66));
            paramList = new ArrayList<>();
            for (int i = 0; i < params.size(); i++) {
                paramList.add(params.valueAt(i));
            }
        } else {
            // Null entries are skipped. If two entries share an mId, the later one wins in params,
            // but paramList keeps both.
            for (SvBeautyBodyParam param : paramList) {
                if (param != null) {
                    params.put(param.mId, param);
                }
            }
        }
    }

    @Override
    public void attachView(View view) {
        // On the first attach the stub inflates the panel; after that the stub is gone from the
        // tree, so the already inflated panel is looked up by id.
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.sv_beauty_body_panel_vs);
        if (viewStub != null)
            mView = viewStub.inflate();
        else
            mView = view.findViewById(R.id.sv_beauty_body_panel);
        // These views are looked up in the parent view passed in, not in mView.
        noEffectText = (TextView) view.findViewById(R.id.no_effect_tv);
        seekBarLayout = view.findViewById(R.id.sv_body_seekbar_rl);
        radioGroup = (RadioGroup) view.findViewById(R.id.sv_body_rg);
        seekBar = (SeekBar) view.findViewById(R.id.sv_body_seekbar);
        valueText = (TextView) view.findViewById(R.id.sv_body_value_tv);


        seekBar.setOnSeekBarChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // Must come after mView is set, since the tips and the body callback are tied to this
        // attach.
        initTips();


    }

    private void initTips() {
        // Drops an overlay from an earlier attach before a new one is added to the decor view.
        removeTipsView();
        tipsView = View.inflate(getActivity(), R.layout.dk_bueaty_body_tips_layout, null);
        recordingView = tipsView.findViewById(R.id.sv_beauty_recing_ll);
        okView = tipsView.findViewById(R.id.sv_beauty_rec_ok_ll);
        showAnimator = new AnimatorSet();
        // Scales from 1.0 to 1.2 over 800 ms and back, forever, on both axes together as
        // showAnimator.
        ObjectAnimator cartoonScaleX = ObjectAnimator.ofFloat(recordingView, "scaleX", 1.0f, 1.2f).setDuration(800);
        cartoonScaleX.setRepeatCount(ValueAnimator.INFINITE);
        cartoonScaleX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator cartoonScaleY = ObjectAnimator.ofFloat(recordingView, "scaleY", 1.0f, 1.2f).setDuration(800);
        cartoonScaleY.setRepeatCount(ValueAnimator.INFINITE);
        cartoonScaleY.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator recingHide = ObjectAnimator.ofFloat(recordingView, "alpha", 1.0f, 0.0f).setDuration(400);
        ObjectAnimator okShow = ObjectAnimator.ofFloat(okView, "alpha", 0.0f, 1.0f).setDuration(400);
        // An alpha of 1 to 1 holds the OK view for 1500 ms. The whole hide sequence is 400 + 400 +
        // 1500 + 300 = 2600 ms.
        ObjectAnimator okWait = ObjectAnimator.ofFloat(okView, "alpha", 1.0f, 1.0f).setDuration(1500);
        ObjectAnimator okHide = ObjectAnimator.ofFloat(okView, "alpha", 1.0f, 0.0f).setDuration(300);
        hideAnimator = new AnimatorSet();
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.playSequentially(recingHide, okShow, okWait, okHide);
        hideAnimator.addListener(new AnimUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.playTogether(cartoonScaleX, cartoonScaleY);
        ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        // The overlay fills the width (-1) and the screen height minus 180 dp; for example, 1920
        // px minus 540 px gives 1380 px.
        int height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 180);
        root.addView(tipsView, new ViewGroup.LayoutParams(-1, height));
        tipsView.setVisibility(View.GONE);
        recordControl.setBeautyBodyCallback(new STBeautyBodyCallback() {
            @Override
            public void onBodyCountChange(int bodyCount) {
                // Counts are ignored while the delegate is paused or before the panel has ever
                // been shown.
                if (!isPause && visible) {
                    // Only the first positive count after a reset plays the hide sequence; pending
                    // posts are removed first, so repeated counts coalesce into one run.
                    if (!bodyDetected && bodyCount > 0) {
                        bodyDetected = true;
                        handler.removeCallbacks(bodyDetectedRunnable);
                        handler.post(bodyDetectedRunnable);
                    } else if (bodyCount <= 0) {
                        if (!bodyDetected) {
                            return;
                        }
                        handler.removeCallbacks(bodyLostRunnable);
                        handler.post(bodyLostRunnable);
                    }
                    // Also reached right after the first-detection branch. Trace 0, 2, 2, 0: the
                    // first 0 returns, the 2 posts the hide and marks the segment, the next 2 only
                    // marks it, and the last 0 posts the tips.
                    if (bodyDetected && bodyCount > 0) {
                        if (recordControl.isRecording()) {
                            LogUtil.debug("SVBeautyBodyDelegate", "mBeautyEffect: " + (bodyCount > 0));
                            RecordSession session = recordControl.getRecordSession();
                            if (session != null) {
                                RecordFileSegment segment = session.getCurrentSegment();
                                if (segment != null) {
                                    // Always true here, since bodyCount > 0 was checked above; it
                                    // flags the segment currently being recorded.
                                    segment.mBeautyEffect = bodyCount > 0;
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    private void removeTipsView() {
        if (tipsView != null && tipsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipsView.getParent()).removeView(tipsView);
        }
    }

    private void setRecordingState(boolean bodyDetected) {
        this.bodyDetected = bodyDetected;
        // Both views are made visible, so alpha alone decides which one shows.
        recordingView.setVisibility(View.VISIBLE);
        okView.setVisibility(View.VISIBLE);
        recordingView.setAlpha(bodyDetected ? 0 : 1f);
        okView.setAlpha(bodyDetected ? 1f : 0);
    }


    /**
     * Unknown ids map to 0, the first effect.
     */
    private int idToIndex(int id) {
        if (id == R.id.no_effect) {
            return -1;
        }
        if (id == R.id.shinning_body) {
            return 0;
        } else if (id == R.id.shinning_header) {
            return 1;
        } else if (id == R.id.shinning_shoulder) {
            return 2;
        } else if (id == R.id.shinning_waist) {
            return 3;
        } else if (id == R.id.fatten_ass) {
            return 4;
        } else if (id == R.id.shinning_legs) {
            return 5;
        } else if (id == R.id.longer_legs) {
            return 6;
        }
        return 0;
    }

    /**
     * The inverse of idToIndex; unknown indexes fall back to the first effect's button.
     */
    private int indexToId(int index) {
        if (index == -1) {
            return R.id.no_effect;
        }
        if (index == 0) {
            return R.id.shinning_body;
        } else if (index == 1) {
            return R.id.shinning_header;
        } else if (index == 2) {
            return R.id.shinning_shoulder;
        } else if (index == 3) {
            return R.id.shinning_waist;
        } else if (index == 4) {
            return R.id.fatten_ass;
        } else if (index == 5) {
            return R.id.shinning_legs;
        } else if (index == 6) {
            return R.id.longer_legs;
        }
        return R.id.shinning_body;
    }

    private void saveCache() {
        // Writing version 1 is what lets initParams read the index and values back.
        SharedPreferencesUtil.put(AppContext.getContext(), "body_para_key_ver", 1);
        SharedPreferencesUtil.put(AppContext.getContext(), "body_cur_index", currentIndex);

        String json = JsonUtils.toJson(paramList);
        Logger.debug("SVBeautyBodyDelegate", "saveCache: " + json);
        // The index is always saved, but the values only when serialisation produced text.
        if (!TextUtils.isEmpty(json)) {
            SharedPreferencesUtil.put(AppContext.getContext(), "body_para_values", json);
        }
    }

    private void applyParams() {
        int bodyCount = params.size();
        for (int i = 0; i < bodyCount; i++) {
            SvBeautyBodyParam param = params.valueAt(i);
            // Pushes every effect's stored value, not just the selected one.
            recordControl.setBeautyParam(param.mId, param.mCurValue);
        }
        // RadioGroup.check returns early when that id is already checked, so calling this from
        // selectItem does not loop back through onCheckedChanged.
        radioGroup.check(indexToId(currentIndex));
    }

    private void selectItem(int checkedId) {
        currentIndex = idToIndex(checkedId);
        if (currentIndex == -1) {
            // INVISIBLE keeps the seek bar's layout space, so the panel does not resize.
            seekBarLayout.setVisibility(View.INVISIBLE);
            noEffectText.setVisibility(View.VISIBLE);
            resetParams();
            showTips(false);
            bodyDetected = false;
            return;
        }
        applyParams();
        seekBarLayout.setVisibility(View.VISIBLE);
        noEffectText.setVisibility(View.GONE);
        // Tips show only while running and before a body has been seen.
        showTips(!isPause && !bodyDetected);
        SvBeautyBodyParam param = params.get(currentIndex);
        if (param != null) {
            // This fires onProgressChanged when the progress changes, which pushes the value again
            // and refreshes valueText.
            seekBar.setProgress(param.getProgress());
        }
    }


    /**
     * Turns body beauty on, sending the chosen effect's values to the recorder, or off, sending
     * the neutral values as the "no effect" choice does (while recording, for example).
     */
    public void setActive(boolean active) {
        // radioGroup is only set in attachView, so calls before it are ignored.
        if (recordControl == null || params == null || radioGroup == null) {
            return;
        }
        if (active && currentIndex != -1) {
            applyParams();
        } else {
            resetParams();
        }
    }

    private void resetParams() {
        int bodyCount = params.size();
        for (int i = 0; i < bodyCount; i++) {
            SvBeautyBodyParam param = params.valueAt(i);
            // Sends each param's valueOf(50) but leaves mCurValue as it is, so applyParams can
            // restore the user's values later.
            recordControl.setBeautyParam(param.mId, param.valueOf(50));
        }
        radioGroup.check(indexToId(currentIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visible) {
            // Shows the tips right away through bodyLostRunnable, then again 500 ms later.
            handler.postDelayed(showRunnable, 500);
            handler.post(bodyLostRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        // Also cancels the delayed showRunnable from onResume, since both names refer to the same
        // Runnable.
        handler.removeCallbacks(bodyLostRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Latches visible the first time the panel is not hidden; later hide calls only change
        // mView.
        if (!visible) {
            visible = !hidden;
            if (visible) {
                handler.post(showRunnable);
            }
        }
        if (mView != null) {
            mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void showTips(boolean show) {
        // Tips only apply when an effect is selected and the panel state is not 8
        show = show & ((currentIndex != -1) && recordControl.getPageMode() != 8);
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
            // When shown, the overlay goes back to the pulsing state: setRecordingState(false)
            // clears bodyDetected, and the pulse restarts.
            if (show) {
                setRecordingState(false);
                if (!bodyDetected) {
                    showAnimator.start();
                }
            }
        }
        // Beyond the checks above, the overlay is only visible when the page mode is 0.
        tipsView.setVisibility(show && recordControl.getPageMode() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must run before the clears below, because clearing empties the very list that gets
        // serialised.
        saveCache();
        if (paramList != null) {
            paramList.clear();
        }
        if (params != null) {
            params.clear();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // Detaches the body callback so no more counts reach this delegate; then all pending posts
        // and the overlay are removed.
        recordControl.setBeautyBodyCallback((STBeautyBodyCallback) null);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);
        handler.removeCallbacks(bodyDetectedRunnable);
        handler.removeCallbacks(bodyLostRunnable);
        removeTipsView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("SVBeautyBodyDelegate", "onProgressChanged: " + progress);
        if (currentIndex == -1) {
            return;
        }
        SvBeautyBodyParam param = params.get(currentIndex);
        if (param != null) {
            // Fires both for drags and for setProgress in selectItem; updateValue converts the
            // progress into mCurValue before it is sent.
            param.updateValue(progress);
            recordControl.setBeautyParam(param.mId, param.mCurValue);
        }
        // For example, progress 70 shows "70%". With "no effect" selected the label is left as it
        // was.
        valueText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentIndex == -1) {
            return;
        }
        SvBeautyBodyParam param = params.get(currentIndex);
        if (param != null) {
            // Reported once per drag, when the touch ends, with the effect's mId.
            StatisticsReporter.onEvent("dk_record_beautybody_params_change", param.mId + "", "");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectItem(checkedId);
        reportItemClick(checkedId);
    }

    private void reportItemClick(int checkedId) {
        int trackId = idToIndex(checkedId);
        if (trackId == -1) {
            StatisticsReporter.onEvent("dk_record_beautybody_item_click", -1 + "", "");
            return;
        }
        // Only indexes below params.size() are reported, so effects with no saved entry are not
        // tracked.
        if (trackId >= 0 && trackId < params.size()) {
            SvBeautyBodyParam param = params.get(trackId);
            if (param == null) {
                return;
            }
            StatisticsReporter.onEvent("dk_record_beautybody_item_click", param.mId + "", "");
        }
    }


    public void onEventMainThread(BeautyEvent event) {
        if (event == null) {
            return;
        }
        // Any non-null BeautyEvent shows the tips again, once the panel has been shown.
        if (visible) {
            handler.post(showRunnable);
        }
    }
}
