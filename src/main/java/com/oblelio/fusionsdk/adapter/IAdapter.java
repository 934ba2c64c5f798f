/*
 * Contract between the fusion layer and each channel adapter, extending the activity lifecycle
 * hooks of IFusionActivitySDK. It has helpers that read configuration and flags, result methods
 * that channel code calls once its SDK answers (after... and after...Failed pairs), and actions
 * the game calls: init, login, logout, pay, exit, role submission, the floating view and the user
 * centre. The actions return nothing; their outcome comes back through the matching after...
 * method. AdapterManager creates implementations by reflection, so each needs a public no-argument
 * constructor.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;
import com.oblelio.fusionsdk.inf.IFusionActivitySDK;

import org.json.JSONObject;

/**
 * Title: com.oblelio.fusionsdk.adapter.IAdapter
 * <p/>
 * Description: 适配接口
 */
public interface IAdapter extends IFusionActivitySDK {

    ////////////////////////////////////////////////////////////////////
    // 辅助接口
    ////////////////////////////////////////////////////////////////////

    /**
     * 获取运营商名称
     */
    String getSdkName();

    /**
     * 获取FusionSDK游戏ID
     */
    int getFsAppID();

    /**
     * 获取SDK配置参数
     */
    String getSdkParam(String key);

    /**
     * 是否调试模式
     *
     * @return boolean
     */
    boolean isDebugMode();

    /**
     * 设置横竖屏
     */
    void setIsLandScape(boolean val);

    /**
     * 是否横屏
     */
    boolean isLandScape();

    /**
     * 是否显示退出对话框
     *
     * @return boolean
     */
    boolean isShowExitDialog();

    /**
     * 是否适配登录框
     *
     * @return boolean
     */
    boolean isAdapterLoginDialog();

    /**
     * 是否显示用户中心
     *
     * @return boolean
     */
    boolean isShowUserCenter();

    /**
     * Stores the activity that the no-argument result methods use; in BaseAdapter it must be set
     * before those methods run.
     */
    void setAppActivity(Activity mainActivity);

    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    // 初始化，登录，登出，支付
    ////////////////////////////////////////////////////////////////////

    /**
     * 初始化结果
     */
    void afterInitSDK();

    /**
     * Failure counterpart of afterInitSDK, carrying the channel's code and message.
     */
    void afterInitSDKFailed(int errorCode, String msgInfo);

    /**
     * True once an init success has been delivered to a listener, as BaseAdapter does.
     */
    boolean isSdkInitSucc();

    /**
     * 登录结果
     */
    void afterLoginSDK(ApiLoginAccount accountInfo);

    /**
     * Login failure result; BaseAdapter reports it with the platform saved in FsLocalSaveHelper.
     */
    void afterLoginSDKFailed(int errorCode, String msgInfo);

    /**
     * 切换账号
     */
    void switchLogin(Activity mainActivity, String loginPlatform);

    /**
     * 获取登录账号
     */
    String getLoginAccount();

    /**
     * 登出结果
     */
    void afterLogoutSDK();

    /**
     * Logout failure result; BaseAdapter delivers it to the listener 500 ms later on the UI
     * thread.
     */
    void afterLogoutSDKFailed(int errorCode, String msgInfo);

    /**
     * 支付结果
     */
    void afterPaySDK();

    /**
     * Pay failure result; in BaseAdapter, unlike success, it does not notify third-party
     * components.
     */
    void afterPaySDKFailed(int errorCode, String msgInfo);

    /**
     * 退出结果
     */
    void afterExitSDK();

    /**
     * 扩展类型结果
     */
    void afterExtendSDK(int type, String data);

    /**
     * Pay tokens for the current channel; BaseAdapter returns an empty string.
     */
    String getPayTokens();

    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    // activity调用
    ////////////////////////////////////////////////////////////////////

    /**
     * 初始化
     */
    void initSDK(Activity mainActivity);

    /**
     * 登录
     */
    void login(Activity mainActivity, String loginPlatform);

    /**
     * 登出
     */
    void logout(Activity mainActivity);

    /**
     * Channel user details; may be null, which is BaseAdapter's default.
     */
    SDKUserInfo queryUserInfo();

    /**
     * 显示悬浮框
     */
    void showFloatView(Activity mainActivity, boolean isShowFloat);

    /**
     * 显示用户中心
     */
    void showUserCenter(Activity mainActivity, boolean isLandscape);

    /**
     * 支付
     */
    void pay(Activity mainActivity, FsOrderInfo orderInfo, GameRoleInfo roleInfo, JSONObject jsPayArgs);

    /**
     * Exit request; a successful exit is reported through afterExitSDK.
     */
    void exit(Activity mainActivity);

    /**
     * 透传方法，自定义接口调用
     */
    String callFunction(Activity mainActivity, int requestId, String param);

    /**
     * Tells whether callFunction handles the given method; BaseAdapter answers false for every
     * name.
     */
    boolean isSupportMethod(String methodName);

    /**
     * May return null and deliver the actual result later through afterExtendSDK, as BaseAdapter
     * does for extend type 2.
     */
    String getExtrasConfig(String configName);

    /**
     * 提交角色信息
     */
    void submitGameRoleInfo(Activity mainActivity, GameRoleInfo roleInfo);

    /**
     * Whether the Bugly component is used; BaseAdapter defaults to true.
     */
    boolean isUseBugly();
}
