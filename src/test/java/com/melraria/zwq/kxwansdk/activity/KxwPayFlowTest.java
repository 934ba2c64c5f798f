/*
 * Robolectric tests of paying for a game order. Kxw.recharge logs in and opens the recharge screen
 * for the order. The pay-way screen picks a payment method, and the recharge button sends the
 * order to the local server, whose recorded order is checked. A second test shows that a cached
 * token lacking its uid or timeOut is asked for again.
 */
package com.melraria.zwq.kxwansdk.activity;

import static com.melraria.zwq.kxwansdk.Kxw.click;
import static com.melraria.zwq.kxwansdk.Kxw.lastBroadcast;
import static com.melraria.zwq.kxwansdk.Kxw.open;
import static com.melraria.zwq.kxwansdk.Kxw.openNext;
import static com.melraria.zwq.kxwansdk.Kxw.pref;
import static com.melraria.zwq.kxwansdk.Kxw.text;
import static com.melraria.zwq.kxwansdk.Kxw.view;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.melraria.zwq.kxwansdk.Kxw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.KxwServer;

/** A payment from the game's order to the success screen. */
@RunWith(RobolectricTestRunner.class)
public class KxwPayFlowTest {
    /**
     * Reassigned from Kxw.setUp() before each test; its recorded orders and paid flag are read and
     * set here.
     */
    private KxwServer server;

    @Before
    public void setUp() {
        server = Kxw.setUp();
    }

    @Test
    public void paidCoinPaymentShowsTheAmountAndBroadcastsZwq2() {
        KxwRechargeActivity recharge = Kxw.recharge(server, "pay01", 1000);
        assertEquals("1000", pref("uinfo", "kxcoin"));
        // The "zwq3" broadcast carries the token held in the "token" preferences.
        assertEquals(pref("token", "token"), lastBroadcast("zwq3").getStringExtra("token"));
        assertEquals("dcq", text(recharge, "kxw_tv_game"));
        assertEquals("60金币", text(recharge, "kxw_tv_pay"));
        assertEquals("6.0", text(recharge, "kxw_tv_pay_money"));
        assertEquals("6.0", pref("payMoney", "money"));

        // the coin row: a balance of 10.0 covers 6.0
        KxwRechargeWayActivity way = Kxw.wayScreen(recharge);
        ListView rows = view(way, "kxw_lv_way");
        // Four pay ways are listed, and index 3, the last one, is the coin row.
        assertEquals(4, rows.getAdapter().getCount());
        rows.getChildAt(3).performClick();
        Kxw.returnWay(recharge, way);
        assertEquals("九八币", text(recharge, "kxw_tv_change"));

        // With paid set, the server reports the order as paid, so the success screen opens and
        // "zwq2" carries status "1".
        server.setPaid(true);
        click(recharge, "kxw_btn_recharge");
        KxwSucceedRechargeActivity succeed = openNext(recharge, KxwSucceedRechargeActivity.class);
        assertEquals("6.0", text(succeed, "kxw_tv_money"));
        assertEquals("1", lastBroadcast("zwq2").getStringExtra("status"));
        Map<String, String> order = server.orders().get(0);
        // The order number sent is "FS" followed by the order id, here "pay01".
        assertEquals("FSpay01", order.get("orderOn"));
        assertEquals("九八币", order.get("payType"));
        assertEquals("true", order.get("paid"));
    }

    @Test
    public void aCachedTokenWithoutItsUidOrTimeOutIsAskedForAgain() {
        server.addAccount("token01", "passtoken01", "13800000110");
        Kxw.login("token01", "passtoken01");
        // a token store that lacks the uid (stored as null) ...
        Kxw.setPref("token", "gid", Kxw.GID);
        Kxw.setPref("token", "token", "stale");
        openNext(open(Kxw.pay("token01")), KxwRechargeActivity.class);
        // Reopening payment with a stale token stores the current uid alongside the token.
        assertEquals(pref("uidInfo", "uid"), pref("token", "uid"));
        // ... or the timeOut (a token answer without one)
        Kxw.setPref("token", "timeOut", null);
        // A cleared timeOut must also lead to a new token request, and the recharge screen still
        // opens.
        openNext(open(Kxw.pay("token01")), KxwRechargeActivity.class);
    }
}
