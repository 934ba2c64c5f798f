package com.oblelio.fusionsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.oblelio.fusionsdk.FusionTestSupport;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDK98wanAdapterTest {

    /**
     * The kxwan screens' "dcq" (logged in) and "zwq2" (paid) reach the adapter. Without the config
     * AdapterManager can't pick it, so it is made and started the way FusionSDK.init does.
     */
    @Test
    public void kxwanResultBroadcastsReachAfterLoginAndAfterPay() throws Exception {
        FusionTestSupport.freshProcess();
        FusionTestSupport.Listener listener = new FusionTestSupport.Listener();
        FsLocalSaveHelper.getInstance().setFsListener(listener);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK98wanAdapter adapter = new SDK98wanAdapter();
        adapter.setAppActivity(game);
        adapter.initSDK(game);

        // The login broadcast is bound to the app's own package. Its whole "sdk" extra and its
        // "server" extra must land unchanged in the "log" preferences.
        Intent login = new Intent("dcq").setPackage(game.getPackageName());
        login.putExtra("uid", "").putExtra("scode", "S7").putExtra("server", "srv1");
        login.putExtra("sdk", "0???S7???player1???2024-01-01 10:00:00???13800000000???accountLogin");
        game.sendOrderedBroadcast(login, null);
        // Each broadcast is delivered through the main looper, so the looper is drained before the
        // next one is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener must see only initSuccess from initSDK and paySuccess from this status "1"
        // broadcast. The login adds no event of its own.
        game.sendOrderedBroadcast(new Intent("zwq2").putExtra("status", "1"), null);
        shadowOf(Looper.getMainLooper()).idle();

        // afterLoginSDK keeps the account before it asks the fusion server (which needs the config).
        assertEquals("player1", FsLocalSaveHelper.getInstance().getSdkUserLoginRet().accountName);
        assertEquals("S7", FsLocalSaveHelper.getInstance().getSdkUserLoginRet().tokens.get("token"));
        assertEquals("S7", SDK98wanAdapter.scode);
        SharedPreferences log = game.getSharedPreferences("log", 0);
        assertEquals("srv1", log.getString("server", null));
        assertEquals(login.getStringExtra("sdk"), log.getString("sdk", null));
        assertEquals("[initSuccess, paySuccess]", listener.events.toString());
    }

    /** The game's showFloatView(activity, true) puts kxwan's float ball on that activity; false takes it away. */
    @Test
    public void showFloatViewShowsAndHidesTheKxwanBall() throws Exception {
        FusionTestSupport.freshProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK98wanAdapter adapter = new SDK98wanAdapter();
        adapter.setAppActivity(game);
        adapter.initSDK(game);
        int ball = game.getResources().getIdentifier("image", "id", game.getPackageName());

        // Showing needs the main looper drained before the ball can be found shown. Hiding removes
        // the view without that.
        adapter.showFloatView(game, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.findViewById(ball).isShown());
        adapter.showFloatView(game, false);
        assertNull(game.findViewById(ball));
    }

    /** Without the phone-state permission a role report's device id comes from the next source, ANDROID_ID. */
    @Test
    public void phoneInfoWithoutPhoneStatePermissionIsTheAndroidId() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) game.getSystemService(Activity.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The ANDROID_ID written here must come back unchanged as the device id.
        assertEquals("a1b2c3d4e5f60718", new SDK98wanAdapter().getPhoneInfo(game));
    }
}
