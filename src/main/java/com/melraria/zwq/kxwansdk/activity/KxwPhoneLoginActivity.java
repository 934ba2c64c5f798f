/*
 * Runs the verification-code step of phone login. onCreate shows the phone number passed in the
 * launching Intent, starts a 60-second countdown on the resend button and sends a code request on
 * a background thread. Pressing start game runs loginRunnable on another thread. It signs the
 * request with the stored gid, api_key and secret_key, then registers when uid is "0" and logs in
 * otherwise. Both runnables read phoneNumber, token and uid from the Intent, plus the "sign" and
 * "loginInfo" preferences. On success the login name and uid are saved to preferences; on failure
 * the server's mes text is toasted on the UI thread.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.TimeCount;
import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * md5, getSimNumber, getPhoneId, readFile, addUser, showToast and the sendPOSTRequest helpers are
 * called unqualified and are not defined here, so they come from the KxwBaseActivity hierarchy.
 */
public class KxwPhoneLoginActivity extends KxwBaseActivity {

    private TextView kxw_tvPhoneNumber;
    private Button kxw_btnSeconds;
    private ImageView kxw_ivBack;
    private TextView kxw_tvPhoneLogin;
    private EditText kxw_etCode;
    private Button kxw_btnStartGame;
    private SharedPreferences loginInfoPreferences;
    /**
     * Reassigned from the loginInfo preferences at the start of each runnable, so the send-code
     * thread and the login thread both write this field.
     */
    private Map<String,String> loginInfoMap;
    /**
     * A single UserInfo instance reused for every successful register or login; gid, loginName,
     * uid and key are overwritten before each addUser call.
     */
    private UserInfo userInfo=new UserInfo();
    private SharedPreferences judgeInfoPreferences;//是否为手机登录参数
    private SharedPreferences uidInfoPreferences;//uid信息参数
    private SharedPreferences loginNamePreferences;
    /**
     * Names of the preference files used below; LOGININFO holds the gid, api_key and secret_key
     * that both requests sign with.
     */
    private static final String JUDGEINFO="judgeInfo";
    private static final String UIDINFO="uidInfo";
    private UrlInfo urlInfo = new UrlInfo();//获取URL
    private static final String LOGININFO="loginInfo";
    private static final String LOGINNAME="loginName";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts are resolved by name at runtime through getIdentifier rather than R constants,
        // so the host app must ship activity_kxw_phone_login_land and
        // activity_kxw_phone_login_port.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(this.getResources().getIdentifier("activity_kxw_phone_login_land", "layout", this.getPackageName()));
        }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(this.getResources().getIdentifier("activity_kxw_phone_login_port", "layout", this.getPackageName()));

        }
        // initView must run before the phone number is shown and before initListener, since both
        // use the view fields it fills.
        initView();

        String phoneNumber = this.getIntent().getStringExtra("phoneNumber");
        kxw_tvPhoneNumber.setText(phoneNumber);

        // 60000 ms total with 1000 ms ticks gives 60 ticks on kxw_btnSeconds; the first code is
        // requested right away, without waiting for a click.
        TimeCount timeCount=new TimeCount(this, 60000, 1000, kxw_btnSeconds);
        timeCount.start();//开始计时
        new Thread(sendCodeRunnable).start();//发送验证码

        initListener();
    }

    /**
     * Each view is looked up by its resource name; getIdentifier returns 0 when a name is missing
     * from the package, so the ids must exist in whichever layout was set.
     */
    public void initView(){

        kxw_tvPhoneNumber= (TextView) this.findViewById(this.getResources().getIdentifier("kxw_tv_phone_number", "id", this.getPackageName()));
        kxw_btnSeconds= (Button) this.findViewById(this.getResources().getIdentifier("kxw_btn_seconds","id", this.getPackageName()));
        kxw_ivBack= (ImageView) this.findViewById(this.getResources().getIdentifier("kxw_iv_back","id",this.getPackageName()));
        kxw_tvPhoneLogin = (TextView) this.findViewById(this.getResources().getIdentifier("kxw_tv_phone_login","id",this.getPackageName()));
        kxw_etCode= (EditText) this.findViewById(this.getResources().getIdentifier("kxw_et_code","id",this.getPackageName()));
        kxw_btnStartGame= (Button) this.findViewById(this.getResources().getIdentifier("kxw_btn_startgame","id",this.getPackageName()));
    }

    public void initListener(){

        kxw_ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Each click builds a new 60-second TimeCount on the same button and starts another
        // send-code thread with the same parameters.
        kxw_btnSeconds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                TimeCount timeCount=new TimeCount(KxwPhoneLoginActivity.this, 60000, 1000, kxw_btnSeconds);
                timeCount.start();//开始计时
                new Thread(sendCodeRunnable).start();//发送验证码
            }
        });

        kxw_btnStartGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String code=kxw_etCode.getText().toString().trim();

                // The text was trimmed, so a code of only spaces is rejected here before any
                // network call.
                if (TextUtils.isEmpty(code)){
                    ToastUtils.showToast(KxwPhoneLoginActivity.this, "请填写验证码！");
                }else {
                    // Disabled so a second tap cannot start a parallel login; each success and
                    // failure branch of loginRunnable sets it clickable again.
                    kxw_btnStartGame.setClickable(false);
                    new Thread(loginRunnable).start();
                }


            }
        });
    }



    /**
     * Created during construction on the main thread, so it is bound to the main Looper and lets
     * sendCodeRunnable report success to the UI; only what == 0 is acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //验证码发送成功

                    ToastUtils.showToast(KxwPhoneLoginActivity.this, "验证码已发送");
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Runs on a worker thread, so the network POST stays off the UI thread; UI work goes back
     * through mHandler or runOnUiThread.
     */
    Runnable sendCodeRunnable = new Runnable() {
        public void run() {

           String phone=KxwPhoneLoginActivity.this.getIntent().getStringExtra("phoneNumber");
           String token = KxwPhoneLoginActivity.this.getIntent().getStringExtra("token");
           String uid = KxwPhoneLoginActivity.this.getIntent().getStringExtra("uid");
           String path = urlInfo.getCODEPATH();

           SharedPreferences signPreferences = KxwPhoneLoginActivity.this.getSharedPreferences("sign",KxwPhoneLoginActivity.MODE_PRIVATE);
           // The "address" entry of the sign preferences is sent as num; when it is absent it
           // becomes an empty string, which is still part of the signature.
           String imei=signPreferences.getString("address","");

           loginInfoMap=new HashMap<String, String>();
           loginInfoPreferences=KxwPhoneLoginActivity.this.getSharedPreferences(LOGININFO,KxwPhoneLoginActivity.MODE_PRIVATE);
           // getAll returns every entry of loginInfo; any of gid, api_key or secret_key that was
           // never stored comes back null.
           loginInfoMap= (Map<String,String>) loginInfoPreferences.getAll();

           String gid = loginInfoMap.get("gid");
           String api_key = loginInfoMap.get("api_key");
           String secret_key = loginInfoMap.get("secret_key");

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("uid",uid);
            requestParams.put("phone",phone);
            requestParams.put("num",imei);
            requestParams.put("gid",gid);
            requestParams.put("token",token);
            requestParams.put("api_key", api_key);

            // Double md5: hash the fields joined in this fixed order, append secret_key, hash
            // again. With uid "0", phone "123", num "n", gid "5", token "t" and api_key "k", the
            // inner string is "0123n5tk". The order must match what the server expects.
            String sign = md5(md5(uid + phone + imei + gid + token+api_key) + secret_key);
            requestParams.put("sign",sign);

            // phone_sim, phone_id and a are added after the sign is computed, so they are not
            // covered by it.
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            requestParams.put("phone_sim",phone_sim);
            requestParams.put("phone_id",phone_id);

            requestParams.put("a","1");

            final Map<String, String> responseMap;
            responseMap = sendPOSTRequestForCode(path,requestParams,"UTF-8");

            // Only a code of "1" counts as success; a missing or different code takes the failure
            // branch.
            if("1".equals(responseMap.get("code"))){
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);

            }else{
                // The toast is shown on the UI thread, and this worker thread returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's mes value is shown as it was returned.
                        KxwPhoneLoginActivity.this.showToast(responseMap.get("mes"));
                    }
                });
                return;
            }
        }

    };

    /**
     * Reads the typed code straight from kxw_etCode and the attach value from readFile, then sends
     * them with the same fields as the code request.
     */
    Runnable loginRunnable = new Runnable() {
        public void run() {

            String phoneNumber = KxwPhoneLoginActivity.this.getIntent().getStringExtra("phoneNumber");
            String token = KxwPhoneLoginActivity.this.getIntent().getStringExtra("token");
            String uid = KxwPhoneLoginActivity.this.getIntent().getStringExtra("uid");
            String code = KxwPhoneLoginActivity.this.kxw_etCode.getText().toString().trim();
            String path = urlInfo.getPHONELOGINCODEPATH();

            SharedPreferences signPreferences = KxwPhoneLoginActivity.this.getSharedPreferences("sign",KxwPhoneLoginActivity.MODE_PRIVATE);
            String imei=signPreferences.getString("address","");

            String attach = readFile();

            loginInfoMap=new HashMap<String, String>();
            loginInfoPreferences=KxwPhoneLoginActivity.this.getSharedPreferences(LOGININFO,KxwPhoneLoginActivity.MODE_PRIVATE);
            loginInfoMap= (Map<String,String>) loginInfoPreferences.getAll();

            String gid = loginInfoMap.get("gid");
            String api_key = loginInfoMap.get("api_key");
            String secret_key = loginInfoMap.get("secret_key");

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("uid",uid);
            requestParams.put("phone",phoneNumber);
            requestParams.put("num",imei);
            requestParams.put("gid",gid);
            requestParams.put("code",code);
            requestParams.put("token",token);
            requestParams.put("api_key",api_key);
            requestParams.put("attach",attach);

            // Same nested md5 scheme as the code request, with code after gid and attach after
            // api_key. With uid "0", phone "123", num "n", gid "5", code "9", token "t", api_key
            // "k" and attach "a", the inner string is "0123n59tka".
            String sign = md5(md5(uid+phoneNumber+imei+gid+code+token+api_key+attach)+secret_key);
            requestParams.put("sign",sign);

            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            requestParams.put("phone_sim",phone_sim);
            requestParams.put("phone_id",phone_id);

            requestParams.put("a","1");

            final Map<String, String> responseMap;

            // A uid of "0" from the launching Intent selects the register request; any other value
            // logs in to that existing account.
            if(uid.equals("0")){

                responseMap = sendPOSTRequestForPhoneRegister(path, requestParams, "UTF-8");
                if("1".equals(responseMap.get("code"))){
                    kxw_btnStartGame.setClickable(true);
                    // The register response also carries password and scode; these are only passed
                    // on to the success screen as extras and are not written to preferences.
                    String loginName = responseMap.get("loginName");
                    String password = responseMap.get("password");
                    String loginUid = responseMap.get("uid");
                    String key = responseMap.get("key");
                    String scode = responseMap.get("scode");
                    //将登陆名称保存在本地
                    loginNamePreferences =KxwPhoneLoginActivity.this.getSharedPreferences(LOGINNAME,KxwPhoneLoginActivity.MODE_PRIVATE);
                    SharedPreferences.Editor loginNameEditor=loginNamePreferences.edit();
                    loginNameEditor.putString("loginName",loginName);
                    loginNameEditor.commit();

                    //将uid保存在本地
                    uidInfoPreferences =KxwPhoneLoginActivity.this.getSharedPreferences(UIDINFO,KxwPhoneLoginActivity.MODE_PRIVATE);
                    SharedPreferences.Editor uidInfoEditor=uidInfoPreferences.edit();
                    uidInfoEditor.putString("uid",loginUid);
                    uidInfoEditor.commit();

                    userInfo.setGid(gid);
                    userInfo.setLoginName(loginName);
                    userInfo.setUid(loginUid);
                    userInfo.setKey(key);
                    addUser(KxwPhoneLoginActivity.this, userInfo);

                    //注册成功跳转到注册成功界面
                    Intent intent = new Intent(KxwPhoneLoginActivity.this,KxwSucceedPhoneLoginActivity.class);
                    // The success screen receives the new login name, password, uid, scode, imei
                    // and server value through these extras.
                    intent.putExtra("loginName", loginName);
                    intent.putExtra("password", password);
                    intent.putExtra("uid", loginUid);
                    intent.putExtra("scode", scode);
                    intent.putExtra("imei",imei);
                    intent.putExtra("server", responseMap.get("server"));

                    KxwPhoneLoginActivity.this.startActivity(intent);
                    // Finishing here removes the code-entry screen, so the success screen does not
                    // lead back to it.
                    finish();

                }else {

                    // Failure: the button is re-enabled and mes is shown on the UI thread; the
                    // return ends this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kxw_btnStartGame.setClickable(true);
                            KxwPhoneLoginActivity.this.showToast(responseMap.get("mes"));
                        }
                    });
                    return;
                }
            }else {

                responseMap = sendPOSTRequestForPhoneLogin(path, requestParams, "UTF-8");
                if("1".equals(responseMap.get("code"))){
                    kxw_btnStartGame.setClickable(true);
                    String loginName = responseMap.get("loginName");
                    String loginUid = responseMap.get("uid");
                    String key = responseMap.get("key");

                    // Unlike registration, this path also writes judge "2" to judgeInfo and hands
                    // the result on by broadcast instead of opening a new screen.
                    userInfo.setGid(gid);
                    userInfo.setLoginName(loginName);
                    userInfo.setUid(loginUid);
                    userInfo.setKey(key);
                    addUser(KxwPhoneLoginActivity.this, userInfo);

                    //将uid保存在本地
                    uidInfoPreferences =KxwPhoneLoginActivity.this.getSharedPreferences(UIDINFO,KxwPhoneLoginActivity.MODE_PRIVATE);
                    SharedPreferences.Editor uidInfoEditor=uidInfoPreferences.edit();
                    uidInfoEditor.putString("uid",loginUid);
                    uidInfoEditor.commit();

                    //将登陆名称保存在本地
                    loginNamePreferences =KxwPhoneLoginActivity.this.getSharedPreferences(LOGINNAME,KxwPhoneLoginActivity.MODE_PRIVATE);
                    SharedPreferences.Editor loginNameEditor=loginNamePreferences.edit();
                    loginNameEditor.putString("loginName",loginName);
                    loginNameEditor.commit();

                    //将判断是否为手机登录保存在本地
                    judgeInfoPreferences =KxwPhoneLoginActivity.this.getSharedPreferences(JUDGEINFO,KxwPhoneLoginActivity.MODE_PRIVATE);
                    SharedPreferences.Editor  judgeInfoEditor=judgeInfoPreferences.edit();
                    judgeInfoEditor.putString("judge", "2");
                    judgeInfoEditor.commit();


                    //手机号登录成功后发送需要提交的参数
                    SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    String scode = responseMap.get("scode");

                    // An ordered broadcast with action "dcq", limited by setPackage to this app's
                    // own receivers, carries scode, server and the sdk string; uid is sent empty.
                    Intent intent = new Intent("dcq");
                    intent.setPackage(KxwPhoneLoginActivity.this.getPackageName());
                    intent.putExtra("uid","");
                    intent.putExtra("scode",scode);
                    intent.putExtra("server",responseMap.get("server"));
                    // The sdk extra joins "0", scode, loginName, the current local time as
                    // yyyy-MM-dd HH:mm:ss, imei and "phoneLogin" with "???" between them, e.g.
                    // "0???S???N???<time>???I???phoneLogin".
                    intent.putExtra("sdk", "0"+"???"+scode+"???"+loginName+"???"+sdf.format(date)+"???"+imei+"???"+"phoneLogin");
                    KxwPhoneLoginActivity.this.sendOrderedBroadcast(intent, null);

                    //手机号登录成功后关闭当前页面
                    Intent intentClose=new Intent("close");
                    // The "close" broadcast is sent without setPackage, unlike the "dcq" one, so
                    // any receiver registered for that action gets it.
                    KxwPhoneLoginActivity.this.sendBroadcast(intentClose, null);
                    finish();

                }else {
                    // Failure: the button is re-enabled and mes is toasted on the UI thread before
                    // this worker returns.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kxw_btnStartGame.setClickable(true);
                            KxwPhoneLoginActivity.this.showToast(responseMap.get("mes"));
                        }
                    });
                    return;
                }
            }
        }

    };

}
