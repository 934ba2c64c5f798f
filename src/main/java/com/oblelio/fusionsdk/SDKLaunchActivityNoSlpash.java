/*
 * Opens the game activity, named by string, as soon as it is created, with no splash, then
 * finishes so no launch screen stays on the back stack.
 */
package com.oblelio.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面Activity，不显示闪屏，直接跳转到游戏主Activity
 */
public class SDKLaunchActivityNoSlpash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        intent.setClassName(this, "org.cocos2dx.lua.AppActivity");
        startActivity(intent);
        finish();
    }
}
