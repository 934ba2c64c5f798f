/*
 * Landscape tests for the kxwan screens; the class-wide "land" qualifier gives every test a
 * landscape configuration. Each screen is built directly with string extras and run through setup.
 * Views are then looked up by resource name, and a missing id fails with that name. Most checks
 * are that the looked-up views exist, with a few initial values and clicks. The last test renders
 * the login screen at xhdpi with native graphics and writes it as a PNG in the build directory.
 */
package com.melraria.zwq.kxwansdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.ball.CustomServiceFloat;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Every kxwan screen with a landscape layout opens in landscape and finds the views it looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class KxwScreensLandTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Extras are name/value pairs, so open(X, "reg", "7") puts reg=7. An odd count would throw an
     * ArrayIndexOutOfBoundsException on extras[i + 1].
     */
    private <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View view(View root, String id) {
        // Ids are resolved by name at run time, so a layout without the view gives null and the
        // assertion reports the id name.
        View v = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /**
     * The decor view covers the whole window, so lookups find views anywhere in it.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void loginAndAccountScreensOpenInLandscape() {
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.getResources().getConfiguration().orientation);
        // The stored login name and one saved user give the account, auto login and chooser
        // screens a name to show.
        app.getSharedPreferences("loginName", 0).edit().putString("loginName", "player01").commit();
        UserInfo user = new UserInfo();
        user.setGid("1");
        user.setLoginName("player01");
        user.setUid("42");
        user.setKey("k");
        KxwBaseActivity.addUser(app, user);

        View login = root(open(KxwLoginActivity.class, "reg", "7"));
        assertEquals(View.VISIBLE, view(login, "kxw_btn_visitor").getVisibility());
        // The eye box starts ticked and the password hidden; unticking shows it.
        TextView pwd = (TextView) view(login, "kxw_et_pwd");
        CheckBox eye = (CheckBox) view(login, "kxw_cb_visible");
        // The eye box starts ticked with the password hidden, and clicking it must drop the
        // password transformation.
        assertTrue(eye.isChecked());
        eye.performClick();
        assertFalse(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        assertEquals("player01", text(root(open(KxwAccountLoginActivity.class, "reg", "3")), "kxw_et_number"));
        assertEquals("player01", text(root(open(KxwAutoLoginActivity.class, "reg", "3")), "kxw_tv_account"));

        KxwChooseActivity choose = open(KxwChooseActivity.class);
        ListView list = (ListView) view(root(choose), "kxw_lv_choose");
        // The row is built from the adapter with a null convertView, so it can be checked without
        // waiting for the list to lay out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player01", text(row, "kxw_tv_user"));
        assertEquals(View.GONE, view(row, "kxw_iv_check").getVisibility());

        View visitor = root(open(KxwVisitorLoginActivity.class, "loginName", "g123", "password", "p456"));
        View phone = root(open(KxwSucceedPhoneLoginActivity.class, "loginName", "g123", "password", "p456"));
        // The visitor and phone success screens share a layout shape: the password, a starting
        // countdown of "5秒" and the begin row.
        for (View v : new View[]{visitor, phone}) {
            assertEquals("p456", text(v, "kxw_tv_pwd"));
            assertEquals("5秒", text(v, "kxw_tv_seconds"));
            view(v, "kxw_rl_begin");
        }
    }

    @Test
    public void registerPhoneAndResetScreensOpenInLandscape() {
        View register = root(open(KxwRegisterActivity.class, "reg", "7"));
        assertFalse(((CheckBox) view(register, "kxw_cb_agree")).isChecked());
        view(register, "kxw_tv_protocol");
        assertTrue(text(root(open(KxwProtocolActivity.class)), "kxw_tv_text").contains("用户协议"));
        view(root(open(KxwMessageCodeActivity.class)), "kxw_btn_next");
        assertEquals("13800000000", text(root(open(KxwPhoneLoginActivity.class, "phoneNumber", "13800000000",
                "token", "t", "uid", "42")), "kxw_tv_phone_number"));
        view(root(open(KxwResetPwd1Activity.class, "reg", "7")), "kxw_btn_send");
        assertEquals("13800000000", text(root(open(KxwResetPwd2Activity.class, "phone", "13800000000",
                "uid", "42", "token", "t", "reg", "7")), "kxw_tv_phone_number"));
        view(root(open(KxwResetPwd3Activity.class, "uid", "42", "token", "t", "reg", "7")), "kxw_et_pwd2");
        // Each failure screen must finish itself when its sure button is pressed.
        for (Class<? extends Activity> fail : java.util.Arrays.asList(KxwFailPhoneLoginActivity.class,
                KxwResetFailActivity.class)) {
            Activity a = open(fail);
            view(root(a), "kxw_btn_sure").performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void accountCentrePaymentAndFloatBallOpenInLandscape() {
        View centre = root(open(KxwServiceAccountActivity.class, "tag", "2"));
        // Opened with tag "2", the account centre shows the phone as unbound and keeps
        // layout_service hidden.
        assertEquals("未绑定", text(centre, "tv_bind_phone"));
        assertEquals(View.GONE, view(centre, "layout_service").getVisibility());
        view(root(open(KxwBindPhoneActivity.class, "flag", "bind")), "btn_get");
        assertEquals("13800000000", text(root(open(KxwChangePhoneActivity.class, "phoneNum", "13800000000")),
                "et_number"));
        view(root(open(KxwBindMailActivity.class)), "et_mail");
        view(root(open(KxwAuthenticationActivity.class)), "et_id_card");
        view(root(open(KxwModifyPwdActivity.class)), "et_confirm");

        assertEquals("6", text(root(open(KxwSucceedRechargeActivity.class, "money", "6")), "kxw_tv_money"));
        // The 98-coin row parses its balance text; 6 is more than the 0 shown, so it stays unticked.
        ListView ways = (ListView) view(root(open(KxwRechargeWayActivity.class, "money", "6")), "kxw_lv_way");
        assertEquals("\u652f\u4ed8\u5b9d", text(ways.getAdapter().getView(0, null, ways), "kxw_tv_way"));
        // Index 3 is the coin row that the existing comment refers to.
        View coin = ways.getAdapter().getView(3, null, ways);
        assertEquals("0", text(coin, "kxw_tv_balance"));
        assertFalse(((CheckBox) view(coin, "kxw_cb_money")).isChecked());

        Activity host = open(KxwFailPhoneLoginActivity.class);
        // showView attaches the ball to the host's window, so its "image" view is found from the
        // host's decor view.
        new CustomServiceFloat(host).showView();
        assertNotNull(view(root(host), "image").getBackground());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginScreenshot() throws Exception {
        Activity login = open(KxwLoginActivity.class, "reg", "7");
        DisplayMetrics dm = login.getResources().getDisplayMetrics();
        // Measured and laid out at exactly the display size, so the drawing fills the whole
        // bitmap.
        View decor = root(login);
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // test-classes holds robolectric.properties; its parent is the build directory.
        File buildDir = new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile();
        File out = new File(buildDir, "kxw_login_land.png");
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality argument of 100 has no effect.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        stream.close();
        assertTrue(out.length() > 0);
    }
}
