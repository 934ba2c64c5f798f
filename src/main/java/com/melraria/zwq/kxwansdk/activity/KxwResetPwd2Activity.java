/*
 * Runs the second step of a password reset: it shows the phone number handed over by step one,
 * starts a TimeCount on the resend button and, on a worker thread, asks the code path to send a
 * verification code. The resend button repeats that pair of actions, and the confirm button posts
 * the typed code to the code-check path. Both requests are signed from the intent's uid, phone and
 * token plus the "loginInfo" keys. A check that returns "code" "1" opens KxwResetPwd3Activity with
 * the newly returned token. A "shut" broadcast finishes the screen.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.TimeCount;
import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;

import java.util.HashMap;
import java.util.Map;

public class KxwResetPwd2Activity extends KxwBaseActivity {

    private ImageView kxw_ivBack;
    private Button kxw_btnSeconds;
    private TextView kxw_tvPhoneNumber;
    private TextView kxw_tvResetPwd;
    private EditText kxw_etCode;
    private Button kxw_btnSure;

    private SharedPreferences sp;
    /**
     * Names the preferences that hold gid, api_key and secret_key; both request runnables read a
     * fresh snapshot of them on every run.
     */
    private static String LOGININFO = "loginInfo";
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * Every run of either runnable overwrites map3, so it holds only the latest snapshot.
     */
    private Map<String, String> map3;
    private MyFinishReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd2_land", "layout", getPackageName()));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd2_port", "layout", getPackageName()));
        }

        initView();
        String phone = getIntent().getStringExtra("phone");
        kxw_tvPhoneNumber.setText(phone);
        // The first code request goes out as soon as the screen opens, together with a TimeCount
        // given 60000, 1000 and the resend button. The phone text is set just before, so the user
        // sees where the code is sent.
        TimeCount timer = new TimeCount(this, 60000, 1000, kxw_btnSeconds);
        timer.start();
        new Thread(sendCodeRunnable).start();
        initListener();
        mFinishReceiver = new MyFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shut");
        registerReceiver(mFinishReceiver, filter);
    }

    public void initView() {
        kxw_btnSeconds = (Button) findViewById(getResources().getIdentifier("kxw_btn_seconds", "id", getPackageName()));
        kxw_tvPhoneNumber = (TextView) findViewById(getResources().getIdentifier("kxw_tv_phone_number", "id", getPackageName()));
        kxw_ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        kxw_tvResetPwd = (TextView) findViewById(getResources().getIdentifier("kxw_tv_reset_pwd", "id", getPackageName()));
        kxw_etCode = (EditText) findViewById(getResources().getIdentifier("kxw_et_code", "id", getPackageName()));
        kxw_btnSure = (Button) findViewById(getResources().getIdentifier("kxw_btn_sure", "id", getPackageName()));
    }

    public void initListener() {
        kxw_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kxw_btnSeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new TimeCount and a new request thread; the previous timer
                // object is not kept in any field.
                TimeCount timer = new TimeCount(KxwResetPwd2Activity.this, 60000, 1000, kxw_btnSeconds);
                timer.start();
                new Thread(sendCodeRunnable).start();
            }
        });
        kxw_btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = kxw_etCode.getText().toString().trim();
                // Blank or whitespace-only input only shows a toast and stays on the screen; any
                // other text starts the check on a worker thread.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                } else {
                    new Thread(checkCodeRunnable).start();
                }
            }
        });

    }

    /**
     * The field initializer runs while the activity is constructed on the main thread, so this
     * no-argument Handler is bound to the main looper and its toast runs there. Only what == 0
     * does anything; other values are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(KxwResetPwd2Activity.this, "验证码已发送");
                    break;
                default:
                    break;
            }
        }
    };
    Runnable sendCodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Token, phone and uid are read from the step-one intent on every run, so a resend
            // reuses the same token.
            String token = getIntent().getStringExtra("token");
            String phone = getIntent().getStringExtra("phone");
            String uid = getIntent().getStringExtra("uid");
            String path = urlInfo.getCODEPATH();
            SharedPreferences sharedPrefer = getSharedPreferences("sign", Context.MODE_PRIVATE);
            String imei = sharedPrefer.getString("address", "");
            sp = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
            map3 = new HashMap<String, String>();
            map3 =(Map<String,String>)sp.getAll();
            String gid = map3.get("gid");
            String api_key = map3.get("api_key");
            String secret_key = map3.get("secret_key");
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid",uid);
            map.put("phone", phone);
            map.put("num", imei);
            map.put("gid", gid);
            map.put("token",token);
            map.put("api_key", api_key);
            // The signature is md5(md5(uid + phone + num + gid + token + api_key) + secret_key).
            // For example, uid "7", phone "55", num "", gid "3", token "t" and api_key "k" give
            // the inner input "7553tk". Null values join as the text "null".
            String first = md5(uid+phone+imei+gid+token+api_key);
            String last = md5(first+secret_key);
            map.put("sign",last);
            // phone_sim and phone_id are added after the signature is computed, so sign does not
            // cover them.
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            map.put("phone_sim", phone_sim);
            map.put("phone_id", phone_id);
            map.put("a", "1");
            // map2 is a final local so the anonymous UI-thread Runnable below can capture it.
            final Map<String, String> map2;
            map2 = sendPOSTRequestForCode(path, map, "UTF-8");
            if ("1".equals(map2.get("code"))) {
                // Success is posted through mHandler because the toast must show on the main
                // thread. The failure path below posts its toast with runOnUiThread.
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                // The toast is shown on the UI thread, and this worker thread ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(map2.get("mes"));
                    }
                });
            }
        }
    };
    Runnable checkCodeRunnable = new Runnable() {
        @Override
        public void run() {
            String token = getIntent().getStringExtra("token");
            String phone = getIntent().getStringExtra("phone");
            String uid = getIntent().getStringExtra("uid");
            String code = kxw_etCode.getText().toString().trim();
            String path = urlInfo.getCODECHECKPATH();
            SharedPreferences sharedPrefer = getSharedPreferences("sign", Context.MODE_PRIVATE);
            String imei = sharedPrefer.getString("address", "");
            sp = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
            map3 = new HashMap<String, String>();
            map3 =(Map<String,String>)sp.getAll();
            String gid = map3.get("gid");
            String api_key = map3.get("api_key");
            String secret_key = map3.get("secret_key");
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid",uid);
            map.put("phone", phone);
            map.put("num", imei);
            map.put("gid", gid);
            map.put("code",code);
            map.put("token",token);
            map.put("api_key", api_key);
            // Uses the same scheme as the send request, with the typed code placed between gid and
            // token in the inner hash input. phone_sim and phone_id are not sent on this request.
            String first = md5(uid+phone+imei+gid+code+token+api_key);
            String last = md5(first+secret_key);
            map.put("sign",last);
            map.put("a", "1");
            final Map<String, String> map2;
            map2 = sendPOSTRequestForCodeCheck(path, map, "UTF-8");
            // On success, the token from the response replaces the step-one token for step three,
            // and phone is not passed on; uid and reg are forwarded unchanged.
            if ("1".equals(map2.get("code"))) {
                String token_res = map2.get("token");
                String reg = getIntent().getStringExtra("reg");
                Intent intent = new Intent(KxwResetPwd2Activity.this,KxwResetPwd3Activity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("token",token_res);
                intent.putExtra("reg",reg);
                startActivity(intent);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(map2.get("mes"));
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; skipping it would leave the receiver
        // registered after the activity is gone.
        unregisterReceiver(mFinishReceiver);
    }

    class MyFinishReceiver extends BroadcastReceiver {//收到 shut 广播时关闭页面

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("shut".equals(intent.getAction())) {
                KxwResetPwd2Activity.this.finish();
            }
        }
    }
}
