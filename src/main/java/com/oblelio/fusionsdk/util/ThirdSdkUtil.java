package com.oblelio.fusionsdk.util;

import android.app.Activity;

/**
 * 第三方统计SDK: the login statistics go to the statistics SDKs bundled with a game. This build
 * bundles none, so the call only logs.
 */
public class ThirdSdkUtil {
    private static ThirdSdkUtil instance;

    public static ThirdSdkUtil getInstance() {
        if (instance == null) {
            instance = new ThirdSdkUtil();
        }
        return instance;
    }

    /**
     * The account name is written to the info log when the log level is 2 or more.
     */
    public void statLoginAccount(Activity activity, String loginPlatform, String account) {
        JyLog.i("statLoginAccount platform=" + loginPlatform + ", account=" + account);
    }
}
