/*
 * Declares the Activity lifecycle events that an SDK implementation receives, named after
 * Android's Activity methods; some pass the Activity, others only the event's own data.
 */
package com.oblelio.fusionsdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity生命周期相关的SDK接口
 *
 */
public interface IFusionActivitySDK {

    void onRestart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    void onStop(Activity activity);

    void onPause(Activity activity);

    /**
     * Passes the same request code, result code and Intent that the host Activity received.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onCreate(Activity activity);

}
