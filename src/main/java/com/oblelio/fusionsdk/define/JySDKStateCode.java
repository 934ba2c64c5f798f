/*
 * Error codes given to the game; JyApiManager sends 10002 and 10004 when the user cancels the
 * network-error dialog.
 */
package com.oblelio.fusionsdk.define;

/**
 * Fusion SDK 回调给游戏的状态码
 */
public class JySDKStateCode {

    public static final int JYFUSIONSDK_INIT_FAIL = 10001;

    public static final int JYFUSIONSDK_LOGIN_FAIL = 10002;

    public static final int JYFUSIONSDK_LOGIN_CANCEL = 10003;

    public static final int JYFUSIONSDK_PAY_FAIL = 10004;
}
