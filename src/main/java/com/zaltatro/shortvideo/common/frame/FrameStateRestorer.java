/*
 * Marks an active-aware frame that can rebuild its state from a saved Bundle.
 */
package com.zaltatro.shortvideo.common.frame;

import android.os.Bundle;

/**
 * 状态恢复接口
 */
public interface FrameStateRestorer extends ActiveFrame{
    void restoreState(Bundle bundle);
}
