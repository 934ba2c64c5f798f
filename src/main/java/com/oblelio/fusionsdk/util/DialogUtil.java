package com.oblelio.fusionsdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络工作线程的加载框: shown when a request is handed a context, closed from the work thread
 * when the request is done.
 */
public class DialogUtil {
    private static DialogUtil instance;
    private ProgressDialog loadingDialog;

    /**
     * Synchronized so that two threads can never create two instances.
     */
    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Any previous dialog is closed first, so only one is ever held. It is not cancelable, so the
     * user cannot close it while a request is running.
     */
    public void showLoadingDialog(Context context, String msg) {
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * May be called off the UI thread: Dialog.dismiss posts itself to the dialog's thread.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
