package com.oblelio.fusionsdk.listener;

/**
 * 海外版回调
 */
public interface FsOverseaListener {
}
