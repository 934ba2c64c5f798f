/*
 * Receives the SDK check answer unchanged, whatever its code.
 */
package com.oblelio.fusionsdk.inf;

import java.util.Map;

/**
 * SDK检查请求的回调
 */
public interface ApiCheckSdkCallback {

    void onCheckSdkCallback(int code, String msg, Map<String, Object> data);
}
