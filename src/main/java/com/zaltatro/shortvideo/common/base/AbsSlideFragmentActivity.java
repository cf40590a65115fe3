/*
 * Base activity that leaves sliding to subclasses through three abstract methods and forwards
 * lifecycle callbacks, activity results and memory trims to a CompositeDelegate. The manager is
 * created lazily by getDelegateManager. Each forwarding override calls the superclass first and
 * then the delegates. It does so only when the manager already exists, so an activity that never
 * added a delegate or asked for the manager never creates one.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.CompositeDelegate;

/**
 * Base of the slide-to-close activities. The sliding itself is done by the subclass; this class
 * holds the activity's delegates and forwards the lifecycle to them.
 */
public abstract class AbsSlideFragmentActivity extends AppCompatActivity {

    /**
     * Stays null until getDelegateManager or addDelegate is first called; the overrides test the
     * field instead of calling the getter so they never create it.
     */
    private CompositeDelegate delegateManager;

    public abstract void setSlidingEnabled(boolean enabled);

    public abstract void setSlidingTouchMode(int mode);

    public abstract void addSlidingIgnoredView(View view);

    /**
     * The activity's delegates; created on first use.
     */
    public CompositeDelegate getDelegateManager() {
        if (delegateManager == null) {
            delegateManager = new CompositeDelegate();
        }
        return delegateManager;
    }

    /**
     * Goes through the getter, so the first delegate added creates the manager.
     */
    public void addDelegate(IDelegate delegate) {
        getDelegateManager().addDelegate(delegate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegateManager != null) {
            delegateManager.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegateManager != null) {
            delegateManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegateManager != null) {
            delegateManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegateManager != null) {
            delegateManager.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delegates learn of destruction only after the activity's own onDestroy has run.
        if (delegateManager != null) {
            delegateManager.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delegates see the result after the superclass has handled it.
        if (delegateManager != null) {
            delegateManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (delegateManager != null) {
            delegateManager.onTrimMemory(level);
        }
    }
}
