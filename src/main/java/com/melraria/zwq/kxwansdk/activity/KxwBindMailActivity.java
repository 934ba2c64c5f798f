/*
 * Lets a signed-in user bind an email address in two steps. The first step asks the server to send
 * a verification code, and the second submits that code. The button handlers check the input on
 * the UI thread and then start getCode or commit. Each of those builds a signed POST request on a
 * new thread, using values read from several SharedPreferences files and the stored user list.
 * getCode must succeed first, because it sets time to "1" and stores codeToken, and the confirm
 * button and commit depend on both. Results return to the UI through mHandler or runOnUiThread,
 * and every exit finishes with result code 1 and a "tag" extra.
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

import com.melraria.zwq.kxwansdk.utils.TimeCount;
import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定邮箱界面的Activity
 */

public class KxwBindMailActivity extends KxwBaseActivity {
    /**
     * Names of the SharedPreferences files that the worker threads read the device, uid, login and
     * login-name values from.
     */
    private static final String PHONEINFORMATION = "phoneInformation";
    private static final String UIDINFO = "uidInfo";
    private static final String LOGININFO = "loginInfo";
    private static final String LOGINNAME = "loginName";
    private ImageView ivBack;
    private EditText etMail;
    private EditText etCode;
    private Button btnCancel;
    private Button btnSure;
    private Button btnGet;
    /**
     * Supplies the endpoint paths: getEMAILCODEPATH for the code request and getBINDMAILPATH for
     * the binding submission.
     */
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * Each getCode run replaces these maps. The commit* maps below are a separate set that only
     * commit writes, so the two flows do not share map fields.
     */
    private Map<String, String> uidInfoMap;
    private Map<String, String> loginInfoMap;
    private Map<String, String> loginNameMap;
    private Map<String, String> requestParams;
    private Map<String, String> responseMap;
    private Map<String, String> phoneInformationMap;
    private Map<String, String> commitUidInfoMap;
    private Map<String, String> commitLoginInfoMap;
    private Map<String, String> commitLoginNameMap;
    private Map<String, String> commitRequestParams;
    private Map<String, String> commitResponseMap;
    /**
     * Holds the server's codeToken from the last successful getCode. commit sends it unchanged and
     * also puts it in the signed string, so it stays empty until a code request succeeds.
     */
    private String codeToken = "";
    /**
     * Acts as a gate: "0" until getCode gets code "1" back from the server, then "1" for the rest
     * of the activity's life. The confirm button refuses to submit while it is "0".
     */
    private String time = "0";
    /**
     * Created in a field initializer while the activity is constructed, so it is bound to the main
     * thread's Looper. Worker threads post here to touch UI and finish the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by commit after the server accepts the binding.
                case 0:
                    ToastUtils.showToast(
                            KxwBindMailActivity.this, "绑定邮箱成功！");
                    Intent intent = new Intent();
                    intent.putExtra("tag", "1");
                    // tag "1" tells the caller that a binding succeeded. Back and cancel return
                    // the same result code 1 with tag "0".
                    KxwBindMailActivity.this.setResult(1, intent);
                    KxwBindMailActivity.this.finish();
                    break;
                // Posted by getCode when the server reports that the code email was sent.
                case 1:
                    ToastUtils.showToast(KxwBindMailActivity.this, "邮件已发送");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and the view ids below are looked up by name at runtime instead of through R
        // constants, so resource names in the host package must match these strings.
        setContentView(getResources().getIdentifier("activity_bind_mail_land", "layout", getPackageName()));
        initView();
        initListener();
    }

    public void initView() {
        ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        etMail = (EditText) findViewById(getResources().getIdentifier("et_mail", "id", getPackageName()));
        etCode = (EditText) findViewById(getResources().getIdentifier("et_code", "id", getPackageName()));
        btnCancel = (Button) findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
        btnSure = (Button) findViewById(getResources().getIdentifier("btn_sure", "id", getPackageName()));
        btnGet = (Button) findViewById(getResources().getIdentifier("btn_get", "id", getPackageName()));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void initListener() {
        // Back arrow, cancel button and system back all end the same way: result code 1 with tag
        // "0".
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag", "0");
                KxwBindMailActivity.this.setResult(1, intent);
                KxwBindMailActivity.this.finish();
            }
        });
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before it is validated, and that same trimmed value is
                // what gets sent.
                String mail = etMail.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    ToastUtils.showToast(KxwBindMailActivity.this, "请输入邮箱地址");

                } else if (isEmail(mail)) {
                    getCode(mail);
                    // The timer (60000 ms total, 1000 ms step, bound to btnGet) starts as soon as
                    // the request thread is launched, before any reply. It therefore runs whether
                    // or not the code request succeeds.
                    TimeCount count = new TimeCount(KxwBindMailActivity.this, 60000, 1000, btnGet);
                    count.start();
                } else {
                    ToastUtils.showToast(KxwBindMailActivity.this, "邮箱格式不正确！");
                }
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting is allowed only after a successful code request has set time to "1".
                // Otherwise the user is told to get a code first.
                if (KxwBindMailActivity.this.time.equals("1")) {
                    String mail = etMail.getText().toString().trim();
                    String code = etCode.getText().toString().trim();
                    if (TextUtils.isEmpty(mail)) {
                        ToastUtils.showToast(KxwBindMailActivity.this, "请输入邮箱地址");

                    } else if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast(KxwBindMailActivity.this, "请输入验证码");
                    } else {
                        commit(mail, code);
                    }
                } else {
                    ToastUtils.showToast(KxwBindMailActivity.this, "请先获取验证码！");

                }
            }
        });
        // Cancel returns the same "tag" value as back.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag", "0");
                KxwBindMailActivity.this.setResult(1, intent);
                KxwBindMailActivity.this.finish();
            }
        });
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(strPattern)) {
            return false;
        } else {
            return strEmail.matches(strPattern);
        }
    }

    /**
     * Runs entirely on a new thread. It reads the stored credentials, finds this user's key, signs
     * the request and POSTs it to the email-code endpoint. On success it updates time and
     * codeToken.
     */
    public void getCode(final String mail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = KxwBindMailActivity.this.urlInfo.getEMAILCODEPATH();

                // For this request, "num" comes from the "address" entry of the "sign"
                // preferences, not from the phoneInformation file that commit uses.
                SharedPreferences sharedPreferences = getSharedPreferences("sign", MODE_PRIVATE);
                String imei = sharedPreferences.getString("address", "");
                SharedPreferences preferences = getSharedPreferences(UIDINFO,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.uidInfoMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.uidInfoMap = (Map<String, String>) preferences.getAll();
                String uid = KxwBindMailActivity.this.uidInfoMap.get("uid");
                SharedPreferences sp = getSharedPreferences(LOGININFO,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.loginInfoMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.loginInfoMap = (Map<String, String>) sp.getAll();
                String gid = KxwBindMailActivity.this.loginInfoMap.get("gid");
                String api_key = KxwBindMailActivity.this.loginInfoMap.get("api_key");
                String secret_key = KxwBindMailActivity.this.loginInfoMap.get("secret_key");
                SharedPreferences sp2 = getSharedPreferences(LOGINNAME,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.loginNameMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.loginNameMap = (Map<String, String>) sp2.getAll();
                String loginName = KxwBindMailActivity.this.loginNameMap.get("loginName");
                ArrayList<String> list = new ArrayList<String>();
                List<UserInfo> listUser = getUserList(KxwBindMailActivity.this);
                String key = "";
                // The loop does not break, so if several stored users match both loginName and
                // gid, the last one's key wins. If none match, key stays "".
                for (UserInfo use : listUser) {
                    if (use.getLoginName().equals(loginName) && use.getGid().equals(gid)) {
                        key = use.getKey();
                    }
                }
                KxwBindMailActivity.this.requestParams = new HashMap<>();
                KxwBindMailActivity.this.requestParams.put("uid", uid);
                KxwBindMailActivity.this.requestParams.put("email", mail);
                KxwBindMailActivity.this.requestParams.put("num", imei);
                KxwBindMailActivity.this.requestParams.put("gid", gid);
                KxwBindMailActivity.this.requestParams.put("key", key);
                KxwBindMailActivity.this.requestParams.put("api_key", api_key);
                KxwBindMailActivity.this.requestParams.put("attach", "extra_item");
                KxwBindMailActivity.this.requestParams.put("action", "bindEmail");
                // sign is md5 of (md5 of the concatenated field values plus the action name)
                // followed by secret_key. String concatenation turns any null value into the text
                // "null" here, while the map itself holds null for that field.
                String sign = KxwBindMailActivity.md5(KxwBindMailActivity.md5(uid + mail + imei + gid + key + api_key + "extra_item" + "bindEmail") + secret_key);
                KxwBindMailActivity.this.requestParams.put("sign", sign);
                // "a" is added after the signature is computed, so it is not part of the signed
                // string.
                KxwBindMailActivity.this.requestParams.put("a", "1");
                KxwBindMailActivity.this.responseMap = new HashMap<String, String>();
                KxwBindMailActivity.this.responseMap = sendPOSTRequestForUserCode(path, KxwBindMailActivity.this.requestParams, "UTF-8");
                // Calling equals on the literal means a reply with no "code" entry counts as
                // failure instead of throwing.
                if ("1".equals(KxwBindMailActivity.this.responseMap.get("code"))) {
                    // time and codeToken are set before the message is posted, so both are already
                    // in place when the user can act on the "sent" toast.
                    KxwBindMailActivity.this.time = "1";
                    KxwBindMailActivity.this.codeToken = KxwBindMailActivity.this.responseMap.get("codeToken");
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    // This is a worker thread: the toast is shown on the UI thread, and this
                    // thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("okwan-log-tag", KxwBindMailActivity.this.responseMap.get("mes"));
                            ToastUtils.showToast(KxwBindMailActivity.this, KxwBindMailActivity.this.responseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Uses the same credential lookup and signing scheme as getCode. It also adds the user's code,
     * the codeToken kept from getCode and phone identifiers, then POSTs to the bind endpoint and
     * reports the outcome.
     */
    public void commit(final String mail, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = KxwBindMailActivity.this.urlInfo.getBINDMAILPATH();
                SharedPreferences sps = getSharedPreferences(PHONEINFORMATION,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.phoneInformationMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.phoneInformationMap = (Map<String, String>) sps.getAll();
                // In this request, "num" comes from the phoneInformation file's "imei" entry.
                String imei = KxwBindMailActivity.this.phoneInformationMap.get("imei");
                String phone_sim = KxwBindMailActivity.this.phoneInformationMap.get("phone_sim");
                String phone_id = KxwBindMailActivity.this.phoneInformationMap.get("phone_id");
                SharedPreferences preferences = getSharedPreferences(UIDINFO,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.commitUidInfoMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.commitUidInfoMap = (Map<String, String>) preferences.getAll();
                String uid = KxwBindMailActivity.this.commitUidInfoMap.get("uid");
                SharedPreferences sp = getSharedPreferences(LOGININFO,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.commitLoginInfoMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.commitLoginInfoMap = (Map<String, String>) sp.getAll();
                String gid = KxwBindMailActivity.this.commitLoginInfoMap.get("gid");
                String api_key = KxwBindMailActivity.this.commitLoginInfoMap.get("api_key");
                String secret_key = KxwBindMailActivity.this.commitLoginInfoMap.get("secret_key");
                SharedPreferences sp2 = getSharedPreferences(LOGINNAME,
                        Context.MODE_PRIVATE);//得到preferences
                KxwBindMailActivity.this.commitLoginNameMap = new HashMap();
                //取得所有的类容，也可以用getXXX(key)，获得一个值
                KxwBindMailActivity.this.commitLoginNameMap = (Map<String, String>) sp2.getAll();
                String loginName = KxwBindMailActivity.this.commitLoginNameMap.get("loginName");
                ArrayList<String> list = new ArrayList<String>();
                List<UserInfo> listUser = getUserList(KxwBindMailActivity.this);
                String key = "";
                for (UserInfo use : listUser) {
                    if (use.getLoginName().equals(loginName) && use.getGid().equals(gid)) {
                        key = use.getKey();
                    }
                }
                KxwBindMailActivity.this.commitRequestParams = new HashMap<>();
                KxwBindMailActivity.this.commitRequestParams.put("uid", uid);
                KxwBindMailActivity.this.commitRequestParams.put("email", mail);
                KxwBindMailActivity.this.commitRequestParams.put("num", imei);
                KxwBindMailActivity.this.commitRequestParams.put("gid", gid);
                KxwBindMailActivity.this.commitRequestParams.put("code", code);
                KxwBindMailActivity.this.commitRequestParams.put("codeToken", KxwBindMailActivity.this.codeToken);
                KxwBindMailActivity.this.commitRequestParams.put("key", key);
                KxwBindMailActivity.this.commitRequestParams.put("api_key", api_key);
                KxwBindMailActivity.this.commitRequestParams.put("attach", "extra_item");
                // The signed string ends with "extra_item" and has no action name. No "action"
                // parameter is sent in this request, unlike getCode.
                String sign = KxwBindMailActivity.md5(KxwBindMailActivity.md5(uid + mail + imei + gid + code + KxwBindMailActivity.this.codeToken + key + api_key + "extra_item") + secret_key);
                KxwBindMailActivity.this.commitRequestParams.put("sign", sign);
                // phone_sim, phone_id and "a" are added after signing, so they are not part of the
                // signed string.
                KxwBindMailActivity.this.commitRequestParams.put("phone_sim", phone_sim);
                KxwBindMailActivity.this.commitRequestParams.put("phone_id", phone_id);
                KxwBindMailActivity.this.commitRequestParams.put("a", "1");
                KxwBindMailActivity.this.commitResponseMap = new HashMap<String, String>();
                // Uses sendPOSTRequestForCode, a different POST helper from the
                // sendPOSTRequestForUserCode call in getCode.
                KxwBindMailActivity.this.commitResponseMap = sendPOSTRequestForCode(path, KxwBindMailActivity.this.commitRequestParams, "UTF-8");
                // Only code "1" finishes the activity, through mHandler case 0. Any other reply
                // leaves the screen open and shows the server's "mes" text.
                if ("1".equals(KxwBindMailActivity.this.commitResponseMap.get("code"))) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else {
                    // Same pattern as the failure path in getCode: the toast goes to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("okwan-log-tag", KxwBindMailActivity.this.commitResponseMap.get("mes"));
                            ToastUtils.showToast(KxwBindMailActivity.this, KxwBindMailActivity.this.commitResponseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does not call super, so finish() is what closes the screen. It returns result code 1 with
     * tag "0", the same as the cancel button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("tag", "0");
        setResult(1, intent);
        finish();
    }
}
