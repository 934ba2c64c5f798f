// Stand-in for the WeChat open SDK's BaseReq (the SDK with this package is not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
