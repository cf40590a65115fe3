package com.zaltatro.common.skin.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the skinned screens. The views take their colours from
 * {@link com.zaltatro.common.skin.SkinManager}, which reads the app's own resources.
 */
public abstract class BaseSkinLoaderAppCompatActivity extends AppCompatActivity {
}
