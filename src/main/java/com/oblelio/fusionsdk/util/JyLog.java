package com.oblelio.fusionsdk.util;

import android.util.Log;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;

/**
 * 日志工具。The level comes from FsLocalSaveHelper.getLogLevel() (FsInitParams.logLevel, 1 until
 * init): 0 logs nothing, 1 logs errors, 2 or more also logs info.
 */
public class JyLog {
    private static final String TAG = "FusionSDK";

    public static void e(String msg) {
        if (FsLocalSaveHelper.getInstance().getLogLevel() >= 1) {
            // "" + msg turns a null message into the text "null", so Log never receives null.
            Log.e(TAG, "" + msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (FsLocalSaveHelper.getInstance().getLogLevel() >= 1) {
            Log.e(TAG, "" + msg, tr);
        }
    }

    public static void i(String msg) {
        if (FsLocalSaveHelper.getInstance().getLogLevel() >= 2) {
            Log.i(TAG, "" + msg);
        }
    }
}
