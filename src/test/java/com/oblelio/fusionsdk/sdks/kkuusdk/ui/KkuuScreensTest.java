/*
 * Drives the KKUU account screens inside ObleLioSDKAcitivity, opened by fragment type: 11 for
 * login and 16 for the users centre. The KkuuTests helpers find views by tag, click after the 500
 * ms double-click guard and read the latest toast. Each test starts from reset singletons, so
 * login state, the saved account and the listener come only from what the test sets. Input checks
 * are traced in the order the screens apply them: each click fixes one field and expects the next
 * message. The saved-accounts test writes rows straight into the SDK's SQLite table, and the gift
 * test renders one adapter row without a screen.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import static com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests.click;
import static com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests.screen;
import static com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests.shown;
import static com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests.tip;
import static com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests;
import com.oblelio.fusionsdk.sdks.kkuusdk.adapter.JyGiftListAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KkuuScreensTest {

    @Before
    public void setUp() throws Exception {
        // Nulls the static self-typed fields of FsLocalSaveHelper, KKUULocalSaveHelper and
        // KKUUFloatView so that no state leaks between tests.
        KkuuTests.reset();
    }

    /** The game hears of the cancel through the FsListener that FusionSDK.init stores. */
    @Test
    public void backOnLoginScreenReportsCancel() {
        final List<Object[]> calls = new ArrayList<Object[]>();
        // A dynamic proxy records every FsListener call as its method name and argument array, so
        // the test can check exactly which callback fired and with what.
        FsListener listener = (FsListener) Proxy.newProxyInstance(FsListener.class.getClassLoader(),
                new Class<?>[] {FsListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(new Object[] {method.getName(), args});
                        return null;
                    }
                });
        FsLocalSaveHelper.getInstance().setFsListener(listener);
        // The cancel is reported for this platform, which comes back as the first argument of
        // onLoginFailed.
        FsLocalSaveHelper.getInstance().setLoginPlatform(FusionPlatform.SDK_KKUU);
        ObleLioSDKAcitivity login = screen(11);

        // Only one press: a second one within 2 s ends the process.
        assertFalse(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Exactly one callback: the back press reports onLoginFailed and nothing else.
        assertEquals(1, calls.size());
        assertEquals("onLoginFailed", calls.get(0)[0]);
        // The arguments are the platform, source 2, the login-cancel state code and the cancel
        // message.
        assertArrayEquals(new Object[] {FusionPlatform.SDK_KKUU, 2, JySDKStateCode.JYFUSIONSDK_LOGIN_CANCEL, "登录取消"},
                (Object[]) calls.get(0)[1]);
        // After a cancel the KKUU helper holds 10003 as its login state; the next test shows a new
        // login replacing it with 1000.
        assertEquals(10003, KKUULocalSaveHelper.getInstance().getLoginState());
        // The press shows the press-again toast and returns false without finishing the screen.
        assertEquals("再按一次退出程序", tip());
        assertFalse(login.isFinishing());
    }

    /** Login and register check their input before anything is sent; a new login lifts the cancel. */
    @Test
    public void loginAndRegisterCheckInput() throws Exception {
        ObleLioSDKAcitivity login = screen(11);
        EditText account = view(login, "login_fragment_account_et");
        EditText psd = view(login, "login_fragment_password_et");
        TextView loginButton = view(login, "login_fragment_login_btn");
        assertEquals("进入游戏", loginButton.getText().toString());

        // Each click fixes one more field and gets the next message: empty account, bad account,
        // empty password, then short password.
        click(loginButton);
        assertEquals("请输入账号", tip());
        // play_01 has 7 characters, so only the underscore breaks the account rule; player01
        // passes.
        account.setText("play_01");
        click(loginButton);
        assertEquals("帐号由6-16位数字、字母组成", tip());
        account.setText("player01");
        click(loginButton);
        assertEquals("请输入密码", tip());
        // 12345 has 5 characters, one under the minimum of 6.
        psd.setText("12345");
        click(loginButton);
        assertEquals("密码支持6-16位字母、数字", tip());

        // Puts the helper in the cancelled state 10003 so the valid login below can be seen to set
        // it to 1000.
        KKUULocalSaveHelper.getInstance().setLoginState(10003);
        psd.setText("secret01");
        click(loginButton);
        assertEquals(1000, KKUULocalSaveHelper.getInstance().getLoginState());

        // Register replaces the login fragment in the same container.
        click(view(login, "login_fragment_register_btn"));
        assertTrue(shown(login) instanceof JyRegisterFragment);
        ((EditText) view(login, "register_fragment_account_et")).setText("player02");
        ((EditText) view(login, "register_fragment_password_et")).setText("abc-123");
        // abc-123 is long enough but holds a hyphen, so register's password rule rejects it.
        click(view(login, "register_fragment_register_btn"));
        assertEquals("密码支持6-16位字母、数字", tip());
        // The back image returns the container to JyLoginRegFragment.
        click(view(login, "register_fragment_back_im"));
        assertTrue(shown(login) instanceof JyLoginRegFragment);
    }

    /** Accounts saved in jyid_game fill the login form, the latest first, and are listed to pick from. */
    @Test
    public void savedAccountsFillLoginForm() throws Exception {
        // Rows go in through the SDK's own open helper, so the table is the one the login screen
        // reads.
        SQLiteDatabase db = new LwSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String[][] saved = {{"older001", "pass0001", "1000"}, {"newer002", "pass0002", "2000"}};
        for (String[] row : saved) {
            ContentValues cv = new ContentValues();
            cv.put("account", row[0]);
            // Passwords are stored as the hex form of JyUtil.encrypt with key "jysdk"; the screen
            // must turn that back into the plain password it fills in.
            cv.put("game_pwd", JyUtil.parseByte2HexStr(JyUtil.encrypt(row[1], "jysdk")));
            cv.put("game_id", 7);
            // last_login_time orders the rows: 2000 is later than 1000, so newer002 fills the
            // form.
            cv.put("last_login_time", Long.parseLong(row[2]));
            db.insert("jyid_game", null, cv);
        }
        db.close();

        ObleLioSDKAcitivity login = screen(11);
        EditText account = view(login, "login_fragment_account_et");
        EditText psd = view(login, "login_fragment_password_et");
        assertEquals("newer002", account.getText().toString());
        assertEquals("pass0002", psd.getText().toString());

        click(view(login, "login_fragment_more_im"));
        // The more button shows the saved accounts in a PopupWindow whose content is the ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is older001, the second row in latest-first order; picking it refills both
        // fields.
        list.performItemClick(null, 1, 1);
        assertEquals("older001", account.getText().toString());
        assertEquals("pass0001", psd.getText().toString());
    }

    /** Bind mobile and, from the users centre, change password check their input; both close back to it. */
    @Test
    public void bindMobileAndChangePasswordCheckInput() throws Exception {
        // The users centre shows the account kept in KKUULocalSaveHelper.
        KKUULocalSaveHelper.getInstance().setKkuuAccount("player01");
        ObleLioSDKAcitivity users = screen(16);
        assertEquals("你的账号为：player01", ((TextView) view(users, "users_fragment_account_tv")).getText().toString());

        click(view(users, "users_fragment_bind_mobile_btn"));
        assertTrue(shown(users) instanceof JyBindMobileFragment);
        EditText account = view(users, "bind_phone_fragment_account_et");
        // The bind form starts with that account filled in, so the test clears it to reach the
        // empty-account message.
        assertEquals("player01", account.getText().toString());
        TextView bind = view(users, "bind_phone_fragment_bind_btn");
        // The checks run in the order account, phone, code. The code is never filled, so the last
        // message is the empty-code one.
        account.setText("");
        click(bind);
        assertEquals("账号名不能为空！", tip());
        account.setText("player01");
        click(bind);
        assertEquals("手机号码不能为空！", tip());
        ((EditText) view(users, "bind_phone_fragment_phone_et")).setText("13800000000");
        click(bind);
        assertEquals("验证码不能为空！", tip());
        click(view(users, "bind_phone_fragment_back_im"));
        assertTrue(shown(users) instanceof JyUsersFragment);

        click(view(users, "users_fragment_modify_psd_btn"));
        assertTrue(shown(users) instanceof JyModifyPsdFragment);
        EditText newPsd = view(users, "modify_psd_fragment_password_new_et");
        EditText again = view(users, "modify_psd_fragment_password_again_et");
        TextView submit = view(users, "modify_fragment_none_btn");
        // Change-password checks come in this order: length under 6, then characters other than
        // digits and letters (abc_123), then the two fields differing (abc123 against abc124).
        newPsd.setText("12345");
        click(submit);
        assertEquals("密码不能少于6位", tip());
        newPsd.setText("abc_123");
        click(submit);
        assertEquals("密码只能为数字和字母", tip());
        newPsd.setText("abc123");
        again.setText("abc124");
        click(submit);
        assertEquals("前后密码不一致", tip());
        // Cancel goes back to JyUsersFragment without finishing the activity.
        click(view(users, "modify_fragment_cancel_btn"));
        assertTrue(shown(users) instanceof JyUsersFragment);
        assertFalse(users.isFinishing());
    }

    /** Gift list: a gift's row shows the date it is valid until. */
    @Test
    public void giftRowShowsItsEndDate() {
        // The row must show only the date part of gift_etime, read as seconds since the epoch;
        // gift_stime isn't part of the text checked.
        HashMap<String, Object> gift = new HashMap<String, Object>();
        gift.put("gift_name", "新手礼包");
        gift.put("gift_stime", 1704110400); // 2024-01-01 12:00 UTC
        gift.put("gift_etime", 1735646400); // 2024-12-31 12:00 UTC
        ArrayList<HashMap<String, Object>> gifts = new ArrayList<HashMap<String, Object>>();
        gifts.add(gift);
        // getView gets no convert view and no parent, so it builds a fresh row, and the end_time
        // TextView is found in it by tag.
        TextView row = (TextView) new JyGiftListAdapter(RuntimeEnvironment.getApplication(), gifts)
                .getView(0, null, null).findViewWithTag("end_time");
        assertEquals("有效时间：2024-12-31", row.getText().toString());
    }
}
