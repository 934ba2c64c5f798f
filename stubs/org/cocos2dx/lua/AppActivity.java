// Stand-in for the game's main activity (a Cocos engine app, a host program that can't be had here). It does the
// game's part of the fusion SDK and no more: init on create, lifecycle forwarded, log in from btn_opengame, and
// every FsListener result shown on its screen.
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblelio.fusionsdk.FusionSDK;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.listener.FsListener;

public class AppActivity extends Activity {

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("hostdemo_main", "layout", getPackageName()));
        resultView = (TextView) findViewById(getResources().getIdentifier("tv_result", "id", getPackageName()));
        findViewById(getResources().getIdentifier("btn_opengame", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FusionSDK.getInstance().login(AppActivity.this, "");
            }
        });

        FsInitParams params = new FsInitParams();
        params.showErrTip = true;
        params.showLoadingDialog = true;
        FusionSDK.getInstance().init(this, params, new FsListener() {
            @Override
            public void onInitSuccess() {
                show("初始化成功");
            }

            @Override
            public void onInitFailed(int source, int code, String msg) {
                show("初始化失败(" + code + ")：" + msg);
            }

            @Override
            public void onLoginSuccess(String loginPlatform, LoginUserInfo loginUser) {
                show("登录成功：" + loginUser.uuid);
            }

            @Override
            public void onLoginFailed(String loginPlatform, int source, int code, String msg) {
                show("登录失败(" + code + ")：" + msg);
            }

            @Override
            public void onLogoutSuccess() {
                show("注销成功");
            }

            @Override
            public void onLogoutFailed(int source, int code, String msg) {
                show("注销失败(" + code + ")：" + msg);
            }

            @Override
            public void onPaySuccess() {
                show("支付成功");
            }

            @Override
            public void onPayFailed(int source, int code, String msg) {
                show("支付失败(" + code + ")：" + msg);
            }

            @Override
            public void onExitSuccess() {
                finish();
            }

            @Override
            public void onExtendResult(int type, String data) {
                show("扩展结果(" + type + ")：" + data);
            }
        });
        FusionSDK.getInstance().onCreate(this);
    }

    private void show(String text) {
        resultView.append(text + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FusionSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FusionSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FusionSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FusionSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FusionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FusionSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FusionSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        FusionSDK.getInstance().onBackPressed();
        super.onBackPressed();
    }
}
