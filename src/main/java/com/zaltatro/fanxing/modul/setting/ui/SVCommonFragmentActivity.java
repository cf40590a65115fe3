/*
 * Creates a fragment named by class in the launching intent and adds it to its root container,
 * with an optional theme choice. onCreate reads the theme type first and applies it before
 * setContentView, so the layout inflates with that theme. The same stored type later turns
 * swipe-back off for the translucent variant. The fragment's arguments are the whole set of intent
 * extras, which is how callers pass their own keys through.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public class SVCommonFragmentActivity extends BaseUIActivity {
    public static final String KEY_EXTRA_CLASS = "KEY_EXTRA_CLASS";
    public static final String KEY_EXTRA_TITLE = "KEY_EXTRA_TITLE";
    public static final String KEY_EXTRA_THEME = "KEY_EXTRA_THEME";

    public static final int THEME_TYPE_NORMAL = 0;//默认主题
    public static final int THEME_TYPE_TRANSLATE = 1;//透明主题


    /**
     * Leaves KEY_EXTRA_THEME unset, so onCreate falls back to THEME_TYPE_NORMAL.
     */
    public static Intent getCommonFragmentIntent(Context context, String class_name, String title) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        intent.putExtra(KEY_EXTRA_CLASS, class_name);
        intent.putExtra(KEY_EXTRA_TITLE, title);
        return intent;
    }

    public static Intent getCommonFragmentIntent(Context context, String class_name, String title, int type) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        intent.putExtra(KEY_EXTRA_CLASS, class_name);
        intent.putExtra(KEY_EXTRA_TITLE, title);
        intent.putExtra(KEY_EXTRA_THEME, type);
        return intent;
    }

    /**
     * Holds the normal theme until onCreate reads the extra, so isSwipeBackEnabled answers from
     * this default before that point.
     */
    private int themeType = THEME_TYPE_NORMAL;

    @Override
    protected boolean isSwipeBackEnabled() {
        if (themeType == THEME_TYPE_TRANSLATE) {
            return false;
        } else {
            return super.isSwipeBackEnabled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeType = getIntent().getIntExtra(KEY_EXTRA_THEME, THEME_TYPE_NORMAL);
        // Must run before setContentView; a theme set after inflation does not restyle views
        // already created.
        updateTheme(themeType);

        setContentView(R.layout.sv_common_fragment_activity);

        String title = getIntent().getStringExtra(KEY_EXTRA_TITLE);

        setTitle(TextUtils.isEmpty(title) ? "" : title);
        setDisplayHomeAsUpEnabled(true);

        String targetClass = getIntent().getStringExtra(KEY_EXTRA_CLASS);
        // Skipped on recreation because the fragment manager restores the existing fragment; a
        // null or unloadable class name also skips it, since isClassAvailable then returns false.
        if (savedInstanceState == null && isClassAvailable(targetClass)) {
            try {
                BaseFragment fragment = (BaseFragment) Class.forName(targetClass).newInstance();
                Bundle arguments = getIntent().getExtras();
                // Every extra, including keys added by callers such as KEY_OLD_PHONE_NUMBER,
                // reaches the fragment through these arguments.
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().add(R.id.sv_root_container_layout, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any type other than THEME_TYPE_TRANSLATE leaves the manifest theme and the default
     * transitions in place.
     */
    public void updateTheme(int themeType) {
        if (themeType == THEME_TYPE_TRANSLATE) {
            setTheme(R.style.FXAppTheme_BaseUI);
            overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
        }
    }

    @Override
    protected void beforeFinish() {
        // Hides the keyboard before the base finish steps run.
        DisplayUtils.hideSoftInput(this);
        super.beforeFinish();
    }

    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
