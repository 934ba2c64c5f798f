/*
 * Phone-binding screen: it checks the account and phone fields, asks the KKUU API for a
 * verification code, then submits account, phone and code to bind the phone. The account field
 * starts filled from KKUULocalSaveHelper. Each request has its own inner callback that moves to
 * the UI thread and shows the server message. On code 0 that callback either starts a 60-second
 * countdown on the get-code label or closes the screen. Closing finishes the host activity or only
 * removes this fragment, as the iS_FINISH argument decides, and taps within 500 ms of the last
 * accepted one are ignored.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.PixValue;

import java.util.Map;

/**
 * 绑定手机界面
 * 
 * 
 */
public class JyBindMobileFragment extends JyBaseFragment implements
		android.view.View.OnClickListener {
	/** 删除按钮 */
	private ImageView delImageView;
	/** 返回按钮 */
	private ImageView backImageView;
	/** 获取验证码 */
	private TextView getVerifyTextView;
	/** 提交按钮 */
	private Button submitButton;
	/** 手机号 */
	private EditText phoneNumEditText;
	/**
	 * Trimmed phone text stored by contentIsEmpty and sent by both requests, so it is only current
	 * after that check runs.
	 */
	private String phoneNum;
	/** 验证码 */
	private EditText verifyCodeEditText;
	/** 用户名 */
	private EditText accountEditText;
	/**
	 * Trimmed account text, set the same way as phoneNum.
	 */
	private String accountName;
	/** 防抖动 */
	private long lastClickTime = 0;

	/**
	 * True makes closing finish the whole activity; false removes only this fragment.
	 */
	private boolean isFinishActivity = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The activity is cast directly, so this fragment only works when hosted by
		// ObleLioSDKAcitivity.
		super.onCreate(savedInstanceState, "jy_kkuu_fragment_bind_mobile_layout");
		((ObleLioSDKAcitivity) getActivity())
				.setCurrentFragmentType(17);
		// With no arguments the default is to finish the activity; with arguments but no key,
		// getBoolean gives false, so only the fragment is removed.
		Bundle arg = getArguments();
		isFinishActivity = arg != null ? arg.getBoolean("iS_FINISH") : true;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		// Views are found by tag, so the layout named in onCreate must supply each tag here or the
		// listener calls below throw on null.
		delImageView = (ImageView) view
				.findViewWithTag("bind_phone_fragment_delete_im");
		backImageView = (ImageView) view
				.findViewWithTag("bind_phone_fragment_back_im");
		ImageView phoneImageView = (ImageView) view
				.findViewWithTag("bind_phone_fragment_code_phone_im");
		ImageView codeImageView = (ImageView) view
				.findViewWithTag("bind_phone_fragment_code_im");
		ImageView userImageView = (ImageView) view
				.findViewWithTag("bind_phone_fragment_et_user_im");

		LinearLayout phoneNumLayout = (LinearLayout) view
				.findViewWithTag("bind_phone_fragment_phone_ly");
		LinearLayout verifyCodelayout = (LinearLayout) view
				.findViewWithTag("bind_phone_fragment_verify_code_ly");
		LinearLayout accountLayout = (LinearLayout) view
				.findViewWithTag("bind_phone_fragment_account_ly");

		TextView infoTextView = (TextView) view
				.findViewWithTag("bind_phone_fragment_info_tv");
		getVerifyTextView = (TextView) view
				.findViewWithTag("bind_phone_fragment_verify_code_tv");
		submitButton = (Button) view
				.findViewWithTag("bind_phone_fragment_bind_btn");

		phoneNumEditText = (EditText) view
				.findViewWithTag("bind_phone_fragment_phone_et");
		verifyCodeEditText = (EditText) view
				.findViewWithTag("bind_phone_fragment_verify_code_et");
		accountEditText = (EditText) view
				.findViewWithTag("bind_phone_fragment_account_et");

		setImageViewSrc(delImageView, "jy_delete_bg");
		setImageViewSrc(backImageView, "jy_title_back");
		setImageViewSrc(phoneImageView, "jy_verify_code_phone");
		setImageViewSrc(codeImageView, "jy_verify_code");
		setImageViewSrc(userImageView, "jy_et_user");

		setViewBackgroundDRXML(phoneNumLayout, "jy_dr_common_edittext_gray_bg");
		setViewBackgroundDRXML(verifyCodelayout,
				"jy_dr_common_edittext_gray_bg");
		setViewBackgroundDRXML(accountLayout, "jy_dr_common_edittext_gray_bg");

		// onClick tells these four views apart by identity.
		delImageView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		getVerifyTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Example: the 8-character prompt plus the 4-character phrase gives 12 characters, with
		// characters 8 to 12 coloured.
		setPromptMsg(infoTextView, "请输入您要绑定的", "手机号码", "#07a5ff");
		accountEditText.setText(KKUULocalSaveHelper.getInstance()
				.getKkuuAccount());
	}

	/**
	 * 设置提示语句
	 * 
	 * @param msgTextView
	 *            显示提示的控件
	 * @param first_msg
	 *            提示语句
	 * @param second_msg
	 *            高亮的文字
	 * @param color
	 *            高亮换颜色
	 */
	private void setPromptMsg(TextView msgTextView, String first_msg,
			String second_msg, String color) {
		// If either part is empty, the text view keeps its layout text.
		if (!TextUtils.isEmpty(first_msg) && !TextUtils.isEmpty(second_msg)) {
			char[] firstChars = first_msg.toCharArray();
			StringBuffer msgBuf = new StringBuffer();
			msgBuf.append(first_msg);
			msgBuf.append(second_msg);
			char[] chars = msgBuf.toString().toCharArray();

			SpannableStringBuilder strBuilder = new SpannableStringBuilder(
					msgBuf.toString());
			ForegroundColorSpan fColorSpan = new ForegroundColorSpan(
					Color.parseColor(color));
			// The span runs from the end of first_msg to the end of the joined text, so only
			// second_msg is coloured; parseColor throws on a malformed colour string.
			strBuilder.setSpan(fColorSpan, firstChars.length, chars.length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			msgTextView.setText(strBuilder);
		}
	}

	/**
	 * 判断账号和手机号是否为空
	 * 
	 * @return 为空返回true，否则返回false
	 */
	private boolean contentIsEmpty() {
		// Reading into the shared fields is a side effect that both request methods rely on; the
		// account is checked first, so at most one tip shows.
		accountName = accountEditText.getText().toString().trim();
		phoneNum = phoneNumEditText.getText().toString().trim();
		if (TextUtils.isEmpty(accountName)) {
			JyUtil.showTip(getActivity(), "账号名不能为空！");
		} else if (TextUtils.isEmpty(phoneNum)) {
			JyUtil.showTip(getActivity(), "手机号码不能为空！");
		} else {
			return false;
		}
		return true;
	}

	/** 获取验证码 */
	private void requestVerifyCode() {
		if (contentIsEmpty()) {
			return;
		}
		// The result goes to RequestVerifyCodeCallback, which starts the countdown on success.
		KKUUApiManager.getInstance().callSdkSendVerifyCode(getActivity(),
				"bind_mobile_code", accountName, phoneNum,
				new RequestVerifyCodeCallback());

	}

	/** 请求绑定手机 */
	private void requestBindMobile(String verifyCode) {
		if (contentIsEmpty()) {
			return;
		}
		// The code is checked only after account and phone pass, so an empty account tip hides a
		// missing code.
		if (TextUtils.isEmpty(verifyCode)) {
			JyUtil.showTip(getActivity(), "验证码不能为空！");
		} else {
			KKUUApiManager.getInstance().callSdkBindMobile(getActivity(),
					accountName, phoneNum, verifyCode,
					new RequestBindMobile());
		}
	}

	/** 退出方法 */
	private void onFinish() {
		if (isFinishActivity) {
			getActivity().finish();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(this).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Example: taps at 1,000 ms and 1,400 ms, and the second is dropped; a tap at 1,600 ms
		// passes, since the time updates only on accepted taps.
		if (System.currentTimeMillis() - lastClickTime > 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return;
		}
		// Delete and back both close the screen the same way.
		if (v == delImageView || v == backImageView) {
			onFinish();
		} else if (v == getVerifyTextView) {
			requestVerifyCode();
		} else if (v == submitButton) {
			requestBindMobile(verifyCodeEditText.getText().toString().trim());
		}

	}

	/** 获取验证码CountDownTimer */
	private class TimeCount extends CountDownTimer {
		private TextView infoTextView;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView infoTextView) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.infoTextView = infoTextView;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Taps are blocked while counting; integer division shows 59,400 ms left as 59.
			infoTextView.setClickable(false);
			infoTextView.setText("  " + millisUntilFinished / 1000 + "秒后可重新获取  ");
			// The label is resized each tick to wrap width and 35 dp height; onFinish sets it back
			// to 100 by 32 dp.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(35));
			infoTextView.setLayoutParams(layoutParams);
		}

		@Override
		public void onFinish() {
			infoTextView.setText("获取验证码");
			// Tapping works again only once the full countdown ends.
			infoTextView.setClickable(true);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					PixValue.dip.valueOf(100), PixValue.dip.valueOf(32));
			infoTextView.setLayoutParams(layoutParams);
		}
	}

	/** 获取验证码回调 */
	class RequestVerifyCodeCallback implements IKKUUSDKRequestCallback {
		@Override
		public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
			// A response arriving after detach is dropped.
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The map must hold an Integer under "code" and a String under "msg"; a
					// missing code throws on unboxing.
					int codeInt = (Integer) mapForJson.get("code");
					String msg = (String) mapForJson.get("msg");
					// The server message shows on failure as well as success.
					JyUtil.showTip(getActivity(), msg);
					if (codeInt == 0) {
						// Only code 0 starts the countdown: 60,000 ms in total, ticking every
						// 1,000 ms on the get-code label.
						TimeCount timeCount = new TimeCount(60000L, 1000,
								getVerifyTextView);
						timeCount.start();
					}

				}
			});
		}

	}

	/** 绑定手机回调 */
	class RequestBindMobile implements IKKUUSDKRequestCallback {
		@Override
		public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int codeInt = (Integer) mapForJson.get("code");
					String msg = (String) mapForJson.get("msg");
					JyUtil.showTip(getActivity(), msg);
					// Success closes the screen through onFinish, following the iS_FINISH choice.
					if (codeInt == 0) {
						onFinish();
					}

				}
			});

		}

	}
}
