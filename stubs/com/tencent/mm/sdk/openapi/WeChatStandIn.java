// Stand-in for the WeChat app that the open SDK talks to: it remembers the registered app ids and turns the
// intents it hands to the app's entry activities back into responses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WeChatStandIn implements IWXAPI {
    /** App ids registered with this stand-in, in order. */
    public static final List<String> registeredAppIds = new ArrayList<String>();

    private final Context context;
    private final String appId;

    WeChatStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppIds.add(appId);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }
}
