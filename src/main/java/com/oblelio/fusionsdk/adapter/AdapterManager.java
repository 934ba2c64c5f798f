/*
 * Builds the channel adapter named by the configured SDK name through reflection and keeps it in
 * one static field, which getAdapter returns later. A blank name, a missing class, or a class that
 * cannot be built or is not an IAdapter logs an error and returns null. In each of these cases the
 * previously stored adapter, if any, stays in place.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;

import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.util.JyLog;

import java.util.Locale;

public class AdapterManager {

    private static IAdapter _curAdapter = null;

    /**
     * The adapter class is chosen by naming rule: sdkName "98WAN" loads
     * com.oblelio.fusionsdk.adapter.SDK98wanAdapter.
     */
    public static IAdapter initAdapter(Activity mainActivity) {
        String sdkName = FusionConfigHelper.getInstance().getSdkName();
        if ((sdkName == null) || (sdkName.length() <= 0)) {
            JyLog.e("sdkName不能为空！");
            return null;
        }
        String adapterClassName = "com.oblelio.fusionsdk.adapter.SDK" + sdkName.toLowerCase(Locale.getDefault()) + "Adapter";
        try {
            Class<?> clz = Class.forName(adapterClassName);
            // newInstance needs a public no-argument constructor; a class that is not an IAdapter
            // throws ClassCastException, which is caught below.
            _curAdapter = (IAdapter) clz.newInstance();
        } catch (Exception e) {
            JyLog.e(e.getMessage(), e);
            JyLog.e("找不到" + sdkName + "对应的实现类");
            return null;
        }
        return _curAdapter;
    }

    public static IAdapter getAdapter() {
        return _curAdapter;
    }
}
