/*
 * Shows a Dialog as a managed layer and reports the layer finished once the dialog is dismissed,
 * whether by the user or through dismiss().
 */
package com.zaltatro.moe.common.layer;

import android.app.Dialog;
import android.content.DialogInterface;

public class DialogLayerRequest extends LayerRequest<Dialog> implements DialogInterface.OnDismissListener {
    private Dialog dialog;

    public DialogLayerRequest(Provider<Dialog> provider) {
        super(provider);
    }

    public DialogLayerRequest(int priority, Provider<Dialog> provider) {
        super(priority, provider);
    }

    @Override
    protected void onShow(Dialog target) {
        this.dialog = target;
        // Set before show() so any dismissal of this dialog reaches onDismiss and then the
        // manager.
        target.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyFinished();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes repeated dismiss() calls do nothing.
            dialog = null;
        }
    }
}
