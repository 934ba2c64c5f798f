/*
 * Registration screen that checks the account and password on the UI thread, then sends a signed
 * register request on a background thread. A successful reply is saved across several preference
 * files and in the user store through addUser, and control then either moves to phone binding or
 * is passed back by broadcasts before the screen closes. A failed reply shows the server's
 * message. Returning from the protocol screen sets or clears the agreement box.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KxwRegisterActivity extends KxwBaseActivity {

    private static final String LOGININFO = "loginInfo";
    /**
     * Request code for the protocol screen; onActivityResult acts only on results with this code.
     */
    private static final int REQUEST_CAL = 1;
    private UrlInfo urlInfo = new UrlInfo();
    private ImageView kxw_ivBack;
    private TextView kxw_tvRegister;
    private EditText kxw_etNumber;
    private EditText kxw_etPwd;
    private Button kxw_btnRegister;
    private CheckBox kxw_cbAgree;
    private TextView kxw_tvProtocol;
    private SharedPreferences sp;
    private Map<String, String> loginInfoMap;
    private Map<String, String> requestParams;
    private Map<String, String> responseMap;
    private SharedPreferences sharedPreferences;
    /**
     * Preference file names used below: loginName and uid are saved to separate files, and
     * judgeInfo records "2" after a registration.
     */
    private static final String LOGINNAME = "loginName";
    private static final String UIDINFO = "uidInfo";
    private static final String JUDGEINFO = "judgeInfo";
    private SharedPreferences sPreferences;
    private UserInfo userInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked by the current orientation, both layouts being resolved by name at
        // runtime.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_register_land", "layout", getPackageName()));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_register_port", "layout", getPackageName()));
        }
        initView();
        initListener();
    }

    public void initView() {
        kxw_tvProtocol = (TextView) findViewById(getResources().getIdentifier("kxw_tv_protocol", "id", getPackageName()));
        kxw_ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        kxw_tvRegister = (TextView) findViewById(getResources().getIdentifier("kxw_tv_register", "id", getPackageName()));
        kxw_etNumber = (EditText) findViewById(getResources().getIdentifier("kxw_et_number", "id", getPackageName()));
        kxw_etPwd = (EditText) findViewById(getResources().getIdentifier("kxw_et_pwd", "id", getPackageName()));
        kxw_btnRegister = (Button) findViewById(getResources().getIdentifier("kxw_btn_register", "id", getPackageName()));
        kxw_cbAgree = (CheckBox) findViewById(getResources().getIdentifier("kxw_cb_agree", "id", getPackageName()));
    }

    public void initListener() {
        kxw_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kxw_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = kxw_etNumber.getText().toString().trim();
                String pwd = kxw_etPwd.getText().toString().trim();
                // Checks run in this order, agreement, non-empty fields, account format, password
                // format, and the first one that fails shows a toast and stops.
                boolean checked = kxw_cbAgree.isChecked();
                if (checked) {
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                        // The whole string must be 6 to 20 letters, digits or underscores:
                        // "abc_12" passes, while "abc" and "abc-123" fail; the password is held to
                        // the same pattern.
                        String regex = "[a-zA-Z_0-9]{6,20}";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(account);
                        Matcher matcher2 = pattern.matcher(pwd);
                        if (matcher.matches()) {
                            if (matcher2.matches()) {
                                // Each valid click starts a new thread running the same request.
                                new Thread(runnable).start();
                            } else {
                                showToast("\u5bc6\u7801\u683c\u5f0f\u4e0d\u5339\u914d");
                            }
                        } else {
                            showToast("\u8d26\u53f7\u683c\u5f0f\u4e0d\u5339\u914d");
                        }
                    } else {
                        showToast("\u8d26\u53f7\u6216\u5bc6\u7801\u4e3a\u7a7a");
                    }

                } else {
                    showToast("\u672a\u540c\u610f\u7528\u6237\u534f\u8bae");
                }
            }
        });
        kxw_tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KxwRegisterActivity.this, KxwProtocolActivity.class);
                startActivityForResult(intent, REQUEST_CAL);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "1" result checks the agreement box, "2" clears it, and any other value leaves it as
        // it was.
        if (requestCode == REQUEST_CAL && resultCode == RESULT_OK) {
            String result = data.getStringExtra("data");
            if (result.equals("1")) {
                kxw_cbAgree.setChecked(true);
            } else if (result.equals("2")) {
                kxw_cbAgree.setChecked(false);
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The fields are read again here, so the request uses their text at the moment the
            // thread runs.
            String number = kxw_etNumber.getText().toString().trim();
            String pwd = kxw_etPwd.getText().toString().trim();
            String path = urlInfo.getREGISTERPATH();
            // Address comes from the "sign" preferences and is empty when none was stored.
            String address = getSharedPreferences("sign", Context.MODE_PRIVATE).getString("address", "");
            String attach = readFile();
            sp = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
            loginInfoMap = new HashMap<>();
            // Missing gid, api_key or secret_key come back as null, which the concatenation below
            // writes as the text "null".
            loginInfoMap = (Map<String, String>) sp.getAll();
            String gid = loginInfoMap.get("gid");
            String api_key = loginInfoMap.get("api_key");
            String secret_key = loginInfoMap.get("secret_key");
            requestParams = new HashMap<>();
            requestParams.put("loginName", number);
            requestParams.put("password",  pwd);
            requestParams.put("num", address);
            requestParams.put("gid", gid);
            requestParams.put("api_key", api_key);
            requestParams.put("attach", attach);
            // The sign is md5 of these fields joined in exactly this order, then md5 again with
            // secret_key appended; secret_key itself is never put in the request, and reordering
            // the fields gives a different sign.
            String preSign = number + pwd + address + gid + api_key + attach;
            String encryptSign = md5(preSign);
            String sign = md5(encryptSign + secret_key);
            requestParams.put("sign", sign);
            String phone_sim=getSimNumber();
            String phone_id=getPhoneId();
            // phone_sim, phone_id and "a" are added after the sign is computed, so they are not
            // part of it.
            requestParams.put("phone_sim", phone_sim);
            requestParams.put("phone_id", phone_id);
            requestParams.put("a", "1");
            responseMap = new HashMap<>();
            responseMap = sendPOSTRequestForRegister(path, requestParams, "UTF-8");
            String code = responseMap.get("code");
            // "1".equals tolerates a reply with no code, which is handled as a failure.
            if ("1".equals(code)) {
                String loginName = responseMap.get("loginName");
                sharedPreferences = getSharedPreferences(LOGINNAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("loginName", loginName);
                // commit writes synchronously, which is acceptable here because this runs off the
                // UI thread.
                edit.commit();
                String uid = responseMap.get("uid");
                sp = getSharedPreferences(UIDINFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit1 = sp.edit();
                edit1.putString("uid", uid);
                edit1.commit();
                String key = responseMap.get("key");
                userInfo.setGid(gid);
                userInfo.setLoginName(loginName);
                userInfo.setUid(uid);
                userInfo.setKey(key);
                // The same gid, loginName, uid and key are also kept through addUser.
                addUser(KxwRegisterActivity.this, userInfo);
                sPreferences = getSharedPreferences(JUDGEINFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = sPreferences.edit();
                edit2.putString("judge", "2");
                edit2.commit();
                String phone=responseMap.get("phone");
                String token=responseMap.get("token");
                String scode = responseMap.get("scode");
                // Timestamp used in the "sdk" extra below, e.g. "2000-01-01 12:00:00".
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date=new Date(System.currentTimeMillis());
                // Only an empty phone string takes this branch; a reply with no phone value goes
                // to the else branch.
                if ("".equals(phone)){
                    String reg = getIntent().getStringExtra("reg");
                    // A "reg" extra of 4, 5, 6 or 7 sends the user on to phone binding with flag
                    // "register"; anything else, or no extra, broadcasts the result at once.
                    if("4".equals(reg) || "5".equals(reg) || "6".equals(reg) || "7".equals(reg)){
                        Intent intent=new Intent(KxwRegisterActivity.this,KxwBindPhoneActivity.class);
                        intent.putExtra("flag","register");
                        intent.putExtra("scode",scode);
                        intent.putExtra("server",responseMap.get("server"));
                        // Fields are joined with "???": "0", scode, loginName, time, address and
                        // "register", e.g. "0???s1???user01???<time>???addr???register".
                        intent.putExtra("sdk","0???"+scode+"???"+loginName+"???"+simpleDateFormat.format(date)+"???"+address+"???"+"register");
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent0=new Intent("dcq");
                        // The "dcq" broadcast is limited to this app's package and sent ordered;
                        // the "finish" broadcast after it carries no package limit.
                        intent0.setPackage(getPackageName());
                        intent0.putExtra("uid","");
                        intent0.putExtra("scode",scode);
                        intent0.putExtra("server",responseMap.get("server"));
                        intent0.putExtra("sdk","0???"+scode+"???"+loginName+"???"+simpleDateFormat.format(date)+"???"+address+"???"+"register");
                        sendOrderedBroadcast(intent0,null);
                        final Intent intent1 = new Intent("finish");
                        sendBroadcast(intent1,null);
                        finish();
                    }
                }else{
                    Intent intent2=new Intent("dcq");
                    intent2.setPackage(getPackageName());
                    intent2.putExtra("uid","");
                    intent2.putExtra("scode",scode);
                    intent2.putExtra("server",responseMap.get("server"));
                    intent2.putExtra("sdk","0???"+scode+"???"+loginName+"???"+simpleDateFormat.format(date)+"???"+address+"???"+"register");
                    sendOrderedBroadcast(intent2,null);
                    final Intent intent3 = new Intent("finish");
                    sendBroadcast(intent3,null);
                    finish();
                }
            } else {
                // The runnable is off the UI thread, so the toast is posted back to it, using the
                // reply's "mes" text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(responseMap.get("mes"));
                    }
                });
            }
        }
    };
}
