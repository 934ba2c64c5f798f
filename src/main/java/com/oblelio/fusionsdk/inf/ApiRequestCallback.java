/*
 * Base callback for SDK API requests. When built with a loading tip, it may show a loading dialog
 * through a main-looper Handler. On completion it dismisses that dialog and, on the UI thread,
 * either parses the JSON response and passes it to onApiRequestCallback and then
 * onApiRequestJsonCallback, or handles a network failure. On failure it logs, optionally reports
 * to Bugly, and for request types 107 and 108 shows an error tip and a reconnect dialog whose
 * buttons call this object's ApiNetworkErrCallback methods. Subclasses must implement
 * onApiRequestCallback and getDataJson.
 */
package com.oblelio.fusionsdk.inf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.LoadingProgressDialog;
import com.oblelio.fusionsdk.util.PostParamesUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API请求的回调类
 *
 */
public abstract class ApiRequestCallback implements JyRequestCallback, ApiNetworkErrCallback {

    /**
     * Must be non-null when onRequestCallback runs, because the result is posted with its
     * runOnUiThread.
     */
    private Activity context = null;

    /**
     * Stays null when the constructor without a loading tip is used, so no dialog is shown or
     * dismissed.
     */
    private Handler dialogHandler = null;

    /**
     * A null url leaves this as the empty string; it is used only in failure reports.
     */
    private String requestURL = "";

    public ApiRequestCallback(Activity context, String url) {
        this.context = context;

        if (url != null) {
            this.requestURL = url;
        }
    }

    public ApiRequestCallback(Activity context, final String loadingTip, String url) {
        this.context = context;

        if (url != null) {
            this.requestURL = url;
        }

        initWaitingDialogHandler(context, loadingTip);
    }

    /**
     * 初始化自定义的loading对话框Handler
     * @param context
     * @param loadingTip
     */
    private void initWaitingDialogHandler(final Activity context, final String loadingTip) {
        // Bound to the main looper so the dialog is shown and dismissed on the UI thread whichever
        // thread builds this callback or delivers the result; what 0 shows it and what 1 dismisses
        // it.
        dialogHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0) {
                    LoadingProgressDialog.getInstance().showProgressDialog(context, loadingTip);
                }
                // The dismiss is skipped once the activity is finishing.
                if (msg.what == 1 && context != null && !context.isFinishing()) {
                    LoadingProgressDialog.getInstance().disProgressDialog();
                }
            }
        };

        // The dialog appears only when the init params enable showLoadingDialog; with no init
        // params set, that flag reads as false.
        if (FsLocalSaveHelper.getInstance().isShowLoadingDialog() && dialogHandler != null) {
            dialogHandler.sendEmptyMessage(0);
        }
    }

    /**
     * @category 请求回调
     * @param requestType
     * @param isNetSuccess
     * @param result
     * @return
     */
    @Override
    public boolean onRequestCallback(final int requestType, final boolean isNetSuccess, final String result) {
        /* 关闭ProgressDialog */
        if (dialogHandler != null) {
            // The dismiss message is queued before the result work below, so the dialog is closed
            // first.
            dialogHandler.sendEmptyMessage(1);
        }

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    /*只需要快速回调结果即可*/
                    if (isNetSuccess) {
                        // A null map means the response could not be parsed; subscribers then
                        // receive code -1 with null data.
                        Map<String, Object> resultMap = PostParamesUtil.getMapForJson(result);

                        if (resultMap != null) {
                            // If "code" is missing or not an Integer, this throws before either
                            // callback runs; the catch below only logs it.
                            int code = (Integer) resultMap.get("code");
                            String msg = (String) resultMap.get("msg");

                            onApiRequestCallback(code, msg, resultMap);

                            // The same response text is parsed a second time into a JSONObject for
                            // the optional JSON callback, which always runs after the map
                            // callback.
                            onApiRequestJsonCallback(code, msg, new JSONObject(result));
                        } else {
                            onApiRequestCallback(-1, "API请求发生服务器错误！请联系GM解决", null);
                            onApiRequestJsonCallback(-1, "API请求发生服务器错误！请联系GM解决", null);
                        }
                    } else {
                        JyLog.e("发送API请求数据失败, 网络连接出错!" + getApiErrorTip(requestType, result));

                        String isBuglyTag = FusionConfigHelper.getInstance().getSdkParam("is_bugly");
                        // Bugly reporting runs only when the config entry is_bugly is exactly "1".
                        if (isBuglyTag != null && "1".equals(isBuglyTag)) {
                            CrashReport.postCatchedException(
                                new Throwable("发送API请求数据失败, 网络连接出错requestType = " + requestType + "\r\n" + requestURL
                                    + "\r\nresult:" + (result == null ? "" : result)));
                            BuglyLog.setCache(1024);
                            BuglyLog.e("BuglyLog onRequestCallback onRequestCallback", "onRequestCallback onRequestCallback"
                                + "发送API请求数据失败, 网络连接出错requestType = " + requestType + "\r\n" + requestURL + "\r\nresult:"
                                + (result == null ? "" : result));
                        }

                        // Only these two request types get the error tip and the reconnect dialog;
                        // for any other type a network failure is just logged.
                        if (requestType == 107 || requestType == 108) {
                            /* 网络连接出错的提示框 */
                            if (FsLocalSaveHelper.getInstance().isShowErrTip() && context != null) {
                                JyUtil.showTip(context, "发送API请求数据失败, 网络连接出错requestType = " + requestType + "\r\n" + requestURL
                                    + "\r\nresult:" + (result == null ? "" : result));
                            }

                            doApiNetworkErrCallback(context, ApiRequestCallback.this);
                        }
                    }
                } catch (Exception e) {
                    JyLog.e("onRequestCallback Exception:" + e.getMessage(), e);
                }
            }
        });

        // Returns false in every case.
        return false;
    }

    /**
     * For requestType 107 and a null result, this builds "API请求错误 [  requestType=107,
     * result=null]".
     */
    private String getApiErrorTip(final int requestType, final String result) {
        StringBuilder sb = new StringBuilder();
        sb.append("API请求错误 [ ");
        sb.append(" requestType=").append(requestType);
        sb.append(", result=").append(result);
        sb.append("]");
        return sb.toString();
    }

    /**
     * 执行API层网络连接重试
     * @param context
     * @param callback
     */
    private void doApiNetworkErrCallback(Activity context, final ApiNetworkErrCallback callback) {
        // Requires the init params to have been set. Reconnect type 1 shows OK and Cancel buttons,
        // type 2 shows only OK, and any other value shows no dialog.
        FsInitParams params = FsLocalSaveHelper.getInstance().getFsInitParams();

        if (params.networkErrorReconnectType == 1) {
            newNetworkConnDialog(context, callback).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNetworkErrCancelCallback();
                }
            }).show();

        } else if (params.networkErrorReconnectType == 2) {
            newNetworkConnDialog(context, callback).show();
        }
    }

    /**
     * 新建API网络连接错误的DialogBuilder
     * @param context
     * @param callback
     * @return
     */
    private AlertDialog.Builder newNetworkConnDialog(Activity context, final ApiNetworkErrCallback callback) {
        // The dialog is not cancelable, so it closes only when a button is pressed; OK calls
        // onNetworkErrOkCallback.
        return new AlertDialog.Builder(context)
            .setTitle("网络连接失败")
            .setMessage("请检查网络后重试")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNetworkErrOkCallback();
                }
            })
            .setCancelable(false);
    }

    /**
     * 结果回调,当程序完成网络调用时该方法被调用后,需要进行处理.
     * @param code
     * @param msg
     * @param data
     */
    public abstract void onApiRequestCallback(int code, String msg, Map<String, Object> data);

    /**
     * The default does nothing; data is null when the response could not be parsed.
     */
    public void onApiRequestJsonCallback(int code, String msg, JSONObject data) {
    }

    /**
     * Builds the request body from the init params; this class declares it but never calls it.
     */
    public abstract JyJsonObject getDataJson(final FsInitParams params) throws JSONException;

}
