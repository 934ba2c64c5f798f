/*
 * Login platform names that reach the game with login results.
 */
package com.oblelio.fusionsdk.define;

/**
 * 登录平台标识
 */
public class FusionPlatform {

    public static final String SDK_KKUU = "KKUU";
}
