package com.zaltatro.shortvideo.common.base;

import java.util.List;

/**
 * A page that holds delegates and answers for them as a group.
 */
public interface DelegateContainer {

    void addDelegate(IDelegate delegate);

    void removeDelegate(IDelegate delegate);

    /** The delegates added so far, or null before the first one. */
    List<IDelegate> getDelegates();

    /** True while any held delegate is shown. */
    boolean isDelegateShow();

    void hideDelegate();
}
