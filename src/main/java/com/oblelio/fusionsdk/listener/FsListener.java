/*
 * Events sent to the game. Each failure carries a source, code and message, login events carry a
 * platform string, and extended results carry a FusionExtendListenerType number with string data.
 */
package com.oblelio.fusionsdk.listener;

import com.oblelio.fusionsdk.entity.LoginUserInfo;

/**
 * 游戏实现的 Fusion SDK 回调，失败回调的第一个参数为出错方（2：合作方SDK）
 */
public interface FsListener {

    void onInitSuccess();

    void onInitFailed(int source, int code, String msg);

    void onLoginSuccess(String loginPlatform, LoginUserInfo loginUser);

    void onLoginFailed(String loginPlatform, int source, int code, String msg);

    void onLogoutSuccess();

    void onLogoutFailed(int source, int code, String msg);

    void onPaySuccess();

    void onPayFailed(int source, int code, String msg);

    void onExitSuccess();

    void onExtendResult(int type, String data);
}
