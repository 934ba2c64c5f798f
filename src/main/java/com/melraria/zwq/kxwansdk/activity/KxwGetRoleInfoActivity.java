/*
 * Reports a game character's encoded name, level and server to a backend, signing each request
 * with keys that earlier steps saved in shared preferences. getRoleInfo first reads the loginInfo
 * and phoneInformation stores. It then compares the text before the first "???" in its server and
 * send arguments. When they match, it URL-encodes the names, saves them to the roleInfo store,
 * looks up the user's key on a worker thread and posts the signed role data; a reply whose code is
 * not "1" is toasted on the main thread before the activity finishes. When they differ, a worker
 * thread posts the raw arguments to a check path and then exits the process, while the main thread
 * shows an error toast and finishes.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏后台上报角色信息的接口
 */

public class KxwGetRoleInfoActivity extends KxwBaseActivity {

    /**
     * Names of the shared-preference files read or written here; the logout and phone-login
     * activities open the same loginInfo and phoneInformation stores by the same names.
     */
    private static final String ROLEINFO = "roleInfo";
    private static final String LOGININFO = "loginInfo";
    private static final String LOGINNAME = "loginName";
    private static final String UIDINFO = "uidInfo";
    private static final String PHONEINFORMATION = "phoneInformation";

    private UrlInfo urlInfo = new UrlInfo();
    private Map<String, String> loginInfoMap;//用于存储登录SP中获取到的信息的map
    private Map<String, String> loginNameMap;
    private Map<String, String> uidInfoMap;
    private Map<String, String> phoneInfoMap;
    private Map<String, String> roleParams;
    /**
     * Opened in onCreate, but getRoleInfo reopens the same stores through the Context it is given,
     * so it does not rely on these handles.
     */
    private SharedPreferences roleInfoPrefs;
    private SharedPreferences loginNamePrefs;
    private SharedPreferences loginInfoPrefs;
    private SharedPreferences uidInfoPrefs;
    private SharedPreferences phoneInfoPrefs;
    private Map<String, String> unusedMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roleInfoPrefs = getSharedPreferences(ROLEINFO, MODE_PRIVATE);
        loginNamePrefs = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
        loginInfoPrefs = getSharedPreferences(LOGININFO, MODE_PRIVATE);
        uidInfoPrefs = getSharedPreferences(UIDINFO, MODE_PRIVATE);
        phoneInfoPrefs = getSharedPreferences(PHONEINFORMATION, MODE_PRIVATE);
    }

    /**
     * Written on the worker thread in getRoleInfo and then read by the toast runnable that thread
     * posts to the main looper.
     */
    private Map<String, String> responseMap;

    /**
     * Expects loginInfo to hold gid, api_key and secret_key, and phoneInformation to hold imei,
     * phone_sim and phone_id; a missing entry comes back as null and is concatenated as the text
     * "null" into a signature string. server and send must be non-null because split is called on
     * them.
     */
    public void getRoleInfo(final Context context, final String name, final String roleLevel,
                            final String serverId, final String sName, final String server,
                            final String sdk, final String receive, final String send) {

        SharedPreferences sPreferences = context.getSharedPreferences(LOGININFO, MODE_PRIVATE);
        loginInfoMap = new HashMap<>();
        // getAll returns every stored entry, so the empty HashMap built just above is simply
        // replaced; the cast treats each value as a String.
        loginInfoMap = (Map<String, String>) sPreferences.getAll();
        final String gid = loginInfoMap.get("gid");
        final String api_key = loginInfoMap.get("api_key");
        final String secret_key = loginInfoMap.get("secret_key");

        SharedPreferences sps = context.getSharedPreferences(PHONEINFORMATION, MODE_PRIVATE);
        phoneInfoMap = new HashMap<>();
        phoneInfoMap = (Map<String, String>) sps.getAll();
        final String imei = phoneInfoMap.get("imei");
        final String phone_sim = phoneInfoMap.get("phone_sim");
        final String phone_id = phoneInfoMap.get("phone_id");


        // split takes a regex, so each ? is escaped. Only the text before the first "???" is
        // compared: "s1???abc" and "s1???xyz" both give "s1" and take the report branch, while
        // "s1" and "s2???s1" take the check branch. A string without the separator is compared
        // whole.
        String bbp = server.split("\\?\\?\\?")[0];
        String lkp = send.split("\\?\\?\\?")[0];

        if (bbp.equals(lkp)){

            String roleNameUnicode = "";
            try {
                // Percent-encodes as UTF-8, so a space becomes "+" and each non-ASCII character
                // becomes %XX bytes; the encoded form is what gets stored, posted and signed. Java
                // requires UTF-8 support, so the catch is not expected to run, and if it did the
                // empty string would be used.
                roleNameUnicode = URLEncoder.encode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final String roleName = roleNameUnicode;

            String serverNameUnicode = "";
            try {
                serverNameUnicode = URLEncoder.encode(sName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final String serverName = serverNameUnicode;

            // Readers of roleInfo get the percent-encoded names. commit writes synchronously on
            // the calling thread, before the background request starts.
            SharedPreferences sharedPreferences = context.getSharedPreferences(ROLEINFO, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("roleName", roleName);
            editor.putString("roleLevel", roleLevel);
            editor.putString("serverId", serverId);
            editor.putString("serverName", serverName);
            editor.commit();


            SharedPreferences sp = context.getSharedPreferences(LOGINNAME, MODE_PRIVATE);
            loginNameMap = new HashMap<>();
            loginNameMap = (Map<String, String>) sp.getAll();
            final String loginName = loginNameMap.get("loginName");


            final String path = urlInfo.getROLEPATH();

            SharedPreferences preferences = context.getSharedPreferences(UIDINFO, MODE_PRIVATE);
            uidInfoMap = new HashMap<>();
            uidInfoMap = (Map<String, String>) preferences.getAll();

            // Here uid comes from the uidInfo store, while the user list below supplies only the
            // key.
            final String uid = uidInfoMap.get("uid");

            // All values the thread needs were copied into final locals first so the anonymous
            // runnable can capture them.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    List<UserInfo> userInfoList = new ArrayList<>();
                    userInfoList = KxwGetRoleInfoActivity.getUserList(context);

                    String key = "";
                    // Keeps the key of the last saved user whose login name and gid both match;
                    // with no match the key stays empty and the request is still sent. equals is
                    // called on the stored user's fields, so those must be non-null.
                    for (UserInfo userInfo : userInfoList) {
                        if (userInfo.getLoginName().equals(loginName) && userInfo.getGid().equals(gid)) {
                            key = userInfo.getKey();
                        }
                    }

                    roleParams = new HashMap<>();
                    roleParams.put("uid", uid);
                    roleParams.put("roleName", roleName);
                    roleParams.put("roleLevel", roleLevel);
                    roleParams.put("gid", gid);
                    roleParams.put("serverId", serverId);
                    roleParams.put("serverName", serverName);
                    roleParams.put("num", imei);
                    roleParams.put("key", key);
                    roleParams.put("api_key", api_key);

                    /**
                     * generate a sign for param check: md5(md5(params) + secret_key)
                     */
                    String preSign = uid + roleName + roleLevel + gid + serverId + serverName + imei + key + api_key;
                    // preSign joins the nine values in this order with no separator, and
                    // secret_key is appended before the outer hash. phone_sim, phone_id and a are
                    // put after signing and are not covered; reordering the concatenation changes
                    // the signature.
                    String sign = md5(md5(preSign) + secret_key);
                    roleParams.put("sign", sign);
                    roleParams.put("phone_sim", phone_sim);
                    roleParams.put("phone_id", phone_id);
                    roleParams.put("a", "1");

                    responseMap = new HashMap<>();
                    responseMap = sendPOSTRequestForCode(path, roleParams, "UTF-8");
                    // Any code other than "1", including a missing one, toasts the server's mes
                    // text and finishes; on "1" nothing further happens.
                    if (!"1".equals(responseMap.get("code"))) {
                        // The toast and finish are posted to the main looper because this code
                        // runs on the worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(context, responseMap.get("mes"));
                                finish();
                            }
                        });
                    }

                }
            }).start();

        }else {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    Map<String,String> checkParams = new HashMap<>();

                    checkParams.put("server",server);
                    checkParams.put("sdk",sdk);
                    checkParams.put("receive",receive);
                    checkParams.put("send",send);
                    checkParams.put("gid",gid);
                    checkParams.put("num",imei);
                    // attach is sent as an empty value and is not part of the signature, which
                    // covers server, sdk, receive, send, gid, imei and api_key in that order.
                    checkParams.put("attach","");
                    checkParams.put("api_key",api_key);
                    String sign = md5(md5(server+sdk+receive+send+gid+imei+api_key)+secret_key);
                    checkParams.put("sign",sign);

                    UrlInfo urlInfo = new UrlInfo();
                    String path = urlInfo.getCHECKPATH();

                    // The process exit follows only after this post returns. By then the main
                    // thread has usually already shown the toast and finished the activity.
                    sendPOSTRequestForCheck(path,checkParams,"UTF-8");
                    // The app exits once the check has been posted.
                    System.exit(0);
                }
            }).start();

            // Runs right after the thread is started, not after the check request completes.
            Log.i("okwan-log-tag","角色信息异常！");
            ToastUtils.showToast(context,"角色信息异常！");
            finish();
        }


    }

}
