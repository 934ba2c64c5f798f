/*
 * Logs the current player out. loginOut first sets judge to "1" in the judgeInfo store and reads
 * the login name, gid, keys and device values from shared preferences. On a worker thread it then
 * finds the matching saved user's uid and key, signs the parameters and posts them to the logout
 * path. The reply is stored in a field, but nothing is shown to the user and the activity is not
 * finished here.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:登出游戏接口
 */

public class KxwLoginOutActivity extends KxwBaseActivity {

    /**
     * Store names shared with the other activities, so loginInfo and phoneInformation hold the
     * same values read there.
     */
    private static final String LOGININFO = "loginInfo";
    private static final String PHONEINFORMATION = "phoneInformation";
    private static final String JUDGEINFO = "judgeInfo";
    private static final String LOGINNAME = "loginName";

    private Map<String, String> loginNameMap;
    private Map<String,String> loginInfoMap;
    private Map<String,String> phoneInfoMap;
    private Map<String, String> logoutParams;
    private Map<String, String> logoutResponse;
    /**
     * Opened in onCreate; loginOut reads through the Context it receives instead.
     */
    private SharedPreferences judgeInfoPrefs;
    private SharedPreferences loginNamePrefs;
    private SharedPreferences loginInfoPrefs;
    private SharedPreferences phoneInfoPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        judgeInfoPrefs = getSharedPreferences(JUDGEINFO, MODE_PRIVATE);
        loginNamePrefs = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
        loginInfoPrefs = getSharedPreferences(LOGININFO, MODE_PRIVATE);
        phoneInfoPrefs = getSharedPreferences(PHONEINFORMATION, MODE_PRIVATE);

    }

    /**
     * Returns at once; the request runs on a background thread, so the caller gets no result or
     * completion signal.
     */
    public void loginOut(final Context context){

        SharedPreferences sp2 = context.getSharedPreferences(JUDGEINFO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp2.edit();
        // Committed before any lookup or network work, so the flag is saved even if the later
        // request fails.
        editor.putString("judge","1");
        editor.commit();

        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGINNAME, MODE_PRIVATE);
        loginNameMap = new HashMap<>();
        loginNameMap = (Map<String, String>) sharedPreferences.getAll();
        final String loginName = loginNameMap.get("loginName");

        UrlInfo urlInfo = new UrlInfo();
        final String path = urlInfo.getLOGINOUTPATH();

        SharedPreferences sp = context.getSharedPreferences(LOGININFO, MODE_PRIVATE);
        loginInfoMap = new HashMap<>();
        loginInfoMap = (Map<String, String>) sp.getAll();
        final String gid = loginInfoMap.get("gid");
        final String api_key = loginInfoMap.get("api_key");
        final String secret_key = loginInfoMap.get("secret_key");


        SharedPreferences sp3 = context.getSharedPreferences(PHONEINFORMATION, MODE_PRIVATE);
        phoneInfoMap = new HashMap<>();
        phoneInfoMap = (Map<String, String>) sp3.getAll();
        final String imei = phoneInfoMap.get("imei");
        final String phone_sim = phoneInfoMap.get("phone_sim");
        final String phone_id = phoneInfoMap.get("phone_id");

        // The locals above are final so this runnable can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<UserInfo> userList = new ArrayList<>();
                userList = KxwLoginOutActivity.getUserList(context);

                String uid = "";
                String key = "";

                // uid and key come from the last saved user whose gid and login name both match.
                // With no match, both stay empty strings and are still sent and signed.
                for(UserInfo userInfo:userList){
                    if(userInfo.getGid().equals(gid)&&userInfo.getLoginName().equals(loginName)){
                        uid = userInfo.getUid();
                        key = userInfo.getKey();
                    }
                }

                logoutParams = new HashMap<>();
                logoutParams.put("uid",uid);
                logoutParams.put("num",imei);
                logoutParams.put("gid",gid);
                logoutParams.put("key",key);
                logoutParams.put("api_key",api_key);

                /**
                 * generate a sign for param check: md5(md5(params) + secret_key)
                 */
                String preSign = uid+imei+gid+key+api_key;
                // preSign joins uid, imei, gid, key and api_key with no separator, and secret_key
                // is appended before the outer hash. phone_sim, phone_id and a are added
                // afterwards and are not signed.
                String encryptSign = md5(preSign);
                String sign = md5(encryptSign+secret_key);
                logoutParams.put("sign",sign);
                logoutParams.put("phone_sim",phone_sim);
                logoutParams.put("phone_id",phone_id);
                logoutParams.put("a","1");

                logoutResponse = new HashMap<>();
                logoutResponse = sendPOSTRequestLoginOut(path,logoutParams,"UTF-8");

                logoutResponse.isEmpty();
            }
        }).start();

    }

}
