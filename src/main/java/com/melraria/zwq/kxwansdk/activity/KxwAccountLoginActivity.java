/*
 * Drives an account-login screen that loads a portrait or landscape layout, fills in the last
 * saved login name, and offers account login, visitor login, phone-code login, a saved-account
 * chooser and registration. The launching intent's "reg" extra decides which of the register and
 * visitor buttons show, and whether a login with an empty phone number detours to
 * KxwBindPhoneActivity. Each login runs on a new thread. It reads gid, api_key and secret_key from
 * the "loginInfo" preferences, posts signed parameters, and on code "1" saves the login name and
 * uid, records the user, then broadcasts or opens the next screen. A receiver registered in
 * onCreate and removed in onDestroy closes the screen on "finish" or "close" broadcasts.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.app.Activity;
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

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwAccountLoginActivity extends KxwBaseActivity {

	private Button kxw_btnLogin;
	private TextView kxw_tvHave;
	private Button kxw_btnRegister;
	private Button kxw_btnVisitor;
	private EditText kxw_etNumber;
	private ImageView kxw_ivArrow;
	private TextView kxw_tvPhone;
	private UrlInfo urlInfo = new UrlInfo();
	private Map<String, String> signLoginParams;
	/**
	 * Kept as a field because the failure branch reads its "mes" entry later, from a runnable
	 * posted to the UI thread.
	 */
	private Map<String, String> signLoginResponse;
	private Map<String, String> loginInfoMap;
	/**
	 * A successful account login writes "judge" = "2" into this preferences file; visitor login
	 * does not touch it.
	 */
	private static final String JUDGEINFO = "judgeInfo";
	private Map<String, String> loginNameMap;
	private Map<String, String> visitorParams;
	private Map<String, String> visitorLoginInfoMap;
	private Map<String, String> visitorResponse;
	private static final String LOGINNAME = "loginName";
	/**
	 * Request code for the saved-account chooser, matched again in onActivityResult.
	 */
	private static final int REQUEST_CAL = 1;
	private MyFinishReceiver mFinishReceiver;
	private static final String UIDINFO = "uidInfo";
	private static final String LOGININFO = "loginInfo";
	private SharedPreferences sPreferences;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and view ids are looked up by name through getIdentifier, so these resource
		// names must exist in the running package.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(getResources().getIdentifier(
					"activity_kxw_account_login_land", "layout",
					getPackageName()));

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(getResources().getIdentifier(
					"activity_kxw_account_login_port", "layout",
					getPackageName()));
		}
		// initView has to run before the prefill below, because it assigns kxw_etNumber.
		initView();
		sharedPreferences = getSharedPreferences(LOGINNAME, Activity.MODE_PRIVATE);
		loginNameMap = new HashMap<String, String>();
		// getAll replaces the HashMap created just above, so the file's entries are what is read;
		// "loginName" is the key written after each successful login.
		loginNameMap = (Map<String, String>)sharedPreferences.getAll();
		String account = loginNameMap.get("loginName");
		kxw_etNumber.setText(account);
		// Moves the cursor to the end of the prefilled name.
		kxw_etNumber.setSelection(kxw_etNumber.length());
		initListener();
		mFinishReceiver = new MyFinishReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("finish");
		// One receiver is registered twice, once per action; the single unregisterReceiver in
		// onDestroy removes every filter registered for it.
		registerReceiver(mFinishReceiver,filter);
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("close");
		registerReceiver(mFinishReceiver,filter2);

	}

	public void initView() {
		kxw_etNumber = (EditText) findViewById(getResources().getIdentifier(
				"kxw_et_number", "id",
				getPackageName()));
		kxw_ivArrow = (ImageView) findViewById(getResources().getIdentifier(
				"kxw_iv_arrow", "id",
				getPackageName()));
		kxw_tvHave = (TextView) findViewById(getResources().getIdentifier(
				"kxw_tv_have", "id",
				getPackageName()));
		kxw_tvPhone = (TextView) findViewById(getResources().getIdentifier(
				"kxw_tv_phone_login", "id",
				getPackageName()));
		kxw_btnLogin = (Button) findViewById(getResources().getIdentifier(
				"kxw_btn_login", "id",
				getPackageName()));
		kxw_btnRegister = (Button) findViewById(getResources().getIdentifier(
				"kxw_btn_register", "id",
				getPackageName()));
		kxw_btnVisitor = (Button) findViewById(getResources().getIdentifier(
				"kxw_btn_visitor", "id",
				getPackageName()));
		// Button visibility by reg: register shows for "1", "3", "5" and "7"; visitor shows for
		// "2", "3", "6" and "7". "0" and "4" hide both, and any other value, including a missing
		// extra, leaves the layout defaults.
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

	public void initListener() {
		kxw_ivArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KxwAccountLoginActivity.this,
						KxwChooseActivity.class);
				// The chooser is expected to return RESULT_OK with a "loginName" extra, which
				// onActivityResult puts into the field.
				startActivityForResult(intent, REQUEST_CAL);
			}

		});
		kxw_tvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KxwAccountLoginActivity.this,
						KxwMessageCodeActivity.class);
				startActivity(intent);
			}
		});
		kxw_tvHave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes reg on and finishes this screen, so Back from KxwLoginActivity does not
				// come back here.
				String reg = getIntent().getStringExtra("reg");
				Intent intent = new Intent(KxwAccountLoginActivity.this,
						KxwLoginActivity.class);
				intent.putExtra("reg", reg);
				startActivity(intent);
				finish();
			}
		});
		kxw_btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String number = kxw_etNumber.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					ToastUtils.showToast(KxwAccountLoginActivity.this, "账号不能为空！");
				} else {
					// Disabled before the thread starts so repeated taps cannot start parallel
					// requests; the runnable makes it clickable again on both success and failure.
					kxw_btnLogin.setClickable(false);
					new Thread(runnable).start();
				}
			}
		});
		kxw_btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KxwAccountLoginActivity.this,
						KxwRegisterActivity.class);
				// Unlike the "have" link, registration keeps this screen on the back stack.
				String reg = getIntent().getStringExtra("reg");
				intent.putExtra("reg", reg);
				startActivity(intent);
			}
		});
		kxw_btnVisitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled for the same reason as the login button; runnable2 makes it clickable
				// again.
				kxw_btnVisitor.setClickable(false);
				new Thread(runnable2).start();
			}

		});
	}

	/**
	 * Account login, run on the thread started by the login button; the typed account only selects
	 * the stored uid and key, and the "address" value is sent as num.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String num = kxw_etNumber.getText().toString().trim();
			String path = urlInfo.getSIGNLOGINPATH();
			SharedPreferences sp0 = getSharedPreferences("sign",
					MODE_PRIVATE);
			// Defaults to "" when the "sign" file has no address; the value is both sent and
			// signed.
			String address = sp0.getString("address", "");
			String num2 = address;
			SharedPreferences sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
			loginInfoMap = new HashMap<String, String>();
			loginInfoMap = (Map<String, String>) sp.getAll();
			String gid = loginInfoMap.get("gid");
			String api_key = loginInfoMap.get("api_key");
			String secret_key = loginInfoMap.get("secret_key");
			List<UserInfo> list = new ArrayList<UserInfo>();
			list = getUserList(KxwAccountLoginActivity.this);
			String uid = "";
			String key = "";
			// Picks credentials for the typed name. With saved users [bob/gid 5, bob/gid 9] and
			// current gid 9, the first entry sets uid and key, the second matches gid and breaks,
			// so the gid match wins. If no entry matches the gid, the last matching name's values
			// stay; with no matching name both stay "".
			for (UserInfo user : list) {
				if (user.getLoginName().equals(num)) {
					if (user.getGid().equals(gid)) {
						uid = user.getUid();
						key = user.getKey();
						break;
					} else {
						uid = user.getUid();
						key = user.getKey();
					}
				}
			}
			signLoginParams = new HashMap<String, String>();
			signLoginParams.put("uid", uid);
			signLoginParams.put("num", num2);
			signLoginParams.put("gid", gid);
			signLoginParams.put("key", key);
			signLoginParams.put("api_key", api_key);
			// The signature depends on concatenation order. For uid "u", num2 "", gid "g", key "k"
			// and api_key "a" it is md5(md5("ugka") + secret_key). A missing preference is
			// concatenated as the text "null".
			String sign=md5(md5(uid + num2 + gid + key + api_key)+secret_key);
			signLoginParams.put("sign", sign);
			String phone_sim=getSimNumber();
			String phone_id=getPhoneId();
			signLoginParams.put("phone_sim", phone_sim);
			signLoginParams.put("phone_id", phone_id);
			signLoginParams.put("a", "1");
			signLoginResponse = new HashMap<String, String>();
			signLoginResponse = sendPOSTRequestForSignLogin(path, signLoginParams, "UTF-8");
			// Only an exact "1" counts as success; a missing code goes to the failure branch.
			if("1".equals(signLoginResponse.get("code"))) {
				kxw_btnLogin.setClickable(true);
			String loginName = signLoginResponse.get("loginName");
			// 记录用户名，便于快捷登录
			sharedPreferences=getSharedPreferences(LOGINNAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("loginName", loginName);
			editor.commit();
			String uid2 = signLoginResponse.get("uid");
			// The uid returned by the server, not the locally found one, becomes the current
			// "uidInfo" uid and is stored with the current gid through addUser.
			sp = getSharedPreferences(UIDINFO, MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("uid", uid2);
			editor.commit();
			String key2=signLoginResponse.get("key");
			UserInfo userInfo = new UserInfo();
			userInfo.setGid(gid);
			userInfo.setLoginName(loginName);
			userInfo.setUid(uid2);
			userInfo.setKey(key2);
			addUser(KxwAccountLoginActivity.this, userInfo);
			sPreferences = getSharedPreferences(JUDGEINFO, MODE_PRIVATE);
			editor = sPreferences.edit();
			editor.putString("judge","2" );
			editor.commit();
			String phone = signLoginResponse.get("phone");
			String token = signLoginResponse.get("token");
			String server = signLoginResponse.get("server");
			String scode= signLoginResponse.get("scode");
			@SuppressWarnings("deprecation")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String time=format.format(curDate);
			String reg=getIntent().getStringExtra("reg");
			// Only an empty-string phone triggers binding. An absent "phone" entry is null, which
			// fails this test and takes the broadcast path. Binding applies only when reg is "4"
			// to "7", and then this screen is not finished.
			if("".equals(phone)){
				if("4".equals(reg)||"5".equals(reg)||"6".equals(reg)||"7".equals(reg)) {
					Intent intent = new Intent(KxwAccountLoginActivity.this,
							KxwBindPhoneActivity.class);
					intent.putExtra("flag", "accountLogin");
					intent.putExtra("scode", scode);
					intent.putExtra("server", server);
					// Fields joined by "???" in fixed order. For scode "s1", loginName "bob", time
					// T and address "x" the extra is "0???s1???bob???T???x???accountLogin".
					intent.putExtra("sdk", "0" + "???" + scode + "???" + loginName + "???"
							+ time + "???" + num2+"???"+"accountLogin");
					startActivity(intent);
				}else {
					Intent intent = new Intent("dcq");
					// setPackage limits delivery of the ordered "dcq" broadcast to receivers in
					// this app's own package.
					intent.setPackage(getPackageName());
					intent.putExtra("uid", "");
					intent.putExtra("scode", scode);
					intent.putExtra("server", server);
					intent.putExtra("sdk", "0" + "???" + scode + "???" + loginName + "???"
							+ time + "???" + num2+"???"+"accountLogin");
					sendOrderedBroadcast(intent, null);
					finish();
				}
			}else{
				Intent intent = new Intent("dcq");
				intent.setPackage(getPackageName());
				intent.putExtra("uid", "");
				intent.putExtra("scode", scode);
				intent.putExtra("server", server);
				intent.putExtra("sdk", "0" + "???" + scode + "???" + loginName + "???"
						+ time + "???" + num2+"???"+"accountLogin");
				sendOrderedBroadcast(intent, null);
				finish();
			}
			} else {
				// The button and the toast are updated on the UI thread, showing the server's
				// "mes" text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						kxw_btnLogin.setClickable(true);
						showToast(signLoginResponse.get("mes"));
					}
				});
			}
		}
	};
	/**
	 * Visitor login, run on the thread started by the visitor button; no account name is used, and
	 * the stored "address" is sent as num.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			String path = urlInfo.getVISITORLOGINPATH();
			SharedPreferences sp0 = getSharedPreferences("sign", MODE_PRIVATE);
			String address = sp0.getString("address", "");
			String imei = address;
			// readFile's result is both sent as "attach" and included in the signature.
			String attach = readFile();
			SharedPreferences sp = getSharedPreferences(LOGININFO, MODE_PRIVATE);
			visitorLoginInfoMap = new HashMap<String, String>();
			visitorLoginInfoMap = (Map<String, String>) sp.getAll();
			String gid = visitorLoginInfoMap.get("gid");
			String api_key = visitorLoginInfoMap.get("api_key");
			String secret_key = visitorLoginInfoMap.get("secret_key");
			visitorParams = new HashMap<String, String>();
			visitorParams.put("num", imei);
			visitorParams.put("gid", gid);
			visitorParams.put("api_key", api_key);
			visitorParams.put("attach", attach);
			// Same double-hash scheme as account login, in the order address, gid, api_key,
			// attach, then secret_key.
			String sign=md5(md5(imei + gid + api_key + attach)+secret_key);
			visitorParams.put("sign", sign);
			String phone_sim=getSimNumber();
			String phone_id=getPhoneId();
			visitorParams.put("phone_sim", phone_sim);
			visitorParams.put("phone_id", phone_id);
			visitorParams.put("a", "1");
			visitorResponse = new HashMap<String, String>();
			// Sent through sendPOSTRequestForRegister rather than the sign-login request; success
			// is again code "1".
			visitorResponse = sendPOSTRequestForRegister(path, visitorParams, "UTF-8");
			if("1".equals(visitorResponse.get("code"))) {
				kxw_btnVisitor.setClickable(true);
			String loginName = visitorResponse.get("loginName");
			sharedPreferences=getSharedPreferences(LOGINNAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("loginName", loginName);
			editor.commit();
			String password = visitorResponse.get("password");
			String uid = visitorResponse.get("uid");
			String key = visitorResponse.get("key");
			String phone = visitorResponse.get("phone");
			String token = visitorResponse.get("token");
			String scode= visitorResponse.get("scode");
			String server = visitorResponse.get("server");
			// Overwrites "uidInfo" with the visitor uid, so later reads of that file see the
			// visitor account.
			sp = getSharedPreferences(UIDINFO, MODE_PRIVATE);
			editor = sp.edit();
			editor.putString("uid", uid);
			editor.commit();
			UserInfo userInfo = new UserInfo();
			userInfo.setGid(gid);
			userInfo.setLoginName(loginName);
			userInfo.setUid(uid);
			userInfo.setKey(key);
			addUser(KxwAccountLoginActivity.this, userInfo);
			// Binding happens only for an empty-string phone with reg "6" or "7", and this screen
			// stays open. Every other case, including a missing phone, opens
			// KxwVisitorLoginActivity with the returned password and finishes.
			if("".equals(phone)){
				String reg=getIntent().getStringExtra("reg");
				if("6".equals(reg)||"7".equals(reg)) {
					Intent intent = new Intent(KxwAccountLoginActivity.this,
							KxwBindPhoneActivity.class);
					intent.putExtra("flag", "visitorLogin");
					intent.putExtra("loginName", loginName);
					intent.putExtra("password", password);
					intent.putExtra("uid", uid);
					intent.putExtra("scode", scode);
					intent.putExtra("imei", imei);
					intent.putExtra("server", server);
					startActivity(intent);
				}else {
					Intent intent = new Intent(KxwAccountLoginActivity.this,
							KxwVisitorLoginActivity.class);
					intent.putExtra("loginName", loginName);
					intent.putExtra("password", password);
					intent.putExtra("uid", uid);
					intent.putExtra("scode", scode);
					intent.putExtra("imei", imei);
					intent.putExtra("server", server);
					startActivity(intent);
					finish();
				}
			}else {
				Intent intent = new Intent(KxwAccountLoginActivity.this,
						KxwVisitorLoginActivity.class);
				intent.putExtra("loginName", loginName);
				intent.putExtra("password", password);
				intent.putExtra("uid", uid);
				intent.putExtra("scode", scode);
				intent.putExtra("imei", imei);
				intent.putExtra("server", server);
				startActivity(intent);
				finish();
			}
			} else {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled chooser results. On RESULT_OK the chosen name replaces whatever was
		// typed, and the cursor moves to its end.
		if (requestCode == REQUEST_CAL && resultCode == RESULT_OK) {
			String loginName = data.getStringExtra("loginName");
			kxw_etNumber.setText(loginName);
			kxw_etNumber.setSelection(kxw_etNumber.length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with both registerReceiver calls in onCreate.
		unregisterReceiver(mFinishReceiver);
	}

	/**
	 * Both actions only call finish on this activity.
	 */
	class MyFinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("finish".equals(intent.getAction())){
				finish();
			}
			if("close".equals(intent.getAction())){
				finish();
			}
		}
	}
}
