/*
 * A debug screen whose widgets read and write process-wide static settings: filter strength, a
 * task number and gif and template toggles in this class, and Logger's debug and pro flags. It
 * also has three buttons that call VideoTypeHelper. Each bind method shows the current value
 * before it attaches its listener, so the first setText or setChecked writes nothing back. The
 * values live in static fields and go back to their defaults when the process restarts.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.video.VideoTypeHelper;

public class DebugActivity extends Activity implements View.OnClickListener {

    /**
     * Task number typed into et_task; it keeps its last value whenever the text does not parse.
     */
    public static int debugTask = 0;
    /**
     * Filter strength typed into et_filter, starting at 0.9.
     */
    public static float debugFilterStrength = 0.9f;
    public static boolean autoGif = true;
    public static boolean isTemplate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        bindVideoTypeButtons();
        bindFilterStrengthInput();
        bindTaskInput();
        bindDebugSwitch();
        bindProSwitch();
        bindAutoGifSwitch();
        bindTemplateSwitch();
    }

    private void bindFilterStrengthInput() {
        EditText etFilter = (EditText) findViewById(R.id.et_filter);
        etFilter.setText(debugFilterStrength + "");
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged gets the whole new text; an empty or partial entry such as "" or
                // "-" throws, and the previous value stays, e.g. 0.9 remains after the field is
                // cleared.
                try {
                    debugFilterStrength = Float.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void bindTaskInput() {
        EditText etTask = (EditText) findViewById(R.id.et_task);
        etTask.setText(debugTask + "");
        etTask.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The task number follows the same rule: "12" stores 12, while "" or "1.5"
                    // keeps the old value.
                    debugTask = Integer.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void bindDebugSwitch() {
        Switch sw = (Switch) findViewById(R.id.sw);
        // Starts from the current Logger flag, so the switch shows the present state.
        sw.setChecked(Logger.debugEnabled);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The one switch sets both Logger.debugEnabled and Logger.DEBUG.
                Logger.debugEnabled = isChecked;
                Logger.DEBUG = isChecked;
            }
        });
    }

    private void bindProSwitch() {
        Switch swPro = (Switch) findViewById(R.id.pro);
        swPro.setChecked(Logger.proEnabled);
        swPro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.proEnabled = isChecked;
            }
        });
    }

    private void bindAutoGifSwitch() {
        Switch swGif = (Switch) findViewById(R.id.sw_gif);
        swGif.setChecked(autoGif);
        swGif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoGif = isChecked;
            }
        });
    }

    private void bindTemplateSwitch() {
        Switch swTemplate = (Switch) findViewById(R.id.sw_template);
        swTemplate.setChecked(isTemplate);
        swTemplate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTemplate = isChecked;
            }
        });
    }

    /**
     * 绑定视频类型选择按钮
     */
    private void bindVideoTypeButtons() {
        // Each button passes this activity to a different VideoTypeHelper setter.
        findViewById(R.id.vt_rb0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTypeHelper.setType0(DebugActivity.this);
            }
        });
        findViewById(R.id.vt_rb1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTypeHelper.setType1(DebugActivity.this);
            }
        });
        findViewById(R.id.vt_rb2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTypeHelper.setType2(DebugActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
