/*
 * Takes a new password twice, checks it, then sends it on a worker thread. The request is signed
 * with the uid and token from the launching Intent and with values kept in shared preferences. On
 * a response code of "1" it broadcasts "shut", opens the login screen with the "reg" extra passed
 * along, and finishes. Otherwise it shows the server's "mes" text on the UI thread. onCreate picks
 * a layout by orientation, then calls initView and initListener in that order, because the
 * listeners use the views that initView binds.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Intent;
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

public class KxwResetPwd3Activity extends KxwBaseActivity{
    /**
     * 修改密码的第三步
     */
    private ImageView kxw_ivBack;
    private TextView kxw_tvResetPwd;

    private EditText kxw_etPwd;
    private EditText kxw_etPwd2;
    private Button kxw_btnSure;
    private SharedPreferences sPreferences;
    private SharedPreferences sp;
    private static final String LOGININFO = "loginInfo";
    private Map<String,String> map;
    private Map<String,String> map2;
    private Map<String,String> map3;
    private UrlInfo urlInfo = new UrlInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time through getIdentifier; an
        // orientation that is neither landscape nor portrait sets no layout.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd3_land", "layout", getPackageName()));
        }else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_reset_pwd3_port", "layout", getPackageName()));
        }
        initView();
        initListener();

    }

    public void initView() {
        kxw_etPwd = (EditText) findViewById(getResources().getIdentifier("kxw_et_pwd", "id", getPackageName()));
        kxw_etPwd2 = (EditText) findViewById(getResources().getIdentifier("kxw_et_pwd2", "id", getPackageName()));
        kxw_btnSure = (Button) findViewById(getResources().getIdentifier("kxw_btn_sure", "id", getPackageName()));

        kxw_ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        kxw_tvResetPwd = (TextView) findViewById(getResources().getIdentifier("kxw_tv_reset_pwd", "id", getPackageName()));
    }

    public void initListener() {
        kxw_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KxwResetPwd3Activity.this.finish();
            }
        });
        kxw_btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd1 = kxw_etPwd.getText().toString().trim();
                String pwd2 = kxw_etPwd2.getText().toString().trim();
                // Both entries are trimmed before the check, so "abc " and "abc" count as equal;
                // an empty entry or a mismatch stops here and no request is sent.
                if(TextUtils.isEmpty(pwd1)||TextUtils.isEmpty(pwd2)||!pwd1.equals(pwd2)){
                    showToast("密码为空或两次输入的密码不一致");
                }else{
                    // Each tap that passes the check starts a new thread running the shared
                    // runnable.
                    new Thread(runnable).start();
                }
            }
        });
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // uid and token are taken from the Intent that opened this screen, not from
            // preferences.
            String uid = getIntent().getStringExtra("uid");
            String token = getIntent().getStringExtra("token");
            String pwd1 = kxw_etPwd.getText().toString().trim();
            String pwd2 = kxw_etPwd2.getText().toString().trim();
            String path = urlInfo.getPASSWORDUPDATEPATH();
            // num is the "address" entry of the "sign" preferences, or an empty string if it is
            // absent.
            String num = getSharedPreferences("sign",MODE_PRIVATE).getString("address","");

            sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
            map3 = new HashMap<String,String>();
            // gid, api_key and secret_key come from the loginInfo preferences; the cast treats
            // every stored value as a String.
            map3 = (Map<String, String>) sp.getAll();
            String gid = map3.get("gid");
            String api_key = map3.get("api_key");
            String secret_key = map3.get("secret_key");
            // Fields are joined in this fixed order, hashed with md5, then secret_key is appended
            // and hashed again, so changing the order or any field changes the sign; secret_key is
            // not sent in the request.
            String in = uid + pwd1 + pwd2 + num + gid + token + api_key;
            String sign = md5(md5(in) + secret_key);

            map = new HashMap<String, String>();
            map.put("uid",uid);
            map.put("password",pwd1);
            map.put("passconfirm",pwd2);
            map.put("num",num);
            map.put("gid",gid);
            map.put("token",token);
            map.put("api_key",api_key);
            map.put("sign",sign);
            String phone_sim = getSimNumber();
            String phone_id = getPhoneId();
            map.put("phone_sim",phone_sim);
            map.put("phone_id",phone_id);
            // The extra "a" field is always sent as "1".
            map.put("a","1");
            map2 = new HashMap<String, String>();
            map2 = sendPOSTRequestForCodeKey(path,map,"UTF-8");
            // Only a code of exactly "1" counts as success; map2 is a field so the UI-thread toast
            // below reads this same response.
            if("1".equals(map2.get("code"))){
                // The "shut" action is broadcast with no receiver permission, so any registered
                // receiver for it gets it.
                Intent intent1 = new Intent("shut");
                KxwResetPwd3Activity.this.sendBroadcast(intent1,null);
                String reg = getIntent().getStringExtra("reg");
                Intent intent = new Intent(KxwResetPwd3Activity.this, KxwLoginActivity.class);
                intent.putExtra("reg",reg);
                startActivity(intent);
                finish();
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the server's "mes" text, which needs the UI thread because this
                        // code runs on the worker thread.
                        showToast(map2.get("mes"));
                    }
                });
            }


        }
    };

}
