/*
 * Builds and sends the KKUU account requests: login or register, guest login, password change,
 * mobile binding, password reset and sending a verification code. Each public method creates an
 * anonymous KKUUApiRequestCallback whose handleDataJson adds that request's fields to the body,
 * then passes it to JyNetWorker.kkuuRequestData with a fixed request code. The result map reaches
 * the caller's IKKUUSDKRequestCallback through that callback. onNetworkErrOkCallback re-invokes
 * the same public method with the same arguments, so a retry builds a new callback and reads the
 * game and device values again.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.net.JyNetWorker;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.FsStatUtil;
import com.oblelio.fusionsdk.util.JyJsonObject;

import org.json.JSONException;

public class KKUUApiManager {
	private static KKUUApiManager instance = new KKUUApiManager();

	/**
	 * The instance is created when the class loads, so this null check only rebuilds it if the
	 * field is null; the method is not synchronized.
	 */
	public static KKUUApiManager getInstance() {
		if (instance == null) {
			instance = new KKUUApiManager();
		}
		return instance;
	}

	/**
	 * Action strings for the body's action field; no method here reads them, so callers pass them
	 * in, for example ACTION_FIND_PWD_CODE as the action of callSdkSendVerifyCode.
	 */
	public final String ACTION_LOGIN_TYPE = "login";
	public final String ACTION_REGISTER_TYPE = "new_account";
	public final String ACTION_FIND_PWD_CODE = "find_pwd_code";
	public final String ACTION_BIND_MOBILE_CODE = "bind_mobile_code";
	/**
	 * Progress texts handed to the request callbacks of the change-password, bind-mobile,
	 * reset-password and send-code calls.
	 */
	private static String TIP_MODIFY_ACCOUNT = "正在修改密码，请稍候....";
	private static String TIP_BIND_MOBILE = "正在绑定手机号码，请稍候....";
	private static String TIP_FINDBACK_PWD = "正在重置密码，请稍候....";
	private static String TIP_SENDCODE = "正在获取验证码，请稍候....";

	/**
	 * Login and registration share login.do and differ only in actionType, which is sent unchanged
	 * as action; account and password go out as account_name and pwd with no checks here.
	 */
	public void callSdkLoginOrRegister(final Activity activity, final String accountName, final String password, final String actionType,
			final IKKUUSDKRequestCallback kkuuRequestCallback) {
		String url = "http://sdk2.gamehub.example/api/login.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, url, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", actionType);
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				// Read from KKUULocalSaveHelper each time the body is built, so a retry picks up
				// whatever game id is saved at that moment.
				jyJsonObject.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
				jyJsonObject.put("channel_tag", fsInitParams.channel_tag);

				jyJsonObject.put("account_name", accountName);
				jyJsonObject.put("pwd", password);
				// Device and package values come from FsStatUtil and are read again on every build
				// of the body, including on a retry.
				jyJsonObject.put("fac_no", FsStatUtil.getFacNo(activity));
				jyJsonObject.put("devc_info", FsStatUtil.getDeviceInfo());
				jyJsonObject.put("imei", FsStatUtil.getPhoneIMEI(activity));
				jyJsonObject.put("pkg_name", FsStatUtil.getPackageName(activity));
				jyJsonObject.put("pkg_ver", FsStatUtil.getPackageVersion(activity));
			}

			@Override
            public void onNetworkErrOkCallback() {
				// Starts the whole call over, so the new body also gets a new req_time from
				// getDataJson.
				KKUUApiManager.this.callSdkLoginOrRegister(activity, accountName, password, actionType, kkuuRequestCallback);
			}
		};
		// 101 is the code KKUUNetUtil.postRequest checks against the saved login state before it
		// delivers a result.
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 101);
	}

	/**
	 * Guest login sends no account or password; action is fixed to new_guest, and the other fields
	 * match the login body.
	 */
	public void callSdkLoginGuest(final Activity activity, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		String url = "http://sdk2.gamehub.example/api/guest.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, url, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", "new_guest");
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				jyJsonObject.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
				jyJsonObject.put("channel_tag", fsInitParams.channel_tag);

				jyJsonObject.put("fac_no", FsStatUtil.getFacNo(activity));
				jyJsonObject.put("devc_info", FsStatUtil.getDeviceInfo());
				jyJsonObject.put("imei", FsStatUtil.getPhoneIMEI(activity));
				jyJsonObject.put("pkg_name", FsStatUtil.getPackageName(activity));
				jyJsonObject.put("pkg_ver", FsStatUtil.getPackageVersion(activity));
			}

			@Override
            public void onNetworkErrOkCallback() {
				KKUUApiManager.this.callSdkLoginGuest(activity, kkuuRequestCallback);
			}
		};
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 114);
	}

	/**
	 * Password change, mobile binding and password reset all post to modifyAccount.do and are told
	 * apart only by action: change_pwd, bind_mobile or find_pwd.
	 */
	public void callSdkModifyPwd(final Activity activity, final String accountName, final String password, final String newPassword, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		String url = "http://sdk2.gamehub.example/api/modifyAccount.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, TIP_MODIFY_ACCOUNT, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", "change_pwd");
				// Unlike login, these bodies carry only fs_app_id and the account fields, with no
				// game, channel or device data.
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				jyJsonObject.put("account_name", accountName);
				// The current password goes out under the key password here, not pwd as in the
				// login body.
				jyJsonObject.put("password", password);
				jyJsonObject.put("new_pwd", newPassword);
			}

			@Override
            public void onNetworkErrOkCallback() {
				KKUUApiManager.this.callSdkModifyPwd(activity, accountName, password, newPassword, kkuuRequestCallback);
			}
		};
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 104);
	}

	/**
	 * 绑定手机号码
	 */
	public void callSdkBindMobile(final Activity activity, final String accountName, final String mobileNum, final String verifyCode, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		// Account, mobile number and verifyCode are passed through without any format check.
		String url = "http://sdk2.gamehub.example/api/modifyAccount.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, TIP_BIND_MOBILE, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", "bind_mobile");
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				jyJsonObject.put("account_name", accountName);
				jyJsonObject.put("mobile", mobileNum);
				jyJsonObject.put("verify_code", verifyCode);
			}

			@Override
            public void onNetworkErrOkCallback() {
				KKUUApiManager.this.callSdkBindMobile(activity, accountName, mobileNum, verifyCode, kkuuRequestCallback);

			}
		};
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 115);
	}

	/**
	 * 找回密码
	 */
	public void callSdkFindPwd(final Activity activity, final String accountName, final String mobileNum, final String verifyCode, final String newPwd, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		// Resets the password with mobile and verification code instead of the old password;
		// newPwd goes out as new_pwd, the same key that change_pwd uses.
		String url = "http://sdk2.gamehub.example/api/modifyAccount.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, TIP_FINDBACK_PWD, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", "find_pwd");
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				jyJsonObject.put("account_name", accountName);
				jyJsonObject.put("mobile", mobileNum);
				jyJsonObject.put("verify_code", verifyCode);
				jyJsonObject.put("new_pwd", newPwd);
			}

			@Override
            public void onNetworkErrOkCallback() {
				KKUUApiManager.this.callSdkFindPwd(activity, accountName, mobileNum, verifyCode, newPwd, kkuuRequestCallback);

			}
		};
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 116);
	}

	/**
	 * 发送验证码
	 * 
	 * @param action
	 *            发送验证码的操作类型，如 bind_mobile_code、find_pwd_code
	 */
	public void callSdkSendVerifyCode(final Activity activity, final String action, final String accountName, final String mobileNum, final IKKUUSDKRequestCallback kkuuRequestCallback) {
		// action is sent as given, with no check against the two code constants.
		String url = "http://sdk2.gamehub.example/api/sendVerifyCode.do";
		KKUUApiRequestCallback apiRequestCallback = new KKUUApiRequestCallback(activity, TIP_SENDCODE, kkuuRequestCallback) {
			@Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject jyJsonObject) throws JSONException {
				jyJsonObject.put("action", action);
				jyJsonObject.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
				jyJsonObject.put("account_name", accountName);
				jyJsonObject.put("mobile", mobileNum);
			}

			@Override
            public void onNetworkErrOkCallback() {
				KKUUApiManager.this.callSdkSendVerifyCode(activity, action, accountName, mobileNum, kkuuRequestCallback);
			}
		};
		JyNetWorker.kkuuRequestData(url, apiRequestCallback, 117);
	}

}
