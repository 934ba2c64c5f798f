/*
 * Process-wide singleton that keeps SDK state between screens: the account, the login state, UI
 * flags, the adapter, game parameters and dynamic URL info. It also keeps an application context,
 * from which getReflectResource builds a ReflectResource over that context's own resources and
 * package. setContext must run before getReflectResource, and releaseInstance discards all of this
 * state.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.JyDynamicUrlInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KKUUGameParams;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.ReflectResource;

public class KKUULocalSaveHelper {
    private static KKUULocalSaveHelper _instance;
    private String kkuuAccount;
    private boolean isModifyPwd;
    private BaseAdapter adapterHelper;
    private Context context;
    private Resources otherApkRes;
    //用户是否关闭
    private boolean isShowExitBt;
    /**用户成功登陆联运当之后的存储字段*/
    //用户状态默认为1000(未登录)
    private int LoginState = 1000;
    private JyDynamicUrlInfo jyDynamicUrlInfo;
    private KKUUGameParams kkuuGameParams;

    public BaseAdapter getAdapterHelper() {
        return adapterHelper;
    }

    public void setAdapterHelper(BaseAdapter adapterHelper) {
        this.adapterHelper = adapterHelper;
    }

    public boolean isModifyPwd() {
        return isModifyPwd;
    }

    public void setModifyPwd(boolean isModifyPwd) {
        this.isModifyPwd = isModifyPwd;
    }

    public boolean isShowExitBt() {
        return isShowExitBt;
    }

    public void setShowExitBt(boolean isShowExitBt) {
        this.isShowExitBt = isShowExitBt;
    }
    public int getLoginState() {
        return LoginState;
    }
    public void setLoginState(int loginState) {
        this.LoginState = loginState;
    }

    public String getKkuuAccount() {
        return kkuuAccount;
    }

    public void setKkuuAccount(String kkuuAccount) {
        this.kkuuAccount = kkuuAccount;
    }

    private KKUULocalSaveHelper() {

    }

    /**
     * Lazily created, with no locking.
     */
    public static KKUULocalSaveHelper getInstance() {
        if (_instance == null) {
            _instance = new KKUULocalSaveHelper();
        }
        return _instance;
    }
    /**
     * 释放掉此类的单例
     */
    public void releaseInstance() {
        if (_instance != null) {
            _instance = null;
        }
    }

    /**
     * The first non-null context is kept and later calls are ignored, so a new activity's context
     * does not replace it.
     */
    public void setContext(Context context) {
        if (this.context != null) {
            return;
        }
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Cached after the first successful read; stays null, with a log entry, while no context is
     * set.
     */
    private Resources getOtherApkRes() {
        if (otherApkRes == null)
            if (context == null) {
                JyLog.e("context,create otherApkRes error basecase of context is null");
            } else {
                otherApkRes = context.getResources();
            }
        return otherApkRes;
    }

    public ReflectResource getReflectResource() {
        // The context must already be set, because its package name is read directly.
        return ReflectResource.getInstance(this.getOtherApkRes(), context.getPackageName());
    }
    /**
     * 动态url信息
     */
    public void setJyDynamicUrlInfo(JyDynamicUrlInfo jyDynamicUrlInfo) {
        this.jyDynamicUrlInfo = jyDynamicUrlInfo;
    }
    
    /**
     * 动态url信息
     */
    public JyDynamicUrlInfo getJyDynamicUrlInfo() {
        return jyDynamicUrlInfo;
    }

    /**
     * 存在游戏中传递的参数
     */
    public KKUUGameParams getKkuuGameParams() {
        return kkuuGameParams;
    }
    /**
     * 存在游戏中传递的参数
     */
    public void setKkuuGameParams(KKUUGameParams kkuuGameParams) {
        this.kkuuGameParams = kkuuGameParams;
    }
}
