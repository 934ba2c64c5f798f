/*
 * Confirms a completed recharge by showing the amount passed in the "money" extra and telling a
 * receiver that the flow can return to the game. Every control the screen wires up only closes it.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class KxwSucceedRechargeActivity extends KxwBaseActivity{

	private ImageView kxw_ivBack;
	private ImageView kxw_ivDelete;
	private TextView kxw_tvMoney;
	private Button kxw_btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation picks the layout by name; both variants must define the four ids looked up
		// in initView.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(getResources().getIdentifier("activity_kxw_succeed_recharge_land", "layout",
	                this.getPackageName()));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setContentView(getResources().getIdentifier("activity_kxw_succeed_recharge_port", "layout",
	                this.getPackageName()));
        }
		initView();
		String money=getIntent().getStringExtra("money");
		kxw_tvMoney.setText(money);
		//通知流程从页面返回游戏
		Intent it2=new Intent("zwq2");
		it2.putExtra("status", "1");
		sendOrderedBroadcast(it2, null);
		initListener();
	}
	public void initView() {
		kxw_ivBack=(ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", this.getPackageName()));
		kxw_ivDelete=(ImageView) findViewById(getResources().getIdentifier("kxw_iv_delete", "id", this.getPackageName()));
		kxw_tvMoney=(TextView) findViewById(getResources().getIdentifier("kxw_tv_money", "id", this.getPackageName()));
		kxw_btnBack=(Button) findViewById(getResources().getIdentifier("kxw_btn_back", "id", this.getPackageName()));
	}
	/**
	 * Back icon, delete icon and button all just call finish(); none sends anything further.
	 */
	public void initListener(){
		kxw_ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kxw_ivDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kxw_btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
