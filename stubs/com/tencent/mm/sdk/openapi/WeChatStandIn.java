// Stand-in for the WeChat app that the open SDK talks to: it remembers the registered app ids, answers a
// payment request by starting the app's entry activity <package>.wxapi.WXPayEntryActivity (as WeChat
// does), and turns that intent back into the response. A payment is unpaid (ERR_COMM) unless a test
// calls setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WeChatStandIn implements IWXAPI {
    /** App ids registered with this stand-in, in order. */
    public static final List<String> registeredAppIds = new ArrayList<String>();

    private static final String EXTRA_TYPE = "standin.type";
    private static final String EXTRA_ERR_CODE = "standin.errCode";
    private static final String EXTRA_TRANSACTION = "standin.transaction";
    private static final String EXTRA_PREPAY_ID = "standin.prepayId";

    private static boolean paid;

    private final Context context;

    WeChatStandIn(Context context) {
        this.context = context;
    }

    /** Whether the user completes the payments sent from now on. */
    public static void setPaid(boolean paid) {
        WeChatStandIn.paid = paid;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppIds.add(appId);
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}
