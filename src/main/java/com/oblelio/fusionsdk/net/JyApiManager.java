/*
 * Builds and sends the server requests. Each public call makes an anonymous ApiRequestCallback
 * whose getDataJson builds the body from newDataJson plus call-specific fields, then hands it to
 * JyNetWorker with a request type number. For login and order, onApiRequestCallback turns the
 * answer's data object into game types, or reports the failure to the adapter from AdapterManager.
 * The network-error dialog buttons are wired per call: SDK check, login and order resend by
 * calling the same method again, while pay notification ignores both buttons. Login saves the
 * account name and UUID locally and order creation reads them back, so an order carries whatever
 * the last successful login saved.
 */
package com.oblelio.fusionsdk.net;

import android.app.Activity;

import com.oblelio.fusionsdk.adapter.AdapterManager;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiCheckSdkCallback;
import com.oblelio.fusionsdk.inf.ApiCreateOrderCallback;
import com.oblelio.fusionsdk.inf.ApiLoginAccountCallback;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.util.FsStatUtil;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fusion服务器的API请求. Every request carries req_time, fs_app_id and channel_tag, so none can be
 * sent without the fusion config. Login (107) and order (108) keep the game waiting: they get
 * ApiRequestCallback's error tip and retry dialog, and their failures reach the game through the
 * adapter.
 */
public class JyApiManager {
	/**
	 * Created when the class loads, so getInstance returns this object without making another.
	 */
	private static JyApiManager instance = new JyApiManager();

	public static JyApiManager getInstance() {
		if (instance == null) {
			instance = new JyApiManager();
		}
		return instance;
	}

	private static String TIP_LOGIN = "正在登录，请稍候....";
	private static String TIP_CREATE_ORDER = "正在创建订单，请稍候....";
	/**
	 * Used as the failure message when the user cancels the network-error dialog during login or
	 * order creation.
	 */
	private static String TIP_NETWORK_ERR = "网络连接失败";

	/**
	 * Common start of every body built here. A JSONException from put propagates to the caller of
	 * getDataJson; callFsExtInfoRequest catches and logs it.
	 */
	private JyJsonObject newDataJson() throws JSONException {
		JyJsonObject jyJsonObject = new JyJsonObject();
		jyJsonObject.put("req_time", JyUtil.now());
		jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
		jyJsonObject.put("channel_tag", FsLocalSaveHelper.getInstance().getInitChannelTag());
		return jyJsonObject;
	}

	/**
	 * Device and package fields, added only by the SDK check and login bodies. Order, pay notify
	 * and ext info requests are sent without them.
	 */
	private void putDeviceInfo(Activity activity, JyJsonObject jyJsonObject) throws JSONException {
		jyJsonObject.put("fac_no", FsStatUtil.getFacNo(activity));
		jyJsonObject.put("devc_info", FsStatUtil.getDeviceInfo());
		jyJsonObject.put("imei", FsStatUtil.getPhoneIMEI(activity));
		jyJsonObject.put("pkg_name", FsStatUtil.getPackageName(activity));
		jyJsonObject.put("pkg_ver", FsStatUtil.getPackageVersion(activity));
	}

	/**
	 * A null map becomes an empty object, so ext, tokens and pay_ext are always sent as JSON
	 * objects: null gives {}, and {t=x} gives {"t":"x"}.
	 */
	private static JSONObject toJson(Map<String, String> map) {
		return new JSONObject(map != null ? map : new HashMap<String, String>());
	}

	public void callCheckSdk(final Activity activity, final Map<String, String> extMap, final ApiCheckSdkCallback callback) {
		String url = "http://sdk2.gamehub.example/api/checkSdk.do";
		// Two-argument constructor, so no waiting tip, unlike login and order.
		ApiRequestCallback apiRequestCallback = new ApiRequestCallback(activity, url) {
			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> data) {
				// Code, message and data pass through unchanged, failures included; the caller
				// decides what a nonzero code means.
				callback.onCheckSdkCallback(code, msg, data);
			}

			@Override
			public JyJsonObject getDataJson(FsInitParams params) throws JSONException {
				JyJsonObject jyJsonObject = newDataJson();
				jyJsonObject.put("sdk_name", FusionConfigHelper.getInstance().getSdkName());
				jyJsonObject.put("ext", toJson(extMap));
				putDeviceInfo(activity, jyJsonObject);
				return jyJsonObject;
			}

			@Override
			public void onNetworkErrOkCallback() {
				// The resend rebuilds the body, so req_time is fresh on every attempt.
				callCheckSdk(activity, extMap, callback);
			}

			// Cancel does nothing here, so the check callback never fires for that attempt.
			@Override
			public void onNetworkErrCancelCallback() {
			}
		};
		JyNetWorker.requestData(url, apiRequestCallback, 102);
	}

	/**
	 * code 0: data {uuid, access_token, verify_key} becomes the LoginUserInfo; the account and UUID
	 * are kept before the callback runs. Any other answer is a login failure.
	 */
	public void callLoginAccount(final Activity activity, final String sdkName, final String loginPlatform, final ApiLoginAccount accountInfo,
			final ApiLoginAccountCallback callback) {
		String url = "http://sdk2.gamehub.example/api/loginAccount.do";
		ApiRequestCallback apiRequestCallback = new ApiRequestCallback(activity, TIP_LOGIN, url) {
			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> data) {
				// Any nonzero code ends the login through the adapter, and the game's callback is
				// skipped.
				if (code != 0) {
					AdapterManager.getAdapter().afterLoginSDKFailed(code, msg);
					return;
				}
				// Expects a successful answer to carry a "data" JSON object; without one, the cast
				// or the optString calls below throw.
				JSONObject user = (JSONObject) data.get("data");
				LoginUserInfo loginUser = new LoginUserInfo();
				// optString yields "" for a missing key, so a missing uuid is saved and passed on
				// as an empty string.
				loginUser.uuid = user.optString("uuid");
				loginUser.accessToken = user.optString("access_token");
				loginUser.verifyKey = user.optString("verify_key");
				// Saved before the callback because callCreateOrder reads the account and UUID
				// back from FsLocalSaveHelper.
				FsLocalSaveHelper.getInstance().setLoginAccount(accountInfo.accountName);
				FsLocalSaveHelper.getInstance().setLoginUUID(loginUser.uuid);
				callback.onLoginAccountCallback(loginUser);
			}

			@Override
			public JyJsonObject getDataJson(FsInitParams params) throws JSONException {
				JyJsonObject jyJsonObject = newDataJson();
				jyJsonObject.put("sdk_name", sdkName);
				jyJsonObject.put("login_platform", loginPlatform);
				jyJsonObject.put("account_name", accountInfo.accountName);
				jyJsonObject.put("tokens", toJson(accountInfo.tokens));
				putDeviceInfo(activity, jyJsonObject);
				return jyJsonObject;
			}

			@Override
			public void onNetworkErrOkCallback() {
				// Retries with the same arguments through a fresh ApiRequestCallback.
				callLoginAccount(activity, sdkName, loginPlatform, accountInfo, callback);
			}

			@Override
			public void onNetworkErrCancelCallback() {
				// Cancel is reported as login failure 10002 with the network-error text.
				AdapterManager.getAdapter().afterLoginSDKFailed(JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL, TIP_NETWORK_ERR);
			}
		};
		JyNetWorker.requestData(url, apiRequestCallback, 107);
	}

	/**
	 * 下单: code 0 gives data {fs_bill_no, ...}; the fusion bill number and the game's pay params
	 * make the FsOrderInfo. Any other answer is a pay failure.
	 */
	public void callCreateOrder(final Activity activity, final FsPayParams payParams, final GameRoleInfo roleInfo, final ApiCreateOrderCallback callback) {
		String url = "http://sdk2.gamehub.example/api/createOrder.do";
		ApiRequestCallback apiRequestCallback = new ApiRequestCallback(activity, TIP_CREATE_ORDER, url) {
			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> data) {
				// A nonzero code ends the payment through the adapter, and the order callback is
				// not called.
				if (code != 0) {
					AdapterManager.getAdapter().afterPaySDKFailed(code, msg);
					return;
				}
				JSONObject order = (JSONObject) data.get("data");
				// The whole data object goes on as jsPayArgs. FsOrderInfo keeps only fs_bill_no
				// and the game's own pay params, so the amount and goods come from the request,
				// not from the answer.
				callback.onCreateOrderCallback(new FsOrderInfo(order.optString("fs_bill_no"), payParams), order);
			}

			@Override
			public JyJsonObject getDataJson(FsInitParams params) throws JSONException {
				JyJsonObject jyJsonObject = newDataJson();
				jyJsonObject.put("sdk_name", FusionConfigHelper.getInstance().getSdkName());
				// Read from the local store that callLoginAccount fills on success.
				jyJsonObject.put("uuid", FsLocalSaveHelper.getInstance().getLoginUUID());
				jyJsonObject.put("account_name", FsLocalSaveHelper.getInstance().getLoginAccount());
				jyJsonObject.put("cp_bill_no", payParams.cpBillNo);
				// Sent as text: 6f becomes "6.0", the same form that FsOrderInfo.getPayMoneyString
				// gives.
				jyJsonObject.put("pay_money", String.valueOf(payParams.payMoney));
				jyJsonObject.put("goods_name", payParams.goodsName);
				jyJsonObject.put("goods_count", payParams.goodsCount);
				jyJsonObject.put("cp_ext", payParams.cpExt);
				jyJsonObject.put("role_id", roleInfo.getRoleID());
				jyJsonObject.put("role_name", roleInfo.getRoleName());
				jyJsonObject.put("server_id", roleInfo.getServerID());
				jyJsonObject.put("server_name", roleInfo.getServerName());
				// Extra pay fields kept in the local store; a null map is sent as an empty object.
				jyJsonObject.put("pay_ext", toJson(FsLocalSaveHelper.getInstance().getFsPayExts()));
				return jyJsonObject;
			}

			@Override
			public void onNetworkErrOkCallback() {
				callCreateOrder(activity, payParams, roleInfo, callback);
			}

			@Override
			public void onNetworkErrCancelCallback() {
				// Cancel is reported as pay failure 10004 with the network-error text.
				AdapterManager.getAdapter().afterPaySDKFailed(JySDKStateCode.JYFUSIONSDK_PAY_FAIL, TIP_NETWORK_ERR);
			}
		};
		JyNetWorker.requestData(url, apiRequestCallback, 108);
	}

	public void callPayNotify(final Activity activity, final String sdkName, final FsOrderInfo orderInfo, final String payNotifyUrl) {
		String url = "http://sdk2.gamehub.example/api/payNotify.do";
		// No waiting tip and no device fields.
		ApiRequestCallback apiRequestCallback = new ApiRequestCallback(activity, url) {
			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> data) {
				// The answer is only logged; whatever the code, nothing reaches the game.
				JyLog.i("callPayNotify code=" + code + ", msg=" + msg);
			}

			@Override
			public JyJsonObject getDataJson(FsInitParams params) throws JSONException {
				JyJsonObject jyJsonObject = newDataJson();
				jyJsonObject.put("sdk_name", sdkName);
				jyJsonObject.put("fs_bill_no", orderInfo.getFsBillNo());
				jyJsonObject.put("pay_notify_url", payNotifyUrl);
				return jyJsonObject;
			}

			// Both dialog buttons are empty, so a failed notification is not resent.
			@Override
			public void onNetworkErrOkCallback() {
			}

			@Override
			public void onNetworkErrCancelCallback() {
			}
		};
		JyNetWorker.requestData(url, apiRequestCallback, 103);
	}

	/**
	 * The raw answer goes to the callback on the network thread.
	 */
	public void callFsExtInfoRequest(Activity activity, JyRequestCallback callback) {
		String url = "http://sdk2.gamehub.example/api/fsExtInfo.do";
		// Built without ApiRequestCallback, so none of its tips or its retry dialog apply.
		try {
			JyJsonObject jyJsonObject = newDataJson();
			jyJsonObject.put("sdk_name", FusionConfigHelper.getInstance().getSdkName());
			JyNetWorker.requestData(null, url, jyJsonObject, callback, 105, JyNetWorker.FUSION_REQUEST);
		} catch (JSONException e) {
			// A failed put is only logged: no request is sent and the callback never runs.
			JyLog.e(e.getMessage(), e);
		}
	}
}
