package com.zaltatro.shortvideo.common.base;

import java.util.List;

/**
 * A delegate that holds child delegates and forwards its lifecycle to them.
 */
public interface IDelegateManager extends IDelegate {

    void addDelegate(IDelegate delegate);

    void removeDelegate(IDelegate delegate);

    List<IDelegate> getDelegates();

    void hideDelegates();

    boolean isEmpty();
}
