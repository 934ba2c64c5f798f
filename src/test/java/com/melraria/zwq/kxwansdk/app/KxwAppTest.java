/*
 * Checks the application's start-up under Robolectric: the default uncaught-exception handler
 * becomes a CrashHandler, a WeChat app id is registered, and the first-login flag reads true only
 * on its first read.
 */
package com.melraria.zwq.kxwansdk.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribetra.plugin.exception.CrashHandler;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KxwAppTest {

    @Test
    public void startInstallsCrashHandlerRegistersWeChatAndCountsFirstLoginOnce() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KxwApp);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(WeChatStandIn.registeredAppIds.contains("YOUR_WX_APP_ID"));

        // The first read uses up the flag, so these two asserts must stay in this order.
        assertTrue(KxwApp.isFirstLogin());
        assertFalse(KxwApp.isFirstLogin());
    }
}
