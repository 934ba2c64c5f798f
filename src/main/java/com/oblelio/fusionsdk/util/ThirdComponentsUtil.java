package com.oblelio.fusionsdk.util;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsPayParams;

/**
 * 第三方组件: the adapters pass payment success and the activity lifecycle on to the third-party
 * components bundled with a game. This build bundles none, so each call only logs.
 */
public class ThirdComponentsUtil {
    private static ThirdComponentsUtil instance;

    public static ThirdComponentsUtil getInstance() {
        if (instance == null) {
            instance = new ThirdComponentsUtil();
        }
        return instance;
    }

    /**
     * The arguments are ignored. Like every method here, this only logs, and only at log level 2
     * or more.
     */
    public void onPaySuccess(Activity activity, FsPayParams payParams) {
        JyLog.i("ThirdComponentsUtil onPaySuccess");
    }

    public void onStart(Activity activity) {
        JyLog.i("ThirdComponentsUtil onStart");
    }

    public void onResume(Activity activity) {
        JyLog.i("ThirdComponentsUtil onResume");
    }

    public void onPause(Activity activity) {
        JyLog.i("ThirdComponentsUtil onPause");
    }

    public void onStop(Activity activity) {
        JyLog.i("ThirdComponentsUtil onStop");
    }

    public void onDestroy(Activity activity) {
        JyLog.i("ThirdComponentsUtil onDestroy");
    }
}
