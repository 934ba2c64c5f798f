package com.oblelio.fusionsdk.entity;

/**
 * 登录后的三方SDK账号信息
 */
public class SDKUserInfo {
}
