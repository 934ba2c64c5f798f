/*
 * Receives WeChat payment results and, on success, opens the recharge-success screen with the
 * amount saved earlier under the payMoney preferences; otherwise it shows a failure toast. The
 * activity finishes after every response.
 */
package com.melraria.zwq.kxwansdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.melraria.zwq.kxwansdk.activity.KxwSucceedRechargeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private SharedPreferences sPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest launch, then hands it
		// to the SDK, because a reused instance gets onNewIntent instead of another onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Read on each response, not once at creation, so the amount stored just before paying is
		// the one passed on.
		sPreferences = getSharedPreferences("payMoney", MODE_PRIVATE);
		String money = sPreferences.getString("money", "");
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

			Intent intent = new Intent(WXPayEntryActivity.this,
					KxwSucceedRechargeActivity.class);
			 intent.putExtra("money", money);
			startActivity(intent);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(WXPayEntryActivity.this,
					KxwSucceedRechargeActivity.class);
			 intent.putExtra("money", money);
			startActivity(intent);
		} else if (resp.equals("00")) {
			Intent intent = new Intent(WXPayEntryActivity.this,
					KxwSucceedRechargeActivity.class);
			 intent.putExtra("money", money);
			startActivity(intent);
		} else if (resp.equals("0")) {
			Intent intent = new Intent(WXPayEntryActivity.this,
					KxwSucceedRechargeActivity.class);
			 intent.putExtra("money", money);
			startActivity(intent);
		} else {

			Toast.makeText(WXPayEntryActivity.this, "支付失败",
					Toast.LENGTH_SHORT).show();

		}
		// Runs for both outcomes, so after success the success screen replaces this one rather
		// than leaving it in the back stack.
		finish();
	}
}
