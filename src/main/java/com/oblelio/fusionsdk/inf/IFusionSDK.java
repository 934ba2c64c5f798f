package com.oblelio.fusionsdk.inf;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;
import com.oblelio.fusionsdk.listener.FsListener;

/**
 * 配合Fusion jar包使用的游戏初始化、登录、支付接口。
 *
 */
public interface IFusionSDK extends IFusionActivitySDK {

    String getSdkName();

    /**
     * SDK初始化
     *
     * @param fsInitParams 初始化所需要的参数
     * @param listener 三方回调
     */
    void init(Activity packContext, FsInitParams fsInitParams, FsListener listener);

    /**
     * 提供一次授权登陆过程
     *
     * @param loginPlatform 登录平台标记
     */
    void login(Activity packContext, String loginPlatform);

    /**
     * 掉起支付接口，在支付结果回调中，返回支付结果。
     *
     * @param fsPayParams 支付参数
     */
    void pay(Activity packContext, FsPayParams fsPayParams, GameRoleInfo gameRoleInfo);

    /**
     * 是否支持某方法
     *
     * @param methodName
     * @return true为支持，false则不支持。
     */
    boolean isSupportMethod(String methodName);

    /**
     * 方法扩展
     *
     * @param methodID
     * @return
     */
    String callFunction(Activity packContext, int methodID, String param);

    /**
     * 退出游戏的Dialog,由伙伴根据条件控制调用
     */
    void exit(Activity packContext);

    /**
     * 提交游戏角色信息
     *
     * @param roleInfo 角色信息
     */
    void submitGameRoleInfo(Activity packContext, GameRoleInfo roleInfo);

    /**
     * 注销
     */
    void logout(Activity packContext);

    /**
     * 获取登录后的账号信息
     */
    SDKUserInfo queryUserInfo();

    /**
     * Whether the partner SDK offers a user center that the game can open through showUserCenter.
     */
    boolean isShowUserCenter();

    /**
     * 是否需要注销后弹出登录面板
     *
     * 如果打包合作包的SDK时需要弹登陆面板则返回true,不需要则返回false
     *
     * @return
     */
    boolean checkNeedLoginView();

    /**
     * 是否自带退出对话框
     * 
     */
    boolean isShowExitDialog();

    /**
     * 是否横屏
     *
     * @param isLandScape
     */
    void setIsLandScape(boolean isLandScape);

    /**
     * 合作包中浮动工具栏是否显示
     *
     * @param isShow
     */
    void showFloatView(Activity packContext, boolean isShow);

    /**
     * 合作包中用户中心是否显示
     *
     * @param isShow
     */
    void showUserCenter(Activity packContext, boolean isShow);

    /**
     * 查看SDK配置中配置项
     *
     * @param name 配置名称
     *
     * @return SDK配置项的值
     */
    String getExtrasConfig(String name);

}
