/*
 * Called only when login verification returns code 0, after the account and UUID have been saved.
 */
package com.oblelio.fusionsdk.inf;

import com.oblelio.fusionsdk.entity.LoginUserInfo;

/**
 * Fusion服务器登录验证成功的回调
 */
public interface ApiLoginAccountCallback {

    void onLoginAccountCallback(LoginUserInfo loginUser);
}
