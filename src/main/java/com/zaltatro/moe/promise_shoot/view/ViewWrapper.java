/*
 * Keeps one View from the constructor and returns it from getView.
 */
package com.zaltatro.moe.promise_shoot.view;

import android.view.View;

public class ViewWrapper {

    View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }


}
