/*
 * Shows an account login screen that can also offer registration, visitor login, phone-code login
 * and password reset, with the "reg" intent extra deciding which buttons appear and what follows a
 * successful login. On creation it asks for phone-state and storage permissions at runtime, and
 * once they are granted, or straight away below API 23, it stores a device identifier under
 * "address" in the "sign" preferences. Both login flows read that identifier later. Each flow runs
 * on a new thread and builds a signed parameter map from the entered text, that identifier and the
 * gid, api_key and secret_key values held in the "loginInfo" preferences. On a response code of
 * "1" it saves the returned name and uid, then either opens a follow-up screen or sends the "dcq"
 * ordered broadcast and finishes. A receiver registered in onCreate and removed in onDestroy
 * closes the screen on "finish", "close" or "shut" broadcasts.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KxwLoginActivity extends KxwBaseActivity {
    /**
     * Preference file names. The runnables read gid, api_key and secret_key from LOGININFO, write
     * the login name to LOGINNAME and the uid to UIDINFO, and the account flow also writes a judge
     * value of "2" to JUDGEINFO.
     */
    private static final String LOGINNAME = "loginName";
    private static final String UIDINFO = "uidInfo";
    private static final String LOGININFO = "loginInfo";
    private static final String PHONEINFORMATION = "phoneInformation";
    private static final String JUDGEINFO = "judgeInfo";
    private EditText kxw_etNumber;
    private EditText kxw_etPwd;
    private ImageView kxw_ivDelete;
    private ImageView kxw_ivErro;
    private CheckBox kxw_cbVisible;
    private TextView kxw_tvForget;
    private TextView kxw_tvUdline;
    private TextView kxw_tvErro;
    private TextView kxw_tvPhoneLogin;
    private Button kxw_btnLogin;
    private Button kxw_btnRegister;
    private Button kxw_btnVisitor;
    /**
     * Supplies the endpoint paths for account login and visitor login.
     */
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * Filled on the worker threads. The response maps are fields rather than locals because the
     * error branch reads them again inside a runOnUiThread callback.
     */
    private Map<String, String> loginInfoMap;
    private Map<String, String> visitorLoginInfoMap;
    private Map<String, String> loginParams;
    private Map<String, String> loginResponse;
    private Map<String, String> visitorParams;
    private Map<String, String> visitorResponse;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sPreferences;
    /**
     * One receiver instance backs all three close actions registered in onCreate.
     */
    private MyFinishReceiver mFinishReceiver;
    /**
     * Kept as a field so onActivityResult can dismiss the permission dialog when the user comes
     * back from the settings screen.
     */
    private AlertDialog dialog;
    /**
     * Both entries are written again with the same values before each request, so the array always
     * asks for the phone-state and storage permissions in that order.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Map<String, String> extraMap;
    private Map<String, String> extraMap2;
    private Map<String, String> extraMap3;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // Layouts are looked up by name through getIdentifier, so the resources resolve against
        // whatever package the activity runs in, with a landscape or portrait variant picked from
        // the current orientation.
        super.onCreate(savedInstanceState);
        //设置布局文件
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_login_land",  "layout", getPackageName()));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_login_port",  "layout", getPackageName()));
        }

        //初始化view
        initView();
        // Listeners are attached only after initView has bound every widget they touch.
        initListener();

        // From API 23 on, both permissions are checked. If either is missing, request code 1 is
        // used and next() is deferred to the result callback. Otherwise the identifier is stored
        // at once. Below API 23 permissions are granted at install, so next() runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions[0] = android.Manifest.permission.READ_PHONE_STATE;
                permissions[1] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                requestPermissions(permissions, 1);
            } else {
                next();
            }
        } else {
            next();
        }

        // The same receiver is registered three times with one action per filter. A single
        // unregisterReceiver in onDestroy removes every filter registered for it.
        mFinishReceiver = new MyFinishReceiver();
        IntentFilter myFinishFilter = new IntentFilter();
        myFinishFilter.addAction("finish");
        registerReceiver(mFinishReceiver,myFinishFilter);

        IntentFilter myCloseFilter = new IntentFilter();
        myCloseFilter.addAction("close");
        registerReceiver(mFinishReceiver,myCloseFilter);

        IntentFilter myShutFilter = new IntentFilter();
        myShutFilter.addAction("shut");
        registerReceiver(mFinishReceiver,myShutFilter);
    }

    /**
     * Writes the identifier from getPhoneInfo under "address" in the "sign" preferences, using a
     * synchronous commit. Both runnables send this value as "num" and fold it into the signature.
     * If next() has never run, they read "" instead.
     */
    public void next(){
        SharedPreferences preferences = getSharedPreferences("sign",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("address",getPhoneInfo());
        editor.commit();
    }

    /**
     * 授权回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards to doNext, which only reacts to request code 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //授权结果回调
        doNext(requestCode, grantResults);
    }

    /**
     * Only the first result, which is READ_PHONE_STATE, decides the branch. A grant there runs
     * next() whatever the storage result. An empty results array, as when the request is
     * interrupted, falls through to the dialog.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功继续后续步骤
                next();
            } else {
                //授权不成功，弹出弹窗
                dialog = new AlertDialog.Builder(this)
                        .setTitle("权限提示")
                        .setMessage("该应用需用到“电话（读取手机信息）”和“存储”权限，请手动授予，否则该应用无法运行！")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 123);
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from settings, both permissions are checked again. If either is still
        // missing, they are requested again, and the answer goes back through doNext, so the
        // dialog can reappear. If both are granted, a toast confirms it and the identifier is
        // stored.
        if (requestCode == 123) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    permissions[0] = android.Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    requestPermissions(permissions, 1);
                } else {
                    Toast.makeText(this, "权限获取成功！", Toast.LENGTH_SHORT).show();
                    next();
                }
            } else {
                next();
            }
        }
    }

    /**
     * Every view id is resolved by name at runtime instead of through generated constants, so the
     * ids must exist in whichever layout variant was inflated.
     */
    public void initView(){
        kxw_etNumber = (EditText) findViewById(getResources().getIdentifier("kxw_et_number",  "id", getPackageName()));
        kxw_etPwd = (EditText) findViewById(getResources().getIdentifier("kxw_et_pwd",  "id", getPackageName()));
        kxw_ivDelete = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_delete",  "id", getPackageName()));
        kxw_cbVisible = (CheckBox) findViewById(getResources().getIdentifier("kxw_cb_visible",  "id", getPackageName()));
        kxw_ivErro = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_erro",  "id", getPackageName()));
        kxw_tvForget = (TextView) findViewById(getResources().getIdentifier("kxw_tv_forget",  "id", getPackageName()));
        kxw_tvUdline = (TextView) findViewById(getResources().getIdentifier("kxw_tv_underline",  "id", getPackageName()));
        kxw_tvErro = (TextView) findViewById(getResources().getIdentifier("kxw_tv_erro",  "id", getPackageName()));
        kxw_tvPhoneLogin = (TextView) findViewById(getResources().getIdentifier("kxw_tv_phone_login",  "id", getPackageName()));
        kxw_btnLogin = (Button) findViewById(getResources().getIdentifier("kxw_btn_login",  "id", getPackageName()));
        kxw_btnRegister = (Button) findViewById(getResources().getIdentifier("kxw_btn_register",  "id", getPackageName()));
        kxw_btnVisitor = (Button) findViewById(getResources().getIdentifier("kxw_btn_visitor",  "id", getPackageName()));

        //获取传递参数
        String reg = getIntent().getStringExtra("reg");

        if ("0".equals(reg)) {
            kxw_btnRegister.setVisibility(View.GONE);
            kxw_btnVisitor.setVisibility(View.GONE);
        } else if ("1".equals(reg)) {
            kxw_btnRegister.setVisibility(View.VISIBLE);
            kxw_btnVisitor.setVisibility(View.GONE);
        } else if ("2".equals(reg)) {
            kxw_btnRegister.setVisibility(View.GONE);
            kxw_btnVisitor.setVisibility(View.VISIBLE);
        } else if ("3".equals(reg)) {
            kxw_btnRegister.setVisibility(View.VISIBLE);
            kxw_btnVisitor.setVisibility(View.VISIBLE);
        } else if ("4".equals(reg)) {
            kxw_btnRegister.setVisibility(View.GONE);
            kxw_btnVisitor.setVisibility(View.GONE);
        } else if ("5".equals(reg)) {
            kxw_btnRegister.setVisibility(View.VISIBLE);
            kxw_btnVisitor.setVisibility(View.GONE);
        } else if ("6".equals(reg)) {
            kxw_btnRegister.setVisibility(View.GONE);
            kxw_btnVisitor.setVisibility(View.VISIBLE);
        } else if ("7".equals(reg)) {
            kxw_btnRegister.setVisibility(View.VISIBLE);
            kxw_btnVisitor.setVisibility(View.VISIBLE);
        }
    }

    public void initListener(){
        //删除按钮的点击事件
        kxw_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the account field only when it holds something other than whitespace.
                if(!TextUtils.isEmpty(kxw_etNumber.getText().toString().trim())){
                    kxw_etNumber.setText("");
                }
            }
        });

        //显示密码按钮的点击事件
        kxw_cbVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked shows the password as plain text and checked masks it. The cursor is
                // then moved to the end, so swapping the transformation leaves it after the last
                // character.
                if(!isChecked){
                    kxw_etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    kxw_etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                kxw_etPwd.setSelection(kxw_etPwd.length());
            }
        });

        kxw_tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KxwLoginActivity.this,KxwMessageCodeActivity.class);
                startActivity(intent);
            }
        });

        kxw_tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "reg" value is passed on so the reset screens can apply the same mode.
                String reg = getIntent().getStringExtra("reg");
                Intent intent = new Intent(KxwLoginActivity.this, KxwResetPwd1Activity.class);
                intent.putExtra("reg", reg);
                startActivity(intent);
            }
        });

        //登陆按钮的点击事件
        kxw_btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = kxw_etNumber.getText().toString().trim();
                String pwd = kxw_etPwd.getText().toString().trim();

                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // never reaches the network thread.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(KxwLoginActivity.this,"用户名或密码不能为空");
                } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                    // The button stays unclickable until the runnable re-enables it on success or
                    // failure, which keeps a second tap from starting a parallel request.
                    kxw_btnLogin.setClickable(false);
                    new Thread(runnable).start();
                }
            }
        });

        kxw_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KxwLoginActivity.this, KxwRegisterActivity.class);

                String reg = getIntent().getStringExtra("reg");
                intent.putExtra("reg", reg);
                startActivity(intent);
            }
        });
        kxw_btnVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kxw_btnVisitor.setClickable(false);
                new Thread(runnable2).start();
            }
        });
    }

    /**
     * Runs the account login on a worker thread, reading the fields again at run time instead of
     * taking the values checked in the click handler.
     */
    Runnable runnable =  new Runnable(){
        @Override
        public void run() {

            String userName = kxw_etNumber.getText().toString().trim();
            String userPwd = kxw_etPwd.getText().toString().trim();
            String PATH = urlInfo.getLOGINPATH();

            String phone = getSharedPreferences("sign",MODE_PRIVATE).getString("address","");

            SharedPreferences sp = getSharedPreferences(LOGININFO,MODE_PRIVATE);
            loginInfoMap = new HashMap<>();
            // The whole "loginInfo" file is read as a map. A missing gid, api_key or secret_key
            // comes back as null and is concatenated into the signature input as the text "null".
            loginInfoMap = (Map<String,String>) sp.getAll();

            String gid = loginInfoMap.get("gid");

            String api_key = loginInfoMap.get("api_key");

            String secret_key = loginInfoMap.get("secret_key");

            loginParams = new HashMap<>();
            loginParams.put("loginName",userName);
            loginParams.put("password",userPwd);
            loginParams.put("num",phone);
            loginParams.put("gid",gid);
            loginParams.put("api_key",api_key);

            // Signature: the md5 helper is applied to the concatenation of name, password,
            // identifier, gid and api_key, and then again to that result with secret_key appended.
            // For name "a", password "b", identifier "p", gid "g" and api_key "k", the inner input
            // is "abpgk".
            String sign = md5(md5(userName+userPwd+phone+gid+api_key) + secret_key);

            loginParams.put("sign",sign);

            // Device details from the base class go along with the signed fields, and "a" is
            // always sent as "1". Neither is part of the signature.
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();

            loginParams.put("phone_sim",phone_sim);
            loginParams.put("phone_id",phone_id);

            loginParams.put("a","1");

            loginResponse = new HashMap<>();
            loginResponse = sendPOSTRequestForSignLogin(PATH,loginParams,"UTF-8");

            // code为1表示成功
            if("1".equals(loginResponse.get("code"))){

                kxw_btnLogin.setClickable(true);

                //保存loginName
                String loginName = loginResponse.get("loginName");
                // The returned login name replaces any stored name, and the uid is stored next, so
                // other screens can read them from these preference files.
                sharedPreferences = getSharedPreferences(LOGINNAME,MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("loginName", loginName);
                editor.commit();

                //保存UID
                String uid = loginResponse.get("uid");
                sp = getSharedPreferences(UIDINFO,MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp.edit();
                editor2.putString("uid",uid);
                editor2.commit();

                //保存账号登录信息
                String key = loginResponse.get("key");
                UserInfo userInfo = new UserInfo();
                userInfo.setGid(gid);
                userInfo.setLoginName(loginName);
                userInfo.setUid(uid);
                userInfo.setKey(key);
                // Stores a record of gid, login name, uid and the returned key through the base
                // class helper.
                addUser(KxwLoginActivity.this,userInfo);

                //保存judge标记
                sPreferences = getSharedPreferences(JUDGEINFO,MODE_PRIVATE);
                SharedPreferences.Editor editor3 = sPreferences.edit();
                editor3.putString("judge","2");
                editor3.commit();

                String phone2 = loginResponse.get("phone");
                String token = loginResponse.get("token");
                String scode = loginResponse.get("scode");

                // Formats the current time for the "sdk" extra.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());

                String reg = getIntent().getStringExtra("reg");
                // Only an empty-string phone sends the user on to bind a phone. A null phone takes
                // the broadcast path. With reg "4" to "7" the bind screen opens and this screen
                // stays open; any other reg broadcasts and finishes.
                if ("".equals(phone2)) {
                    if ("4".equals(reg) || "5".equals(reg) || "6".equals(reg) || "7".equals(reg)) {
                        Intent intent = new Intent(KxwLoginActivity.this,KxwBindPhoneActivity.class);
                        intent.putExtra("flag","login");
                        intent.putExtra("scode",scode);
                        intent.putExtra("server",loginResponse.get("server"));
                        // The "sdk" extra joins "0", scode, login name, timestamp, identifier and
                        // "accountLogin" with "???" between each part, in that fixed order.
                        intent.putExtra("sdk","0" + "???" + scode + "???" + loginName + "???" + simpleDateFormat.format(date) + "???" + phone + "???" + "accountLogin");

                        startActivity(intent);
                    } else {
                        // setPackage limits the ordered "dcq" broadcast to receivers in this app's
                        // own package. It carries an empty uid, the scode and the server value,
                        // and the screen finishes right after sending.
                        Intent intent = new Intent("dcq");
                        intent.setPackage(getPackageName());
                        intent.putExtra("uid","");
                        intent.putExtra("scode",scode);
                        intent.putExtra("server",loginResponse.get("server"));
                        intent.putExtra("sdk","0" + "???" + scode + "???" + loginName + "???" + simpleDateFormat.format(date) + "???" + phone + "???" + "accountLogin");

                        sendOrderedBroadcast(intent,null);

                        finish();
                    }
                } else {
                    Intent intent = new Intent("dcq");
                    intent.setPackage(getPackageName());
                    intent.putExtra("uid","");
                    intent.putExtra("scode",scode);
                    intent.putExtra("server",loginResponse.get("server"));
                    intent.putExtra("sdk","0" + "???" + scode + "???" + loginName + "???" + simpleDateFormat.format(date) + "???" + phone + "???" + "accountLogin");

                    sendOrderedBroadcast(intent,null);

                    finish();
                }
            }else{
                // On failure the button is re-enabled and the server's "mes" text is shown on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kxw_btnLogin.setClickable(true);
                        showToast(loginResponse.get("mes"));
                    }
                });
            }
        }
    };

    /**
     * Runs the visitor login on a worker thread. It needs no typed credentials: the server returns
     * an account, and the flow reports that account to the next screen.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            String PATH = urlInfo.getVISITORLOGINPATH();

            String phone = getSharedPreferences("sign",MODE_PRIVATE).getString("address","");
            // The readFile result is both sent as "attach" and included in the signature.
            String attach = readFile();

            SharedPreferences sp = getSharedPreferences(LOGININFO,MODE_PRIVATE);
            visitorLoginInfoMap = new HashMap<>();
            visitorLoginInfoMap = (Map<String,String>) sp.getAll();

            String gid = visitorLoginInfoMap.get("gid");

            String api_key = visitorLoginInfoMap.get("api_key");

            String secret_key = visitorLoginInfoMap.get("secret_key");

            visitorParams = new HashMap<>();
            visitorParams.put("num",phone);
            visitorParams.put("gid",gid);
            visitorParams.put("api_key",api_key);
            visitorParams.put("attach",attach);

            // The visitor signature uses identifier, gid, api_key and attach in that order, with
            // the same two-step md5 and secret_key as the account flow.
            String sign = md5(md5(phone+gid+api_key+attach) + secret_key);

            visitorParams.put("sign",sign);

            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();

            visitorParams.put("phone_sim",phone_sim);
            visitorParams.put("phone_id",phone_id);

            visitorParams.put("a","1");

            visitorResponse = new HashMap<>();
            // The visitor request goes through the register-style POST helper, not the login one.
            visitorResponse = sendPOSTRequestForRegister(PATH,visitorParams,"UTF-8");

            if("1".equals(visitorResponse.get("code"))){

                // Saves the returned login name and uid the same way as the account flow, but sets
                // no judge flag.
                kxw_btnVisitor.setClickable(true);

                String loginName = visitorResponse.get("loginName");
                sharedPreferences = getSharedPreferences(LOGINNAME,MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("loginName",loginName);
                editor.commit();

                String password = visitorResponse.get("password");
                String uid = visitorResponse.get("uid");
                String key = visitorResponse.get("key");
                String phone2 = visitorResponse.get("phone");
                String token = visitorResponse.get("token");
                String scode = visitorResponse.get("scode");

                sp = getSharedPreferences(UIDINFO,MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp.edit();
                editor2.putString("uid",uid);
                editor2.commit();

                UserInfo userInfo = new UserInfo();
                userInfo.setGid(gid);
                userInfo.setLoginName(loginName);
                userInfo.setUid(uid);
                userInfo.setKey(key);
                addUser(KxwLoginActivity.this,userInfo);

                // With an empty-string phone and reg "6" or "7", the bind screen opens with flag
                // "visitorLogin" and this screen stays open. Every other case opens the visitor
                // result screen and finishes. Both screens receive the returned credentials,
                // scode, server and the identifier as "imei".
                if ("".equals(phone2)) {
                    String reg = getIntent().getStringExtra("reg");
                    if ("6".equals(reg) || "7".equals(reg)) {
                        Intent intent = new Intent(KxwLoginActivity.this,KxwBindPhoneActivity.class);
                        intent.putExtra("flag","visitorLogin");
                        intent.putExtra("loginName",loginName);
                        intent.putExtra("password",password);
                        intent.putExtra("uid",uid);
                        intent.putExtra("scode",scode);
                        intent.putExtra("imei",phone);
                        intent.putExtra("server",visitorResponse.get("server"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(KxwLoginActivity.this,KxwVisitorLoginActivity.class);
                        intent.putExtra("loginName",loginName);
                        intent.putExtra("password",password);
                        intent.putExtra("uid",uid);
                        intent.putExtra("scode",scode);
                        intent.putExtra("imei",phone);
                        intent.putExtra("server",visitorResponse.get("server"));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(KxwLoginActivity.this,KxwVisitorLoginActivity.class);
                    intent.putExtra("loginName",loginName);
                    intent.putExtra("password",password);
                    intent.putExtra("uid",uid);
                    intent.putExtra("scode",scode);
                    intent.putExtra("imei",phone);
                    intent.putExtra("server",visitorResponse.get("server"));
                    startActivity(intent);
                    finish();
                }
            }else{
                // On failure the visitor button is re-enabled and the server's "mes" text is shown
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kxw_btnVisitor.setClickable(true);
                        showToast(visitorResponse.get("mes"));
                    }
                });
            }
        }
    };

    /**
     * Returns the first identifier available, falling back in order: the telephony device id, then
     * ANDROID_ID, then the first line of the wlan0 address file, then "". The first step needs
     * READ_PHONE_STATE, which is why next() runs only once that permission is granted or not
     * required.
     */
    public String getPhoneInfo(){
        String information = "";
        getApplicationContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        information = tm.getDeviceId();
        if(information == null){
            information = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
            if(information == null){
                String Mac = null;
                try {
                    String cmd="cat /sys/class/net/wlan0/address ";
                    Process pp = Runtime.getRuntime().exec(cmd);
                    InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);
                    String str = "";
                    // Reads only the first line. A file with no lines leaves Mac null, and the
                    // loop ends when readLine returns null.
                    for (;null != str;){
                        str = input.readLine();
                        if(str != null){
                            Mac = str.trim();
                            break;
                        }
                    }
                    input.close();
                    pp.destroy();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
                if(Mac == null){
                    information = "";
                }else {
                    information = Mac;
                }
            }
        }
        return information;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, together with all three of its filters.
        unregisterReceiver(mFinishReceiver);
    }

    /**
     * Each of the three actions has the same effect, closing this screen, so other screens can
     * dismiss it with any of them.
     */
    class MyFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("finish".equals(intent.getAction())){
                finish();
            }
            if("close".equals(intent.getAction())){
                finish();
            }
            if("shut".equals(intent.getAction())){
                finish();
            }
        }
    }
}
