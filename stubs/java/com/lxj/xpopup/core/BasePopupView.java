/*
 * Stand-in for XPopup's BasePopupView (not served by any registry): a popup shown as an
 * android.app.AlertDialog, which subclasses build.
 */
package com.lxj.xpopup.core;

import android.app.AlertDialog;
import android.content.Context;

public abstract class BasePopupView {
    protected final Context context;
    private AlertDialog dialog;

    protected BasePopupView(Context context) {
        this.context = context;
    }

    protected abstract AlertDialog createDialog();

    public BasePopupView show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
