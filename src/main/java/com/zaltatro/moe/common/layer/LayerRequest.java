/*
 * Base for layers whose target is built on demand: show() asks the provider for it and passes it
 * to onShow. When there is no provider or it returns null, it reports finished at once instead.
 * Subclasses call notifyFinished when their target goes away, which reaches the listener the
 * manager sets. getPriority returns the value given to the constructor, or 0.
 */
package com.zaltatro.moe.common.layer;

public abstract class LayerRequest<T> implements Layer {

    private final Provider<T> provider;
    private LayerListener listener;
    private int priority = 0;

    public LayerRequest(int priority, Provider<T> provider) {
        this.priority = priority;
        this.provider = provider;
    }

    public LayerRequest(Provider<T> provider) {
        this.provider = provider;
    }

    protected abstract void onShow(T target);

    /**
     * Passes this request so the manager can match it against its current entry.
     */
    protected void notifyFinished() {
        if (listener != null) {
            listener.onLayerFinished(this);
        }
    }


    @Override
    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void show() {
        T show = provider != null ? provider.get() : null;
        if (show != null) {
            onShow(show);
        } else {
            notifyFinished();
        }
    }

    /**
     * Does nothing by default; subclasses that hold a shown target override it.
     */
    @Override
    public void dismiss() {

    }

    @Override
    public int getPriority() {
        return priority;
    }
}
