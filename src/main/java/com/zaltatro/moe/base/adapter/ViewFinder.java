/*
 * Lookup contract for item holders: typed child views by id, plus the context of the owning view.
 */
package com.zaltatro.moe.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public interface ViewFinder {

    Context getContext();

    <T extends View> T findView(int id);

    TextView getTextView(int id);
    
}
