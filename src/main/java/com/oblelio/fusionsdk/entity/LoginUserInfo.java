/*
 * User data from a successful login verification, built by callLoginAccount from uuid,
 * access_token and verify_key. Any missing key arrives as an empty string.
 */
package com.oblelio.fusionsdk.entity;

/**
 * Fusion服务器验证登录后返回给游戏的用户信息
 */
public class LoginUserInfo {

    /**
     * Fusion SDK返回的UUID账号
     */
    public String uuid;

    public String accessToken;

    /**
     * 游戏服务器验证登录用的key
     */
    public String verifyKey;

    @Override
    public String toString() {
        return "LoginUserInfo{uuid=" + uuid + ", accessToken=" + accessToken + ", verifyKey=" + verifyKey + "}";
    }
}
