/*
 * Robolectric tests that drive the kxwan login screens end to end against the local KxwServer
 * returned by Kxw.setUp. Each test opens the entry intent, types and clicks through the screens
 * with the Kxw helpers, and then checks three things: the "dcq" broadcast, the shared preferences
 * and the request paths the server recorded. The "judge" preference in "judgeInfo" decides which
 * screen the entry opens, so tests set it to reach a given screen. Timed screens are moved forward
 * with idleFor, and answers that arrive off the main thread are awaited with waitFor.
 */
package com.melraria.zwq.kxwansdk.activity;

import static com.melraria.zwq.kxwansdk.Kxw.click;
import static com.melraria.zwq.kxwansdk.Kxw.entry;
import static com.melraria.zwq.kxwansdk.Kxw.idleFor;
import static com.melraria.zwq.kxwansdk.Kxw.lastBroadcast;
import static com.melraria.zwq.kxwansdk.Kxw.nextStarted;
import static com.melraria.zwq.kxwansdk.Kxw.open;
import static com.melraria.zwq.kxwansdk.Kxw.openNext;
import static com.melraria.zwq.kxwansdk.Kxw.pref;
import static com.melraria.zwq.kxwansdk.Kxw.text;
import static com.melraria.zwq.kxwansdk.Kxw.type;
import static com.melraria.zwq.kxwansdk.Kxw.view;
import static com.melraria.zwq.kxwansdk.Kxw.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melraria.zwq.kxwansdk.Kxw;
import com.melraria.zwq.kxwansdk.utils.TrendsName;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.KxwServer;

/** The entry and the ways to log in, register and reset a password. */
@RunWith(RobolectricTestRunner.class)
public class KxwLoginFlowsTest {
    /**
     * Reassigned from Kxw.setUp() before every test; tests read its accounts, sent codes and
     * recorded request paths.
     */
    private KxwServer server;

    @Before
    public void setUp() {
        server = Kxw.setUp();
    }

    /**
     * Checks the login broadcast that ends every flow. It must target the app's own package and
     * carry an empty uid. Its server extra must begin with the login name. Its sdk extra must have
     * the form "0???<scode>???<loginName>???...???<kind>", where scode is read from the same
     * intent. Example: a password login as player01 gives an sdk extra that starts
     * "0???"+scode+"???player01???" and ends "???accountLogin".
     */
    private static void assertDcq(Intent dcq, String loginName, String kind) {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), dcq.getPackage());
        String scode = dcq.getStringExtra("scode");
        assertEquals("", dcq.getStringExtra("uid"));
        // Matching the separator too keeps a name such as "player0" from passing for "player01".
        assertTrue(dcq.getStringExtra("server").startsWith(loginName + "???"));
        String sdk = dcq.getStringExtra("sdk");
        assertTrue(sdk, sdk.startsWith("0???" + scode + "???" + loginName + "???"));
        assertTrue(sdk, sdk.endsWith("???" + kind));
    }

    @Test
    public void initFindsTheServerThenOpensLoginFirstAndLaterAccountOrAutoLogin() {
        // The reg value the server hands out must reach the first login screen as its "reg" extra.
        server.setReg("7");
        Intent first = entry();
        assertEquals(KxwLoginActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("7", first.getStringExtra("reg"));
        // PREFIX is a static field written during init, so it can only be checked after entry()
        // has run.
        assertEquals("http://127.0.0.1:" + server.port + "/sdk", TrendsName.PREFIX);
        // Init asks for the site path of the game id first and calls /init second.
        assertEquals("/phoneSitePath/gid-" + Kxw.GID, server.paths().get(0));
        assertEquals("/init", server.paths().get(1));
        assertEquals(Kxw.GID, pref("loginInfo", "gid"));

        // With "judge" at "1" the entry opens the saved-account screen, and with "2" it opens auto
        // login.
        Kxw.setPref("judgeInfo", "judge", "1");
        assertEquals(KxwAccountLoginActivity.class.getName(), entry().getComponent().getClassName());
        Kxw.setPref("judgeInfo", "judge", "2");
        assertEquals(KxwAutoLoginActivity.class.getName(), entry().getComponent().getClassName());
    }

    @Test
    public void nameAndPasswordLoginSavesTheAccountAndBroadcastsDcq() {
        KxwServer.Account account = server.addAccount("player01", "secret01", "13800000001");
        KxwLoginActivity login = open(entry());
        type(login, "kxw_et_number", "player01");
        type(login, "kxw_et_pwd", "secret01");
        click(login, "kxw_btn_login");

        // The broadcast is checked before finished(login), which asserts that the login screen
        // closed itself.
        assertDcq(lastBroadcast("dcq"), "player01", "accountLogin");
        Kxw.finished(login);
        assertEquals("player01", pref("loginName", "loginName"));
        assertEquals(account.uid, pref("uidInfo", "uid"));
        // A successful login stores "2", so the next entry would go to auto login.
        assertEquals("2", pref("judgeInfo", "judge"));
        // The saved user list holds exactly one entry, carrying the server's key for the account
        // and the test's game id.
        List<UserInfo> users = KxwBaseActivity.getUserList(login);
        assertEquals(1, users.size());
        assertEquals(account.key, users.get(0).getKey());
        assertEquals(Kxw.GID, users.get(0).getGid());
    }

    @Test
    public void visitorLoginShowsTheNewAccountAndAfterFiveSecondsBroadcastsDcq() {
        KxwLoginActivity login = open(entry());
        click(login, "kxw_btn_visitor");
        // The visitor screen shows an account the server has just created, so its name is read
        // from the screen and looked up.
        KxwVisitorLoginActivity visitor = openNext(login, KxwVisitorLoginActivity.class);
        String name = text(visitor, "kxw_tv_account");
        assertEquals(server.account(name).password, text(visitor, "kxw_tv_pwd"));
        assertEquals(server.account(name).uid, pref("uidInfo", "uid"));

        // Nothing is sent by 4000 ms and a broadcast exists by 5000 ms, so the send happens in
        // that last second.
        idleFor(4000);
        assertTrue(Kxw.broadcasts("dcq").isEmpty());
        idleFor(1000);
        assertDcq(lastBroadcast("dcq"), name, "visitor");
        assertEquals("2", pref("judgeInfo", "judge"));
        Kxw.finished(visitor);
    }

    @Test
    public void savedAccountLoginSignsInWithTheChosenSavedKey() {
        server.addAccount("first01", "pass0001", "13800000011");
        server.addAccount("second02", "pass0002", "13800000012");
        // Each Kxw.login sends its own dcq broadcast, so these two logins explain why the wait
        // below needs a third one.
        Kxw.login("first01", "pass0001");
        Kxw.login("second02", "pass0002");
        // Sets "1" again after the logins set "2", so the entry opens the saved-account screen.
        Kxw.setPref("judgeInfo", "judge", "1");

        KxwAccountLoginActivity accountLogin = open(entry());
        // The most recent login, second02, is filled in first.
        assertEquals("second02", text(accountLogin, "kxw_et_number"));
        click(accountLogin, "kxw_iv_arrow");
        KxwChooseActivity choose = openNext(accountLogin, KxwChooseActivity.class);
        ListView list = view(choose, "kxw_lv_choose");
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is first01, which the check after the result confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(choose, "kxw_btn_done");
        // Robolectric does not pass the chooser's result back by itself, so the result code and
        // intent are handed over with receiveResult.
        shadowOf(accountLogin).receiveResult(new Intent(accountLogin, KxwChooseActivity.class),
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("first01", text(accountLogin, "kxw_et_number"));

        click(accountLogin, "kxw_btn_login");
        waitFor("third dcq", () -> Kxw.broadcasts("dcq").size() == 3);
        assertDcq(lastBroadcast("dcq"), "first01", "accountLogin");
        // The saved-key login is shown by /signLogin being the last request made.
        assertEquals("/signLogin", server.paths().get(server.paths().size() - 1));
        assertEquals("first01", pref("loginName", "loginName"));
    }

    @Test
    public void chooseMarksOnlyTheTappedRowOfAScrolledList() {
        // Thirty saved users, saved10 to saved39, make the list long enough to scroll.
        for (int i = 10; i < 40; i++) {
            UserInfo user = new UserInfo();
            user.setGid(Kxw.GID);
            user.setLoginName("saved" + i);
            user.setUid(String.valueOf(i));
            user.setKey("key" + i);
            KxwBaseActivity.addUser(RuntimeEnvironment.getApplication(), user);
        }
        KxwChooseActivity choose = open(new Intent(RuntimeEnvironment.getApplication(), KxwChooseActivity.class));
        ListView list = view(choose, "kxw_lv_choose");
        list.setSelection(20);
        // Lets the list lay out after setSelection, so getFirstVisiblePosition reflects the
        // scroll.
        idleFor(100);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // Taps the second visible child, whose adapter position is first + 1.
        list.performItemClick(list.getChildAt(1), first + 1, first + 1);
        // Every visible child is checked, so a tick left on any other row view would fail the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 1, view(list.getChildAt(i), "kxw_iv_check").getVisibility() == View.VISIBLE);
        }
        click(choose, "kxw_btn_done");
        // Example: if first is 12, the tapped position is 13 and the result is "saved23" (10 +
        // 13).
        assertEquals("saved" + (10 + first + 1), shadowOf(choose).getResultIntent().getStringExtra("loginName"));
    }

    @Test
    public void autoLoginSignsInAfterThreeSecondsAndChangeOpensAccountLogin() {
        server.addAccount("auto01", "pass0001", "13800000021");
        Kxw.login("auto01", "pass0001");
        KxwAutoLoginActivity auto = open(entry());
        assertEquals("auto01", text(auto, "kxw_tv_account"));
        // Only the dcq from Kxw.login exists at 2900 ms; the timed sign-in adds the second one
        // after the 3000 ms mark.
        idleFor(2900);
        assertEquals(1, Kxw.broadcasts("dcq").size());
        idleFor(100);
        waitFor("second dcq", () -> Kxw.broadcasts("dcq").size() == 2);
        assertDcq(lastBroadcast("dcq"), "auto01", "accountLogin");
        Kxw.finished(auto);

        // "judge" is still "2", so the entry opens auto login again.
        KxwAutoLoginActivity changed = open(entry());
        click(changed, "kxw_btn_change");
        nextStarted(changed, KxwAccountLoginActivity.class);
        // Waiting the full 3000 ms with no new dcq shows that pressing change stops the timed
        // sign-in.
        idleFor(3000);
        assertEquals(2, Kxw.broadcasts("dcq").size());
    }

    @Test
    public void registerAfterAcceptingTheProtocolBroadcastsDcqAndFinish() {
        KxwLoginActivity login = open(entry());
        click(login, "kxw_btn_register");
        KxwRegisterActivity register = openNext(login, KxwRegisterActivity.class);
        type(register, "kxw_et_number", "new_player");
        type(register, "kxw_et_pwd", "pass_0001");
        click(register, "kxw_tv_protocol");
        KxwProtocolActivity protocol = openNext(register, KxwProtocolActivity.class);
        assertFalse(text(protocol, "kxw_tv_text").isEmpty());
        // Accepting the protocol returns a result that must tick the agree box on the register
        // screen.
        click(protocol, "kxw_btn_accept");
        shadowOf(register).receiveResult(new Intent(register, KxwProtocolActivity.class),
                shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        assertTrue(Kxw.<CheckBox>view(register, "kxw_cb_agree").isChecked());

        click(register, "kxw_btn_register");
        // Registering sends both a dcq of kind "register" and a "finish" broadcast, and the new
        // account stores the typed password.
        assertDcq(lastBroadcast("dcq"), "new_player", "register");
        lastBroadcast("finish");
        assertEquals("pass_0001", server.account("new_player").password);
        Kxw.finished(register, login);
    }

    @Test
    public void phoneLoginRegistersANewPhoneAndLogsInAKnownOne() {
        String phone = "13900000007";
        // Round 1 registers a phone the server does not know, and round 2 logs in with the same
        // phone, which is now known.
        for (int round = 1; round <= 2; round++) {
            // the second time from the saved-account screen (as after a logout)
            Activity screen = open(entry());
            click(screen, "kxw_tv_phone_login");
            KxwMessageCodeActivity messageCode = openNext(screen, KxwMessageCodeActivity.class);
            // The number is typed with a +86 prefix, but the next screen shows it without one.
            type(messageCode, "kxw_et_phone", "+86" + phone);
            Kxw.<CheckBox>view(messageCode, "kxw_cb_agree").setChecked(true);
            // The toast count is taken before the click, so the wait below only passes on a toast
            // shown after it.
            int toasts = ShadowToast.shownToastCount();
            click(messageCode, "kxw_btn_next");
            KxwPhoneLoginActivity phoneLogin = openNext(messageCode, KxwPhoneLoginActivity.class);
            assertEquals(phone, text(phoneLogin, "kxw_tv_phone_number"));
            // as a player does, waits for the code's answer
            waitFor("code sent", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
            assertTrue(text(phoneLogin, "kxw_btn_seconds").endsWith("秒"));
            // The code comes from the server's record of the last code sent to this phone.
            type(phoneLogin, "kxw_et_code", server.lastCode(phone));
            click(phoneLogin, "kxw_btn_startgame");
            if (round == 1) {
                KxwSucceedPhoneLoginActivity succeed = openNext(phoneLogin, KxwSucceedPhoneLoginActivity.class);
                KxwServer.Account account = server.account(text(succeed, "kxw_tv_account"));
                assertEquals(phone, account.phone);
                assertEquals(account.password, text(succeed, "kxw_tv_pwd"));
                click(succeed, "kxw_rl_begin");
                assertDcq(lastBroadcast("dcq"), account.loginName, "phoneLogin");
                // Set to "1" so that round 2's entry opens the saved-account screen.
                Kxw.setPref("judgeInfo", "judge", "1");
            } else {
                waitFor("second dcq", () -> Kxw.broadcasts("dcq").size() == 2);
                String name = pref("loginName", "loginName");
                assertDcq(lastBroadcast("dcq"), name, "phoneLogin");
                assertEquals(phone, server.account(name).phone);
            }
            // One "close" broadcast is expected per round; round is copied into a final local so
            // the lambda can use it.
            final int closes = round;
            waitFor("close", () -> Kxw.broadcasts("close").size() == closes);
            Kxw.finished(screen, messageCode, phoneLogin);
        }
    }

    @Test
    public void resetPasswordByPhoneCodeSetsTheNewPasswordAndReturnsToLogin() {
        server.addAccount("forgot01", "oldpass1", "13800000031");
        KxwLoginActivity login = open(entry());
        click(login, "kxw_tv_forget");
        // Password reset takes three screens: find the account, confirm the code sent to its
        // phone, then type the new password twice.
        KxwResetPwd1Activity step1 = openNext(login, KxwResetPwd1Activity.class);
        type(step1, "kxw_et_account", "forgot01");
        click(step1, "kxw_btn_send");
        KxwResetPwd2Activity step2 = openNext(step1, KxwResetPwd2Activity.class);
        assertEquals("13800000031", text(step2, "kxw_tv_phone_number"));
        // The code is sent in the background, so the test waits until the server has one recorded
        // for the phone.
        waitFor("code sent", () -> server.lastCode("13800000031") != null);
        type(step2, "kxw_et_code", server.lastCode("13800000031"));
        click(step2, "kxw_btn_sure");
        KxwResetPwd3Activity step3 = openNext(step2, KxwResetPwd3Activity.class);
        type(step3, "kxw_et_pwd", "newpass1");
        type(step3, "kxw_et_pwd2", "newpass1");
        click(step3, "kxw_btn_sure");

        // Returning to login carries reg "3" and sends a "shut" broadcast that closes all four
        // screens.
        Intent back = nextStarted(step3, KxwLoginActivity.class);
        assertEquals("3", back.getStringExtra("reg"));
        lastBroadcast("shut");
        Kxw.finished(step1, step2, step3, login);
        assertEquals("newpass1", server.account("forgot01").password);
        assertEquals(server.account("forgot01").uid, pref("uidInfo", "uid"));
    }
}
