package com.oblelio.fusionsdk.inf;

/**
 * 网络请求结果回调，在请求线程中调用
 */
public interface JyRequestCallback {

    /**
     * @param requestType  请求类型
     * @param isNetSuccess 网络请求是否成功
     * @param result       成功时为响应内容，失败时为错误信息
     */
    boolean onRequestCallback(int requestType, boolean isNetSuccess, String result);
}
