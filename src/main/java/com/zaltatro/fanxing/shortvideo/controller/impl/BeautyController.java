/*
 * Runs the recorder's beauty panel. A tab group switches between a filter list, a face-beauty
 * panel and an optional body-beauty view. A face radio group picks one of five face parameters, a
 * seek bar edits that parameter, and each change goes to the owning recorder through
 * setMaterialParam. The constructor builds the parameters from a preferences cache or from
 * built-in defaults, and onStop writes them back. initViews must run before onInit because onInit
 * uses faceRadioGroup. Body beauty goes to SvBeautyBodyDelegate only when the entrance controller
 * enables it.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.allinone.base.log.prefs.PrefsHelper;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.FilterAdapter;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceEvent;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyDelegate;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.sensetime.sensear.SenseArMaterialRender;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener serves both radio groups, and onCheckedChanged tells them apart by reference.
 */
public class BeautyController extends BaseController implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private View rootView;
    private SvHorizontalListView listView;
    private View filterPanel;
    private View beautyContainer;
    private RadioGroup tabRadioGroup;
    private SeekBar seekBar;
    private RadioGroup faceRadioGroup;
    private TextView valueText;
    /**
     * Keyed by each parameter's mId. curIndex is used as the key, so the ids must match the 0..4
     * indexes that beautyIdToIndex returns.
     */
    private SparseArray<SvBeautyParam> params;
    /**
     * Holds the same objects as params, so a seek bar update changes both collections. This list
     * is what gets serialized to preferences.
     */
    private List<SvBeautyParam> paramList;
    /**
     * Selects which parameter the seek bar edits. It is restored from the cache and may hold any
     * stored integer until onInit normalizes it.
     */
    private int curIndex = 0;
    private View menuSwitch;
    private TipPopup tipHelper;
    private boolean tipShown = false;
    private SvBeautyBodyDelegate bodyDelegate;

    /**
     * initParams runs here, before any view exists, so every parameter is ready when onInit
     * applies it. The delegate casts the recorder's context to Activity.
     */
    public BeautyController(ShortVideoRecorder recorder) {
        super(recorder);
        initParams();
        if (EntranceController.getInstance().isBodyBeautyEnabled()) {
            bodyDelegate = new SvBeautyBodyDelegate((Activity) recorder.getContext(), recorder);
        }
    }

    @Override
    public void onInit() {
        if (listView != null) {
            listView.setAdapter(new FilterAdapter(getOwner().getContext(), getOwner().getFilterController()));
            listView.setOnItemClickListener(this);
        }
        // Pushes every stored value to the renderer first. Checking the radio button then fires
        // onCheckedChanged if the id changes, which goes to selectBeautyItem and on to the seek
        // bar. For example, a cached curIndex of 7 maps to the ruddy button, and selecting it
        // resets curIndex to 0.
        applyAllParams();
        faceRadioGroup.check(indexToBeautyId(curIndex));
    }

    @Override
    public void onResume() {
        if (bodyDelegate != null) {
            bodyDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        if (bodyDelegate != null) {
            bodyDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        // Saving on stop keeps the user's slider values and selected item for the next recorder
        // session.
        saveBeautyCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
        }
        if (bodyDelegate != null) {
            bodyDelegate.onDestroy();
        }
        // Drops a pending showTipsRunnable so it cannot reach the recorder after teardown.
        AppContext.getMainHandler().removeCallbacks(showTipsRunnable);
        if (tipHelper != null) {
            tipHelper.hide();
        }
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onBackPressed() {
        if (bodyDelegate != null) {
            bodyDelegate.onBackPressed();
        }
    }

    @Override
    public void initViews(View view) {
        rootView = view.findViewById(R.id.sv_beauty_root);
        if (bodyDelegate != null) {
            bodyDelegate.attachView(rootView);
        }
        if (EntranceController.getInstance().isBodyBeautyEnabled()) {
            rootView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
        }
        menuSwitch = view.findViewById(R.id.fx_sv_menu_switch_beauty);
        listView = (SvHorizontalListView) rootView.findViewById(R.id.fx_sv_beauty_lv);
        filterPanel = rootView.findViewById(R.id.sv_filter_panel);
        beautyContainer = rootView.findViewById(R.id.sv_beauty_panel);
        tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.sv_beauty_tab_panel);
        faceRadioGroup = (RadioGroup) rootView.findViewById(R.id.sv_face_rg);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        valueText = (TextView) rootView.findViewById(R.id.sv_beauty_value_tv);
        faceRadioGroup.setOnCheckedChangeListener(this);
        tabRadioGroup.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress as well as user drags. updateValue derives
                // mCurValue from the progress, and that derived value, not the raw progress, goes
                // to the renderer. The label shows the raw progress, so progress 40 reads "40%".
                Logger.debug("ISubFunc", "onProgressChanged: " + progress);
                SvBeautyParam param = params.get(curIndex);
                if (param != null) {
                    param.updateValue(progress);
                    getOwner().setMaterialParam(param.mType, param.mCurValue);
                }
                valueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onShow() {
        rootView.setVisibility(View.VISIBLE);
        if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv) {
            if (bodyDelegate != null) {
                bodyDelegate.showTips(true);
            }
        }
        if (EntranceController.getInstance().isBodyBeautyEnabled()) {
            // When body beauty is enabled, every show forces the body tab. That fires
            // onCheckedChanged, which reveals the delegate's view and hides both other panels.
            tabRadioGroup.check(R.id.sv_body_tv);
        }
        StatisticsReporter.onEvent("dk_record_beautybody_tab_click");
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onHide() {
        rootView.setVisibility(View.GONE);
        if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv) {
            if (bodyDelegate != null) {
                bodyDelegate.showTips(true);
            }
        }
    }

    @Override
    public int getFuncType() {
        return 1;
    }

    @Override
    public void onFilterChanged(int index) {
        // Filter changes from the owner and taps in the list both go through applyFilter, so both
        // share its same-index guard.
        applyFilter(index);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        applyFilter(position);
        StatisticsReporter.onEvent("dk_record_tab_filter_select");
    }

    private void applyFilter(int position) {
        // A repeated tap on the selected filter does nothing. Otherwise the selected index is
        // stored before the owner is notified, the list redraws against the new selection, and
        // then the filter controller is reset.
        if (position != getOwner().getFilterController().getSelectedFilterIndex()) {
            getOwner().getFilterController().setFilterIndex(position);
            getOwner().onFilterChanged(position);
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
            getOwner().getFilterController().resetFilter();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (radioGroup == tabRadioGroup) {
            // The filter and face tabs both tell the delegate it is hidden. Only the body tab
            // shows it and hides both local panels.
            if (id == R.id.sv_filter_tv) {
                filterPanel.setVisibility(View.VISIBLE);
                beautyContainer.setVisibility(View.GONE);
                if (bodyDelegate != null) {
                    bodyDelegate.onHiddenChanged(true);
                }
            } else if (id == R.id.sv_beauty_tv) {
                filterPanel.setVisibility(View.GONE);
                beautyContainer.setVisibility(View.VISIBLE);
                if (bodyDelegate != null) {
                    bodyDelegate.onHiddenChanged(true);
                }
            } else if (id == R.id.sv_body_tv) {
                if (bodyDelegate != null) {
                    bodyDelegate.onHiddenChanged(false);
                }
                filterPanel.setVisibility(View.GONE);
                beautyContainer.setVisibility(View.GONE);
                StatisticsReporter.onEvent("dk_record_beautybody_tab_click");
            }
        } else if (radioGroup == faceRadioGroup) {
            // The face group has no other side effect; selectBeautyItem moves curIndex and the
            // slider.
            selectBeautyItem(id);
        }
    }

    private void initParams() {
        // Runs from the constructor. loadBeautyCache may fill curIndex and paramList before the
        // defaults are considered.
        if (params == null) {
            params = new SparseArray<>();
        }
        loadBeautyCache();
        // A missing or empty cached list falls back to five defaults with ids 0..4, matching
        // beautyIdToIndex. paramList is filled from the SparseArray, so it follows ascending key
        // order.
        if (paramList == null || paramList.isEmpty()) {
            params.put(0, new SvBeautyParam(0, 0.2145f, 0.12f, 0.75f, "红润", SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_REDDEN_STRENGTH));
            params.put(1, new SvBeautyParam(1, 0.0864f, 0.02f, 0.85f, "美白", SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_WHITEN_STRENGTH));
            params.put(2, new SvBeautyParam(2, 0.51f, 0.15f, 0.75f, "磨皮", SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_SMOOTH_STRENGTH));
            params.put(3, new SvBeautyParam(3, 0.15f, 0.06f, 0.28f, "大眼", SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_ENLARGE_EYE_RATIO));
            params.put(4, new SvBeautyParam(4, 0.33f, 0.18f, 0.9f, "瘦脸", SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_SHRINK_FACE_RATIO));
            if (paramList == null) {
                paramList = new ArrayList<>();
            }
            for (int i = 0, size = params.size(); i < size; i++) {
                paramList.add(params.valueAt(i));
            }
        } else {
            // Cached entries are keyed by their own mId, and null entries are skipped. If two
            // entries share an mId, the later one wins in params, but both stay in paramList and
            // are saved again.
            for (SvBeautyParam param : paramList) {
                if (param != null) {
                    params.put(param.mId, param);
                }
            }
        }
    }

    private void applyAllParams() {
        // Iterates the SparseArray, so each id is applied once even if paramList holds duplicates.
        for (int i = 0, size = params.size(); i < size; i++) {
            SvBeautyParam param = params.valueAt(i);
            getOwner().setMaterialParam(param.mType, param.mCurValue);
        }
    }

    private Runnable applyAllRunnable = new Runnable() {
        @Override
        public void run() {
            applyAllParams();
        }
    };

    private void selectBeautyItem(int id) {
        // Unknown ids map to index 0, so a lookup is never made with a key outside the default
        // range.
        curIndex = beautyIdToIndex(id);
        SvBeautyParam param = params.get(curIndex);
        if (param != null) {
            // setProgress fires onProgressChanged only when the value differs. That call
            // re-applies the selected parameter to the renderer.
            seekBar.setProgress(param.getProgress());
        }
    }

    /**
     * Inverse of indexToBeautyId. Both fall back to the ruddy item or index 0 on unknown input.
     */
    private int beautyIdToIndex(int id) {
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

    private int indexToBeautyId(int index) {
        if (index == 0) {
            return R.id.sv_beauty_ruddy_rb;
        } else if (index == 1) {
            return R.id.sv_beauty_whitening_rb;
        } else if (index == 2) {
            return R.id.sv_beauty_derm_rb;
        } else if (index == 3) {
            return R.id.sv_beauty_bigeyes_rb;
        } else if (index == 4) {
            return R.id.sv_beauty_thiningface_rb;
        }
        return R.id.sv_beauty_ruddy_rb;
    }

    private void saveBeautyCache() {
        // The version is written together with the values. loadBeautyCache ignores any store whose
        // version is below 2, so older formats are never parsed.
        SharedPreferencesUtil.put(AppContext.getApplication(), "beauty_cur_id", Integer.valueOf(curIndex));
        SharedPreferencesUtil.put(AppContext.getApplication(), "key_version", Integer.valueOf(2));
        String beautyValues = JsonUtils.toJson(paramList);
        Logger.debug("ISubFunc", "saveCache: " + beautyValues);
        // An empty JSON result leaves the previously stored values in place instead of overwriting
        // them.
        if (!TextUtils.isEmpty(beautyValues)) {
            SharedPreferencesUtil.put(AppContext.getApplication(), "beauty_values", beautyValues);
        }
    }

    private void loadBeautyCache() {
        // A missing key reads as 0, so a first launch returns early with curIndex 0 and paramList
        // null, and initParams then builds the defaults.
        int oldVersion = (Integer) SharedPreferencesUtil.get(AppContext.getApplication(), "key_version", Integer.valueOf(0));
        if (oldVersion < 2) {
            return;
        }
        curIndex = (Integer) SharedPreferencesUtil.get(AppContext.getApplication(), "beauty_cur_id", Integer.valueOf(0));
        String beautyValues = (String) SharedPreferencesUtil.get(AppContext.getApplication(), "beauty_values", null);
        Logger.debug("ISubFunc", "getFromCache: " + beautyValues);
        if (!TextUtils.isEmpty(beautyValues)) {
            // If the values key is missing while the version is 2, paramList stays null and the
            // defaults are used, but the cached curIndex is still kept.
            paramList = (List<SvBeautyParam>) JsonUtils.fromJson(beautyValues, new TypeToken<List<SvBeautyParam>>() {
            }.getType());
        }
    }

    public void onEventMainThread(EntranceEvent event) {
        // Reveals the body tab and schedules the tip half a second later. onDestroy removes that
        // pending runnable.
        if (EntranceController.getInstance().isBodyBeautyEnabled()) {
            rootView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
            AppContext.getMainHandler().postDelayed(showTipsRunnable, 500L);
        }
    }

    private void showBeautyTips() {
        tipShown = true;
        boolean allowRecord = EntranceController.getInstance().isBodyBeautyEnabled();
        ShortVideoRecorder recorder = getOwner();
        // Sets the flag first, then shows nothing unless body beauty is enabled, an owner exists
        // and the owner's sub-function type is 0.
        if (!allowRecord || recorder == null || recorder.getSubFuncType() != 0) {
            return;
        }
        if (tipHelper == null) {
            // Created lazily and reused. onDestroy hides it if it was ever created.
            tipHelper = new TipPopup();
        }
        Object resultValue = PrefsHelper.getValue(AppContext.getApplication(), "first_show_beat_tips", true);
        // The tip is only shown when the stored flag is a Boolean false
        boolean hasShow = true;
        if (resultValue instanceof Boolean) {
            hasShow = ((Boolean) resultValue).booleanValue();
        }
        if (!hasShow) {
            tipHelper.showTip(menuSwitch, R.string.ai_beauty_hit);
        }
    }

    private Runnable showTipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after a delay, so it checks that the views were bound and that the hosting
            // activity is not finishing before it shows anything.
            if (rootView != null && !((Activity) rootView.getContext()).isFinishing()) {
                showBeautyTips();
            }
        }
    };
}
