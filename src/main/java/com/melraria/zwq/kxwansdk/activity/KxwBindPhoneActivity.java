/*
 * Binds a phone number to the current account in two steps. Tapping the get button checks the
 * number's format, then a background thread sends a signed code request. On success that thread
 * sets time to "1" and stores codeToken, and mHandler starts a 60-second countdown on the button.
 * The confirm button works only once time is "1"; it runs commit on another thread, which sends
 * the code and codeToken. The launching intent's "flag" extra chooses the request path and the
 * signature fields, and what happens after a successful bind.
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

/**
 * 绑定手机界面
 * 
 */
public class KxwBindPhoneActivity extends KxwBaseActivity {
	/**
	 * Names of the preference files that both getCode and commit read: uid from UIDINFO,
	 * gid/api_key/secret_key from LOGININFO, and loginName from LOGINNAME.
	 */
	private static final String LOGININFO = "loginInfo";
	private static final String UIDINFO = "uidInfo";
	private static final String LOGINNAME = "loginName";
	private EditText etNumber;
	private EditText etCode;
	private Button btnCancel;
	private Button btnSure;
	private Button btnGet;
	private ImageView ivBack;
	private UrlInfo urlInfo = new UrlInfo();
	/**
	 * Returned by a successful code request, then sent back by commit and included in its
	 * signature; it stays empty until a code request succeeds.
	 */
	private String codeToken = "";
	/**
	 * 是否已经发送验证码的标志
	 */
	private String time = "0";
	/**
	 * Snapshots of the preference files, replaced on every getCode or commit run.
	 */
	private Map<String, String> uidInfoMap;
	private SharedPreferences sp;
	private Map<String, String> loginInfoMap;
	private Map<String, String> loginNameMap;
	private Map<String, String> codeParams; // 获取验证码请求参数集合
	private Map<String, String> codeResponse;
	private Map<String, String> commitUidInfoMap;
	private Map<String, String> commitLoginInfoMap;
	private Map<String, String> commitLoginNameMap;
	private Map<String, String> commitParams; // 确定请求参数集合
	private Map<String, String> commitResponse;

	/**
	 * The Handler is created while the activity is constructed, so its messages from the worker
	 * threads are handled on the main thread: what 0 shows the bind-success toast, and what 1
	 * starts the code countdown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(KxwBindPhoneActivity.this, "绑定成功！");
				break;
			case 1:
				// 验证码发送成功后开始倒计时
				btnGet.setClickable(true);
				// Runs for 60000 ms with 1000 ms steps, i.e. 60 ticks, and is given btnGet.
				TimeCount timeCount = new TimeCount(KxwBindPhoneActivity.this, 60000L, 1000L, btnGet);
				timeCount.start();
				ToastUtils.showToast(KxwBindPhoneActivity.this, "验证码已发送");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at runtime; if the name is missing, getIdentifier
		// returns 0 and setContentView throws.
		setContentView(getResources().getIdentifier("activity_bind_phone_land", "layout", getPackageName()));
		// initView must come first, because initListener attaches to the views it assigns.
		initView();
		initListener();
	}
	
	public void initView() {
		
		// Each view is found by resource name; an unknown name gives a null view, and initListener
		// would then fail when it sets a listener.
		ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
		
		etNumber = (EditText) findViewById(getResources().getIdentifier("et_number", "id", getPackageName()));
		
		etCode = (EditText) findViewById(getResources().getIdentifier("et_code", "id", getPackageName()));

		btnCancel = (Button) findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
		
		btnSure = (Button) findViewById(getResources().getIdentifier("btn_sure", "id", getPackageName()));
		
		btnGet = (Button) findViewById(getResources().getIdentifier("btn_get", "id", getPackageName()));
	}
	
	/**
	 * TargetApi only silences lint checks and does not change what runs on older devices.
	 */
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
					
					ToastUtils.showToast(KxwBindPhoneActivity.this, "请输入您的手机号");
				} else if (isTelPhoneNumber(number)) {
					getCode(number);
					// The button is disabled as soon as the request thread starts, so repeated
					// taps don't send duplicate requests; getCode re-enables it on failure, and
					// the handler does so on success.
					btnGet.setClickable(false);
				} else {
					
					ToastUtils.showToast(KxwBindPhoneActivity.this, "手机号码格式不正确！");
				}
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm is allowed only after a code request has succeeded in this activity
				// instance; the number is read again from the field here and is checked only for
				// emptiness, not format.
				if (time.equals("1")) {
					String number = etNumber.getText().toString().trim();
					String code = etCode.getText().toString().trim();
					if (TextUtils.isEmpty(number)) {
						
						ToastUtils.showToast(KxwBindPhoneActivity.this, "请输入您的手机号");
					} else if (TextUtils.isEmpty(code)) {
						
						ToastUtils.showToast(KxwBindPhoneActivity.this, "请输入验证码");
					} else {

						commit(number, code);
					}
				} else {
					
					ToastUtils.showToast(KxwBindPhoneActivity.this, "请先获取验证码！");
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
	 * 判断手机号码是否合法
	 */
	public static boolean isTelPhoneNumber(String mobiles) {
		// The number must be exactly 11 characters before the regex runs: a 1, a digit from 3 to
		// 9, then nine digits. For example, "13812345678" passes, "12812345678" fails on the
		// second digit, and "+8613812345678" (14 characters) is rejected by the length test.
		boolean telRegex = false;
		if (mobiles != null && mobiles.length() == 11) {
			Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
			Matcher mPattern = p.matcher(mobiles);
			telRegex = mPattern.matches();
			return telRegex;
		}
		return false;
	}

	/**
	 * 获取验证码线程
	 */
	public void getCode(final String number) {
		// The request and the preference reads run off the main thread; results reach the UI
		// through mHandler or runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String number2 = number;
				// Drops a leading "+86", e.g. "+8613812345678" becomes "13812345678".
				if (number.startsWith("+86"))
					number2 = number.substring(3);
				final String phone = number2;
				String path = urlInfo.getUSERCODEPATH();
				// num is the "address" entry of the "sign" preferences, or empty if it has none.
				String num = getSharedPreferences("sign", MODE_PRIVATE).getString("address", "");
				SharedPreferences preferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
				uidInfoMap = new HashMap<String, String>();
				// getAll returns the whole file, and the cast assumes every value is a String; a
				// missing key gives null, which goes into the params and appears as "null" in the
				// signed string.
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
				userList = getUserList(KxwBindPhoneActivity.this);
				String key = "";
				// Scans the whole list, so the last entry matching both loginName and gid sets
				// key; with no match, key stays empty.
				for (UserInfo userInfo : userList) {
					if (userInfo.getLoginName().equals(loginName) && userInfo.getGid().equals(gid)) {
						 key = userInfo.getKey();
					}
				}
				codeParams = new HashMap<String, String>();
				codeParams.put("uid", uid);
				codeParams.put("phone", phone);
				codeParams.put("num", num);
				codeParams.put("gid", gid);
				codeParams.put("key", key);
				codeParams.put("api_key", api_key);
				codeParams.put("attach", "extra_item");
				codeParams.put("action", "bindPhone");
				// The parameter values are joined in a fixed order together with the literal
				// attach and action values, then the digest is hashed again with secret_key
				// appended. secret_key itself is never sent, and any change to the parameters must
				// be made in this string too.
				String sign = md5(md5(uid + phone + num + gid + key + api_key + "extra_item" + "bindPhone") + secret_key);
				codeParams.put("sign", sign);
				// "a" is added after the signature is computed, so it is not covered by it.
				codeParams.put("a", "1");
				codeResponse= new HashMap<String, String>();
				codeResponse = sendPOSTRequestForUserCode(path, codeParams, "UTF-8");
				// Success means the response's "code" is "1"; calling equals on the literal keeps
				// a missing code from throwing.
				if ("1".equals(codeResponse.get("code"))) {
					// time and codeToken are set before the message is posted, so the confirm step
					// can rely on them once the countdown starts.
					time = "1";
					codeToken = codeResponse.get("codeToken");
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} else {
					// The button and the toast are handled on the UI thread, and this worker
					// thread ends.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btnGet.setClickable(true);
							ToastUtils.showToast(KxwBindPhoneActivity.this, codeResponse.get("mes"));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 确定请求线程
	 */
	public void commit(final String number, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The "+86" prefix is stripped here too, because the number typed for confirm has
				// not passed isTelPhoneNumber.
				String phone;
				if (number.startsWith("+86"))
					phone = number.substring(3);
				else
					phone = number;
				String num = getSharedPreferences("sign", MODE_PRIVATE).getString("address", "");
				SharedPreferences preferences = getSharedPreferences(UIDINFO, MODE_PRIVATE);
				commitUidInfoMap = new HashMap<String, String>();
				commitUidInfoMap = (Map<String, String>) preferences.getAll();
				String uid = commitUidInfoMap.get("uid");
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
				userList = getUserList(KxwBindPhoneActivity.this);
				String key = "";
				for (UserInfo userInfo : userList) {
					if (userInfo.getLoginName().equals(loginName) && userInfo.getGid().equals(gid)) {
						key = userInfo.getKey();
					}
				}
				// Unlike the code request, this adds code and codeToken and has no action entry.
				commitParams = new HashMap<String, String>();
				commitParams.put("uid", uid);
				commitParams.put("phone", phone);
				commitParams.put("num", num);
				commitParams.put("gid", gid);
				commitParams.put("code", code);
				commitParams.put("codeToken", codeToken);
				commitParams.put("api_key", api_key);
				commitParams.put("key", key);
				commitParams.put("attach", "extra_item");
				String path;
				String sign;
				// flag comes from the launching intent. "deBind" switches to the rebinding path
				// and adds the intent's token, signed between codeToken and key; every other flag,
				// including null, uses the normal bind path.
				String flag = getIntent().getStringExtra("flag");
				if ("deBind".equals(flag)) {
					path = urlInfo.getBINDPHONEAGAINPATH();
					String token = getIntent().getStringExtra("token");
					commitParams.put("token", token);
					sign = md5(md5(uid + phone + num + gid + code + codeToken + token + key + api_key + "extra_item") + secret_key);
				} else {
					path = urlInfo.getBINDPHONEPATH();
					sign = md5(md5(uid + phone + num + gid + code + codeToken + key + api_key + "extra_item") + secret_key);
				}
				commitParams.put("sign", sign);
				// phone_sim, phone_id and "a" are added after signing, so they are not part of the
				// signature.
				String phone_sim = getSimNumber();
				String phone_id = getPhoneId();
				commitParams.put("phone_sim", phone_sim);
				commitParams.put("phone_id", phone_id);
				commitParams.put("a", "1");
				commitResponse= new HashMap<String, String>();
				commitResponse = sendPOSTRequestForCode(path, commitParams, "UTF-8");
				// On success the toast goes through mHandler to the main thread, then the flag
				// chooses where to go next; a flag matching none of the branches leaves the
				// activity open.
				if ("1".equals(commitResponse.get("code"))) {

					Message message2 = new Message();
					message2.what = 0;
					mHandler.sendMessage(message2);
					// accountLogin, autoLogin, login and register all send the same ordered "zwq"
					// broadcast with an empty uid plus scode, server and sdk, then "close".
					// setPackage limits delivery to this app.
					if ("accountLogin".equals(flag)) {

						String scode = getIntent().getStringExtra("scode");
						String server = getIntent().getStringExtra("server");
						String sdk = getIntent().getStringExtra("sdk");
						Intent intent = new Intent("zwq");
						intent.setPackage(getPackageName());
						intent.putExtra("uid", "");
						intent.putExtra("scode", scode);
						intent.putExtra("server", server);
						intent.putExtra("sdk", sdk);
						sendOrderedBroadcast(intent, null);
						Intent intent2 = new Intent("close");
						intent2.setPackage(getPackageName());
						sendBroadcast(intent2, null);
						finish();
					} else if ("visitorLogin".equals(flag)) {

						// visitorLogin starts KxwVisitorLoginActivity with the intent's
						// credentials and passes num as the "imei" extra.
						String loginName2 = getIntent().getStringExtra("loginName");
						String password = getIntent().getStringExtra("password");
						String scode = getIntent().getStringExtra("scode");
						String server = getIntent().getStringExtra("server");
						Intent intent = new Intent(KxwBindPhoneActivity.this, KxwVisitorLoginActivity.class);
						intent.putExtra("loginName", loginName2);
						intent.putExtra("password", password);
						intent.putExtra("scode", scode);
						intent.putExtra("imei", num);
						intent.putExtra("server", server);
						startActivity(intent);
						Intent intent2 = new Intent("close");
						intent2.setPackage(getPackageName());
						sendBroadcast(intent2, null);
						finish();
					} else if ("autoLogin".equals(flag)) {

						String scode = getIntent().getStringExtra("scode");
						String server = getIntent().getStringExtra("server");
						String sdk = getIntent().getStringExtra("sdk");
						Intent intent = new Intent("zwq");
						intent.setPackage(getPackageName());
						intent.putExtra("uid", "");
						intent.putExtra("scode", scode);
						intent.putExtra("server", server);
						intent.putExtra("sdk", sdk);
						sendOrderedBroadcast(intent, null);
						Intent intent2 = new Intent("close");
						intent2.setPackage(getPackageName());
						sendBroadcast(intent2, null);
						finish();
					} else if ("login".equals(flag)) {

						String scode = getIntent().getStringExtra("scode");
						String server = getIntent().getStringExtra("server");
						String sdk = getIntent().getStringExtra("sdk");
						Intent intent = new Intent("zwq");
						intent.setPackage(getPackageName());
						intent.putExtra("uid", "");
						intent.putExtra("scode", scode);
						intent.putExtra("server", server);
						intent.putExtra("sdk", sdk);
						sendOrderedBroadcast(intent, null);
						Intent intent2 = new Intent("close");
						intent2.setPackage(getPackageName());
						sendBroadcast(intent2, null);
						// login additionally sends "shut"; register instead sends "finish".
						Intent intent3 = new Intent("shut");
						intent3.setPackage(getPackageName());
						sendBroadcast(intent3, null);
						finish();
					} else if ("register".equals(flag)) {

						String scode = getIntent().getStringExtra("scode");
						String server = getIntent().getStringExtra("server");
						String sdk = getIntent().getStringExtra("sdk");
						Intent intent = new Intent("zwq");
						intent.setPackage(getPackageName());
						intent.putExtra("uid", "");
						intent.putExtra("scode", scode);
						intent.putExtra("server", server);
						intent.putExtra("sdk", sdk);
						sendOrderedBroadcast(intent, null);
						Intent intent2 = new Intent("close");
						intent2.setPackage(getPackageName());
						sendBroadcast(intent2, null);
						Intent intent3 = new Intent("finish");
						intent3.setPackage(getPackageName());
						sendBroadcast(intent3, null);
						finish();
					} else if ("bind".equals(flag) || "deBind".equals(flag)) {
						Intent intent = new Intent("s_b_p");
						intent.setPackage(getPackageName());
						intent.putExtra("phone", phone);
						sendBroadcast(intent, null);
						finish();
					}
				} else {
					// As in getCode, the failure toast is shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(KxwBindPhoneActivity.this, commitResponse.get("mes"));
						}
					});
				}

			}
		}).start();
	}

}
