/*
 * Base fragment that turns request results into on-screen tips. A failed plain callback shows its
 * message, or a fixed connection-failure tip when the message is null. A map callback shows msg
 * for nonzero codes below 100. Both paths first check that the fragment still has an activity and
 * post tips to the UI thread.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.util.Log;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.Map;

public class JyBaseFragment extends BaseFragment implements JyRequestCallback,
		IKKUUSDKRequestCallback {

	@Override
	public boolean onRequestCallback(int callbackType, boolean isSuccess,
			final String msg) {
		if (getActivity() == null) {
			Log.e("requestcallback", "activity is finish");
			return false;
		} else {
			if (!isSuccess) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (msg == null) {
							JyUtil.showTip(getActivity(), "连接失败");
						} else {
							JyUtil.showTip(getActivity(), msg);
						}
					}
				});
				// A failure returns false right away, while the tip is posted to show later.
				return false;
			}
		}

		return true;
	}

	@Override
	public void onKKUUSDKRequestCallback(Map<String, Object> mapForJson) {
		if (getActivity() == null) {
			Log.e("requestcallback", "activity is finish");
		} else {
			final int code = (Integer) mapForJson.get("code");
			final String msg = (String) mapForJson.get("msg");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Example: code 5 or -1 shows msg, while code 0 or 120 stays silent.
					if (code != 0 && code < 100) {
						JyUtil.showTip(getActivity(), msg);
					}
				}
			});

		}

	}
}
