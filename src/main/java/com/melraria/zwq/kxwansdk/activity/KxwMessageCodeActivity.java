/*
 * Shows the phone-number login screen, picking a landscape or portrait layout by resource name,
 * and requests an SMS code for the entered number. The Next button runs the request on a new
 * thread only when the agreement box is ticked and the trimmed field is non-empty. A reply with
 * code "1" opens KxwPhoneLoginActivity with the phone, token and uid; any other reply has its
 * message toasted. The protocol screen is opened for a result that ticks or clears the box. A
 * "close" broadcast, registered in onCreate and unregistered in onDestroy, finishes the activity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.UrlInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:
 * 手机号码+短信验证码登录界面
 */

public class KxwMessageCodeActivity extends KxwBaseActivity {

	private static final String LOGININFO = "loginInfo";
	private static final String UIDINFO = "uidInfo";
	/**
	 * Request code that lets onActivityResult pick out the protocol screen's reply.
	 */
	private static final int REQUEST_CAL = 1;

	private TextView kxw_tvProtocol;
	private TextView kxw_tvPhoneLogin;
	private EditText kxw_etPhone;
	private CheckBox kxw_cbAgree;
	private Button kxw_btnLogin;
	private ImageView kxw_ivBack;
	private UrlInfo urlInfo = new UrlInfo();
	private SharedPreferences loginInfoPrefs;
	private Map<String,String> loginInfoMap;//用于存储登录SP中获取到的信息的map
	private Map<String, String> phoneParams;
	private Map<String, String> phoneResponse;

	private MyFinishReceiver mFinishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and view ids are resolved by name at runtime through getIdentifier, so these
		// resource names must exist in the package returned by getPackageName.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.setContentView(this.getResources().getIdentifier("activity_kxw_message_code_land","layout",this.getPackageName()));
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(this.getResources().getIdentifier("activity_kxw_message_code_port","layout",this.getPackageName()));
		}
		initView();

		//预填手机号
		String phoneNumber = getPhoneNumber();
		if (phoneNumber != null) {
			kxw_etPhone.setText(phoneNumber);
		}

		// Must follow initView, because the listeners are attached to the views it finds.
		initListener();

		// Any sender of a broadcast with action "close" can finish this screen; the receiver is
		// removed in onDestroy.
		mFinishReceiver = new MyFinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close");
		registerReceiver(mFinishReceiver,intentFilter);

	}

	class MyFinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("close".equals(action)){
				finish();
			}
		}
	}

	/**
	 * Each field is set from an id looked up by name in the layout chosen in onCreate.
	 */
	public void initView() {
		kxw_tvProtocol = (TextView) findViewById(this.getResources().getIdentifier("kxw_tv_protocol","id",this.getPackageName()));
		kxw_ivBack = (ImageView) findViewById(this.getResources().getIdentifier("kxw_iv_back","id",this.getPackageName()));
		kxw_tvPhoneLogin = (TextView) findViewById(this.getResources().getIdentifier("kxw_tv_phone_login","id",this.getPackageName()));
		kxw_etPhone = (EditText) findViewById(this.getResources().getIdentifier("kxw_et_phone","id",this.getPackageName()));
		kxw_btnLogin = (Button) findViewById(this.getResources().getIdentifier("kxw_btn_next","id",this.getPackageName()));
		kxw_cbAgree = (CheckBox) findViewById(this.getResources().getIdentifier("kxw_cb_agree","id",this.getPackageName()));
	}

	public void initListener() {
		//返回图标监听事件
		kxw_ivBack.setOnClickListener(new View. OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//点击下一步监听事件
		kxw_btnLogin.setOnClickListener(new View. OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is tested, so a field of only spaces counts as empty.
				if(kxw_cbAgree.isChecked() && !TextUtils.isEmpty(kxw_etPhone.getText().toString().trim())){

					new Thread(runnable).start();

				} else {
					showToast("手机号为空或未同意用户协议");
				}
			}
		});

		//点击服务按钮监听事件
		kxw_tvProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KxwMessageCodeActivity.this,KxwProtocolActivity.class);
				startActivityForResult(intent, REQUEST_CAL);
			}
		});
	}

	/**
	 * Runs on the worker thread started by the Next button. It reads the EditText and starts the
	 * next activity from that thread, and switches to the UI thread only for the toast.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {

        	String path = urlInfo.getPHONELOGINPATH();

			String acPhone = kxw_etPhone.getText().toString().trim();
			//去掉国家区号前缀
			String phone;
			// A number entered as "+86" followed by 11 digits is sent as just the 11 digits; other
			// prefixes such as "0086" are kept as typed.
			if (acPhone.startsWith("+86")) {
				phone = acPhone.substring(3);
			} else {
				phone = acPhone;
			}

			// The "num" value comes from the address entry of the sign store, defaulting to an
			// empty string, not from the phoneInformation store the other activities use.
			SharedPreferences sp = getSharedPreferences("sign", MODE_PRIVATE);
			String address = sp.getString("address","");

			loginInfoPrefs = getSharedPreferences(LOGININFO, MODE_PRIVATE);
			loginInfoMap = new HashMap<>();
			loginInfoMap = (Map<String, String>) loginInfoPrefs.getAll();
			String gid = loginInfoMap.get("gid");
			String api_key = loginInfoMap.get("api_key");
			String secret_key = loginInfoMap.get("secret_key");

			phoneParams = new HashMap<>();
			phoneParams.put("phone",phone);
			phoneParams.put("num",address);
			phoneParams.put("gid",gid);
			phoneParams.put("api_key",api_key);

			/**
			 * generate a sign for param check
			 */
			String preSign = phone + address +gid+api_key;
			// The signature is md5 of md5(phone + address + gid + api_key) with secret_key
			// appended; a is added afterwards and is not signed.
			String encryptSign = md5(preSign);
			String sign = md5(encryptSign+secret_key);
			phoneParams.put("sign",sign);
			phoneParams.put("a","1");

			phoneResponse = new HashMap<>();
			phoneResponse = sendPOSTRequestForPhoneCode(path,phoneParams,"UTF-8");
			// On code "1" the next screen opens with the phone, token and uid as extras, and this
			// activity stays open beneath it.
			if("1".equals(phoneResponse.get("code"))){
				String token = phoneResponse.get("token");
				String uid = phoneResponse.get("uid");
				Intent intent = new Intent(KxwMessageCodeActivity.this,KxwPhoneLoginActivity.class);
				intent.putExtra("phoneNumber",phone);
				intent.putExtra("token",token);
				intent.putExtra("uid",uid);
				startActivity(intent);
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(phoneResponse.get("mes"));
					}
				});
			}
        }
    };


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the protocol screen is handled: "1" ticks the agreement box,
		// "2" clears it, and any other value leaves it unchanged.
		if(requestCode==REQUEST_CAL && resultCode==RESULT_OK){
			String result = data.getStringExtra("data");
			if(result.equals("1")){
				kxw_cbAgree.setChecked(true);
			}else if(result.equals("2")){
				kxw_cbAgree.setChecked(false);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(mFinishReceiver);
	}
}
