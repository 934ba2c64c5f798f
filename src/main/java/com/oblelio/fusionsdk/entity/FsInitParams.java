package com.oblelio.fusionsdk.entity;

/**
 * 游戏初始化 Fusion SDK 时传入的参数
 */
public class FsInitParams {

    /**
     * 网络请求出错时是否提示
     */
    public boolean showErrTip;

    /**
     * 网络请求时是否显示加载框
     */
    public boolean showLoadingDialog;

    /**
     * 日志等级
     */
    public int logLevel = 1;

    /**
     * 渠道标识
     */
    public String channel_tag;

    /**
     * 网络错误重连对话框：1 确定+取消，2 只有确定
     */
    public int networkErrorReconnectType = 1;
}
