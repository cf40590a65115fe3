/*
 * Abstract base for the activity dialogs, built on DialogDelegate. The default size is full width
 * and content height. show passes getWidth and getHeight to showDialog and shows the result. open
 * calls show, and dismiss calls dismissDialog. setLiving only stores the flag, and release,
 * setData and attachView do nothing here, so subclasses override the ones they need.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.modul.mobilelive.dialog.DialogDelegate;

public abstract class BaseActivityDialog extends DialogDelegate implements ActivityDialogController {
    protected int width;
    protected int height;
    protected LayoutInflater inflater;
    /**
     * Whether the network is connected; set through setLiving.
     */
    protected boolean living = true;

    public BaseActivityDialog(Activity activity) {
        super(activity);
        // The inflater is taken from the owning activity and used by subclasses to build their
        // content views.
        inflater = activity.getLayoutInflater();
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Subclasses can resize the dialog by changing width or height before show, or by overriding
     * these getters.
     */
    protected int getWidth() {
        return width;
    }

    protected int getHeight() {
        return height;
    }

    @Override
    public void show() {
        // The size is read when the dialog is shown, so changes made after show take effect only
        // on the next show.
        showDialog(getWidth(), getHeight(), true).show();
    }

    @Override
    public void open() {
        show();
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    public void setLiving(boolean living) {
        this.living = living;
    }

    @Override
    public void release() {
    }

    @Override
    public void setData(Bundle bundle) {

    }

    @Override
    public void attachView(View view) {

    }
}
