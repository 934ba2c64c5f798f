/*
 * Static entry points for the KKUU platform. initSDK only marks KKUU as initialised in
 * FsLocalSaveHelper and calls the callback at once. loginKKUUSDK makes sure of that init, then
 * opens ObleLioSDKAcitivity with fragment_type 11. exitKKUU tears down the floating button, and
 * getApiLoginAccount wraps a token for the login result.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.JyInitSDKCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.HashMap;
import java.util.Map;

public class KKUUSDKHelper {

    public static String getUserId() {
        return KKUULocalSaveHelper.getInstance().getKkuuAccount();
    }
    public static void exitKKUU() {
        KKUUFloatView.getInstance().destroyFloatView();
    }

    public static ApiLoginAccount getApiLoginAccount(String username, String token) {
        // The token is stored under the single key "token".
        Map<String, String> tokensMap = new HashMap<String, String>();
        tokensMap.put("token", token);
        return new ApiLoginAccount(username, tokensMap);
    }

    /**
     * kkww上initSDK直接返回初始化成功的回调
     * @param activity
     * @param callback
     */
    public static void initSDK(Activity activity, JyInitSDKCallback callback) {
        // No network work happens here: the flag is set first, then the callback runs
        // synchronously on the caller's thread.
        FsLocalSaveHelper.getInstance().setSdkInitFinished(FusionPlatform.SDK_KKUU);
        callback.initCallback();
    }

    /**
     * 登陆kkuu平台
     * @param activity
     */
    public static void loginKKUUSDK(final Activity activity) {
        // A finishing activity gets no login screen, only a log entry.
        if (activity.isFinishing()) {
            JyLog.e("activitygame activity finish");
            return;
        }
        if (FsLocalSaveHelper.getInstance().isSdkInitFinished(FusionPlatform.SDK_KKUU)) {
            login(activity);
        } else {
            // Without fusion init params the user only sees a tip; with them, init runs and its
            // callback logs in right away.
            if (FsLocalSaveHelper.getInstance().getFsInitParams() == null) {
                JyUtil.showTip(activity, "对不起，你还没有对KKUUSDK进行初始化！");
            } else {
                initSDK(activity, new JyInitSDKCallback() {

                    @Override
                    public void initCallback() {
                        login(activity);
                    }
                });
            }
        }
    }
    private static void login(final Activity activity) {
        // Only takes effect if no context was stored earlier, since setContext keeps the first
        // one.
        KKUULocalSaveHelper.getInstance().setContext(activity.getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(activity, ObleLioSDKAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment_type", 11);
        activity.startActivity(intent);
    }
}
