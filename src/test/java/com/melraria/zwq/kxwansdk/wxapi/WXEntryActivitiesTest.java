/*
 * Follows a WeChat Pay recharge through the SDK's entry activities. A click on the recharge button
 * starts an intent aimed at WXPayEntryActivity, and that same intent is then replayed into
 * WXPayEntryActivity and afterwards into WXEntryActivity. A second test feeds AppRegister the
 * WeChat refresh broadcast. WeChatStandIn's static setPaid and registeredAppIds decide what the
 * payment answer says and record what was registered, so they carry state between tests unless a
 * test resets them.
 */
package com.melraria.zwq.kxwansdk.wxapi;

import static com.melraria.zwq.kxwansdk.Kxw.click;
import static com.melraria.zwq.kxwansdk.Kxw.nextStarted;
import static com.melraria.zwq.kxwansdk.Kxw.open;
import static com.melraria.zwq.kxwansdk.Kxw.text;
import static com.melraria.zwq.kxwansdk.Kxw.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melraria.zwq.kxwansdk.Kxw;
import com.melraria.zwq.kxwansdk.activity.KxwRechargeActivity;
import com.melraria.zwq.kxwansdk.activity.KxwSucceedRechargeActivity;
import com.melraria.zwq.kxwansdk.simcpux.AppRegister;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.KxwServer;

/** WeChat's answers at the entry activities, and the registration on WeChat's refresh. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {
    /**
     * Made anew by setUp before each test and handed to Kxw.recharge.
     */
    private KxwServer server;

    @Before
    public void setUp() {
        server = Kxw.setUp();
    }

    /** Pays by WeChat Pay; returns the intent WeChat answers with. */
    private Intent payByWeChat() {
        KxwRechargeActivity recharge = Kxw.recharge(server, "wx01", 0);
        // Way index 2 is the one that selects WeChat Pay, as the label check on the next line
        // confirms.
        Kxw.pickWay(recharge, 2);
        assertEquals("微信支付", text(recharge, "kxw_tv_change"));
        click(recharge, "kxw_btn_recharge");
        Intent answer = nextStarted(recharge);
        assertEquals("com.albenia.dcq.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void paidWeChatPaymentOpensTheSuccessScreenAndTheEntryToastsItsCode() {
        WeChatStandIn.setPaid(true);
        Intent answer = payByWeChat();
        // The entry activity is built with the answer as its own intent, so it reads the payment
        // result from that intent.
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        Intent succeed = nextStarted(payEntry, KxwSucceedRechargeActivity.class);
        // The amount travels as the string "6.0", and the success screen must show the same
        // string.
        assertEquals("6.0", succeed.getStringExtra("money"));
        assertTrue(payEntry.isFinishing());
        assertEquals("6.0", text(open(succeed), "kxw_tv_money"));

        // The same answer is redirected with setClass to WXEntryActivity, which must toast its
        // result text and finish.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                answer.setClass(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup().get();
        toast("分享成功");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void appRegisterRegistersTheAppWithWeChat() {
        // registeredAppIds is static and can already hold the id registered at application start,
        // so it is cleared to show that the broadcast itself registers.
        WeChatStandIn.registeredAppIds.clear();
        new AppRegister().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // AppRegister registers "YOUR_WECHAT_APP_ID", a different string from the one the
        // application registers at start.
        assertEquals("YOUR_WECHAT_APP_ID", WeChatStandIn.registeredAppIds.get(0));
    }
}
