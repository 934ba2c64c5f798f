/*
 * Shows the account and password just issued after a phone login, then runs a five-second
 * countdown that ends the flow when it reaches zero or when the user taps the begin area. Both
 * exits do the same work in the same order: set judge to "2" in the judgeInfo preferences, send a
 * package-local ordered "dcq" broadcast carrying the login record, broadcast "close", and finish.
 * The countdown is one Runnable reposted on the Handler every second, with num as its only state.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KxwSucceedPhoneLoginActivity extends KxwBaseActivity{
	private TextView kxw_tvAccount;
	private TextView kxw_tvPwd;
	private TextView kxw_tvSeconds;
	private RelativeLayout kxw_rlBegin;
	private Handler handler=new Handler();
	private SharedPreferences sharedPreferences;
	private static final String JUDGEINFO="judgeInfo";
	/**
	 * Seconds left on screen; each tick decrements it once, 5 down to 0, and the Runnable branches
	 * on its value.
	 */
	private int num=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and views are looked up by name through getIdentifier, so the landscape and
		// portrait layouts must share the view ids used in initView.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(getResources().getIdentifier("activity_kxw_succeed_phone_login_land", "layout",
	                this.getPackageName()));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setContentView(getResources().getIdentifier("activity_kxw_succeed_phone_login_port", "layout",
	                this.getPackageName()));
        }
		initView();
		sharedPreferences=getSharedPreferences(JUDGEINFO, Context.MODE_PRIVATE);

		String loginName=getIntent().getStringExtra("loginName");
		kxw_tvAccount.setText(loginName);
		
		String pwd=getIntent().getStringExtra("password");
		kxw_tvPwd.setText(pwd);
		
		countdownRunnable=new Runnable() {
			
			@Override
			public void run() {
				// Trace from num=5: the first tick, one second after onCreate, takes the else
				// branch and shows 4; the second tick lands here, calls screenShot() and shows 3;
				// ticks three and four show 2 and 1; the fifth tick, about five seconds in, takes
				// the num==1 branch and leaves.
				if(num==4){
					screenShot();
					num--;
					kxw_tvSeconds.setText(num+"秒");
					handler.postDelayed(this, 1000);
				}else if(num==1){
					num--;
					kxw_tvSeconds.setText(num+"秒");
					handler.postDelayed(this, 1000);
					// Coming after the repost, this cancels the tick just queued, so no further
					// tick runs with num at 0.
					handler.removeCallbacks(countdownRunnable);
					Editor editor=sharedPreferences.edit();
					// NotificationStarterActivity.judge treats any value other than "1" as a
					// returning user, so the next start goes to KxwAutoLoginActivity.
					editor.putString("judge", "2");
					editor.commit();
					//上报登录记录
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date=new Date(System.currentTimeMillis());
					//uid,scode,imei,server,sdk
					String uid=getIntent().getStringExtra("uid");
					String scode=getIntent().getStringExtra("scode");
					String imei=getIntent().getStringExtra("imei");
					String server=getIntent().getStringExtra("server");
					String loginName=getIntent().getStringExtra("loginName");
					Intent recreceiver = new Intent("dcq");
					recreceiver.setPackage(getPackageName());
					recreceiver.putExtra("uid", "");
					recreceiver.putExtra("scode", scode);
					recreceiver.putExtra("server", server);
					// Fields are joined with "???" in a fixed order: "0", scode, login name, local
					// time, imei, then the login type; a missing extra is concatenated as the text
					// null.
					recreceiver.putExtra("sdk","0???"+scode+"???"+loginName+"???"+
							simpleDateFormat.format(date)+"???"+imei+"???phoneLogin");
					sendOrderedBroadcast(recreceiver, null);
					// Sent only from this screen; the visitor screen finishes without it.
					KxwSucceedPhoneLoginActivity.this.sendBroadcast(new Intent("close"), null);
					finish();
				}else{
					num--;
					kxw_tvSeconds.setText(num+"秒");
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(countdownRunnable, 1000);
		kxw_rlBegin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭倒计时，跳转到主界面
				handler.removeCallbacks(countdownRunnable);
				Editor editor=sharedPreferences.edit();
				editor.putString("judge", "2");
				editor.commit();
				//上报登录记录
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date=new Date(System.currentTimeMillis());
				//uid,scode,imei,server,sdk
				String uid=getIntent().getStringExtra("uid");
				String scode=getIntent().getStringExtra("scode");
				String imei=getIntent().getStringExtra("imei");
				String server=getIntent().getStringExtra("server");
				String loginName=getIntent().getStringExtra("loginName");
				Intent recreceiver = new Intent("dcq");
				recreceiver.setPackage(getPackageName());
				recreceiver.putExtra("uid", "");
				recreceiver.putExtra("scode", scode);
				recreceiver.putExtra("server", server);
				recreceiver.putExtra("sdk","0???"+scode+"???"+loginName+"???"+
						simpleDateFormat.format(date)+"???"+imei+"???phoneLogin");
				sendOrderedBroadcast(recreceiver, null);
				
				KxwSucceedPhoneLoginActivity.this.sendBroadcast(new Intent("close"), null);
				finish();
			}
		});
	}
	private Runnable countdownRunnable;
	public void initView() {
		kxw_tvAccount=(TextView) findViewById(getResources().getIdentifier("kxw_tv_account", "id", this.getPackageName()));
		kxw_tvPwd=(TextView) findViewById(getResources().getIdentifier("kxw_tv_pwd", "id", this.getPackageName()));
		kxw_tvSeconds=(TextView) findViewById(getResources().getIdentifier("kxw_tv_seconds", "id", this.getPackageName()));
		kxw_rlBegin=(RelativeLayout) findViewById(getResources().getIdentifier("kxw_rl_begin", "id", this.getPackageName()));
	}
}
