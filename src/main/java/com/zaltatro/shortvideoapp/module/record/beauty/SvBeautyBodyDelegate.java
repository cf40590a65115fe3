/*
 * Drives a body-shaping panel during video recording: a radio group picks one of seven body
 * adjustments or none, a seek bar sets its strength, and each value is pushed to the recorder
 * through setBeautyParam. Parameters are loaded from shared preferences, or seeded with defaults,
 * when the object is built, and saved again in onDestroy. The same parameter objects sit in a
 * list, which is serialized, and in a sparse array keyed by id, which is used for lookups. A tips
 * overlay on the window decor view pulses while no body is seen and plays a fade sequence once the
 * recorder's body-count callback reports one. Main-handler runnables defer reapplying parameters
 * and showing tips.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.STBeautyBodyCallback;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class SvBeautyBodyDelegate extends BaseDelegate implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private ShortVideoRecorder recordController;                       //录制控制器
    private TextView valueText;
    private RadioGroup radioGroup;
    private SeekBar seekBar;

    /**
     * Parameters are built here, before attachView, so paramMap is ready before any view exists;
     * the view fields stay null until attachView runs.
     */
    public SvBeautyBodyDelegate(Activity activity, ShortVideoRecorder controller) {
        super(activity);
        this.recordController = controller;
        initParams();
    }


    /**
     * -1 means no effect and 0..6 are the adjustments; the same number is the key into paramMap
     * and converts to a radio id via idFromIndex.
     */
    private int currentIndex = 0;
    /**
     * Set only in onHiddenChanged, going from false to true on the first unhide; no code here sets
     * it back to false.
     */
    private boolean visible = false;
    /**
     * Holds the same objects as paramList, so a change made through a map lookup is also in the
     * list that saveCache writes out.
     */
    private SparseArray<SvBeautyBodyParam> paramMap;
    private List<SvBeautyBodyParam> paramList;
    private TextView noEffectText;
    private View seekBarLayout;

    @Override
    public void attachView(View view) {
        // The stub is inflated on the first call; if it is no longer in the hierarchy, the panel
        // is found by its own id instead.
        ViewStub viewStub = view.findViewById(R.id.sv_beauty_body_panel_vs);
        if (viewStub != null) {
            mView = viewStub.inflate();
        } else {
            mView = view.findViewById(R.id.sv_beauty_body_panel);
        }

        // These lookups search the passed root view, not mView.
        noEffectText = (TextView) view.findViewById(R.id.no_effect_tv);

        seekBarLayout = view.findViewById(R.id.sv_body_seekbar_rl);
        radioGroup = view.findViewById(R.id.sv_body_rg);
        seekBar = view.findViewById(R.id.sv_body_seekbar);
        valueText = view.findViewById(R.id.sv_body_value_tv);
        seekBar.setOnSeekBarChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // initTips also registers the recorder's body callback, so body detection only reaches
        // this panel after attachView.
        initTips();
    }

    private View tipsView, recordingView, recOkView;
    private AnimatorSet showAnimator, hideAnimator;

    private void initTips() {
        tipsView = View.inflate(getActivity(), R.layout.dk_bueaty_body_tips_layout, null);
        recordingView = tipsView.findViewById(R.id.sv_beauty_recing_ll);
        recOkView = tipsView.findViewById(R.id.sv_beauty_rec_ok_ll);

        showAnimator = new AnimatorSet();
        // Pulses recordingView between scale 1 and 1.2, 800 ms each way, reversing with no end, so
        // it keeps growing and shrinking until cancelled.
        ObjectAnimator showAlpha1 = ObjectAnimator.ofFloat(recordingView, "scaleX", 1f, 1.2f).setDuration(800);
        showAlpha1.setRepeatCount(ValueAnimator.INFINITE);
        showAlpha1.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator showAlpha2 = ObjectAnimator.ofFloat(recordingView, "scaleY", 1f, 1.2f).setDuration(800);
        showAlpha2.setRepeatCount(ValueAnimator.INFINITE);
        showAlpha2.setRepeatMode(ValueAnimator.REVERSE);

        // Sequence played when a body is found: recordingView fades out over 400 ms, recOkView
        // fades in over 400 ms, holds for 1500 ms (alpha 1 to 1 only waits), then fades out over
        // 300 ms, 2600 ms in all.
        ObjectAnimator hideAlpha1 = ObjectAnimator.ofFloat(recordingView, "alpha", 1.0f, 0.0f).setDuration(400);
        ObjectAnimator hideAlpha2 = ObjectAnimator.ofFloat(recOkView, "alpha", 0f, 1f).setDuration(400);
        ObjectAnimator hideAlpha3 = ObjectAnimator.ofFloat(recOkView, "alpha", 1f, 1f).setDuration(1500);
        ObjectAnimator hideAlpha4 = ObjectAnimator.ofFloat(recOkView, "alpha", 1f, 0f).setDuration(300);

        hideAnimator = new AnimatorSet();
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.playSequentially(hideAlpha1, hideAlpha2, hideAlpha3, hideAlpha4);
        hideAnimator.addListener(new AnimUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.playTogether(showAlpha1, showAlpha2);

        // The overlay is added over the whole window and is as tall as the screen minus 180 dp, so
        // it leaves the bottom strip uncovered.
        ViewGroup vg = (ViewGroup) getActivity().getWindow().getDecorView();
        int tipsLayoutHeight = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dip2px(getActivity(), 180f);
        vg.addView(tipsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tipsLayoutHeight));
        tipsView.setVisibility(View.GONE);
        // The callback changes views only through posted runnables, and bodyDetected is volatile,
        // so this callback's writes to bodyDetected are seen on the main thread.
        recordController.setBeautyBodyCallback(new STBeautyBodyCallback() {
            @Override
            public void onBodyCountChange(int i) {
                // Counts are ignored while paused or before the panel has first been shown.
                if (isPause || !visible)
                    return;

                // On the first sighting after none, the hide sequence is restarted; removing
                // before posting keeps at most one such runnable queued.
                if (!bodyDetected && i > 0) {
                    bodyDetected = true;
                    AppContext.getMainHandler().removeCallbacks(restartAnimRunnable);
                    AppContext.getMainHandler().post(restartAnimRunnable);

                } else if (i <= 0) {
                    // Losing the body matters only after a detection. showTips then calls
                    // updateTipsAlpha(false), which clears bodyDetected and restarts the pulse.
                    if (!bodyDetected)
                        return;
                    AppContext.getMainHandler().removeCallbacks(showTipsRunnable);
                    AppContext.getMainHandler().post(showTipsRunnable);
                }

                // Marks the segment being recorded as having the effect; the branch requires i >
                // 0, so the flag is only ever set to true here.
                if (bodyDetected && i > 0 && recordController.isRecordingInProgress()) {
                    LogUtil.debug("SVBeautyBodyDelegate", "mBeautyEffect: " + (i > 0));
                    RecordSession session = recordController.getSession();
                    if (session != null) {
                        RecordFileSegment segment = session.getCurrentSegment();
                        if (segment != null) {
                            segment.mBeautyEffect = (i > 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Both views stay VISIBLE and only alpha picks which one shows: detected shows recOkView and
     * hides recordingView.
     */
    private void updateTipsAlpha(boolean detected) {
        bodyDetected = detected;
        recordingView.setVisibility(View.VISIBLE);
        recOkView.setVisibility(View.VISIBLE);
        recordingView.setAlpha(detected ? 0 : 1f);
        recOkView.setAlpha(detected ? 1f : 0);
    }

    /**
     * Inverse of idFromIndex; an unknown id falls back to index 0, the whole-body item.
     */
    private int indexFromId(int id) {
        if (id == R.id.no_effect) {
            return -1;
        } else if (id == R.id.shinning_body) {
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
        } else {
            return 0;
        }
    }

    /**
     * An index outside -1..6 falls back to the whole-body radio id.
     */
    private int idFromIndex(int index) {
        if (index == -1) {
            return R.id.no_effect;
        } else if (index == 0) {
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

    /**
     * The version key 1 is what lets loadCache tell a saved state from never-saved preferences; an
     * empty JSON string is not written.
     */
    private void saveCache() {
        SharedPreferencesUtil.put(AppContext.getApplication(), "body_para_key_ver", 1);
        SharedPreferencesUtil.put(AppContext.getApplication(), "body_cur_index", currentIndex);

        String paraValue = JsonUtils.toJson(paramList);
        Logger.debug("SVBeautyBodyDelegate", "saveCache: " + paraValue);
        if (!TextUtils.isEmpty(paraValue))
            SharedPreferencesUtil.put(AppContext.getApplication(), "body_para_values", paraValue);
    }

    private void loadCache() {
        Integer verCodeCache = (Integer) SharedPreferencesUtil.get(AppContext.getApplication(), "body_para_key_ver", 0);
        // With no saved version the default 0 is returned, so fields stay untouched and initParams
        // seeds the defaults.
        if (verCodeCache < 1)
            return;
        currentIndex = (Integer) SharedPreferencesUtil.get(AppContext.getApplication(), "body_cur_index", 0);
        String paraValue = (String) SharedPreferencesUtil.get(AppContext.getApplication(), "body_para_values", null);
        Logger.debug("SVBeautyBodyDelegate", "getFromCache: " + paraValue);
        // If no JSON was stored, paramList stays null and initParams falls through to the
        // defaults.
        if (!TextUtils.isEmpty(paraValue))
            paramList = (List<SvBeautyBodyParam>) JsonUtils.fromJson(paraValue, new TypeToken<List<SvBeautyBodyParam>>() {
            }.getType());
    }

    /**
     * Pushes every stored strength, not just the selected one. RadioGroup.check returns early when
     * that id is already checked, so calling it from selectItem does not recurse; from
     * applyParamsRunnable it fires selectItem only when the selection differs.
     */
    private void applyAllParams() {
        for (int i = 0, size = paramMap.size(); i < size; i++) {
            SvBeautyBodyParam param = paramMap.valueAt(i);
            recordController.setBeautyParam(param.mId, param.mCurValue);
        }
        radioGroup.check(idFromIndex(currentIndex));
    }

    private void initParams() {
        if (paramMap == null) {
            paramMap = new SparseArray<>();
        }

        loadCache();

        // SparseArray orders entries by key, so despite the put order the seeded list ends up in
        // id order 0..6.
        if (paramList == null || paramList.isEmpty()) {
            paramMap.put(0, SvBeautyBodyParam.build(0, 70));
            paramMap.put(1, SvBeautyBodyParam.build(1, 50));
            paramMap.put(5, SvBeautyBodyParam.build(5, 60));
            paramMap.put(2, SvBeautyBodyParam.build(2, 81));
            paramMap.put(3, SvBeautyBodyParam.build(3, 81));
            paramMap.put(4, SvBeautyBodyParam.build(4, 50));
            paramMap.put(6, SvBeautyBodyParam.build(6, 66));
            if (paramList == null)
                paramList = new ArrayList<>();
            for (int i = 0, size = paramMap.size(); i < size; i++) {
                paramList.add(paramMap.valueAt(i));
            }
        } else {
            // Null entries from the JSON are skipped, and ids missing from the cache stay absent
            // from the map, which is why lookups check for null.
            for (SvBeautyBodyParam param : paramList) {
                if (param != null)
                    paramMap.put(param.mId, param);
            }
        }
    }

    /**
     * Every selection, including re-selecting "none", goes through here.
     */
    private void selectItem(int id) {
        currentIndex = indexFromId(id);
        if (currentIndex == -1) {
            seekBarLayout.setVisibility(View.INVISIBLE);
            noEffectText.setVisibility(View.VISIBLE);
            // Choosing none sends neutral values, hides tips and forgets any detection, so the
            // next real selection starts with the pulsing tip.
            resetAllParams();
            showTips(false);
            bodyDetected = false;
        } else {
            applyAllParams();
            seekBarLayout.setVisibility(View.VISIBLE);
            noEffectText.setVisibility(View.GONE);
            // Tips show only while not paused and before any body has been seen.
            showTips(!isPause && !bodyDetected);
            SvBeautyBodyParam param = paramMap.get(currentIndex);
            // setProgress calls onProgressChanged when the value differs, which re-sends the value
            // and reports a change event.
            if (param != null)
                seekBar.setProgress(param.getProgress());
        }
    }

    /**
     * 重置
     */
    private void resetAllParams() {
        // The stored mCurValue of each parameter is not changed, so picking an item again restores
        // the user's strengths through applyAllParams.
        for (int i = 0, size = paramMap.size(); i < size; i++) {
            SvBeautyBodyParam param = paramMap.valueAt(i);
            recordController.setBeautyParam(param.mId, param.valueOf(50));
        }
        radioGroup.check(idFromIndex(currentIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visible) {
            // Parameters are reapplied 500 ms after resume, while tips are requested at once.
            AppContext.getMainHandler().postDelayed(applyParamsRunnable, 500);
            AppContext.getMainHandler().post(showTipsRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showAnimator != null)
            showAnimator.cancel();
        if (hideAnimator != null)
            hideAnimator.cancel();
        // Pending show requests are dropped so the overlay does not reappear while paused; a
        // queued restartAnimRunnable is not removed here.
        tipsView.setVisibility(View.GONE);
        AppContext.getMainHandler().removeCallbacks(showTipsRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Once visible is true, this block is skipped, so later hide/show changes only toggle
        // mView; attachView must have run first or mView is null.
        if (!visible) {
            visible = !hidden;
            if (visible) {
                AppContext.getMainHandler().post(applyParamsRunnable);
            }
        }
        mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void showTips(boolean show) {
        // Forces show to false when no effect is selected or getSubFuncType() returns 8.
        show &= (currentIndex != -1 && recordController.getSubFuncType() != 8);
        if (hideAnimator != null)
            hideAnimator.cancel();

        if (showAnimator != null) {
            showAnimator.cancel();
            if (show) {
                // Starting from the not-detected look puts both alphas back to the pulse state
                // before the pulse starts.
                updateTipsAlpha(false);
                if (!bodyDetected) {
                    showAnimator.start();
                }
            }
        }
        tipsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Saving has to come before the clears: an emptied list would serialize to a non-empty
        // JSON array and replace the saved values, so the next load would fall back to defaults.
        saveCache();

        if (paramList != null) {
            paramList.clear();
        }

        if (paramMap != null) {
            paramMap.clear();
        }

        if (showAnimator != null)
            showAnimator.cancel();
        if (hideAnimator != null)
            hideAnimator.cancel();

        // Detaches this delegate so the recorder stops calling into it after destroy.
        recordController.setBeautyBodyCallback((STBeautyBodyCallback) null);

        AppContext.getMainHandler().removeCallbacks(applyParamsRunnable);
        AppContext.getMainHandler().removeCallbacks(hideTipsRunnable);
        AppContext.getMainHandler().removeCallbacks(restartAnimRunnable);
        AppContext.getMainHandler().removeCallbacks(showTipsRunnable);
    }

    /**
     * Both user drags and programmatic setProgress calls land here; nothing changes while "none"
     * is selected.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.debug("SVBeautyBodyDelegate", "onProgressChanged: " + progress);
        if (currentIndex == -1)
            return;

        SvBeautyBodyParam param = paramMap.get(currentIndex);
        if (param != null) {
            param.updateValue(progress);
            recordController.setBeautyParam(param.mId, param.mCurValue);
            StatisticsReporter.onEvent("dk_record_beautybody_params_change", "" + param.mId, "");
        }
        // The label shows the raw seek bar progress, not mCurValue.
        valueText.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }

    private Runnable applyParamsRunnable = new Runnable() {
        @Override
        public void run() {
            // Reapplies saved strengths only when an item is selected and the panel has been
            // shown; otherwise it sends neutral values.
            if (currentIndex != -1 && visible) {
                applyAllParams();
            } else
                resetAllParams();
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectItem(checkedId);
        reportItemClick(checkedId);
    }

    private void reportItemClick(int id) {
        int index = indexFromId(id);
        if (index == -1) {
            StatisticsReporter.onEvent("dk_record_beautybody_item_click", "-1", "");
        } else if (index >= 0 && index < paramMap.size()) {
            SvBeautyBodyParam param = paramMap.get(index);
            if (param == null)
                return;

            StatisticsReporter.onEvent("dk_record_beautybody_item_click", "" + param.mId, "");
        }
    }


    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            AppContext.getMainHandler().removeCallbacks(hideTipsRunnable);
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
            }
        }
    };

    private Runnable restartAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancel and then start replays the sequence from its first step even if it was
            // partway through.
            if (hideAnimator != null) {
                hideAnimator.cancel();
                hideAnimator.start();
            }
        }
    };

    private Runnable showTipsRunnable = new Runnable() {
        @Override
        public void run() {
            showTips(true);
        }
    };

    /**
     * Written from the recorder callback and from main-thread code such as updateTipsAlpha and
     * selectItem.
     */
    private volatile boolean bodyDetected = false;

    public void onEventMainThread(BeautyEvent event) {
    }
}
