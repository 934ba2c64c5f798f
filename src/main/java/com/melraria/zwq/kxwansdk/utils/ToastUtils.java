package com.melraria.zwq.kxwansdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, from the UI thread or from a worker thread that has called Looper.prepare().
 */
public class ToastUtils {

    /**
     * Toast.makeText throws on a thread with no Looper, which is why the rule above applies.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
