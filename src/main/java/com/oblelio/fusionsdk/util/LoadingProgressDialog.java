/*
 * Keeps at most one blocking progress dialog, in a lazily created instance.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * API请求时的加载框 (ApiRequestCallback shows and closes it on the UI thread).
 */
public class LoadingProgressDialog {
    private static LoadingProgressDialog instance;
    private ProgressDialog progressDialog;

    public static LoadingProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadingProgressDialog();
        }
        return instance;
    }

    public void showProgressDialog(Activity activity, String msg) {
        // Closes any earlier dialog first, so a second show does not leave the first one on
        // screen.
        disProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void disProgressDialog() {
        // Only a dialog that is still showing is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing.
        progressDialog = null;
    }
}
