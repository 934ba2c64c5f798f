/*
 * Network success flag, paired with either the response body or the error text.
 */
package com.oblelio.fusionsdk.net;

/**
 * 一次网络请求的结果
 */
public class JyNetResult {

    public boolean isNetworkSucc;

    public String resultContent;
}
