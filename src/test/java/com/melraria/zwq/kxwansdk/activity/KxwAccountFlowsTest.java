/*
 * Drives the kxwan account screens against the KxwServer by view id through the Kxw helpers. Each
 * test waits for the server's recorded state, a toast or a broadcast, then asserts what the server
 * stored. Before each test the server field is set by Kxw.setUp, which resets the server, so
 * accounts, codes and reg settings never carry over between tests. Eight of the ten tests begin
 * with loggedIn. The bind-phone tests set reg to a value that sends the flow to binding, and they
 * check the flag that KxwBindPhoneActivity receives.
 */
package com.melraria.zwq.kxwansdk.activity;

import static com.melraria.zwq.kxwansdk.Kxw.click;
import static com.melraria.zwq.kxwansdk.Kxw.lastBroadcast;
import static com.melraria.zwq.kxwansdk.Kxw.nextStarted;
import static com.melraria.zwq.kxwansdk.Kxw.open;
import static com.melraria.zwq.kxwansdk.Kxw.openNext;
import static com.melraria.zwq.kxwansdk.Kxw.pref;
import static com.melraria.zwq.kxwansdk.Kxw.text;
import static com.melraria.zwq.kxwansdk.Kxw.toast;
import static com.melraria.zwq.kxwansdk.Kxw.type;
import static com.melraria.zwq.kxwansdk.Kxw.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.melraria.zwq.kxwansdk.Kxw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.KxwServer;

/** Binding a phone (after login, register and auto-login), the account centre, role report and logout, once logged in. */
@RunWith(RobolectricTestRunner.class)
public class KxwAccountFlowsTest {
    /**
     * Tests add accounts here and read back stored phones, mails, codes, request paths and role
     * checks.
     */
    private KxwServer server;

    @Before
    public void setUp() {
        server = Kxw.setUp();
    }

    /**
     * Creates the account with the password "pass" plus its name and the given phone, where ""
     * leaves it without one. It then logs in through Kxw.login, which waits for the dcq broadcast.
     * The server's own record is returned, so a test can read fields the server changes later,
     * such as roles.
     */
    private KxwServer.Account loggedIn(String name, String phone) {
        KxwServer.Account account = server.addAccount(name, "pass" + name, phone);
        Kxw.login(name, "pass" + name);
        return account;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // Opens the screen with a plain intent that has no extras, then idles the main looper once
        // through Kxw.open.
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Gets a code sent to target on btn_get and types it into et_code. */
    private void getCode(Activity screen, String target) {
        click(screen, "btn_get");
        // The code is sent from a worker thread, so the server is polled until it has recorded one
        // for this target (a phone or a mail address), and that code is typed back.
        waitFor("code to " + target, () -> server.lastCode(target) != null);
        type(screen, "et_code", server.lastCode(target));
    }

    // The login's branch to binding a phone: no phone, reg 4-7
    @Test
    public void loginWithoutPhoneBindsOneThenBroadcastsZwqCloseAndShut() {
        server.setReg("4");
        server.addAccount("nophone1", "secret01", "");
        // With no saved account the entry leads straight to KxwLoginActivity. open casts to the
        // declared type, so any other screen would fail here with a ClassCastException.
        KxwLoginActivity login = open(Kxw.entry());
        type(login, "kxw_et_number", "nophone1");
        type(login, "kxw_et_pwd", "secret01");
        click(login, "kxw_btn_login");
        KxwBindPhoneActivity bind = openNext(login, KxwBindPhoneActivity.class);
        // The game is not told of the login while the phone is unbound.
        assertTrue(Kxw.broadcasts("dcq").isEmpty());

        type(bind, "et_number", "13700000009");
        getCode(bind, "13700000009");
        click(bind, "btn_sure");
        // After binding, the login is announced with zwq instead of dcq. Its server extra starts
        // with the account name, and its sdk extra ends with the flow's flag, both joined by ???.
        Intent zwq = lastBroadcast("zwq");
        assertTrue(zwq.getStringExtra("server").startsWith("nophone1???"));
        assertTrue(zwq.getStringExtra("sdk").endsWith("???accountLogin"));
        lastBroadcast("close");
        lastBroadcast("shut");
        // The screens end asynchronously, so finished polls until both report isFinishing.
        Kxw.finished(bind, login);
        // The server now holds the newly bound number for the account.
        assertEquals("13700000009", server.account("nophone1").phone);
    }

    // Register: a new account with no phone binds one when reg asks for a phone (4-7)
    @Test
    public void registerUnderReg5BindsAPhoneThenBroadcastsZwqAndFinishes() {
        server.setReg("5");
        KxwLoginActivity login = open(Kxw.entry());
        click(login, "kxw_btn_register");
        KxwRegisterActivity register = openNext(login, KxwRegisterActivity.class);
        type(register, "kxw_et_number", "mona_k6");
        type(register, "kxw_et_pwd", "pass_0006");
        // Without this box checked, registration stops with a toast before any request;
        // KxwFailureBranchesTest covers that branch.
        Kxw.<CheckBox>view(register, "kxw_cb_agree").setChecked(true);
        click(register, "kxw_btn_register");
        KxwBindPhoneActivity bind = openNext(register, KxwBindPhoneActivity.class);
        // The register flow passes flag "register", which later appears as the suffix of the sdk
        // extra in zwq.
        assertEquals("register", bind.getIntent().getStringExtra("flag"));
        assertTrue(Kxw.broadcasts("dcq").isEmpty());

        type(bind, "et_number", "13700000016");
        getCode(bind, "13700000016");
        click(bind, "btn_sure");
        assertTrue(lastBroadcast("zwq").getStringExtra("sdk").endsWith("???register"));
        // All three screens finish, including the login screen that opened the register screen.
        Kxw.finished(bind, register, login);
        assertEquals("13700000016", server.account("mona_k6").phone);
    }

    // Auto-login, then binding a phone
    @Test
    public void autoLoginUnderReg6BindsAPhoneThenBroadcastsZwqAndFinishes() {
        loggedIn("auto06", "");
        // reg is set to 6 only after the first login, so that login ends normally and saves the
        // account. The next entry then auto-logs in and is sent on to binding.
        server.setReg("6");
        KxwAutoLoginActivity auto = open(Kxw.entry());
        // Three seconds of looper time pass in 10 ms steps, which auto-login needs before it
        // starts its next screen.
        Kxw.idleFor(3000);
        KxwBindPhoneActivity bind = openNext(auto, KxwBindPhoneActivity.class);
        assertEquals("autoLogin", bind.getIntent().getStringExtra("flag"));

        type(bind, "et_number", "13700000026");
        getCode(bind, "13700000026");
        click(bind, "btn_sure");
        assertTrue(lastBroadcast("zwq").getStringExtra("server").startsWith("auto06???"));
        lastBroadcast("close");
        Kxw.finished(bind, auto);
        assertEquals("13700000026", server.account("auto06").phone);
    }

    @Test
    public void accountCentreShowsWhatIsBoundAndOpensItsScreens() {
        loggedIn("centre01", "");
        server.account("centre01").email = "centre01@mail.example";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KxwServiceAccountActivity.class);
        KxwServiceAccountActivity centre = open(intent.putExtra("tag", "2"));
        // The centre loads the bindings from the server asynchronously, so the mail row is polled
        // until it reads 已绑定. The phone row then reads 未绑定 because the account was created without
        // a phone.
        waitFor("mail row", () -> "已绑定".equals(text(centre, "tv_bind_mail")));
        assertEquals("未绑定", text(centre, "tv_bind_phone"));

        click(centre, "modify_pwd");
        // nextStarted pops the started intents in order, so each click is checked before the next
        // one is made.
        nextStarted(centre, KxwModifyPwdActivity.class);
        click(centre, "bind_phone");
        assertEquals("bind", nextStarted(centre, KxwBindPhoneActivity.class).getStringExtra("flag"));
        click(centre, "shiming");
        // shiming opens its screen for a result with request code 2.
        assertEquals(2, shadowOf(centre).getNextStartedActivityForResult().requestCode);
        click(centre, "bind_mail");
        // The mail is already bound, so bind_mail answers with a toast.
        toast("已绑定邮箱！");
    }

    @Test
    public void changePasswordStoresTheServersNewKey() {
        loggedIn("modify01", "13800000041");
        KxwModifyPwdActivity modify = start(KxwModifyPwdActivity.class);
        type(modify, "et_old_pwd", "passmodify01");
        type(modify, "et_new_pwd", "newpass01");
        type(modify, "et_confirm", "newpass01");
        click(modify, "btn_sure");
        toast("修改密码成功！");
        Kxw.finished(modify);
        // The server stores the new password and a new key. The screen writes that key into the
        // first saved user that KxwBaseActivity.getUserList returns.
        KxwServer.Account account = server.account("modify01");
        assertEquals("newpass01", account.password);
        assertEquals(account.key, KxwBaseActivity.getUserList(modify).get(0).getKey());
    }

    @Test
    public void changePhoneChecksTheOldPhoneThenBindsTheNewOne() {
        loggedIn("change01", "13800000051");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KxwServiceAccountActivity.class);
        KxwServiceAccountActivity centre = open(intent.putExtra("tag", "2"));
        waitFor("phone row", () -> "已绑定".equals(text(centre, "tv_bind_phone")));
        click(centre, "bind_phone");
        // Because the phone is bound, bind_phone leads to KxwChangePhoneActivity, prefilled with
        // the current number; the code for it goes to that old number.
        KxwChangePhoneActivity change = openNext(centre, KxwChangePhoneActivity.class);
        assertEquals("13800000051", text(change, "et_number"));
        getCode(change, "13800000051");
        click(change, "btn_sure");
        Intent rebind = nextStarted(change, KxwBindPhoneActivity.class);
        // A correct code on the old number moves on to binding with flag deBind.
        assertEquals("deBind", rebind.getStringExtra("flag"));

        KxwBindPhoneActivity bind = open(rebind);
        type(bind, "et_number", "13800000052");
        getCode(bind, "13800000052");
        click(bind, "btn_sure");
        // Once the new number is bound, it is broadcast as the phone extra of s_b_p.
        assertEquals("13800000052", lastBroadcast("s_b_p").getStringExtra("phone"));
        assertEquals("13800000052", server.account("change01").phone);
    }

    @Test
    public void bindMailWithTheMailedCodeEndsWithTagOne() {
        loggedIn("mail01", "13800000061");
        KxwBindMailActivity mail = start(KxwBindMailActivity.class);
        type(mail, "et_mail", "mail01@mail.example");
        getCode(mail, "mail01@mail.example");
        click(mail, "btn_sure");
        Kxw.finished(mail);
        // On success the mail screen sets result code 1 with tag "1", then finishes.
        assertEquals(1, shadowOf(mail).getResultCode());
        assertEquals("1", shadowOf(mail).getResultIntent().getStringExtra("tag"));
        assertEquals("mail01@mail.example", server.account("mail01").email);
    }

    @Test
    public void realNameNeedsAChineseNameAndAnIdNumber() {
        loggedIn("real01", "13800000071");
        KxwAuthenticationActivity auth = start(KxwAuthenticationActivity.class);
        // A Latin name is refused first. Next a 17-character id is refused for its format. The
        // path check then confirms that neither attempt reached the server.
        type(auth, "et_name", "Zhang San");
        type(auth, "et_id_card", "110101199003071234");
        click(auth, "btn_sure");
        toast("请输入中文姓名！");
        type(auth, "et_name", "张三");
        type(auth, "et_id_card", "11010119900307123");
        click(auth, "btn_sure");
        toast("身份证号码格式不正确！");
        assertFalse(server.paths().contains("/realName"));

        // 18 characters, the last of them X, pass both checks, and the server stores the card and
        // the Chinese name.
        type(auth, "et_id_card", "11010119900307123X");
        click(auth, "btn_sure");
        Kxw.finished(auth);
        assertEquals("1", shadowOf(auth).getResultIntent().getStringExtra("tag"));
        assertEquals("11010119900307123X", server.account("real01").card);
        assertEquals("张三", server.account("real01").realName);
    }

    @Test
    public void roleReportPostsTheRoleForTheLoggedInAccountElseChecksAndExits() throws Exception {
        KxwServer.Account account = loggedIn("role01", "13800000081");
        Intent dcq = lastBroadcast("dcq");
        String server = dcq.getStringExtra("server");
        String sdk = dcq.getStringExtra("sdk");
        Activity game = Robolectric.setupActivity(Activity.class);
        // send is built as name???scode???device id???time. The device id is the one Kxw.setUp
        // gave the telephony shadow, so the report matches the logged-in account.
        new KxwGetRoleInfoActivity().getRoleInfo(game, "勇者", "10", "7", "一区", server, sdk, "",
                "role01???" + dcq.getStringExtra("scode") + "???860000000000001???2024-01-01 10:00:00");
        // serverId is already in the roleInfo prefs when getRoleInfo returns, while the role
        // itself is posted later from a worker.
        assertEquals("7", pref("roleInfo", "serverId"));
        waitFor("role posted", () -> !account.roles.isEmpty());
        // The server receives roleName encoded as UTF-8 URL form.
        assertEquals(URLEncoder.encode("勇者", "utf-8"), account.roles.get(0).get("roleName"));

        // a report for another account: the check is posted, then the app exits
        String send = "someone???x???860000000000001???2024-01-01 10:00:00";
        List<String> exits = new CopyOnWriteArrayList<String>();
        SecurityManager before = System.getSecurityManager();
        // System.exit must not end the test JVM. This manager allows every other permission,
        // records each exit with the number of checks the server has seen at that moment, and
        // throws so the exit never happens.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The qualified this is needed because the local String named server hides the
                // field.
                exits.add("exit " + status + " after " + KxwAccountFlowsTest.this.server.checks().size() + " check");
                throw new SecurityException("exit " + status);
            }
        });
        try {
            new KxwGetRoleInfoActivity().getRoleInfo(game, "勇者", "10", "7", "一区", server, sdk, "", send);
            toast("角色信息异常！");
            waitFor("exit", () -> !exits.isEmpty());
        } finally {
            // The earlier manager is restored in finally, so a failed wait never leaves exits
            // blocked for later tests.
            System.setSecurityManager(before);
        }
        // Exactly one exit with status 0, after one posted check; the check carries send and
        // server as given, and no second role is stored.
        assertEquals(Arrays.asList("exit 0 after 1 check"), exits);
        Map<String, String> check = this.server.checks().get(0);
        assertEquals(send, check.get("send"));
        assertEquals(server, check.get("server"));
        assertEquals(1, account.roles.size());
    }

    @Test
    public void logoutMarksTheNextEntryForSavedAccountLoginAndSignsOut() {
        loggedIn("logout01", "13800000091");
        assertTrue(server.account("logout01").online);
        Activity game = Robolectric.setupActivity(Activity.class);
        new KxwLoginOutActivity().loginOut(game);
        // loginOut writes judge 1 before it returns, while the server's online flag clears later,
        // hence the wait.
        assertEquals("1", pref("judgeInfo", "judge"));
        waitFor("logout", () -> !server.account("logout01").online);
        // With judge 1 and a saved account, the next entry goes to KxwAccountLoginActivity.
        assertEquals(KxwAccountLoginActivity.class.getName(), Kxw.entry().getComponent().getClassName());
    }
}
