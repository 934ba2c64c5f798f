/*
 * Holds the SDK's shared session state in one lazily created instance: init and pay params, login
 * account, UUID and platform, login and pay extension maps, listeners, the last login result,
 * logout and init flags, and per-SDK init-finished flags. Getters that read from the init params
 * fall back to fixed defaults while no init params have been set. The SDK name is not stored here;
 * it is read from FusionConfigHelper's loaded config.
 */
package com.oblelio.fusionsdk.helper;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.listener.FsOverseaListener;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的一些常量数据保存的容器。
 *
 */
public class FsLocalSaveHelper {

    /**
     * 游戏初始化接口参数Model
     */
    private FsInitParams fsInitParams = null;

    /**
     * 游戏支付接口参数Model
     */
    private FsPayParams fsPayParams = null;

    /**
     * 是否注销状态，默认false
     */
    private boolean isLogoutState = false;

    private boolean isInitSuccByLogin = false;

    /**
     * SDK初始化标志Map
     */
    private Map<String, Boolean> sdkInitMap = new HashMap<String, Boolean>();

    /**
     * 属性Key值:用户登录伙伴SDK帐号
     */
    private String loginAccount;

    /**
     * 属性Key值:用户登录后Fusion SDK返回的UUID账号
     */
    private String loginUUID;

    /**
     * 属性Key值:登录平台标记
     */
    private String loginPlatform;

    /**
     * 本次伙伴HSDK订单创建订单设置的自定义扩展参数
     */
    private Map<String, String> fsPayExts = null;

    /**
     * 本次伙伴SDK用户登陆的登陆选项扩展参数
     */
    private Map<String, String> fsLoginExts = null;

    /**
     * 其他回调Listener
     */
    private FsListener fsListener;

    private FsOverseaListener fsOverseaListener;

    /**
     * Starts as an empty ApiLoginAccount, so the getter returns a non-null object until a caller
     * stores null through the setter.
     */
    private ApiLoginAccount sdkUserLoginRet = new ApiLoginAccount();

    private static FsLocalSaveHelper _instance = null;

    private FsLocalSaveHelper() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static FsLocalSaveHelper getInstance() {
        if (_instance == null) {
            _instance = new FsLocalSaveHelper();
        }
        return _instance;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginUUID() {
        return loginUUID;
    }

    public void setLoginUUID(String loginUUID) {
        this.loginUUID = loginUUID;
    }

    public String getLoginPlatform() {
        return loginPlatform;
    }

    public void setLoginPlatform(String loginPlatform) {
        this.loginPlatform = loginPlatform;
    }

    /**
     * Marks the SDK with this name as initialized; calling it again for the same name just stores
     * true again.
     */
    public void setSdkInitFinished(String sdkName) {
        sdkInitMap.put(sdkName, true);
    }

    /**
     * Boolean.TRUE.equals treats a missing entry (null) as false, so a name never passed to
     * setSdkInitFinished reports false rather than throwing on unboxing.
     */
    public boolean isSdkInitFinished(String sdkName) {
        return Boolean.TRUE.equals(sdkInitMap.get(sdkName));
    }

    /**
     * Returns the stored map itself, which is null until setFsPayExts has been called.
     */
    public Map<String, String> getFsPayExts() {
        return fsPayExts;
    }

    public void setFsPayExts(Map<String, String> fsPayExts) {
        this.fsPayExts = fsPayExts;
    }

    public Map<String, String> getFsLoginExts() {
        return fsLoginExts;
    }

    public void setFsLoginExts(Map<String, String> fsLoginExts) {
        this.fsLoginExts = fsLoginExts;
    }

    /**
     * Defaults to false while no init params are set.
     */
    public boolean isShowErrTip() {
        return fsInitParams != null ? fsInitParams.showErrTip : false;
    }

    /**
     * Defaults to false without init params; ApiRequestCallback reads this to decide whether to
     * show its loading dialog.
     */
    public boolean isShowLoadingDialog() {
        return fsInitParams != null ? fsInitParams.showLoadingDialog : false;
    }

    /**
     * Defaults to level 1 while no init params are set.
     */
    public int getLogLevel() {
        return fsInitParams != null ? fsInitParams.logLevel : 1;
    }

    /**
     * Returns null until FusionConfigHelper has loaded its config, because getSdkName does not
     * trigger loading.
     */
    public String getSdkName() {
        return FusionConfigHelper.getInstance().getSdkName();
    }

    public FsInitParams getFsInitParams() {
        return fsInitParams;
    }

    public void setFsInitParams(FsInitParams fsInitParams) {
        this.fsInitParams = fsInitParams;
    }

    public FsPayParams getFsPayParams() {
        return fsPayParams;
    }

    public void setFsPayParams(FsPayParams fsPayParams) {
        this.fsPayParams = fsPayParams;
    }

    public FsListener getFsListener() {
        return fsListener;
    }

    public void setFsListener(FsListener fsListener) {
        this.fsListener = fsListener;
    }

    public FsOverseaListener getFsOverseaListener() {
        return fsOverseaListener;
    }

    public void setFsOverseaListener(FsOverseaListener fsOverseaListener) {
        this.fsOverseaListener = fsOverseaListener;
    }

    /**
     * Null while no init params are set, and also null when the params carry no channel_tag.
     */
    public String getInitChannelTag() {
        return fsInitParams != null ? fsInitParams.channel_tag : null;
    }

    public ApiLoginAccount getSdkUserLoginRet() {
        return sdkUserLoginRet;
    }

    public void setSdkUserLoginRet(ApiLoginAccount sdkUserLoginRet) {
        this.sdkUserLoginRet = sdkUserLoginRet;
    }

    public boolean isLogoutState() {
        return isLogoutState;
    }

    public void setLogoutState(boolean isLogoutState) {
        this.isLogoutState = isLogoutState;
    }

    public boolean isInitSuccByLogin() {
        return isInitSuccByLogin;
    }

    public void setIsInitSuccByLogin(boolean isInitSuccByLogin) {
        this.isInitSuccByLogin = isInitSuccByLogin;
    }
}
