/*
 * Shows the last saved login name and, unless the change button is tapped within three seconds,
 * signs that account in again without a password. The delayed task starts a worker thread that
 * looks up the account's uid and key in the saved user list, signs a request with stored
 * credentials and posts it. On a success code it rewrites the saved login name, the uid, the user
 * list entry and the judge flag. It then opens phone binding or sends an ordered "dcq" broadcast
 * inside this app's package, depending on the returned phone and the "reg" extra. On failure it
 * opens the password login screen, and the "reg" extra is passed on to whichever login screen
 * opens next.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwAutoLoginActivity extends KxwBaseActivity{

    private TextView kxw_tvAccount;
    private Button kxw_btnChange;
    private UrlInfo urlInfo = new UrlInfo();
    private UserInfo userInfo = new UserInfo();
    private Map<String, String> requestParams;
    private Map<String, String> responseMap;
    /**
     * These handles are reassigned to different files over time: sharedPreferences to loginName,
     * sp to loginInfo and then uidInfo, sPreferences to judgeInfo.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences sPreferences;
    private SharedPreferences sp;
    private Map<String, String> loginNameMap;
    private static final String UIDINFO = "uidInfo";
    private static final String JUDGEINFO = "judgeInfo";
    private static final String LOGININFO = "loginInfo";
    private static final String LOGINNAME = "loginName";
    private Map<String, String> loginMap;
    /**
     * Holds delayRunnable until it fires, which lets the change button remove it.
     */
    private Handler handler = new Handler();
    private Runnable delayRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the landscape or portrait layout from the orientation at creation; only these two
        // orientation values are handled.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_auto_login_land","layout",getPackageName()));
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_auto_login_port","layout",getPackageName()));
        }
        initView();
        sharedPreferences = getSharedPreferences(LOGINNAME,MODE_PRIVATE);
        loginNameMap = new HashMap<String, String>();
        // The displayed account comes from the loginName file; runnable later reads the name back
        // from this TextView, not from the preference.
        loginNameMap = (Map<String, String>) sharedPreferences.getAll();
        String account = loginNameMap.get("loginName");
        kxw_tvAccount.setText(account);

        delayRunnable = new Runnable() {
            @Override
            public void run() {
                new Thread(runnable).start();
            }
        };
        // Sign-in starts 3000 ms after creation; the delayed task only starts a worker thread, so
        // the POST never runs on the main thread.
        handler.postDelayed(delayRunnable,3000);

        kxw_btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the callback only prevents sign-in if the 3 s delay has not yet
                // elapsed; a worker thread that has already started keeps running.
                handler.removeCallbacks(delayRunnable);
                String reg = getIntent().getStringExtra("reg");
                Intent intent = new Intent(KxwAutoLoginActivity.this,KxwAccountLoginActivity.class);
                intent.putExtra("reg",reg);
                startActivity(intent);
                finish();
            }
        });
    }

    public void initView(){
        kxw_tvAccount = (TextView) findViewById(getResources().getIdentifier("kxw_tv_account","id",getPackageName()));
        kxw_btnChange = (Button) findViewById(getResources().getIdentifier("kxw_btn_change","id",getPackageName()));
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String loginName = kxw_tvAccount.getText().toString().trim();
            String path = urlInfo.getSIGNLOGINPATH();
            // imei here comes from the "address" key of the "sign" preferences and defaults to an
            // empty string, while the authentication screen reads it from phoneInformation.
            String imei = getSharedPreferences("sign",MODE_PRIVATE).getString("address","");
            sp = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
            loginMap = new HashMap<>();
            loginMap = (Map<String,String>)sp.getAll();
            String gid = loginMap.get("gid");
            String api_key = loginMap.get("api_key");
            String secret_key = loginMap.get("secret_key");

            List<UserInfo> userList = new ArrayList<UserInfo>();
            userList = getUserList(KxwAutoLoginActivity.this);
            String uid = "", key = "";
            // Prefers an entry matching both login name and gid and stops there, otherwise keeps
            // the last name-only match. Example: entries (a, g1) then (a, g2) with gid g2 first
            // take (a, g1) through the name-only branch, then (a, g2) matches both and breaks. uid
            // and key stay empty if no name matches.
            for (UserInfo user : userList) {
                if (user.getLoginName().equals(loginName) && user.getGid().equals(gid)) {
                    uid = user.getUid();
                    key = user.getKey();
                    break;
                } else if (user.getLoginName().equals(loginName)) {
                    uid = user.getUid();
                    key = user.getKey();
                }
            }

            requestParams = new HashMap<>();
            requestParams.put("uid",uid);
            requestParams.put("num",imei);
            requestParams.put("gid",gid);
            requestParams.put("key",key);
            requestParams.put("api_key",api_key);
            // Signature is MD5 of (MD5 of uid+imei+gid+key+api_key) with secret_key appended;
            // phone_sim, phone_id and "a" are added afterwards and are not covered by it.
            String sign = md5(md5(uid+imei+gid+key+api_key) + secret_key);
            requestParams.put("sign",sign);
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            requestParams.put("phone_sim",phone_sim);
            requestParams.put("phone_id",phone_id);
            requestParams.put("a","1");

            responseMap = new HashMap<>();
            responseMap = sendPOSTRequestForSignLogin(path,requestParams,"UTF-8");
            if ("1".equals(responseMap.get("code"))) {
                String responseLoginName = responseMap.get("loginName");
                // The stored login name is replaced with the name the server returns, and that
                // name is what the next launch of this screen displays.
                sharedPreferences = getSharedPreferences(LOGINNAME,MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("loginName",responseLoginName);
                editor.commit();

                String responseUid = responseMap.get("uid");
                sp = getSharedPreferences(UIDINFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editorUid = sp.edit();
                editorUid.putString("uid",responseUid);
                editorUid.commit();

                String responseKey = responseMap.get("key");
                userInfo.setGid(gid);
                userInfo.setLoginName(responseLoginName);
                userInfo.setUid(responseUid);
                userInfo.setKey(responseKey);
                // Saves the returned uid and key under the current gid through addUser, so later
                // lookups on this screen and on the authentication screen find them.
                addUser(KxwAutoLoginActivity.this,userInfo);

                sPreferences = getSharedPreferences(JUDGEINFO,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sPreferences.edit();
                // judge is set to "2" in judgeInfo after each successful sign-in on this screen.
                editor1.putString("judge","2");
                editor1.commit();

                String phone = responseMap.get("phone");
                String token = responseMap.get("token");
                String scode = responseMap.get("scode");
                // The timestamp for the sdk extra is taken from the device clock at the moment of
                // success.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());

                String reg = getIntent().getStringExtra("reg");
                // Only an empty phone string together with reg "4" to "7" leads to phone binding;
                // a null phone, any other reg, or a non-empty phone sends the login broadcast.
                if ("".equals(phone)) {
                    if ("4".equals(reg) || "5".equals(reg) || "6".equals(reg) || "7".equals(reg)) {
                        Intent intent = new Intent(KxwAutoLoginActivity.this, KxwBindPhoneActivity.class);
                        intent.putExtra("flag", "autoLogin");
                        intent.putExtra("scode", scode);
                        intent.putExtra("server", responseMap.get("server"));
                        // The sdk extra joins "0", scode, the login name, the time, imei and
                        // "accountLogin" with the same fixed separator string between each part.
                        intent.putExtra("sdk",
                                new StringBuilder("0???").append(scode)
                                        .append("???")
                                        .append(responseLoginName)
                                        .append("???")
                                        .append(format.format(date))
                                        .append("???").append(imei)
                                        .append("???")
                                        .append("accountLogin").toString());
                        KxwAutoLoginActivity.this.startActivityForResult(intent, 1);
                        // Finishing right after starting the next screen keeps this screen off the
                        // back stack.
                        KxwAutoLoginActivity.this.finish();
                    } else {
                        // The ordered broadcast is limited to this app's package by setPackage,
                        // and its uid extra is always empty.
                        Intent intent_login = new Intent("dcq");
                        intent_login.setPackage(getPackageName());
                        intent_login.putExtra("uid", "");
                        intent_login.putExtra("scode", scode);
                        intent_login.putExtra("server", responseMap.get("server"));
                        intent_login.putExtra("sdk",
                                new StringBuilder("0???").append(scode)
                                        .append("???").append(responseLoginName)
                                        .append("???")
                                        .append(format.format(date))
                                        .append("???").append(imei)
                                        .append("???")
                                        .append("accountLogin").toString());
                        sendOrderedBroadcast(intent_login, null);
                        KxwAutoLoginActivity.this.finish();
                    }
                } else {
                    // The same broadcast as the branch above, used when the server returns a
                    // non-empty phone.
                    Intent intent_login = new Intent("dcq");
                    intent_login.setPackage(getPackageName());
                    intent_login.putExtra("uid", "");
                    intent_login.putExtra("scode", scode);
                    intent_login.putExtra("server", responseMap.get("server"));
                    intent_login.putExtra("sdk",
                            new StringBuilder("0???").append(scode)
                                    .append("???").append(responseLoginName)
                                    .append("???")
                                    .append(format.format(date))
                                    .append("???").append(imei)
                                    .append("???")
                                    .append("accountLogin").toString());
                    sendOrderedBroadcast(intent_login, null);
                    KxwAutoLoginActivity.this.finish();
                }
            } else {
                // The toast and the activity start need the UI thread, so they are posted with
                // runOnUiThread; the password login screen gets the same "reg" extra.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("自动登录失败，请输入帐号密码！");
                        String reg = getIntent().getStringExtra("reg");
                        Intent intent = new Intent(KxwAutoLoginActivity.this,KxwLoginActivity.class);
                        intent.putExtra("reg",reg);
                        startActivity(intent);
                        KxwAutoLoginActivity.this.finish();
                    }
                });
            }
        }
    };

}
