/*
 * Callback with no arguments, run when an adapter operation completes.
 */
package com.oblelio.fusionsdk.adapter;

/**
 * 适配器操作完成后的回调
 */
public interface IAdapterCallback {

    void onCallback();
}
