/*
 * Application subclass that, on creation, stores itself as a static Context, initialises the crash
 * handler and creates and registers a WeChat API instance. isFirstLogin reads a private preference
 * flag through that stored Context, so it works only after onCreate has run.
 */
package com.melraria.zwq.kxwansdk.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pribetra.plugin.exception.CrashHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用程序用于全局参数和微信注册
 */
public class KxwApp extends Application {
    //专门用于判断之前是否登录过
    private static SharedPreferences sharedPreferences;
    private static String SHREF_NAME = "myapp";
    private static String ISLOGIN_KEY="isLogin";
    public static  boolean isFirstLogin(){
        sharedPreferences=context.getSharedPreferences(SHREF_NAME, Context.MODE_PRIVATE);
        // The flag defaults to true when it was never written, so the first call returns true and
        // stores false, and every later call returns false.
        boolean isLogin=sharedPreferences.getBoolean(ISLOGIN_KEY, true);
        if (isLogin==true){
            sharedPreferences.edit().putBoolean(ISLOGIN_KEY, false).apply();
        }
        return isLogin;
    }
    public static final String SDCARD_PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath(); // sd card根路径
    @Override
    public void onCreate() {
        super.onCreate();
        KxwApp.context = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);// 微信支付AppId
        api.registerApp("YOUR_WX_APP_ID");
    }

    public static IWXAPI api;        //微信支付
    private static Context context; //全局上下文

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        KxwApp.context = context;
    }

}
