/*
 * Shows a two-tab screen: customer-service contact details, and account services (change password,
 * bind phone, bind email, real-name verification). On creation it looks up views by resource name
 * and registers a receiver for the "s_b_p" broadcast. It then starts a background thread that
 * reads login and device data from several SharedPreferences files, builds a signed request and
 * posts it. If the reply code is "1", the thread sends handler messages 0, 1 and 2, and the
 * handler marks the phone, email and verification rows as done. The label text the handler writes
 * is the state the click handlers later read to decide between binding and changing, so every
 * update path (fetch, activity result, broadcast) goes through the same labels.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwServiceAccountActivity extends KxwBaseActivity {
	// ==================控件定义=====================
	private ImageView ivBack;
	/**
	 * Tab headers: the selected tab gets background #ED7303 and the other gets #DDDDDD, and the
	 * matching content panel is shown while the other is set to GONE.
	 */
	private TextView tvService, tvAccount;
	private LinearLayout layoutService, layoutAccount, layoutKefu, layoutZhanghao;
	private TextView tvServiceQQ, tvQQ, tvLine, tvWeb;
	private RelativeLayout layoutCall, layoutChange,layoutBind,layoutMail,layoutRen;
	/**
	 * The status texts here are compared against "已绑定" / "已认证" in the click handlers, so their
	 * text doubles as bound-state flags.
	 */
	private TextView tvBindPhone,tvBindMail,tvRenZheng;
	private MyFinishReceiver mFinishReceiver;

	// =========Url对象===========
	private UrlInfo urlInfo = new UrlInfo();
	/**
	 * Filled in by the background fetch and stay "" until it succeeds; the click handlers check
	 * them together with the label text.
	 */
	private String phoneNum = "";
	private String card = "";
	private String email = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view are resolved by name through getIdentifier, so the resource
		// ids come from the host package at runtime rather than from a generated R class.
		setContentView(getResources().getIdentifier("activity_service_account_land", "layout", getPackageName()));
		initView();
		mFinishReceiver = new MyFinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so each creation pairs with exactly one
		// unregister.
		intentFilter.addAction("s_b_p");
		this.registerReceiver(mFinishReceiver, intentFilter);
		initListener();
	}

	/** view初始化方法 */
	public void initView() {
		//初始化控件
		ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));

		//客服
		tvService = (TextView) findViewById(getResources().getIdentifier("kefu_under", "id", getPackageName()));
		//账号
		tvAccount = (TextView) findViewById(getResources().getIdentifier("zhanghao_under", "id", getPackageName()));
		//客服布局
		layoutService = (LinearLayout) findViewById(getResources().getIdentifier("layout_kefu", "id", getPackageName()));
		//账号布局
		layoutAccount = (LinearLayout) findViewById(getResources().getIdentifier("layout_zhanghao", "id", getPackageName()));
		//客服信息
		layoutKefu = (LinearLayout) findViewById(getResources().getIdentifier("layout_service", "id", getPackageName()));
		//账号信息
		layoutZhanghao = (LinearLayout) findViewById(getResources().getIdentifier("layout_account", "id", getPackageName()));
		//QQ1
		tvServiceQQ = (TextView) findViewById(getResources().getIdentifier("tv_ser_qq", "id", getPackageName()));
		//QQ2
		tvQQ = (TextView) findViewById(getResources().getIdentifier("tv_qq", "id", getPackageName()));
		//line
		tvLine = (TextView) findViewById(getResources().getIdentifier("tv_line", "id", getPackageName()));
		//web
		tvWeb = (TextView) findViewById(getResources().getIdentifier("tv_web", "id", getPackageName()));
		//客服热线
		layoutCall = (RelativeLayout) findViewById(getResources().getIdentifier("call", "id", getPackageName()));
		//修改密码
		layoutChange = (RelativeLayout) findViewById(getResources().getIdentifier("modify_pwd", "id", getPackageName()));

		//绑定手机
		layoutBind = (RelativeLayout) findViewById(getResources().getIdentifier("bind_phone", "id", getPackageName()));
		//绑定邮箱
		layoutMail = (RelativeLayout) findViewById(getResources().getIdentifier("bind_mail", "id", getPackageName()));
		//实名认证
		layoutRen = (RelativeLayout) findViewById(getResources().getIdentifier("shiming", "id", getPackageName()));

		//绑定手机
		tvBindPhone = (TextView) findViewById(getResources().getIdentifier("tv_bind_phone", "id", getPackageName()));
		//绑定邮箱
		tvBindMail = (TextView) findViewById(getResources().getIdentifier("tv_bind_mail", "id", getPackageName()));
		//实名认证
		tvRenZheng = (TextView) findViewById(getResources().getIdentifier("tv_ren_zheng", "id", getPackageName()));

		tvServiceQQ.setText("客服QQ1: 10000001");
		tvQQ.setText("客服QQ2: 10000002");
		tvLine.setText("客服热线: 020-55501234");
		tvWeb.setText("官网: www.gamesite.example");
		//=================把传递信息传递过来===================
		Intent intent = getIntent();
		// Only tag "1" opens on the service tab; any other value, or no extra at all, opens the
		// account tab.
		String tag = intent.getStringExtra("tag");
		if ("1".equals(tag)) {
			tvService.setBackgroundColor(Color.parseColor("#ED7303"));
			tvAccount.setBackgroundColor(Color.parseColor("#DDDDDD"));
			layoutKefu.setVisibility(View.VISIBLE);
			layoutZhanghao.setVisibility(View.GONE);
		} else {
			tvAccount.setBackgroundColor(Color.parseColor("#ED7303"));
			tvService.setBackgroundColor(Color.parseColor("#DDDDDD"));
			layoutZhanghao.setVisibility(View.VISIBLE);
			layoutKefu.setVisibility(View.GONE);
		}

		// Preference reads and the network post run off the main thread, and results come back
		// through mHandler or runOnUiThread because views may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//==========================获取账号信息===========================
				String path = urlInfo.getACCOUNTINFOPATH();
				SharedPreferences sp = getSharedPreferences("uidInfo", MODE_PRIVATE);
				map = new HashMap<String, String>();
				// getAll returns every stored entry, and the cast assumes they are all strings; a
				// key that is not stored yields null.
				map = (Map<String, String>) sp.getAll();
				String uid = map.get("uid");
				SharedPreferences sp2 = getSharedPreferences("loginInfo", MODE_PRIVATE);
				map2 = new HashMap<String, String>();
				map2 = (Map<String, String>) sp2.getAll();
				String gid = map2.get("gid");
				String api_key = map2.get("api_key");
				String secret_key = map2.get("secret_key");

				SharedPreferences sp3 = getSharedPreferences("phoneInformation", MODE_PRIVATE);
				map3 = new HashMap<String, String>();
				map3 = (Map<String, String>) sp3.getAll();
				String imei = map3.get("imei");
				String phone_sim = map3.get("phone_sim");
				String phone_id = map3.get("phone_id");

				//=======================拿到key============================
				SharedPreferences preferences = getSharedPreferences("loginName", MODE_PRIVATE);
				map4 = new HashMap<String, String>();
				map4 = (Map<String, String>) preferences.getAll();
				String loginname = map4.get("loginName");
				List<HashMap<String, String>> loginList = new ArrayList<HashMap<String,String>>();
				List<UserInfo> userinfo = getUserList(KxwServiceAccountActivity.this);
				String gamekey = "";
				// The loop does not stop at a match, so if several saved users share the login
				// name and gid, the last one's key wins; with no match gamekey stays "".
				for(UserInfo info : userinfo) {
					if(info.getLoginName().equals(loginname) && info.getGid().equals(gid)) {
						gamekey = info.getKey();
					}
				}
				// Nested hash: sign = md5(md5(uid + gid + imei + gamekey + api_key) + secret_key).
				// Java string concatenation turns any null value into the text "null".
				String sign = md5(new StringBuilder(md5(uid+gid+imei+gamekey+api_key)).append(secret_key).toString());
				// map4 is reused as the request parameter map; the IMEI is sent under "num", and
				// "a" is always "1".
				map4 = new HashMap<String, String>();
				map4.put("uid", uid);
				map4.put("gid", gid);
				map4.put("num", imei);
				map4.put("key", gamekey);
				map4.put("api_key", api_key);
				map4.put("sign", sign);
				map4.put("phone_sim",phone_sim);
				map4.put("phone_id",phone_id);
				map4.put("a","1");
				map5 = new HashMap<String, String>();
				map5 = sendPostRequestForUinfo(path, map4, "UTF-8");
				// Each non-empty field sends its own message: 0 marks the phone, 1 the email and 2
				// the verification, so any mix of the three can be shown as done.
				if("1".equals(map5.get("code"))) {
					phoneNum = map5.get("phone");
					card = map5.get("card");
					email = map5.get("email");
					if(!"".equals(phoneNum)) {
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					}
					if (!"".equals(email)) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
					if (!"".equals(card)) {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				} else {
					// On any other code the server's "mes" text is shown as a toast and the screen
					// closes.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(KxwServiceAccountActivity.this, map5.get("mes"));
							finish();
						}
					});
				}
			}
		}).start();
	}

	/** 监听事件 */
	@TargetApi(Build.VERSION_CODES.M) public void initListener() {
		//返回
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//客服
		layoutService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same colours and visibility as the tag "1" branch in initView, so opening on a
				// tab and tapping it give the same state.
				tvService.setBackgroundColor(Color.parseColor("#ED7303"));
				tvAccount.setBackgroundColor(Color.parseColor("#DDDDDD"));
				layoutKefu.setVisibility(View.VISIBLE);
				layoutZhanghao.setVisibility(View.GONE);
			}
		});
		//玩家服务
		layoutAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvAccount.setBackgroundColor(Color.parseColor("#ED7303"));
				tvService.setBackgroundColor(Color.parseColor("#DDDDDD"));
				layoutZhanghao.setVisibility(View.VISIBLE);
				layoutKefu.setVisibility(View.GONE);
			}
		});
		//客服热线
		layoutCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] permissions = {
						"android.permission.CALL_PHONE"

				};
				// Runtime permission checks exist only from API 23; below that the permission is
				// granted at install, so the call goes straight out. Request code 101 is matched
				// in doNext, and the return leaves the call to that callback.
				if (Build.VERSION.SDK_INT >= 23) {
					int checkSelfPermission1 = ContextCompat.checkSelfPermission(KxwServiceAccountActivity.this,  permissions[0]);
					if (checkSelfPermission1 != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{
								"android.permission.CALL_PHONE"
						}, 101);
						return;
					}else{
						call();
					}
				}else {
					call();
				}
			}
		});
		//修改密码
		layoutChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KxwServiceAccountActivity.this, KxwModifyPwdActivity.class);
				startActivity(intent);
			}
		});

		//绑定手机
		layoutBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Routing depends only on the label text: "未绑定" opens binding with flag "bind",
				// "已绑定" opens the change screen with the current number, and any other text does
				// nothing.
				String text = tvBindPhone.getText().toString().trim();
				if ("未绑定".equals(text)) {
					Intent intent = new Intent(KxwServiceAccountActivity.this, KxwBindPhoneActivity.class);
					intent.putExtra("flag", "bind");
					startActivity(intent);
				} else if ("已绑定".equals(text)){
					Intent intent = new Intent(KxwServiceAccountActivity.this, KxwChangePhoneActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
				}
			}
		});

		//绑定邮箱
		layoutMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bind screen opens only if the fetch found no email and the label has not
				// been switched to bound. Request code 1 is handled in onActivityResult.
				if ("".equals(email) && !"已绑定".equals(tvBindMail.getText().toString().trim())) {
					Intent intent = new Intent(KxwServiceAccountActivity.this, KxwBindMailActivity.class);
					startActivityForResult(intent, 1);
				} else {
					ToastUtils.showToast(KxwServiceAccountActivity.this, "已绑定邮箱！");
				}
			}
		});

		//实名认证
		layoutRen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the email row, using card and the "已认证" label; request code 2 is
				// handled in onActivityResult.
				if ("".equals(card) && !"已认证".equals(tvRenZheng.getText().toString().trim())) {
					Intent intent = new Intent(KxwServiceAccountActivity.this, KxwAuthenticationActivity.class);
					startActivityForResult(intent, 2);
				} else {
					ToastUtils.showToast(KxwServiceAccountActivity.this, "已认证！");
				}
			}
		});
	}


	/**********************权限请求结果********************************/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode,grantResults);
	}

	private void doNext(int requestCode,int[] grantResults) {
		// Only request 101 is handled; an empty grantResults array, as when the request is
		// cancelled, counts as a denial and shows the toast.
		if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				call();
			}else {
				Toast.makeText(this, "请在应用管理中打开电话权限!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**********************拨打电话****************************************/
	public void call() {
		// ACTION_CALL places the call directly instead of opening the dialer, which is why callers
		// first make sure CALL_PHONE is granted.
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri parse = Uri.parse("tel:020-55501234");
		intent.setData(parse);
		startActivity(intent);
	}

	// ===============startActivityForResult的回调方法========================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 (email) and request 2 (verification) reuse handler messages 1 and 2 when the
		// result tag is "1"; tag "0" leaves the label unchanged.
		if (requestCode == 1) {
			String tag = data.getStringExtra("tag");
			if ("0".equals(tag)) {

			} else if ("1".equals(tag)) {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}
		if (requestCode == 2) {
			String tag = data.getStringExtra("tag");
			if ("0".equals(tag)) {

			} else if ("1".equals(tag)) {
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		}
	}

	// =================handler机制===============================
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 is the phone row, 1 is email and 2 is verification; each sets the
			// done text and colour #FFE107, which the click handlers then treat as bound.
			switch (msg.what) {
				case 0:
					tvBindPhone.setText("已绑定");
					tvBindPhone.setTextColor(Color.parseColor("#FFE107"));
					break;
				case 1:
					tvBindMail.setText("已绑定");
					tvBindMail.setTextColor(Color.parseColor("#FFE107"));
					break;
				case 2:
					tvRenZheng.setText("已认证");
					tvRenZheng.setTextColor(Color.parseColor("#FFE107"));
					break;

				default:
					break;
			};
		};
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(mFinishReceiver);
	}

	/**
	 * Reacts to the "s_b_p" broadcast by marking the phone as bound and taking the new number from
	 * the "phone" extra, so a later tap on the phone row passes that number to the change screen.
	 */
	class MyFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("s_b_p".equals(action)) {
				tvBindPhone.setText("已绑定");
				tvBindPhone.setTextColor(Color.parseColor("#FFE107"));
				phoneNum = intent.getStringExtra("phone");
			}
		}
	}


	/**
	 * Names of the preference files that the fetch opens by literal string: user id, login data,
	 * last login name and device info.
	 */
	private static final String UIDINFO = "uidInfo";
	private static final String LOGININFO = "loginInfo";
	private static final String LOGINNAME = "loginName";
	private static final String PHONEINFORMATION = "phoneInformation";
	/**
	 * map to map3 hold snapshots of the preference files, map4 holds the saved login name and then
	 * the request parameters, and map5 holds the parsed reply. All are written on the worker
	 * thread, and map5 is also read inside the runOnUiThread runnable.
	 */
	private Map<String, String> map;
	private Map<String, String> map2;
	private Map<String, String> map3;
	private Map<String, String> map4;
	private Map<String, String> map5;
}
