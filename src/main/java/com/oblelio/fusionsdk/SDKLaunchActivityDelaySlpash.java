/*
 * Shows a full-screen splash image on a black background, then after 2000 ms opens the game
 * activity by class name and closes itself. The image is looked up by resource name at runtime, so
 * a missing drawable is not caught at build time. The delayed launch is posted on a handler
 * created in onCreate, which onDestroy clears.
 */
package com.oblelio.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Title: com.oblelio.fusionsdk.SDKLaunchActivityDelaySlpash
 * <p/>
 * Description: 默认的闪屏，延迟2s自动跳转
 */
public class SDKLaunchActivityDelaySlpash extends Activity {


    private RelativeLayout layout;
    private ImageView imageView;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when this package has no drawable named game_splash_1;
        // setImageResource(0) then shows nothing, leaving only the black background.
        int resId = getResources().getIdentifier("game_splash_1", "drawable", getPackageName());
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        layout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        layout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole screen while keeping the aspect ratio, cutting off whatever
        // overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resId);
        setContentView(layout, params);

        // Created on the main thread in onCreate, so the posted Runnable also runs on the main
        // thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The target is given as a string, so a wrong name fails only when startActivity
                // runs.
                intent.setClassName(SDKLaunchActivityDelaySlpash.this, "org.cocos2dx.lua.AppActivity");
                startActivity(intent);
                // Finishing here keeps the splash off the back stack, so Back from the game does
                // not return to it.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back before the 2 s are up: the game is not opened.
        handler.removeCallbacksAndMessages(null);
    }
}
