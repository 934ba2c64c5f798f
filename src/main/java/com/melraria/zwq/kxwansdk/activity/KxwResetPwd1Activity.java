/*
 * Runs the first step of a password reset: the user types an account name, and a worker thread
 * posts it to the password-find path, signed with keys read from the "loginInfo" preferences. When
 * the response "code" is "1", the returned uid is saved to "uidInfo" and KxwResetPwd2Activity is
 * started with phone, uid, token and the incoming "reg" extra. Any other response toasts the
 * server's "mes" text. A "shut" broadcast finishes the screen; its receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;

import java.util.HashMap;
import java.util.Map;

public class KxwResetPwd1Activity extends KxwBaseActivity {

    private ImageView kxw_ivBack;
    private Button kxw_btnSend;
    private EditText kxw_etAccount;
    private TextView kxw_tvResetPwd;

    private SharedPreferences sp;
    private static final String LOGININFO = "loginInfo";
    private static final String UIDINFO = "uidInfo";
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * map is the request body built by runnable, and map3 is a snapshot of "loginInfo". map2 holds
     * the parsed response and is a field so the UI-thread toast can read its "mes".
     */
    private Map<String, String> map;
    private Map<String, String> map2;
    private Map<String, String> map3;
    private MyFinishReceiver mFinishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by resource name at runtime, picking the _land or _port variant from
        // the current orientation; initView must run after this so findViewById searches the
        // chosen layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd1_land", "layout", getPackageName()));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd1_port", "layout", getPackageName()));
        }
        initView();
        initListener();
        // Registration here is paired with unregisterReceiver in onDestroy, and the two must stay
        // balanced: unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        mFinishReceiver = new MyFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shut");
        registerReceiver(mFinishReceiver, filter);
    }

    public void initView() {
        kxw_etAccount = (EditText) findViewById(getResources().getIdentifier("kxw_et_account", "id", getPackageName()));
        kxw_btnSend = (Button) findViewById(getResources().getIdentifier("kxw_btn_send", "id", getPackageName()));
        kxw_ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        kxw_tvResetPwd = (TextView) findViewById(getResources().getIdentifier("kxw_tv_reset_pwd", "id", getPackageName()));
    }

    public void initListener() {
        kxw_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kxw_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = kxw_etAccount.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty; any
                // other text starts a request.
                if (TextUtils.isEmpty(account)) {
                    showToast("请输入用户名！");
                } else {
                    // Each tap starts a new thread running the same runnable, so repeated taps
                    // send repeated requests that share the map fields.
                    new Thread(runnable).start();
                }
            }
        });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String path = urlInfo.getPASSWORDFINDPATH();
            String acName = kxw_etAccount.getText().toString().trim();
            // A leading "+86" prefix is cut before signing, so "+8612345" is sent as "12345"; text
            // without the prefix is sent as typed.
            if (acName.startsWith("+86")){
                acName = acName.substring(3);
            }
            String name = acName;
            SharedPreferences sharedPrefer = getSharedPreferences("sign", Context.MODE_PRIVATE);
            String imei = sharedPrefer.getString("address", "");
            sp = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
            map3 = new HashMap<String, String>();
            map3 =(Map<String,String>)sp.getAll();
            String gid = map3.get("gid");
            String api_key = map3.get("api_key");
            String secret_key = map3.get("secret_key");
            map = new HashMap<String, String>();
            map.put("name", name);
            map.put("num", imei);
            map.put("gid", gid);
            map.put("api_key", api_key);
            // The signature is md5(md5(name + num + gid + api_key) + secret_key), with the parts
            // joined as plain strings; a key missing from "loginInfo" is null and joins as the
            // text "null". secret_key only goes into the hash, and "a" is added after signing, so
            // the signature does not cover it.
            String first = md5(name+imei+gid+api_key);
            String last = md5(first+secret_key);
            map.put("sign",last);
            map.put("a", "1");
            map2 = new HashMap<String, String>();
            map2 = sendPOSTRequestForPhoneCode(path, map, "UTF-8");
            // Success requires exactly the string "1" in "code"; any other value, or a missing
            // one, leads to the error toast.
            if ("1".equals(map2.get("code"))) {
                String token = map2.get("token");
                String uid = map2.get("uid");
                String phone = map2.get("phone");
                sp = getSharedPreferences(UIDINFO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uid", uid);
                // commit writes to disk synchronously, which blocks only this worker thread.
                editor.commit();
                // "reg" is passed on unchanged from the intent that opened this screen.
                String reg = getIntent().getStringExtra("reg");
                Intent intent = new Intent(KxwResetPwd1Activity.this,KxwResetPwd2Activity.class);
                intent.putExtra("phone",phone);
                intent.putExtra("uid",uid);
                intent.putExtra("token",token);
                intent.putExtra("reg",reg);
                startActivity(intent);
            } else {
                // This runs on a worker thread: the toast is shown on the UI thread, and this
                // thread ends after an error.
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
        unregisterReceiver(mFinishReceiver);
    }

    class MyFinishReceiver extends BroadcastReceiver {//收到 shut 广播时关闭页面

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("shut".equals(intent.getAction())) {
                KxwResetPwd1Activity.this.finish();
            }
        }
    }
}
