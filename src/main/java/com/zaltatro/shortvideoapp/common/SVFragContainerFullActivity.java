/*
 * Same single-fragment host as its parent, but launched as its own activity class, and it reports
 * RESULT_OK whenever it finishes.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.R;

/**
 * 用于显示单个fragment
 */
public class SVFragContainerFullActivity extends SVFragContainerActivity {

    /**
     * These statics hide the parent's rather than override them, so calls made through this class
     * build intents for SVFragContainerFullActivity; only this class's start returns early on a
     * null context.
     */
    public static void start(Context context, Class fclass, Bundle bundle) {
        start(context, fclass, "", bundle);
    }

    public static void start(Context context, Class fclass, String pageTitle, Bundle bundle) {
        if (context == null) {
            return;
        }
        context.startActivity(getIntent(context, fclass, pageTitle, bundle));
    }

    public static void startForResult(Activity context, Class fclass, String pageTitle, Bundle bundle, int requestCode) {
        Intent intent = getIntent(context, fclass, pageTitle, bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Lays out the extras the same way as the parent's getIntent and differs only in the target
     * class.
     */
    public static Intent getIntent(Context context, Class fclass, String pageTitle, Bundle bundle) {
        Intent intent = new Intent(context, SVFragContainerFullActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_FRAG_CLASS, fclass.getName());
        intent.putExtra("KEY_FRAG_TITLE", pageTitle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView(R.id.frag_container);

    }

    @Override
    public void finish() {

        // Set on every call to finish, so a caller of startForResult gets RESULT_OK with no data.
        setResult(RESULT_OK);
        super.finish();
    }
}
