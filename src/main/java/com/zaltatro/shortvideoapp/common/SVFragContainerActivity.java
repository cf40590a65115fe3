/*
 * Hosts one fragment named by class in the launch intent. The static helpers build that intent by
 * copying the caller's bundle and adding the class name and a page title. onCreate reuses a
 * fragment already in the container or creates a new one by reflection, passing all intent extras
 * as its arguments. Back presses, swipe-back, immersive mode, navigate-back and the post-create
 * and post-resume events go to the fragment when it implements BackPressHandler or
 * ContainerCallback, and fall back to the base activity otherwise.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zaltatro.moe.base.BackPressHandler;
import com.zaltatro.shortvideo.common.base.ContainerCallback;
import com.zaltatro.shortvideoapp.R;

/**
 * 用于显示单个fragment
 */
public class SVFragContainerActivity extends BaseUIActivity {

    public static final String KEY_FRAG_CLASS = "KEY_FRAG_CLASS";

    private BackPressHandler backHandler;
    private Fragment currentFragment;
    /**
     * Set only when the fragment implements ContainerCallback; null means the overridden hooks use
     * base-activity behavior.
     */
    private ContainerCallback contentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_frag_container_activity);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so a second
        // copy is not added.
        Fragment fragment = fm.findFragmentById(R.id.frag_container);
        String fragName = getIntent().getStringExtra(KEY_FRAG_CLASS);
        if (fragment == null && !TextUtils.isEmpty(fragName)) {
            try {
                // Needs a public no-argument constructor. A bad name or a failed construction is
                // printed and swallowed, which leaves fragment null, so every delegated call falls
                // back to the base class.
                Class<? extends Fragment> cls = (Class<? extends Fragment>) Class.forName(fragName);
                fragment = cls.newInstance();
                fragment.setArguments(getIntent().getExtras());
                fm.beginTransaction().add(R.id.frag_container, fragment, fragName).commit();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        currentFragment = fragment;
        // Both handlers come from the fragment whether it was created here or restored.
        if (fragment instanceof BackPressHandler) {
            backHandler = (BackPressHandler) fragment;
        }

        if (fragment instanceof ContainerCallback) {
            contentHandler = (ContainerCallback) fragment;
        }
    }

    public static void start(Context context, Class fclass, Bundle bundle) {
        start(context, fclass, "", bundle);
    }

    public static void start(Context context, Class fclass, String pageTitle, Bundle bundle) {
        context.startActivity(getIntent(context, fclass, pageTitle, bundle));
    }

    public static void startActivityForResult(Activity context, Class fclass, String pageTitle, Bundle bundle, int requestCode) {
        Intent intent = getIntent(context, fclass, pageTitle, bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public static Intent getIntent(Context context, Class fclass, String pageTitle, Bundle bundle) {
        Intent intent = new Intent(context, SVFragContainerActivity.class);
        // Bundle extras go in first, so a KEY_FRAG_CLASS or KEY_FRAG_TITLE in the bundle is
        // overwritten by the values set after it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_FRAG_CLASS, fclass.getName());
        intent.putExtra("KEY_FRAG_TITLE", pageTitle);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        // When the fragment handles back, super.onBackPressed is not called, so the activity stays
        // open unless the handler closes it.
        if (backHandler != null) {
            backHandler.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        if (contentHandler != null) {
            return contentHandler.isSwipeBackEnabled();
        } else {
            return super.isSwipeBackEnabled();
        }
    }

    @Override
    protected boolean isImmersiveMode() {
        if (contentHandler != null) {
            return contentHandler.isImmersiveMode();
        } else {
            return super.isImmersiveMode();
        }
    }

    @Override
    protected void onNavigateBack() {
        if (contentHandler != null) {
            contentHandler.onNavigateBack();
        } else {
            super.onNavigateBack();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (contentHandler != null) {
            contentHandler.onHostPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (contentHandler != null) {
            contentHandler.onHostPostResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
