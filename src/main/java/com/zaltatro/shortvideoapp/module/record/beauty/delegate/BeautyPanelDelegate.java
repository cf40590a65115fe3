/*
 * Runs the recording screen's beauty dialog, which has three tabs: filters (handled by
 * FilterPresenter), face beauty (five sliders handled here) and body shaping (handled by
 * BeautyBodyDelegate). The constructor loads the face parameters, from preferences when the stored
 * version is at least 2 and otherwise from five built-in defaults, and keys them by id in a
 * SparseArray. The seek bar edits the parameter at selectedIndex and sends each change to the
 * record control through setSenseArParam. createContentView builds the sub-presenters and wires
 * the listeners, then pushes every parameter once. onResume pushes them all again one second later
 * through the handler taken in setView, so setView must run before onResume and onDestroy.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceEvent;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.fanxing.shortvideo.adapter.FilterAdapter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.filter.contract.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.presenter.FilterPresenter;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogPresenter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.sensetime.sensear.SenseArMaterialRender;

import java.util.ArrayList;
import java.util.List;

public class BeautyPanelDelegate extends DialogPresenter<ISvRecordContract.RecordControl> implements FilterContract.IBeautyPanelView {
    private View panelView;
    private View beautyContainer;
    private RadioGroup tabRadioGroup;
    private RadioGroup faceRadioGroup;
    private SeekBar intensitySeekBar;
    private TextView valueText;
    /**
     * Keyed by each parameter's mId; the defaults use ids 0 to 4, the same indexes
     * indexOfBeautyItem returns for the five radio buttons.
     */
    private SparseArray<SvBeautyParam> beautyParams;
    /**
     * Either the list read from preferences or a copy of the defaults; here it is only read while
     * the SparseArray is being filled.
     */
    private List<SvBeautyParam> cachedParams;
    /**
     * Key into beautyParams for the item the seek bar edits; it may be restored from
     * "beauty_cur_id" before any view exists.
     */
    private int selectedIndex = 0;
    private BeautyBodyDelegate beautyController;
    private FilterPresenter filterPresenter;
    private TipPopup hintHelper;
    private boolean hintShown = false;
    private View hintAnchorView;
    private Handler handler;

    public BeautyPanelDelegate(Activity context) {
        super(context);
        // Runs before any view exists, so the parameters are ready when createContentView applies
        // them and picks the selected button.
        initBeautyParams();
    }

    @Override
    public void setView(ISvRecordContract.RecordControl recordControl) {
        super.setView(recordControl);
        // onResume and onDestroy use this handler without a null check, so this call has to come
        // first.
        handler = view.getHandler();
    }

    @Override
    public void attachView(View contentView) {
        // Only records where the hint popup is anchored; the panel itself is built later, in
        // createContentView.
        hintAnchorView = contentView.findViewById(R.id.sv_record_beauty_stiv);
    }

    @Override
    protected void initView() {
        super.initView();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width, and a height of 180dp converted to pixels for the screen density.
            layoutParams.height = DisplayUtils.dip2px(getContext(), 180.0f);
        }
        // Cancelling by back press or outside touch goes back to panel 0, whichever tab is open.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                view.showPage(0);
            }
        });
    }

    @Override
    protected View createContentView() {
        panelView = View.inflate(getContext(), R.layout.fx_sv_videorecord_beauty_layout, null);
        //初始化滤镜控制器
        if (filterPresenter == null) {
            FilterAdapter filterAdapter = new FilterAdapter(getActivity(), view.getFilterController());
            filterPresenter = new FilterPresenter(getActivity(), filterAdapter, view);
            filterPresenter.attachView(panelView);
        }
        if (beautyController == null) {
            beautyController = new BeautyBodyDelegate(getActivity(), view);
            beautyController.attachView(panelView);
        }
        EntranceController.getInstance().isEntranceOpen();
        // The body tab is made visible only while the entrance controller reports it open;
        // onEventMainThread repeats this check when that state changes.
        if (EntranceController.getInstance().isEntranceOpen()) {
            panelView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
        }
        beautyContainer = panelView.findViewById(R.id.sv_beauty_panel);
        tabRadioGroup = panelView.findViewById(R.id.sv_beauty_tab_panel);
        faceRadioGroup = panelView.findViewById(R.id.sv_face_rg);
        intensitySeekBar = panelView.findViewById(R.id.seekbar);
        valueText = panelView.findViewById(R.id.sv_beauty_value_tv);
        // Maps the checked button to a parameter index and moves the seek bar to that parameter's
        // progress, which in turn re-sends its value through onProgressChanged.
        faceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                selectBeautyItem(i);
            }
        });
        // Each tab shows its own panel and hides the other two; onHiddenChanged(true) hides the
        // body panel and onHiddenChanged(false) shows it.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.sv_filter_tv) {//滤镜
                    setFilterPanelVisible(true);
                    beautyContainer.setVisibility(View.GONE);
                    if (beautyController != null) {
                        beautyController.onHiddenChanged(true);
                    }
                } else if (i == R.id.sv_beauty_tv) {// 美颜
                    setFilterPanelVisible(false);
                    beautyContainer.setVisibility(View.VISIBLE);
                    if (beautyController != null) {
                        beautyController.onHiddenChanged(true);
                    }
                } else if (i == R.id.sv_body_tv) {//美型
                    if (beautyController != null) {
                        beautyController.onHiddenChanged(false);
                    }
                    setFilterPanelVisible(false);
                    beautyContainer.setVisibility(View.GONE);
                    StatisticsReporter.onEvent("dk_record_beautybody_tab_click");
                }
            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Logger.DEBUG) {
                    Logger.debug("SvRecordBeautyPanelDele", "onProgressChanged: " + progress);
                }
                // When no parameter exists for selectedIndex, only the percentage label changes
                // and nothing is sent to the renderer.
                SvBeautyParam param = beautyParams.get(selectedIndex);
                if (param != null) {
                    // The parameter converts the progress into its mCurValue, and that value, not
                    // the raw progress, is sent under the parameter's type.
                    param.updateValue(progress);
                    view.setSenseArParam(param.mType, param.mCurValue);
                }
                // 更新ui
                valueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Pushes every parameter once, then checks the button for the restored index. When that
        // changes the checked button, the listener positions the seek bar; for example, a restored
        // index of 7 falls back to the ruddy button and selectedIndex becomes 0.
        applyBeautyParams();
        faceRadioGroup.check(beautyItemIdAt(selectedIndex));
        return panelView;
    }

    @Override
    public void show() {
        super.show();
        // If the body tab was already selected, the body delegate is switched on first; the
        // entrance check that follows may then move to the body tab through the tab listener.
        if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv) {
            if (beautyController != null) {
                beautyController.setActive(true);
            }
        }

        if(EntranceController.getInstance().isEntranceOpen()) {
            tabRadioGroup.check(R.id.sv_body_tv);
        }

        StatisticsReporter.onEvent("dk_record_beautybody_tab_click");
    }

    @Override
    public void hide() {
        super.hide();
        // Before the content view exists, tabRadioGroup is still null, so this return keeps hide
        // from touching it.
        if (!initialized) return;
        if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv) {
            if (beautyController != null) {
                beautyController.setActive(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (filterPresenter != null) {
            filterPresenter.onResume();
        }
        if (beautyController != null) {
            beautyController.onResume();
        }
        // Re-sends every parameter one second after resume; onDestroy removes the pending call.
        handler.postDelayed(applyParamsRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (filterPresenter != null) {
            filterPresenter.onPause();
        }
        if (beautyController != null) {
            beautyController.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filterPresenter != null) {
            filterPresenter.onDestroy();
        }
        if (beautyController != null) {
            beautyController.onDestroy();
        }
        // Drops a pending re-apply so it cannot run after the panel is torn down.
        handler.removeCallbacks(applyParamsRunnable);
        if (hintHelper != null) {
            hintHelper.hide();
        }
    }

    @Override
    public void onEffectChanged(int index) {
        if (filterPresenter != null) {
            filterPresenter.notifyEffectChanged(index);
        }
    }

    @Override
    public int getId() {
        return 1;
    }

    private void initBeautyParams() {
        if (beautyParams == null) {
            beautyParams = new SparseArray<>();
        }
        loadParamsFromCache();
        // A non-empty cached list wins over the defaults. Entries are keyed by mId, null entries
        // are skipped, and a duplicate id overwrites the earlier entry.
        if (cachedParams != null && !cachedParams.isEmpty()) {
            SvBeautyParam param;
            int paramsSz = cachedParams.size();
            for (int i = 0; i < paramsSz; i++) {
                param = cachedParams.get(i);
                if (param != null) {
                    beautyParams.put(param.mId, param);
                }
            }
        } else {
            // Defaults for the five face items, with ids 0 to 4 matching the radio button order;
            // each one also carries a label and the renderer parameter type it drives.
            beautyParams.put(0, new SvBeautyParam(0, 0.2145f, 0.12f, 0.75f, "红润",
                    SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_REDDEN_STRENGTH));
            beautyParams.put(1, new SvBeautyParam(1, 0.0864f, 0.02f, 0.85f, "美白",
                    SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_WHITEN_STRENGTH));
            beautyParams.put(2, new SvBeautyParam(2, 0.51f, 0.15f, 0.75f, "磨皮",
                    SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_SMOOTH_STRENGTH));
            beautyParams.put(3, new SvBeautyParam(3, 0.15f, 0.06f, 0.28f, "大眼",
                    SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_ENLARGE_EYE_RATIO));
            beautyParams.put(4, new SvBeautyParam(4, 0.33f, 0.18f, 0.9f, "瘦脸",
                    SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_SHRINK_FACE_RATIO));
            // Copies the defaults into the list in SparseArray key order, which is 0 through 4.
            if (cachedParams == null) {
                cachedParams = new ArrayList<>();
            }
            int paramsSz = beautyParams.size();
            for (int i = 0; i < paramsSz; i++) {
                cachedParams.add(beautyParams.valueAt(i));
            }
        }
    }

    /**
     * 将当前所有美颜参数应用到录制端
     */
    private void applyBeautyParams() {
        // valueAt walks the entries in ascending key order, and every parameter is sent whatever
        // the selected tab.
        int paramsSz = beautyParams.size();
        SvBeautyParam param;
        for (int i = 0; i < paramsSz; i++) {
            param = beautyParams.valueAt(i);
            view.setSenseArParam(param.mType, param.mCurValue);
        }
    }

    private Runnable applyParamsRunnable = new Runnable() {
        @Override
        public void run() {
            applyBeautyParams();
        }
    };

    /**
     * An unrecognised button id maps to index 0, so the seek bar then edits the ruddy parameter.
     */
    private void selectBeautyItem(int checkedId) {
        selectedIndex = indexOfBeautyItem(checkedId);
        SvBeautyParam param = beautyParams.get(selectedIndex);
        if (param != null) {
            intensitySeekBar.setProgress(param.getProgress());
        }
    }

    private int indexOfBeautyItem(int id) {
        if (id == R.id.sv_beauty_ruddy_rb) {
            return 0;
        } else if (id == R.id.sv_beauty_whitening_rb) {
            return 1;
        } else if (id == R.id.sv_beauty_derm_rb) {
            return 2;
        } else if (id == R.id.sv_beauty_bigeyes_rb) {
            return 3;
        } else if (id == R.id.sv_beauty_thiningface_rb) {
            return 4;
        }
        return 0;
    }

    /**
     * Inverse of indexOfBeautyItem; any index outside 0 to 4 falls back to the ruddy button.
     */
    private int beautyItemIdAt(int idx) {
        if (idx == 0) {
            return R.id.sv_beauty_ruddy_rb;
        } else if (idx == 1) {
            return R.id.sv_beauty_whitening_rb;
        } else if (idx == 2) {
            return R.id.sv_beauty_derm_rb;
        } else if (idx == 3) {
            return R.id.sv_beauty_bigeyes_rb;
        } else if (idx == 4) {
            return R.id.sv_beauty_thiningface_rb;
        }
        return R.id.sv_beauty_ruddy_rb;
    }

    private void loadParamsFromCache() {
        // A missing version reads as 0, so on a fresh install the cache is skipped, selectedIndex
        // stays 0 and the defaults are used.
        int version = (int) SharedPreferencesUtil.get(AppContext.getApplication(), "key_version", 0);
        if (version < 2){
            return;
        }
        selectedIndex = (int) SharedPreferencesUtil.get(AppContext.getApplication(), "beauty_cur_id", 0);
        // A missing or empty string leaves cachedParams null, which makes initBeautyParams fall
        // back to the defaults.
        String json = (String)SharedPreferencesUtil.get(AppContext.getApplication(), "beauty_values", null);
        Logger.debug("SvRecordBeautyPanelDele", "getFromCache: " + json);
        if (!TextUtils.isEmpty(json)) {
            // Gson parses the string as a list of SvBeautyParam, and the result is cast to that
            // list type.
            cachedParams = (List<SvBeautyParam>) JsonUtils.fromJson(json, new TypeToken<List<SvBeautyParam>>() {
            }.getType());
        }
    }

    /**
     * Reads panelView directly, so it relies on createContentView having already run.
     */
    public void onEventMainThread(EntranceEvent event){
        if(EntranceController.getInstance().isEntranceOpen()) {
            panelView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until createContentView has created the body delegate.
     */
    public void setBodyBeautyEnabled(boolean flag){
        if(beautyController != null){
            beautyController.setActive(flag);
        }
    }

    @Override
    public void onStateChanged(int stateFlag) {
    }

    private Runnable showHintRunnable = new Runnable() {
        public void run() {
            // The hint is shown only while this presenter is still alive, so a call that runs late
            // does nothing.
            if (BeautyPanelDelegate.this.isAlive()) {
                showBeautyHint();
            }
        }
    };

    private void showBeautyHint() {
        hintShown = true;
        // hintShown is set before these checks, so it is true even when no hint appears; the hint
        // needs the entrance open, a record control and page mode 0.
        if (!EntranceController.getInstance().isEntranceOpen() || view == null || view.getPageMode() != 0) {
            return;
        }
        if (hintHelper == null) {
            hintHelper = new TipPopup();
        }
        // The popup is created once and reused, anchored on the view found in attachView.
        hintHelper.showTip(hintAnchorView, R.string.ai_beauty_hit);
    }

    /**
     * onHiddenChanged takes a hidden flag, so the visibility flag is inverted before it is passed
     * on.
     */
    private void setFilterPanelVisible(boolean flag) {
        if (filterPresenter != null) {
            filterPresenter.onHiddenChanged(!flag);
        }
    }
}
