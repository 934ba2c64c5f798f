/*
 * Checks that the kxwan screens refuse bad input or a server rejection without moving on. Each
 * test types bad values through the Kxw helpers and waits for the expected toast. It then asserts
 * on the server's recorded paths, accounts and orders, and on broadcasts, saved prefs and started
 * intents. Before each test Kxw.setUp resets the server. Several tests end with Kxw.workersEnded,
 * which times out if a request thread is still looping after a refusal. The refused helper checks
 * the session-expired message the same way each time, and wrong gives a code that never equals the
 * one sent.
 */
package com.melraria.zwq.kxwansdk.activity;

import static com.melraria.zwq.kxwansdk.Kxw.click;
import static com.melraria.zwq.kxwansdk.Kxw.entry;
import static com.melraria.zwq.kxwansdk.Kxw.idleFor;
import static com.melraria.zwq.kxwansdk.Kxw.nextStarted;
import static com.melraria.zwq.kxwansdk.Kxw.open;
import static com.melraria.zwq.kxwansdk.Kxw.openNext;
import static com.melraria.zwq.kxwansdk.Kxw.text;
import static com.melraria.zwq.kxwansdk.Kxw.toast;
import static com.melraria.zwq.kxwansdk.Kxw.type;
import static com.melraria.zwq.kxwansdk.Kxw.view;
import static com.melraria.zwq.kxwansdk.Kxw.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melraria.zwq.kxwansdk.Kxw;
import com.melraria.zwq.kxwansdk.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.KxwServer;

/** The failure branches the kxwan flows rest on: empty fields, wrong passwords, wrong codes, unpaid payments. */
@RunWith(RobolectricTestRunner.class)
public class KxwFailureBranchesTest {
    private KxwServer server;

    @Before
    public void setUp() {
        server = Kxw.setUp();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedWithAToastAndNoRequest() {
        // setUp leaves no saved account, so the entry opens KxwLoginActivity.
        KxwLoginActivity login = open(entry());
        // Both fields are empty, so the login is refused without a request.
        click(login, "kxw_btn_login");
        toast("用户名或密码不能为空");

        click(login, "kxw_btn_register");
        KxwRegisterActivity register = openNext(login, KxwRegisterActivity.class);
        type(register, "kxw_et_number", "player01");
        type(register, "kxw_et_pwd", "secret01");
        click(register, "kxw_btn_register");
        toast("未同意用户协议");
        Kxw.<CheckBox>view(register, "kxw_cb_agree").setChecked(true);
        // The box is checked first, so the next refusal comes from the account format, which p-1
        // fails.
        type(register, "kxw_et_number", "p-1");
        click(register, "kxw_btn_register");
        toast("账号格式不匹配");

        // The login screen is still alive, so the later screens are opened from its links.
        click(login, "kxw_tv_phone_login");
        KxwMessageCodeActivity messageCode = openNext(login, KxwMessageCodeActivity.class);
        Kxw.<CheckBox>view(messageCode, "kxw_cb_agree").setChecked(true);
        click(messageCode, "kxw_btn_next");
        toast("手机号为空或未同意用户协议");

        click(login, "kxw_tv_forget");
        KxwResetPwd1Activity reset1 = openNext(login, KxwResetPwd1Activity.class);
        click(reset1, "kxw_btn_send");
        toast("请输入用户名！");

        // Opened directly with two passwords that differ.
        KxwResetPwd3Activity reset3 = start(KxwResetPwd3Activity.class);
        type(reset3, "kxw_et_pwd", "newpass1");
        type(reset3, "kxw_et_pwd2", "newpass2");
        click(reset3, "kxw_btn_sure");
        toast("密码为空或两次输入的密码不一致");

        KxwBindPhoneActivity bind = start(KxwBindPhoneActivity.class);
        // 12345 fails the phone format, so no code is requested. btn_sure is then refused because
        // no code was fetched.
        type(bind, "et_number", "12345");
        click(bind, "btn_get");
        toast("手机号码格式不正确！");
        click(bind, "btn_sure");
        toast("请先获取验证码！");

        // Late posts get 100 ms to run. The only requests are the two the entry makes on its own,
        // phoneSitePath for this gid and init, so no refusal above reached the server.
        idleFor(100);
        assertEquals(Arrays.asList("/phoneSitePath/gid-" + Kxw.GID, "/init"), server.paths());
    }

    @Test
    public void wrongOrStalePasswordsAreRefusedWithTheServersMessage() {
        server.addAccount("player01", "secret01", "13800000201");
        KxwLoginActivity login = open(entry());
        type(login, "kxw_et_number", "player01");
        type(login, "kxw_et_pwd", "wrong001");
        click(login, "kxw_btn_login");
        // The server's message is shown and nothing changes: no dcq is sent, no loginName is saved
        // and the login screen stays open.
        toast("用户名或密码错误");
        assertTrue(Kxw.broadcasts("dcq").isEmpty());
        assertNull(Kxw.pref("loginName", "loginName"));
        assertFalse(login.isFinishing());

        type(login, "kxw_et_pwd", "secret01");
        click(login, "kxw_btn_login");
        Kxw.lastBroadcast("dcq");
        // The key saved at login, kept so the test can check that a refused password change leaves
        // it untouched.
        String key = KxwBaseActivity.getUserList(login).get(0).getKey();
        KxwModifyPwdActivity modify = start(KxwModifyPwdActivity.class);
        type(modify, "et_old_pwd", "wrong001");
        type(modify, "et_new_pwd", "newpass1");
        type(modify, "et_confirm", "newpass1");
        click(modify, "btn_sure");
        toast("原密码错误");
        assertEquals("secret01", server.account("player01").password);
        assertEquals(key, KxwBaseActivity.getUserList(modify).get(0).getKey());

        // the saved key no longer signs in: auto-login falls back to the login screen
        server.account("player01").key = "changed-elsewhere";
        // A saved account now exists, so the entry opens KxwAutoLoginActivity. After three seconds
        // its login with the changed key is refused, and it starts KxwLoginActivity.
        KxwAutoLoginActivity auto = open(entry());
        idleFor(3000);
        toast("自动登录失败，请输入帐号密码！");
        nextStarted(auto, KxwLoginActivity.class);
        // Still one dcq, and that one comes from the earlier successful login.
        assertEquals(1, Kxw.broadcasts("dcq").size());
        Kxw.workersEnded();
    }

    @Test
    public void wrongCodesAreRefusedWithTheServersMessage() {
        String phone = "13900000301";
        KxwLoginActivity login = open(entry());
        click(login, "kxw_tv_phone_login");
        KxwMessageCodeActivity messageCode = openNext(login, KxwMessageCodeActivity.class);
        type(messageCode, "kxw_et_phone", phone);
        Kxw.<CheckBox>view(messageCode, "kxw_cb_agree").setChecked(true);
        click(messageCode, "kxw_btn_next");
        KxwPhoneLoginActivity phoneLogin = openNext(messageCode, KxwPhoneLoginActivity.class);
        // The code is sent once the phone-login screen opens. wrong returns a code that differs
        // from it, so the server refuses.
        waitFor("code sent", () -> server.lastCode(phone) != null);
        type(phoneLogin, "kxw_et_code", wrong(server.lastCode(phone)));
        click(phoneLogin, "kxw_btn_startgame");
        toast("验证码错误");
        assertTrue(Kxw.broadcasts("dcq").isEmpty());
        // Nothing was started, so the phone-login screen stays where it is.
        assertNull(shadowOf(phoneLogin).peekNextStartedActivity());

        server.addAccount("player02", "secret02", "13800000302");
        click(login, "kxw_tv_forget");
        KxwResetPwd1Activity reset1 = openNext(login, KxwResetPwd1Activity.class);
        type(reset1, "kxw_et_account", "player02");
        click(reset1, "kxw_btn_send");
        KxwResetPwd2Activity reset2 = openNext(reset1, KxwResetPwd2Activity.class);
        // Reset codes go to the phone saved on the account, not to anything typed.
        waitFor("code sent", () -> server.lastCode("13800000302") != null);
        type(reset2, "kxw_et_code", wrong(server.lastCode("13800000302")));
        click(reset2, "kxw_btn_sure");
        toast("验证码错误");

        // player02 is logged in so the bind screen may request a code. flag bind marks a plain
        // binding.
        Kxw.login("player02", "secret02");
        KxwBindPhoneActivity bind = open(new Intent(RuntimeEnvironment.getApplication(), KxwBindPhoneActivity.class)
                .putExtra("flag", "bind"));
        type(bind, "et_number", "13900000303");
        click(bind, "btn_get");
        waitFor("code sent", () -> server.lastCode("13900000303") != null);
        type(bind, "et_code", wrong(server.lastCode("13900000303")));
        click(bind, "btn_sure");
        toast("验证码错误");
        // A refused code leaves the old phone on the account and sends no s_b_p broadcast.
        assertEquals("13800000302", server.account("player02").phone);
        assertTrue(Kxw.broadcasts("s_b_p").isEmpty());
        assertNull(shadowOf(bind).peekNextStartedActivity());
        Kxw.workersEnded();
    }

    @Test
    public void rejectedRequestsShowTheServersMessageAndEndTheirThreads() {
        KxwLoginActivity login = open(entry());
        click(login, "kxw_tv_forget");
        KxwResetPwd1Activity reset1 = openNext(login, KxwResetPwd1Activity.class);
        type(reset1, "kxw_et_account", "nobody01");
        click(reset1, "kxw_btn_send");
        // The server's message for an unknown account is shown, and the reset screen does not move
        // on.
        toast("该账号不存在");

        // not signed in: the mail code and the real name are refused
        KxwBindMailActivity mail = start(KxwBindMailActivity.class);
        type(mail, "et_mail", "nobody01@mail.example");
        refused(mail, "btn_get");
        KxwAuthenticationActivity auth = start(KxwAuthenticationActivity.class);
        type(auth, "et_name", "张三");
        type(auth, "et_id_card", "11010119900307123X");
        refused(auth, "btn_sure");

        // a saved account whose key has changed elsewhere
        server.addAccount("saved01", "secret01", "13800000401");
        Kxw.login("saved01", "secret01");
        server.account("saved01").key = "changed-elsewhere";
        // judge 1 makes the entry open KxwAccountLoginActivity for the saved account, as loginOut
        // does in KxwAccountFlowsTest.
        Kxw.setPref("judgeInfo", "judge", "1");
        KxwAccountLoginActivity accountLogin = open(entry());
        // Logging in with the stale saved key is refused with the session message, and the screen
        // stays open.
        refused(accountLogin, "kxw_btn_login");
        assertFalse(accountLogin.isFinishing());
        Kxw.workersEnded();
    }

    /** Clicks and waits for the server's refusal. */
    private static void refused(Activity screen, String button) {
        // Toasts are counted first, so an older toast with the same text cannot satisfy the wait.
        // After the click, the latest toast must read 登录信息已失效，请重新登录.
        int toasts = ShadowToast.shownToastCount();
        click(screen, button);
        waitFor("refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    private static String wrong(String code) {
        // Always differs from the sent code: for 482913 it returns 000000, and for 000000 it
        // returns 111111.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void unpaidPaymentsAndTooSmallBalancesDoNotSucceed() {
        // The account is created with kxcoin 500 and logged in, then the recharge screen is opened
        // for the 6.0 payment.
        KxwRechargeActivity recharge = Kxw.recharge(server, "unpaid01", 500);

        // a balance of 5.0 does not cover 6.0: the coin row can't be picked
        KxwRechargeWayActivity way = Kxw.wayScreen(recharge);
        ListView rows = view(way, "kxw_lv_way");
        // Row 3 is the coin row. Its box starts unchecked, and a tap leaves the way screen open,
        // so the screen is closed by hand before the next pick.
        assertFalse(Kxw.<CheckBox>view(rows.getChildAt(3), "kxw_cb_money").isChecked());
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        assertFalse(way.isFinishing());
        way.finish();

        // Row 0 is Alipay. The order is recorded with paid false and the recharge screen stays
        // open.
        Kxw.pickWay(recharge, 0);
        click(recharge, "kxw_btn_recharge");
        toast("支付未完成");
        assertEquals("false", server.orders().get(0).get("paid"));
        assertFalse(recharge.isFinishing());

        // Row 2 is WeChat Pay. The intent the recharge screen starts is handed to
        // WXPayEntryActivity as the WeChat answer. setUp marked WeChat as unpaid, so it shows a
        // failure toast, finishes without starting anything and sends no zwq2 broadcast.
        Kxw.pickWay(recharge, 2);
        click(recharge, "kxw_btn_recharge");
        Intent answer = nextStarted(recharge);
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        toast("支付失败");
        assertTrue(payEntry.isFinishing());
        assertNull(shadowOf(payEntry).peekNextStartedActivity());
        assertTrue(Kxw.broadcasts("zwq2").isEmpty());
        Kxw.workersEnded();
    }
}
