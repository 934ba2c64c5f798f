/*
 * Runs SDK start-up: it saves the gid and keys from the launching intent, fetches a domain for
 * that gid on a background thread, then on a second thread posts device details and a signed
 * request to the init path and opens the login screen that fits the user's history. The domain
 * goes into the static TrendsName.PREFIX before init runs, and the keys reach the init thread
 * through the loginInfo preferences rather than fields. The judgeInfo flag written by the success
 * screens decides between account login and auto login for returning users.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melraria.zwq.kxwansdk.app.KxwApp;
import com.melraria.zwq.kxwansdk.utils.TrendsName;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class NotificationStarterActivity extends KxwBaseActivity {

	private Map<String,String> initResultMap;
	private Map<String,String> map;
	private Map<String,String> urlMap;
	private Map<String,String> loginInfoMap;
	private Map<String,String> judgeInfoMap;
	private SharedPreferences sp;
	private SharedPreferences phoneInfoPrefs;
	private SharedPreferences judgeInfoPrefs;
	private SharedPreferences unusedPrefs;

	private String okPath="http://mk.alpha.example/phoneSitePath/gid-";
	private String jbPath="http://mk.beta.example/phoneSitePath/gid-";
	/**
	 * Selects which of the two base paths getUrl uses; any other value leaves the URL map empty,
	 * and start-up stops after logging.
	 */
	private String tag="98wan";//okwan,98wan

	private static final String JUDGEINFO="judgeInfo";
	private static final String LOGININFO="loginInfo";
	private static final String PHONEINFORMATION="phoneInformation";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化Sharedpreferences
		sp=getSharedPreferences(LOGININFO,Context.MODE_PRIVATE);
		phoneInfoPrefs=getSharedPreferences(PHONEINFORMATION, Context.MODE_PRIVATE);
		judgeInfoPrefs=getSharedPreferences(JUDGEINFO, Context.MODE_PRIVATE);

		String gid=getIntent().getStringExtra("gid");
		String api_key=getIntent().getStringExtra("api_key");
		String secret_key=getIntent().getStringExtra("secret_key");
		Editor editor=sp.edit();
		editor.putString("gid", gid);
		editor.putString("api_key", api_key);
		editor.putString("secret_key", secret_key);
		// commit writes synchronously, so the values are in place before getUrl starts the threads
		// that read them back.
		editor.commit();
		getUrl(gid);
	}
	
	public void getUrl(final String gid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				urlMap=new HashMap<String, String>();
				if("okwan".equals(tag)){
					urlMap=sendGetUrl(okPath+gid, "UTF-8");
				}else if("98wan".equals(tag)){
					urlMap=sendGetUrl(jbPath+gid, "UTF-8");
				}
				// Init starts only once a domain has been fetched and stored in TrendsName.PREFIX;
				// an empty result stops start-up here with a log line.
				if(!urlMap.isEmpty()){
					//获取域名
					final String url=urlMap.get("url");
					TrendsName.PREFIX=url;
					new Thread(initRunnable).start();
				}else{
					Log.i("okwan-log-tag","获取域名失败!");
				}
			}
		}).start();
	}
	
	// Falls back from the device id to the Android id, then to the wlan0 MAC address
	public String getPhoneInfo() {
		getApplicationContext();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null) {
			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (android_id == null) {
				String macSerial = null;
				String str = "";
				try {
					// Takes the first line of the interface's address file, trimmed; if it cannot
					// be read, macSerial stays null and the method returns an empty string.
					Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
					InputStreamReader ir = new InputStreamReader(pp.getInputStream());
					LineNumberReader input = new LineNumberReader(ir);
					while (str != null) {
						str = input.readLine();
						if (str != null) {
							macSerial = str.trim();
							break;
						}
					}
					input.close();
					pp.destroy();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (macSerial == null) {
					imei = "";
				} else {
					imei = macSerial;
				}
			} else {
				imei = android_id;
			}
		}
		return imei;
	}
	/**
	 * Routes by the stored judge flag: no judgeInfo entries means first use and the plain login
	 * screen, "1" means account login, and any other value, such as the "2" the success screens
	 * write, means auto login. The received reg is passed along, and this screen then finishes.
	 */
	public void judge(String gid,String reg){
		judgeInfoMap=new HashMap<String, String>();
		judgeInfoMap=(Map<String, String>) judgeInfoPrefs.getAll();
		if(!judgeInfoMap.isEmpty()){
			if(judgeInfoMap.get("judge").equals("1")){
				Intent intent=new Intent(NotificationStarterActivity.this,KxwAccountLoginActivity.class);
				intent.putExtra("reg", reg);
				startActivity(intent);
			}else{
				Intent intent=new Intent(NotificationStarterActivity.this,KxwAutoLoginActivity.class);
				intent.putExtra("reg", reg);
				startActivity(intent);
			}
		}else{
			Intent intent=new Intent(NotificationStarterActivity.this,KxwLoginActivity.class);
			intent.putExtra("reg", reg);
			startActivity(intent);
		}
		finish();
	}
	
	Runnable initRunnable=new Runnable() {
		
		@Override
		public void run() {
			String initPath=new UrlInfo().getINITPATH();
			String imei = getPhoneInfo();
			String attach=readFile();
			
			sp=getSharedPreferences(LOGININFO,Context.MODE_PRIVATE);
			loginInfoMap=new HashMap<String, String>();
			loginInfoMap=(Map<String, String>) sp.getAll();

			final String gid=loginInfoMap.get("gid");
			String api_key=loginInfoMap.get("api_key");
			String secret_key=loginInfoMap.get("secret_key");
			
			map=new HashMap<String, String>();
			map.put("num", imei);
			map.put("gid", gid);
			map.put("api_key", api_key);
			map.put("attach", attach);
			
			// The sign is md5 of md5(imei + gid + api_key + attach) with secret_key appended, so
			// the secret key itself never appears in the posted map.
			String sign=imei+gid+api_key+attach;
			sign=md5(sign);
			sign=sign+secret_key;
			sign=md5(sign);
			map.put("sign", sign);
			
			String phone_sim = getSimNumber();
			String phone_id = getPhoneId();
			
			map.put("phone_sim", phone_sim);
			map.put("phone_id", phone_id);
			map.put("a", "1");
		
			//保存手机信息
			phoneInfoPrefs=getSharedPreferences(PHONEINFORMATION, Context.MODE_PRIVATE);
			Editor editor=phoneInfoPrefs.edit();
			editor.putString("imei", imei);
			editor.putString("phone_sim", phone_sim);
			editor.putString("phone_id", phone_id);
			editor.commit();
			SharedPreferences signSP=getSharedPreferences("sign", Context.MODE_PRIVATE);
			Editor editor2=signSP.edit();
			editor2.putString("address", getPhoneInfo());
			editor2.commit();
			
			initResultMap=new HashMap<String, String>();
			initResultMap=sendPOSTRequestForInit(initPath, map, "UTF-8");
			
			// An empty init reply only logs, and no login screen is started.
			if(!initResultMap.isEmpty()){
				final String reg=initResultMap.get("reg");
				// KxwApp.isFirstLogin takes precedence over the stored judge flag and opens the
				// plain login screen.
				if(KxwApp.isFirstLogin()){
					Intent intent=new Intent(NotificationStarterActivity.this,
							KxwLoginActivity.class);
					intent.putExtra("reg", reg);
					startActivity(intent);
					finish();
				}else{
					judge(gid,reg);
				}
			}else{
				Log.i("okwan-log-tag","初始化失败!");
			}
		}
	};
}
