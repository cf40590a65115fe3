/*
 * Stores the View given to the constructor and returns it from getView.
 */
package com.zaltatro.moe.promise_shoot.view;

import android.view.View;

public class ViewHolder {

    View view;

    public ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
