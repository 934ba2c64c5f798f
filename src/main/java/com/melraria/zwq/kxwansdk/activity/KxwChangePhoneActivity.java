/*
 * Shows the phone number passed in by the caller, read-only, and requires a verification code for
 * it before handing over to KxwBindPhoneActivity. Tapping Get checks the number and runs getCode
 * on a worker thread. getCode builds a signed request from values kept in SharedPreferences; on
 * success it stores codeToken, sets time to "1" and posts a message so the handler starts the
 * countdown on the Get button. Tapping Sure is refused until time is "1". After that, commit sends
 * the code and codeToken in a similarly signed request and, on success, opens KxwBindPhoneActivity
 * with the returned token. Server failures show the response's mes text on the UI thread.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KxwChangePhoneActivity extends KxwBaseActivity {
    private EditText etNumber;
    private EditText etCode;
    private Button btnCancel;
    private Button btnSure;
    private Button btnGet;
    /**
     * Supplies the two endpoint paths: getUSERCODEPATH for the code request and
     * getVISITORPHONEPATH for the commit.
     */
    private UrlInfo urlInfo = new UrlInfo();
    private Map<String, String> requestMap;
    private Map<String, String> responseMap;
    private Map<String, String> uidInfoMap;
    private static final String UIDINFO = "uidInfo";
    private Map<String, String> loginInfoMap;
    private SharedPreferences sp;
    private static final String LOGININFO = "loginInfo";
    private Map<String, String> commitUidMap;
    private Map<String, String> commitLoginInfoMap;
    private Map<String, String> commitRequestMap;
    private Map<String, String> commitResponseMap;
    /**
     * Empty until a code request succeeds; it is then sent in the commit request and is part of
     * the commit signature.
     */
    private String codeToken = "";
    private ImageView ivBack;
    /**
     * Gate for the Sure button: "0" until getCode gets a response whose code is "1", then "1". The
     * only assignments are this initializer and the one in getCode.
     */
    private String time = "0";
    private Map<String, String> loginNameMap;
    private static final String LOGINNAME = "loginName";
    private Map<String, String> commitLoginNameMap;


    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper. handleMessage therefore runs on the UI thread even though the message is sent
     * from getCode's worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Re-enables the button that the Get click listener disabled. TimeCount is
                    // then started with 60000, 1000 and the button itself.
                    btnGet.setClickable(true);
                    TimeCount timeCount = new TimeCount(KxwChangePhoneActivity.this,
                            60000, 1000, btnGet);
                    timeCount.start();
                    ToastUtils.showToast(KxwChangePhoneActivity.this, "验证码已发送");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime and is always the landscape variant, whatever
        // the orientation.
        setContentView(getResources().getIdentifier("activity_change_phone_land", "layout", getPackageName()));
        initView();
        initListener();
    }

    public void initView() {
        ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        etNumber = (EditText) findViewById(getResources().getIdentifier("et_number", "id", getPackageName()));
        etCode = (EditText) findViewById(getResources().getIdentifier("et_code", "id", getPackageName()));
        btnCancel = (Button) findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
        btnSure = (Button) findViewById(getResources().getIdentifier("btn_sure", "id", getPackageName()));
        btnGet = (Button) findViewById(getResources().getIdentifier("btn_get", "id", getPackageName()));

        String phoneNum = getIntent().getStringExtra("phoneNum");
        etNumber.setText(phoneNum);
        // The current number is shown read-only
        etNumber.setEnabled(false);
        etNumber.setFocusable(false);
        etNumber.setKeyListener(null);

        // Puts the cursor after the last digit. The caller must supply the phoneNum extra, because
        // length() is called on it.
        etNumber.setSelection(phoneNum.length());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = etNumber.getText().toString().trim();

                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showToast(KxwChangePhoneActivity.this, "请输入您的手机号");
                } else {
                    if (KxwChangePhoneActivity.isTelPhoneNumber(number)) {
                        getCode(number);
                        // Disabled right after the request starts so further taps do nothing. It
                        // is made clickable again either by the handler on success or by the
                        // failure runnable in getCode.
                        btnGet.setClickable(false);
                    } else {
                        ToastUtils.showToast(KxwChangePhoneActivity.this, "手机号码格式不正确！");
                    }
                }
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the commit until a code request has succeeded; before that only the
                // prompt to get a code is shown.
                if (time.equals("1")) {
                    String number = etNumber.getText().toString().trim();

                    String code = etCode.getText().toString().trim();
                    if (TextUtils.isEmpty(number)) {
                        ToastUtils.showToast(KxwChangePhoneActivity.this, "请输入正确的手机号");
                    } else if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast(KxwChangePhoneActivity.this, "请输入验证码");
                    } else {
                        commit(number, code);
                    }
                } else {
                    ToastUtils.showToast(KxwChangePhoneActivity.this, "请先获取验证码！");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Accepts exactly 11 digits starting with 1, then 3-9, then nine more digits. For example,
     * "13812345678" passes, "12812345678" fails on the second digit, and "+8613812345678" fails
     * the length check before the regex runs.
     */
    public static boolean isTelPhoneNumber(String mobiles) {
        boolean flag = false;
        if (mobiles != null && mobiles.length() == 11) {
            // 正则表达式
            Pattern pattern = Pattern.compile("^1[3-9][0-9]\\d{8}$");
            Matcher matcher = pattern.matcher(mobiles);
            flag = matcher.matches();
        }
        return flag;
    }

    public void getCode(final String number) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = "";
                // A leading "+86" is removed so only the national number is sent and signed.
                if (number.startsWith("+86")) {
                    phone = number.substring(3);
                } else {
                    phone = number;
                }
                String path = urlInfo.getUSERCODEPATH();
                // Read from the "sign" preferences under the key "address"; an absent entry gives
                // "".
                String num = getSharedPreferences("sign", MODE_PRIVATE).
                        getString("address", "");
                SharedPreferences preferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
                uidInfoMap = new HashMap<String, String>();
                // getAll returns every entry in the uidInfo file, and its values are read here as
                // strings.
                uidInfoMap = (Map<String, String>) preferences.getAll();
                String uid = uidInfoMap.get("uid");
                sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
                loginInfoMap = new HashMap<String, String>();
                loginInfoMap = (Map<String, String>) sp.getAll();
                String gid = loginInfoMap.get("gid");
                String api_key = loginInfoMap.get("api_key");
                String secret_key = loginInfoMap.get("secret_key");

                SharedPreferences sp2 = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
                loginNameMap = new HashMap<String, String>();
                loginNameMap = (Map<String, String>) sp2.getAll();
                String loginName = loginNameMap.get("loginName");
                List<UserInfo> userList = new ArrayList<UserInfo>();
                userList = getUserList(KxwChangePhoneActivity.this);
                String key = "";
                // The whole list is scanned, so when several users match both loginName and gid,
                // the last one's key wins. With no match, key stays "".
                for (UserInfo user : userList) {
                    if (user.getLoginName().equals(loginName)) {
                        if (user.getGid().equals(gid)) {
                            key = user.getKey();
                        }
                    }
                }

                requestMap = new HashMap<String, String>();
                requestMap.put("uid", uid);
                requestMap.put("phone", phone);
                requestMap.put("num", num);
                requestMap.put("gid", gid);
                requestMap.put("key", key);
                requestMap.put("api_key", api_key);
                requestMap.put("attach", "extra_item");
                requestMap.put("action", "visitorPhone");
                // The fields are joined without separators in the same order they were put, and
                // md5 is applied to that string. md5 is applied again to the result joined with
                // secret_key. For example, uid "7" and phone "13812345678" make the joined string
                // start "713812345678". The sign and "a" entries are not part of the hash.
                String sign = md5(md5(uid + phone + num + gid + key + api_key + "extra_item" + "visitorPhone") + secret_key);
                requestMap.put("sign", sign);
                requestMap.put("a", "1");
                responseMap = new HashMap<String, String>();
                responseMap = sendPOSTRequestForUserCode(path, requestMap, "UTF-8");

                // Written as "1".equals so that a missing code entry falls into the failure branch
                // instead of throwing.
                if ("1".equals(responseMap.get("code"))) {
                    // time and codeToken are set before the message is sent, so the Sure gate is
                    // open by the time the countdown starts.
                    time = "1";
                    codeToken = responseMap.get("codeToken");
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                } else {
                    // The button and the toast are handled on the UI thread, and this worker
                    // thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGet.setClickable(true);
                            ToastUtils.showToast(KxwChangePhoneActivity.this,
                                    responseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }

    public void commit(final String number, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = "";
                // The stripped phone is not put into the commit request; the server gets the code,
                // codeToken and the stored identity values.
                if (number.startsWith("+86")) {
                    phone = number.substring(3);
                } else {
                    phone = number;
                }
                String path = urlInfo.getVISITORPHONEPATH();
                String num = getSharedPreferences("sign", MODE_PRIVATE).
                        getString("address", "");
                SharedPreferences preferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
                commitUidMap = new HashMap<String, String>();
                commitUidMap = (Map<String, String>) preferences.getAll();
                String uid = commitUidMap.get("uid");
                sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
                commitLoginInfoMap = new HashMap<String, String>();
                commitLoginInfoMap = (Map<String, String>) sp.getAll();
                String gid = commitLoginInfoMap.get("gid");
                String api_key = commitLoginInfoMap.get("api_key");
                String secret_key = commitLoginInfoMap.get("secret_key");

                SharedPreferences sp2 = getSharedPreferences(LOGINNAME, MODE_PRIVATE);
                commitLoginNameMap = new HashMap<String, String>();
                commitLoginNameMap = (Map<String, String>) sp2.getAll();
                String loginName = commitLoginNameMap.get("loginName");
                List<UserInfo> userList = new ArrayList<UserInfo>();
                userList = getUserList(KxwChangePhoneActivity.this);
                String key = "";
                for (UserInfo user : userList) {
                    if (user.getLoginName().equals(loginName)) {
                        if (user.getGid().equals(gid)) {
                            key = user.getKey();
                        }
                    }
                }

                commitRequestMap = new HashMap<String, String>();
                commitRequestMap.put("uid", uid);
                commitRequestMap.put("num", num);
                commitRequestMap.put("gid", gid);
                commitRequestMap.put("code", code);
                commitRequestMap.put("codeToken", codeToken);
                commitRequestMap.put("key", key);
                commitRequestMap.put("api_key", api_key);
                commitRequestMap.put("attach", "extra_item");
                // The hash covers uid, num, gid, code, codeToken, key, api_key and "extra_item" in
                // that order. phone_sim, phone_id and "a" are added afterwards and are not part of
                // the signature.
                String sign = md5(md5(uid + num + gid + code + codeToken + key + api_key + "extra_item") + secret_key);
                commitRequestMap.put("sign", sign);
                String phone_sim = getSimNumber();
                String phone_id = getPhoneId();
                commitRequestMap.put("phone_sim", phone_sim);
                commitRequestMap.put("phone_id", phone_id);
                commitRequestMap.put("a", "1");
                commitResponseMap = new HashMap<String, String>();
                commitResponseMap = sendPOSTRequestForDebind(path, commitRequestMap, "UTF-8");

                // On success, the token from the response is handed to KxwBindPhoneActivity with
                // flag "deBind".
                if ("1".equals(commitResponseMap.get("code"))) {
                    String token = commitResponseMap.get("token");
                    Intent intent = new Intent(KxwChangePhoneActivity.this, KxwBindPhoneActivity.class);
                    intent.putExtra("flag", "deBind");
                    intent.putExtra("token", token);
                    startActivity(intent);
                    // Finishing after starting the next screen removes this screen from the back
                    // stack, so Back from the bind screen does not return here.
                    finish();
                } else {
                    // Same pattern as getCode: the toast is shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(KxwChangePhoneActivity.this,
                                    commitResponseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }
}
