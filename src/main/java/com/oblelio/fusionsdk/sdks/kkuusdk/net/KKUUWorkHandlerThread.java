/*
 * Runs KKUU requests on one background looper thread. startRequestData puts the URL, params,
 * request code and callback into a Message and shows a loading dialog when a context is given.
 * WorkHandler.handleMessage then calls KKUUNetUtil.postRequest on the worker thread and dismisses
 * the dialog only if one was shown. Requests run one at a time in send order. The singleton thread
 * is started on first use, and destroyObj stops it and clears the field so the next getInstance
 * starts a new one.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.util.DialogUtil;

public class KKUUWorkHandlerThread extends HandlerThread {
	private static KKUUWorkHandlerThread mLwWorkHandlerThread = null;
	private WorkHandler mLwWorkHandler = null;
	/**
	 * Values for msg.arg2: 1 means a dialog was shown and must be dismissed, -1 means no dialog.
	 */
	private static final int lw_dismiss_load_dialog = 1;

	private final int lw_no_dismiss_load_dialog = -1;

	public static synchronized KKUUWorkHandlerThread getInstance() {
		if (mLwWorkHandlerThread == null) {
			mLwWorkHandlerThread = new KKUUWorkHandlerThread("work");
			mLwWorkHandlerThread.start();
			// getLooper waits until the started thread has its looper, so the handler is bound to
			// the worker thread.
			mLwWorkHandlerThread.mLwWorkHandler = new WorkHandler(mLwWorkHandlerThread.getLooper());
		}
		return mLwWorkHandlerThread;
	}

	public static void destroyObj() {
		if (mLwWorkHandlerThread != null) {
			// quitSafely lets messages already due finish before the looper stops.
			mLwWorkHandlerThread.quitSafely();
		}
		mLwWorkHandlerThread = null;
	}

	private KKUUWorkHandlerThread(String name) {
		super(name);
	}

	public static class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle hander_ps = msg.getData();
			String parames = hander_ps.getString("parames");
			// msg.what carries the request code, so 101 gets the login-state check in postRequest.
			KKUUNetUtil.postRequest(hander_ps.getString("url_key"), (JyRequestCallback) msg.obj, msg.what, parames);
			if (msg.arg2 == lw_dismiss_load_dialog) {
				DialogUtil.getInstance().dismissLoadingDialog();
			}
		}

	}

	/**
	 * Shows the loading dialog on the calling thread whenever a context is given, before the
	 * message is sent.
	 */
	private WorkHandler getWorkHandler(Context context) {
		if (mLwWorkHandler == null) {
			mLwWorkHandler = new WorkHandler(getInstance().getLooper());
		}
		if (context != null) {
			DialogUtil.getInstance().showLoadingDialog(context, "");
		}
		return mLwWorkHandler;
	}

	public void startRequestData(final Context context, String url, final String parames, final JyRequestCallback requestManagerCallback, final int what) {
		WorkHandler workHandler = getWorkHandler(context);
		Message msg = Message.obtain();
		Bundle hander_ps = new Bundle();
		hander_ps.putString("parames", parames);
		hander_ps.putString("url_key", url);
		msg.setData(hander_ps);
		msg.what = what;
		msg.obj = requestManagerCallback;
		// With no context, no dialog was shown, so the handler must not dismiss one.
		if (context == null) {
			msg.arg2 = lw_no_dismiss_load_dialog;
		} else {
			msg.arg2 = lw_dismiss_load_dialog;
		}
		workHandler.sendMessage(msg);
	}

}
