/*
 * Collects a name and ID card number, checks them locally, and posts them with stored credentials
 * to a real-name verification endpoint. The sure button runs isChinese and then isIDCard, and
 * calls commit only when both pass. commit reads four preference files and the saved user list on
 * a background thread, builds a signed parameter map and posts it. A success code goes through
 * mHandler, which closes the screen with result code 2 and tag "1". The back arrow, the cancel
 * button and the back key all close with result code 2 and tag "0", and server failure messages
 * are shown as toasts on the UI thread.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwAuthenticationActivity extends KxwBaseActivity {

    /**
     * Names of the SharedPreferences files read in commit; each file is read whole through getAll
     * and then queried by key.
     */
    private static final String UIDINFO = "uidInfo";
    private static final String LOGINNAME = "loginName";
    private static final String LOGININFO = "loginInfo";
    private static final String PHONEINFORMATION = "phoneInformation";
    private ImageView ivBack;
    private Button btnCancel;
    private Button btnSure;
    private EditText etName;
    private EditText etCard;
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * Rebuilt on every commit on the worker thread; responseMap is also read later inside the
     * failure Runnable on the UI thread.
     */
    private Map<String,String> requestParams;
    public static final String REGEX_CHINESE = "^[\u4e00-\u9fa5]{1,9}$";// 中文正则

    /**
     * Accepts either exactly 15 digits, or 17 digits followed by a digit or X; isIDCard
     * upper-cases its input first, so a trailing lowercase x also matches.
     */
    public static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";// 身份证正则表达式
    private Map<String,String> responseMap;
    private Map<String,String> uidMap;
    private Map<String,String> loginMap;
    private Map<String, String> phoneMap;
    private Map<String, String> loginNameMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at run time; getIdentifier returns 0 when the host
        // package has no resource with that name.
        setContentView(getResources().getIdentifier("activity_authentication_land", "layout", getPackageName()));
        initView();
        initListener();
    }

    public void initView() {
        // View ids are resolved by name the same way; initView must run before initListener, which
        // dereferences these fields.
        ivBack = findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        etName = findViewById(getResources().getIdentifier("et_name", "id", getPackageName()));
        etCard = findViewById(getResources().getIdentifier("et_id_card", "id", getPackageName()));
        btnCancel = findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
        btnSure = findViewById(getResources().getIdentifier("btn_sure", "id", getPackageName()));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void initListener() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 2 with tag "0" reports that verification did not complete; the
                // cancel button and onBackPressed send the same result.
                Intent data = new Intent();
                data.putExtra("tag","0");
                setResult(2,data);
                finish();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed before any check, so leading or trailing spaces never
                // cause a validation failure.
                String name = etName.getText().toString().trim();
                String card = etCard.getText().toString().trim();
                // Checks run in a fixed order (empty name, empty card, name script, card format)
                // and only the first failure is toasted.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(KxwAuthenticationActivity.this,"请输入您的姓名");
                } else if (TextUtils.isEmpty(card)) {
                    ToastUtils.showToast(KxwAuthenticationActivity.this,"请输入您的身份证");
                } else if (isChinese(name)) {
                    if (isIDCard(card)) {
                        commit(name,card);
                    } else {
                        ToastUtils.showToast(KxwAuthenticationActivity.this,"身份证号码格式不正确！");
                    }
                } else {
                    ToastUtils.showToast(KxwAuthenticationActivity.this,"请输入中文姓名！");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("tag","0");
                setResult(2,data);
                finish();
            }
        });
    }

    /**
     * Returns true only for one run of ideographs in U+4E00 to U+9FA5, or two such runs joined by
     * exactly one U+00B7 or U+2022 character. Two separators in a row, a leading or trailing
     * separator, Latin letters, and an empty string all return false, because each pattern needs
     * at least one ideograph per run.
     */
    public static boolean isChinese(String name) {
        boolean result = true;
        // names with a middle dot must have Chinese characters on both sides of it
        if (!name.contains("\u00b7") && !name.contains("\u2022")) {
            if (!name.matches("^[\\u4e00-\\u9fa5]+$")) {
                result = false;
            }
        } else if (!name.matches("^[\\u4e00-\\u9fa5]+[\u00b7\u2022][\\u4e00-\\u9fa5]+$")) {
            result = false;
        }
        return result;
    }

    public static boolean isIDCard(String idCard) {
        return idCard.toUpperCase().matches(REGEX_ID_CARD);
    }

    /**
     * All work runs on a new thread because it reads preferences and makes a blocking POST; name
     * and card are final so the anonymous Runnable can capture them.
     */
    public void commit(final String name, final String card) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = urlInfo.getREALNAMEPATH();
                //uid
                SharedPreferences sharedPreferences = getSharedPreferences(UIDINFO, Context.MODE_PRIVATE);
                uidMap = new HashMap<>();
                uidMap = (Map<String, String>) sharedPreferences.getAll();
                //请求参数
                String uid = uidMap.get("uid");
                //loginInfo
                SharedPreferences sPreferences = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
                loginMap = new HashMap<>();
                loginMap = (Map<String, String>) sPreferences.getAll();
                //请求参数
                String gid = loginMap.get("gid");
                String api_key = loginMap.get("api_key");
                String secret_key = loginMap.get("secret_key");
                //phoneInformation
                SharedPreferences sps = getSharedPreferences(PHONEINFORMATION, Context.MODE_PRIVATE);
                phoneMap = new HashMap<>();
                phoneMap = (Map<String, String>) sps.getAll();
                //请求参数
                String imei = phoneMap.get("imei");
                String phone_sim = phoneMap.get("phone_sim");
                String phone_id = phoneMap.get("phone_id");
                //loginName
                SharedPreferences sp = getSharedPreferences(LOGINNAME, Context.MODE_PRIVATE);
                loginNameMap = new HashMap<>();
                loginNameMap = (Map<String, String>) sp.getAll();
                String loginName = loginNameMap.get("loginName");

                //请求参数
                List<UserInfo> userList = new ArrayList<UserInfo>();
                userList = getUserList(KxwAuthenticationActivity.this);
                String key = "";
                // Picks the key of a saved account whose login name and gid both equal the stored
                // values; if several match, the last one wins, and key stays empty when none
                // match.
                for (UserInfo user : userList) {
                    if (user.getLoginName().equals(loginName) && user.getGid().equals(gid)) {
                        key = user.getKey();
                    }
                }
                requestParams = new HashMap<>();
                requestParams.put("uid",uid);
                requestParams.put("name",name);
                requestParams.put("card",card);
                requestParams.put("num",imei);
                requestParams.put("gid",gid);
                requestParams.put("key",key);
                requestParams.put("api_key",api_key);
                requestParams.put("attach","authentication");
                //signature
                String sign = md5(md5(uid+name+card+imei+gid+key+api_key+"authentication") + secret_key);
                requestParams.put("sign",sign);

                requestParams.put("phone_sim",phone_sim);
                requestParams.put("phone_id",phone_id);
                requestParams.put("a","1");

                responseMap = new HashMap<>();
                responseMap = sendPOSTRequestForCode(path, requestParams, "UTF-8");
                // Only the exact string "1" under "code" counts as success; any other value, or no
                // code at all, takes the failure branch.
                if ("1".equals(responseMap.get("code"))) {
                    // Success goes through mHandler, so the toast, setResult and finish run on the
                    // thread that owns the handler rather than on this worker.
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's "mes" text is both logged and toasted, and the screen
                            // stays open so the user can correct the input and try again.
                            Log.i("okwan-log-tag",responseMap.get("mes"));
                            ToastUtils.showToast(KxwAuthenticationActivity.this,responseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor during field initialization, so it binds to the
     * Looper of the thread that constructs the activity; only what == 0 is handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(KxwAuthenticationActivity.this,"实名认证成功！");
                    Intent data = new Intent();
                    // Tag "1" with the same result code 2 tells the caller that verification
                    // succeeded.
                    data.putExtra("tag","1");
                    setResult(2,data);
                    finish();
                    break;
            }
        }
    };

    /**
     * Replaces the default back behaviour so the back key delivers the same cancel result as the
     * cancel button.
     */
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("tag","0");
        setResult(2,data);
        finish();
    }
}
