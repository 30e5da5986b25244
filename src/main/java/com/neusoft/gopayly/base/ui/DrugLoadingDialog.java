package com.neusoft.gopayly.base.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A small progress dialog shown while a request runs.
 */
public class DrugLoadingDialog {

    private ProgressDialog dialog;

    private DrugLoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public static DrugLoadingDialog createProgrssDialog(Context context) {
        return new DrugLoadingDialog(context);
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    /**
     * @param message the text to show, or null for the default "加载中…"
     */
    public void showLoading(String message) {
        dialog.setMessage(message != null ? message : "加载中…");
        dialog.show();
    }

    public void hideLoading() {
        dialog.dismiss();
    }
}
