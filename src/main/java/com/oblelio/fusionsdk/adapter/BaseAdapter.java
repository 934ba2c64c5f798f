/*
 * Base class for channel adapters. It keeps shared flags and the game's activity, reads settings
 * from FusionConfigHelper, and turns each channel SDK outcome (init, login, logout, pay, exit,
 * extend) into a call on the FsListener stored in FsLocalSaveHelper. Subclasses provide initSDK,
 * login, logout, pay, exit and isShowExitDialog, and call the after... methods when their SDK
 * answers. Each success/failure pair shares one private routine. setAppActivity must run before
 * callbacks that use the stored activity, such as a logout result, init success, pay success and
 * the extras request. Most results are dropped when no listener is set.
 */
package com.oblelio.fusionsdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblelio.fusionsdk.FusionSDK;
import com.oblelio.fusionsdk.define.FusionExtendListenerType;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiCheckSdkCallback;
import com.oblelio.fusionsdk.inf.ApiLoginAccountCallback;
import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyApiManager;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.ThirdComponentsUtil;
import com.oblelio.fusionsdk.util.ThirdSdkUtil;

import java.util.Map;

/**
 * Title: com.oblelio.fusionsdk.adapter.BaseAdapter
 * <p/>
 * Description: 适配基类
 */
@SuppressLint("DefaultLocale")
public abstract class BaseAdapter implements IAdapter {

    /**
     * The game's main activity, set through setAppActivity. The callbacks that take no activity
     * argument use it, so it must be set before they run.
     */
    private Activity _appActivity = null;

    /**
     * Landscape by default until a subclass or caller changes it.
     */
    private boolean _isLandScape = true;
    private boolean _isAdapterLoginDialog = false;
    /**
     * Set only inside afterInitSDK(boolean, ...), and only when a listener exists. If the init
     * outcome arrives with no listener, it stays at its previous value.
     */
    private boolean _isSdkInitSucc = false;
    /**
     * True by default; subclasses can turn it off with setIsUserBugly.
     */
    private boolean _isUseBugly = true;

    /**
     * 获得app名称
     *
     * @return app名称
     */
    public String getAppName(Activity mainActivity) {
        return JyUtil.getAppName(mainActivity, mainActivity.getPackageName());
    }

    @Override
    public boolean isSdkInitSucc() {
        return _isSdkInitSucc;
    }

    @Override
    public boolean isUseBugly() {
        return _isUseBugly;
    }

    public void setIsUserBugly(boolean val) {
        _isUseBugly = val;
    }

    @Override
    public String getSdkName() {
        return FusionConfigHelper.getInstance().getSdkName();
    }

    @Override
    public int getFsAppID() {
        return FusionConfigHelper.getInstance().getFsAppID();
    }

    @Override
    public String getSdkParam(String key) {
        return FusionConfigHelper.getInstance().getSdkParam(key);
    }

    @Override
    public boolean isDebugMode() {
        String isDebugParamValue = getSdkParam("is_debug");
        // Only the text "true" in any letter case counts. For example, "TRUE" gives true, while
        // "1" or a missing key gives false.
        return isDebugParamValue != null && isDebugParamValue.toLowerCase().equals("true");
    }

    @Override
    public void setIsLandScape(boolean val) {
        _isLandScape = val;
    }

    @Override
    public boolean isLandScape() {
        return _isLandScape;
    }

    @Override
    public boolean isAdapterLoginDialog() {
        return _isAdapterLoginDialog;
    }

    @Override
    public boolean isShowUserCenter() {
        // No user centre by default; a subclass overrides this to enable one.
        return false;
    }

    public void setIsAdapterLoginDialog(boolean val) {
        _isAdapterLoginDialog = val;
    }

    @Override
    public void setAppActivity(Activity mainActivity) {
        _appActivity = mainActivity;
    }

    public Activity getAppActivity() {
        return _appActivity;
    }

    // 登录账号
    @Override
    public String getLoginAccount() {
        return FsLocalSaveHelper.getInstance().getLoginAccount();
    }

    public void callCheckSdk(Activity mainActivity, Map<String, String> extMap, ApiCheckSdkCallback callback) {
        JyApiManager.getInstance().callCheckSdk(mainActivity, extMap, callback);
    }

    public Map<String, String> getFsLoginExts() {
        return FsLocalSaveHelper.getInstance().getFsLoginExts();
    }

    public void setFsPayExts(Map<String, String> extMap) {
        FsLocalSaveHelper.getInstance().setFsPayExts(extMap);
    }

    @Override
    public void switchLogin(Activity mainActivity, String loginPlatform) {
        // Switching accounts simply runs a normal login with the given platform.
        login(mainActivity, loginPlatform);
    }

    /**********************************************************
     * 初始化
     **********************************************************/
    @Override
    public void afterInitSDK() {
        // A success is reported with code 0 and an empty message.
        afterInitSDK(true, 0, "");
    }

    @Override
    public void afterInitSDKFailed(int errorCode, String msgInfo) {
        afterInitSDK(false, errorCode, msgInfo);
    }

    private void afterInitSDK(boolean isInitSuccess, int errorCode, String msgInfo) {
        JyLog.i("afterInitSDK,isInitSuccess=" + isInitSuccess);
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            if (isInitSuccess) {
                // The flag is set before the listener runs, so isSdkInitSucc already returns true
                // inside onInitSuccess.
                _isSdkInitSucc = true;
                listener.onInitSuccess();
                // FusionSDK is told after the game listener and receives the stored activity,
                // which may be null if setAppActivity was never called.
                FusionSDK.getInstance().onInitSuccess(_appActivity);
            } else {
                _isSdkInitSucc = false;
                // Every failure callback in this class passes the same leading 2 ahead of the
                // channel's own code and message.
                listener.onInitFailed(2, errorCode, msgInfo);
            }
        }
    }

    /**********************************************************
     * 登出
     **********************************************************/
    @Override
    public void afterLogoutSDK() {
        afterLogoutSDK(true, 0, "");
    }

    @Override
    public void afterLogoutSDKFailed(int errorCode, String msgInfo) {
        afterLogoutSDK(false, errorCode, msgInfo);
    }

    private void afterLogoutSDK(final boolean isSuccess, final int code, final String msg) {
        JyLog.i("afterLogoutSDK,isSuccess=" + isSuccess);
        final FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            // The listener is called 500 ms later: a background thread sleeps, then posts the
            // result to the UI thread through the stored activity, which must not be null by then.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        _appActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (isSuccess) {
                                    // The logged-out state is recorded only on success, and before
                                    // the listener runs, so the listener already sees it.
                                    FsLocalSaveHelper.getInstance().setLogoutState(true);
                                    listener.onLogoutSuccess();
                                } else {
                                    listener.onLogoutFailed(2, code, msg);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the listener is never called for this
                        // logout.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    /**********************************************************
     * 退出
     **********************************************************/
    @Override
    public void afterExitSDK() {
        JyLog.i("afterExitSDK");
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            // Exit has no failure variant; only success reaches the listener.
            listener.onExitSuccess();
        }
    }

    /**********************************************************
     * 登录
     **********************************************************/
    @Override
    public void afterLoginSDKFailed(int errorCode, String msgInfo) {
        JyLog.i("afterLoginSDKFailed");
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        // The failure path reads the platform saved in FsLocalSaveHelper, while the success path
        // gets it from the SDK name or from the caller.
        String loginPlatform = FsLocalSaveHelper.getInstance().getLoginPlatform();
        if (listener != null) {
            listener.onLoginFailed(loginPlatform, 2, errorCode, msgInfo);
        }
    }

    @Override
    public void afterLoginSDK(ApiLoginAccount accountInfo) {
        // This form uses the configured SDK name as the login platform and the stored activity,
        // with no follow-up callback.
        String loginPlatform = FusionConfigHelper.getInstance().getSdkName();
        afterLoginSDK(_appActivity, accountInfo, loginPlatform, null);
    }

    public void afterLoginSDK(final Activity mainActivity, ApiLoginAccount accountInfo, final String loginPlatform, final IAdapterCallback callback) {
        JyLog.i("afterLoginSDK");
        // The channel result is saved and the logout state is cleared before the server call, so
        // both hold even if the server never answers.
        FsLocalSaveHelper.getInstance().setSdkUserLoginRet(accountInfo);
        FsLocalSaveHelper.getInstance().setLogoutState(false);

        String sdkName = getSdkName();
        // Sends the channel account to the server. Only when the server replies with a
        // LoginUserInfo does the game listener get onLoginSuccess, and then the optional callback
        // runs. With no listener, neither runs.
        JyApiManager.getInstance().callLoginAccount(mainActivity, sdkName, loginPlatform, accountInfo, new ApiLoginAccountCallback() {
            @Override
            public void onLoginAccountCallback(LoginUserInfo loginUser) {
                FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
                if (null != listener) {
                    JyLog.i("loginUser = " + loginUser.toString());
                    listener.onLoginSuccess(loginPlatform, loginUser);
                    if (callback != null) {
                        callback.onCallback();
                    }
                }
                // Login statistics are recorded whether or not a listener is set.
                ThirdSdkUtil.getInstance().statLoginAccount(mainActivity, loginPlatform, accountInfo.accountName);
            }
        });
    }

    /**********************************************************
     * 支付
     **********************************************************/
    @Override
    public void afterPaySDK() {
        afterPaySDK(true, 0, "");
        // Third-party components hear about the payment only on success, with the pay parameters
        // saved in FsLocalSaveHelper, and only after the game listener.
        ThirdComponentsUtil.getInstance().onPaySuccess(_appActivity, FsLocalSaveHelper.getInstance().getFsPayParams());
    }

    @Override
    public void afterPaySDKFailed(int errorCode, String msgInfo) {
        afterPaySDK(false, errorCode, msgInfo);
    }

    private void afterPaySDK(boolean isPaySuccess, int errorCode, String msgInfo) {
        JyLog.i("afterPaySDK,isPaySuccess=" + isPaySuccess);
        FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
        if (fsListener != null) {
            if (isPaySuccess) {
                fsListener.onPaySuccess();
            } else {
                fsListener.onPayFailed(2, errorCode, msgInfo);
            }
        } else {
            // Of all the result routines, only pay logs a missing listener.
            JyLog.e("afterPaySDK，未设置SDK支付监听器,无法回调支付结果");
        }
    }

    public void afterPayNotify(Activity mainActivity, FsOrderInfo orderInfo, String payNotifyUrl) {
        JyLog.i("afterPayNotify");
        String sdkName = FusionConfigHelper.getInstance().getSdkName();
        // Forwards the order and the notify URL to the server, tagged with the configured SDK
        // name.
        JyApiManager.getInstance().callPayNotify(mainActivity, sdkName, orderInfo, payNotifyUrl);
    }

    /**********************************************************
     * 扩展
     **********************************************************/
    @Override
    public void afterExtendSDK(int type, String data) {
        JyLog.i("afterExtendSDK");
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            listener.onExtendResult(type, data);
        }
    }


    /**********************************************************
     * 其他操作
     **********************************************************/
    @Override
    public String getPayTokens() {
        // By default there are no pay tokens; the result is an empty string, not null.
        return "";
    }

    @Override
    public boolean isSupportMethod(String method) {
        // By default no method is supported, and callFunction below returns null.
        return false;
    }

    @Override
    public String callFunction(Activity mainActivity, int func, String param) {
        return null;
    }

    /**********************************************************
     * 扩展操作
     **********************************************************/
    @Override
    public String getExtrasConfig(String configName) {
        // Only the name FusionExtendListenerType.getDesc(2) starts a request; configName must not
        // be null. The answer arrives later through afterExtendSDK with type 2 and the raw
        // response text, even when the network call failed. The method itself always returns null.
        if (configName.equals(FusionExtendListenerType.getDesc(2))) {
            JyApiManager.getInstance().callFsExtInfoRequest(_appActivity, new JyRequestCallback() {
                @Override
                public boolean onRequestCallback(int requestType, boolean isNetSuccess, String responseInfo) {
                    afterExtendSDK(2, responseInfo);
                    return false;
                }
            });
        }
        return null;
    }

    @Override
    public void submitGameRoleInfo(Activity mainActivity, GameRoleInfo roleInfo) {
    }

    @Override
    public void showFloatView(Activity mainActivity, boolean isShow) {
    }

    @Override
    public void showUserCenter(Activity mainActivity, boolean isShow) {
    }

    @Override
    public void onCreate(Activity mainActivity) {
    }

    @Override
    public void onStart(Activity mainActivity) {
        // start, resume, pause, stop and destroy are forwarded to ThirdComponentsUtil; the other
        // lifecycle hooks here do nothing.
        ThirdComponentsUtil.getInstance().onStart(mainActivity);
    }

    @Override
    public void onRestart(Activity mainActivity) {
    }

    @Override
    public void onResume(Activity mainActivity) {
        ThirdComponentsUtil.getInstance().onResume(mainActivity);
    }

    @Override
    public void onPause(Activity mainActivity) {
        ThirdComponentsUtil.getInstance().onPause(mainActivity);
    }

    @Override
    public void onStop(Activity mainActivity) {
        ThirdComponentsUtil.getInstance().onStop(mainActivity);
    }

    @Override
    public void onDestroy(Activity mainActivity) {
        ThirdComponentsUtil.getInstance().onDestroy(mainActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public SDKUserInfo queryUserInfo() {
        // No user info by default; callers must handle null.
        return null;
    }
}
