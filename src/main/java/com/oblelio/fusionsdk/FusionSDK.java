/*
 * Single entry point the game uses. init saves the game's params and listener in
 * FsLocalSaveHelper, loads the config, picks the adapter through AdapterManager and starts that
 * adapter's SDK. A login asked before the adapter reports success is parked as a flag, then
 * replayed by onInitSuccess or turned into onLoginFailed if init fails. pay first has JyApiManager
 * create the order, then hands the order info and pay arguments to the adapter from that callback.
 * The other calls, including the activity lifecycle, go to the current adapter and are skipped, or
 * answered with false or null, while there is none.
 */
package com.oblelio.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblelio.fusionsdk.adapter.AdapterManager;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiCreateOrderCallback;
import com.oblelio.fusionsdk.inf.IFusionSDK;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyApiManager;
import com.oblelio.fusionsdk.util.JyLog;

import org.json.JSONObject;

/**
 * Fusion SDK入口: the game calls FusionSDK.getInstance(); init loads the config fssdk_config and
 * the adapter it names, and every other call goes to that adapter. Results reach the game's
 * FsListener.
 */
public class FusionSDK implements IFusionSDK {

    /**
     * First argument of the failures FusionSDK reports itself; the adapters report 2 (the partner
     * SDK).
     */
    private static final int FUSION_ERROR_SOURCE = 1;

    /**
     * Created on the first getInstance call; the constructor is private, so this is the only
     * instance.
     */
    private static FusionSDK _instance = null;

    /**
     * Set when init could not get the config or the adapter; a login asked after that fails.
     */
    private boolean _isInitFailed = false;

    private FusionSDK() {

    }

    public static FusionSDK getInstance() {
        if (_instance == null) {
            _instance = new FusionSDK();
        }
        return _instance;
    }

    @Override
    public String getSdkName() {
        return FusionConfigHelper.getInstance().getSdkName();
    }

    @Override
    public void init(Activity packContext, FsInitParams fsInitParams, FsListener listener) {
        // Stored before any check so that initFailed below can report to this listener.
        FsLocalSaveHelper.getInstance().setFsInitParams(fsInitParams);
        FsLocalSaveHelper.getInstance().setFsListener(listener);
        // Reset so that a repeated init clears an earlier failure before trying again.
        _isInitFailed = false;
        // The config comes first: the adapter is chosen by its sdk_name.
        if (!FusionConfigHelper.getInstance().setSdkConfig(packContext)) {
            initFailed("SDK配置文件fssdk_config读取失败，无法初始化");
            return;
        }
        // A null adapter is reported with the configured sdk name in the message.
        IAdapter adapter = AdapterManager.initAdapter(packContext);
        if (adapter == null) {
            initFailed("找不到" + getSdkName() + "对应的适配器，无法初始化");
            return;
        }
        // The adapter's result callbacks run on this activity, so it is set before initSDK.
        adapter.setAppActivity(packContext);
        // The adapter reports through afterInitSDK, which calls onInitSuccess below.
        adapter.initSDK(packContext);
    }

    /**
     * Logs, marks init as failed and tells the listener with source 1, then fails any parked login
     * so the game is not left waiting on it.
     */
    private void initFailed(String msg) {
        JyLog.e(msg);
        _isInitFailed = true;
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            listener.onInitFailed(FUSION_ERROR_SOURCE, JySDKStateCode.JYFUSIONSDK_INIT_FAIL, msg);
        }
        // A login asked before init can't run now.
        if (FsLocalSaveHelper.getInstance().isInitSuccByLogin()) {
            // The flag is cleared before reporting, so the parked login is failed once.
            FsLocalSaveHelper.getInstance().setIsInitSuccByLogin(false);
            loginFailed();
        }
    }

    private void loginFailed() {
        FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
        if (listener != null) {
            // Reports with the platform stored by the last login call.
            listener.onLoginFailed(FsLocalSaveHelper.getInstance().getLoginPlatform(), FUSION_ERROR_SOURCE,
                    JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL, "SDK初始化失败，无法登录");
        }
    }

    /**
     * Called by the adapter after the game's listener heard onInitSuccess: runs the login the game
     * asked for before init succeeded.
     */
    public void onInitSuccess(Activity activity) {
        if (FsLocalSaveHelper.getInstance().isInitSuccByLogin()) {
            // Clearing the flag before logging in keeps a second success callback from starting a
            // second login.
            FsLocalSaveHelper.getInstance().setIsInitSuccByLogin(false);
            // Logs in with the activity the adapter passes here, not the one given to the earlier
            // login call.
            AdapterManager.getAdapter().login(activity, FsLocalSaveHelper.getInstance().getLoginPlatform());
        }
    }

    @Override
    public void login(Activity packContext, String loginPlatform) {
        // Stored before the checks so that a parked login, onInitSuccess and loginFailed all use
        // this platform.
        FsLocalSaveHelper.getInstance().setLoginPlatform(loginPlatform);
        IAdapter adapter = AdapterManager.getAdapter();
        // A ready adapter logs in now, a failed init is reported at once, and otherwise the login
        // waits for onInitSuccess.
        if (adapter != null && adapter.isSdkInitSucc()) {
            adapter.login(packContext, loginPlatform);
        } else if (_isInitFailed) {
            loginFailed();
        } else {
            // Remembered until init succeeds, then run from onInitSuccess.
            FsLocalSaveHelper.getInstance().setIsInitSuccByLogin(true);
        }
    }

    /**
     * The fusion server makes the order (the fusion bill number) before the adapter's pay starts.
     */
    @Override
    public void pay(final Activity packContext, FsPayParams fsPayParams, final GameRoleInfo gameRoleInfo) {
        // Saved even when the pay is refused below.
        FsLocalSaveHelper.getInstance().setFsPayParams(fsPayParams);
        final IAdapter adapter = AdapterManager.getAdapter();
        // Unlike login, a pay asked before init succeeds is refused at once rather than parked.
        if (adapter == null || !adapter.isSdkInitSucc()) {
            FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
            if (listener != null) {
                listener.onPayFailed(FUSION_ERROR_SOURCE, JySDKStateCode.JYFUSIONSDK_PAY_FAIL, "SDK未初始化成功，无法支付");
            }
            return;
        }
        // The adapter's pay starts only from this callback, so it runs after the server has made
        // the order; if the callback never comes, no payment starts.
        JyApiManager.getInstance().callCreateOrder(packContext, fsPayParams, gameRoleInfo, new ApiCreateOrderCallback() {
            @Override
            public void onCreateOrderCallback(FsOrderInfo orderInfo, JSONObject jsPayArgs) {
                adapter.pay(packContext, orderInfo, gameRoleInfo, jsPayArgs);
            }
        });
    }

    /*
     * The calls below go to the adapter and do nothing (or return the default) while init has not
     * made one.
     */

    @Override
    public boolean isSupportMethod(String methodName) {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null && adapter.isSupportMethod(methodName);
    }

    @Override
    public String callFunction(Activity packContext, int methodID, String param) {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null ? adapter.callFunction(packContext, methodID, param) : null;
    }

    @Override
    public void exit(Activity packContext) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.exit(packContext);
        }
    }

    @Override
    public void submitGameRoleInfo(Activity packContext, GameRoleInfo roleInfo) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.submitGameRoleInfo(packContext, roleInfo);
        }
    }

    @Override
    public void logout(Activity packContext) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.logout(packContext);
        }
    }

    @Override
    public SDKUserInfo queryUserInfo() {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null ? adapter.queryUserInfo() : null;
    }

    @Override
    public boolean isShowUserCenter() {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null && adapter.isShowUserCenter();
    }

    @Override
    public boolean checkNeedLoginView() {
        IAdapter adapter = AdapterManager.getAdapter();
        // Answers the game's question about a login view with the adapter's isAdapterLoginDialog
        // value.
        return adapter != null && adapter.isAdapterLoginDialog();
    }

    @Override
    public boolean isShowExitDialog() {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null && adapter.isShowExitDialog();
    }

    @Override
    public void setIsLandScape(boolean isLandScape) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.setIsLandScape(isLandScape);
        }
    }

    @Override
    public void showFloatView(Activity packContext, boolean isShow) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.showFloatView(packContext, isShow);
        }
    }

    @Override
    public void showUserCenter(Activity packContext, boolean isShow) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.showUserCenter(packContext, isShow);
        }
    }

    /**
     * The answer may come later through onExtendResult (the fusion ext info, type 2).
     */
    @Override
    public String getExtrasConfig(String name) {
        IAdapter adapter = AdapterManager.getAdapter();
        return adapter != null ? adapter.getExtrasConfig(name) : null;
    }

    /*
     * Activity lifecycle, forwarded from the game's activity.
     */

    @Override
    public void onCreate(Activity activity) {
        // Forwarded only once init has made an adapter, so lifecycle calls made before init do not
        // reach the partner SDK.
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike the other lifecycle calls, no activity is passed on with the intent.
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing is returned, so the game handles its own back press whether or not the adapter
        // acts on it.
        IAdapter adapter = AdapterManager.getAdapter();
        if (adapter != null) {
            adapter.onBackPressed();
        }
    }
}
