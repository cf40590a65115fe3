/*
 * Fans lifecycle calls out to a list of delegates. Each forwarding method walks the list in
 * insertion order and calls the same method on every delegate. addDelegate does not check for
 * duplicates, so a delegate added twice gets each callback twice, and removeDelegate drops only
 * the first match. getDelegates returns the live list, so changes made through it affect later
 * fan-outs.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideo.common.base.IDelegateManager;

import java.util.ArrayList;
import java.util.List;

public class CompositeDelegate implements IDelegateManager {

    /**
     * Must not change while a forwarding loop runs, because the for-each iterator fails fast with
     * ConcurrentModificationException.
     */
    protected List<IDelegate> delegates = new ArrayList<IDelegate>();

    public CompositeDelegate() {
        super();
    }

    @Override
    public void addDelegate(IDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public void removeDelegate(IDelegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public List<IDelegate> getDelegates() {
        return delegates;
    }

    @Override
    public void onPause() {
        for (IDelegate delegate : delegates) {
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IDelegate delegate : delegates) {
            delegate.onResume();
        }
    }

    @Override
    public void onStop() {
        for (IDelegate delegate : delegates) {
            delegate.onStop();
        }

    }

    @Override
    public void onStart() {
        for (IDelegate delegate : delegates) {
            delegate.onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Delegates stay in the list after onDestroy; only removeDelegate takes them out.
        for (IDelegate delegate : delegates) {
            delegate.onDestroy();
        }
    }

    @Override
    public void detachView() {
        for (IDelegate delegate : delegates) {
            delegate.detachView();
        }
    }

    @Override
    public void attachView(View view) {
        for (IDelegate delegate : delegates) {
            // The same view is handed to every delegate.
            delegate.attachView(view);
        }
    }

    public void releaseViews() {
        // Same as detachView: every delegate's view reference is cleared.
        detachView();
    }

    @Override
    public void hideDelegates() {
        for (IDelegate delegate : delegates) {
            // onHiddenChanged on the composite itself does nothing, so hiding reaches the
            // delegates only through this method.
            delegate.onHiddenChanged(true);
        }
    }

    @Override
    public boolean isEmpty() {
        return delegates.isEmpty();
    }

    @Override
    public void onTrimMemory(int level) {
        for (IDelegate delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onBackPressed() {
        for (IDelegate delegate : delegates) {
            delegate.onBackPressed();
        }
    }

    @Override
    public boolean isDelegateShow() {
        // Returns true as soon as any delegate is shown, and false for an empty list.
        for (IDelegate delegate : delegates) {
            if (delegate.isDelegateShow()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IDelegate delegate : delegates) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }
}
