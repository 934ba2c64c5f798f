/*
 * Takes the order details from its launching intent, shows them, and stores the amount in the
 * payMoney preferences before any payment starts. The pay button opens the way picker until a way
 * is chosen; the chosen label comes back through onActivityResult into way. A worker thread then
 * reads the login, uid, token, role and sign-address preferences, signs the order with a double
 * MD5 and posts it. On success it either hands the prepay fields to KxwApp.api or opens the
 * success screen, and in both cases ends this screen. On failure it re-enables the button and
 * toasts the server's mes on the UI thread.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.app.KxwApp;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值界面: shows the game, goods and amount that KxwAccountInfoActivity passes on, lets the user
 * pick the way in KxwRechargeWayActivity and sends the order to the pay server. A paid answer opens
 * KxwSucceedRechargeActivity; WeChat Pay goes through KxwApp.api and comes back to
 * WXPayEntryActivity, which reads the amount from the "payMoney" preferences.
 */
public class KxwRechargeActivity extends KxwBaseActivity {

    /**
     * Preference files written by other screens; this screen only reads them, apart from PAYMONEY.
     */
    private static final String LOGININFO = "loginInfo";
    private static final String UIDINFO = "uidInfo";
    private static final String TOKEN = "token";
    private static final String ROLEINFO = "roleInfo";
    private static final String PAYMONEY = "payMoney";
    /**
     * Pairs chooseWay's startActivityForResult with the check in onActivityResult.
     */
    private static final int REQUEST_WAY = 1;
    /**
     * Compared with the picked way to decide whether a successful order goes through the WeChat
     * request rather than the success screen.
     */
    private String wechat = "\u5fae\u4fe1\u652f\u4ed8";

    private TextView kxw_tvGame;
    private TextView kxw_tvPay;
    private TextView kxw_tvPayMoney;
    private TextView kxw_tvChange;
    private Button kxw_btnRecharge;
    private UrlInfo urlInfo = new UrlInfo();
    /**
     * Empty until the picker returns a way; the pay button tests it to decide between opening the
     * picker and paying.
     */
    private String way = "";
    /**
     * Both are written on the worker thread; payResponse is read again inside the runOnUiThread
     * block for the toast.
     */
    private Map<String, String> payParams;
    private Map<String, String> payResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Layouts and ids are looked up by name at runtime, so they must exist under exactly
            // these names in the host package, or setContentView throws.
            setContentView(getResources().getIdentifier("activity_kxw_recharge_land", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("activity_kxw_recharge_port", "layout", getPackageName()));
        }
        initView();
        String body = getIntent().getStringExtra("body");
        try {
            // The body extra arrives URL-encoded; if decoding throws, for example on a null extra,
            // the value is shown as received.
            body = URLDecoder.decode(body, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String amount = getIntent().getStringExtra("amount");
        kxw_tvGame.setText(getIntent().getStringExtra("gameName"));
        kxw_tvPay.setText(body);
        kxw_tvPayMoney.setText(amount);
        // WXPayEntryActivity shows this amount once WeChat has answered
        SharedPreferences.Editor editor = getSharedPreferences(PAYMONEY, MODE_PRIVATE).edit();
        editor.putString("money", amount);
        editor.commit();
        initListener();
    }

    public void initView() {
        kxw_tvGame = (TextView) findViewById(getResources().getIdentifier("kxw_tv_game", "id", getPackageName()));
        kxw_tvPay = (TextView) findViewById(getResources().getIdentifier("kxw_tv_pay", "id", getPackageName()));
        kxw_tvPayMoney = (TextView) findViewById(getResources().getIdentifier("kxw_tv_pay_money", "id", getPackageName()));
        kxw_tvChange = (TextView) findViewById(getResources().getIdentifier("kxw_tv_change", "id", getPackageName()));
        kxw_btnRecharge = (Button) findViewById(getResources().getIdentifier("kxw_btn_recharge", "id", getPackageName()));
    }

    public void initListener() {
        kxw_tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWay();
            }
        });
        kxw_btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(way)) {
                    chooseWay();
                } else {
                    // Disabling clicks stops a second order thread while one is running; only the
                    // failure path re-enables it, since success finishes the screen.
                    kxw_btnRecharge.setClickable(false);
                    new Thread(runnable).start();
                }
            }
        });
    }

    private void chooseWay() {
        Intent intent = new Intent(KxwRechargeActivity.this, KxwRechargeWayActivity.class);
        intent.putExtra("money", getIntent().getStringExtra("amount"));
        startActivityForResult(intent, REQUEST_WAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves way unchanged, so the earlier choice, or none, stays.
        if (requestCode == REQUEST_WAY && resultCode == RESULT_OK) {
            way = data.getStringExtra("data");
            kxw_tvChange.setText(way);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String path = urlInfo.getPAYPATH();
            // num is the address stored in the "sign" preferences and goes into both the params
            // and the signature.
            String num = getSharedPreferences("sign", MODE_PRIVATE).getString("address", "");
            SharedPreferences loginInfo = getSharedPreferences(LOGININFO, MODE_PRIVATE);
            String gid = loginInfo.getString("gid", "");
            String api_key = loginInfo.getString("api_key", "");
            String secret_key = loginInfo.getString("secret_key", "");
            String uid = getSharedPreferences(UIDINFO, MODE_PRIVATE).getString("uid", "");
            String token = getSharedPreferences(TOKEN, MODE_PRIVATE).getString("token", "");
            String serverId = getSharedPreferences(ROLEINFO, MODE_PRIVATE).getString("serverId", "");
            String orderOn = getIntent().getStringExtra("orderOn");
            String amount = getIntent().getStringExtra("amount");

            payParams = new HashMap<String, String>();
            payParams.put("uid", uid);
            payParams.put("gid", gid);
            payParams.put("token", token);
            payParams.put("orderOn", orderOn);
            payParams.put("body", getIntent().getStringExtra("body"));
            payParams.put("roleId", getIntent().getStringExtra("roleId"));
            payParams.put("serverId", serverId);
            payParams.put("serverName", getIntent().getStringExtra("serverName"));
            payParams.put("amount", amount);
            payParams.put("goodsNum", getIntent().getStringExtra("goodsNum"));
            payParams.put("attach", getIntent().getStringExtra("attach"));
            payParams.put("payType", way);
            payParams.put("num", num);
            payParams.put("api_key", api_key);
            // The values are joined with no separators and hashed twice, the second time with
            // secret_key appended; secret_key itself is not put in the params.
            String sign = md5(md5(uid + gid + token + orderOn + amount + way + num + api_key) + secret_key);
            payParams.put("sign", sign);
            payParams.put("phone_sim", getSimNumber());
            payParams.put("phone_id", getPhoneId());
            payParams.put("a", "1");

            // Runs on this worker thread; the pay call is unfiltered, so code and mes come from
            // the server, or are code "0" on a network failure.
            payResponse = sendPOSTRequestForPay(path, payParams, "UTF-8");
            if ("1".equals(payResponse.get("code"))) {
                if (wechat.equals(way)) {
                    // WeChat answers at WXPayEntryActivity
                    PayReq req = new PayReq();
                    // The prepay fields are read by name from the flattened answer, so they may
                    // sit at the top level or in a nested object.
                    req.appId = payResponse.get("appid");
                    req.partnerId = payResponse.get("partnerid");
                    req.prepayId = payResponse.get("prepayid");
                    req.nonceStr = payResponse.get("noncestr");
                    req.timeStamp = payResponse.get("timestamp");
                    req.packageValue = payResponse.get("package");
                    req.sign = payResponse.get("sign");
                    KxwApp.api.sendReq(req);
                } else {
                    Intent intent = new Intent(KxwRechargeActivity.this, KxwSucceedRechargeActivity.class);
                    intent.putExtra("money", amount);
                    startActivity(intent);
                }
                // Both success branches end this screen; for WeChat the outcome is shown later by
                // WXPayEntryActivity.
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enabled here so the user can retry after a failure.
                        kxw_btnRecharge.setClickable(true);
                        showToast(payResponse.get("mes"));
                    }
                });
            }
        }
    };
}
