/*
 * In the login and order requests, OK resends the request and cancel reports a failure.
 */
package com.oblelio.fusionsdk.inf;

/**
 * 网络连接失败对话框的按钮回调
 */
public interface ApiNetworkErrCallback {

    void onNetworkErrOkCallback();

    void onNetworkErrCancelCallback();
}
