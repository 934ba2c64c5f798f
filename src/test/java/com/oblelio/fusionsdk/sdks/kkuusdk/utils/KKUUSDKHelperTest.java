package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.JyInitSDKCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.JyLoginRegFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KKUUSDKHelperTest {

    @Before
    public void setUp() throws Exception {
        KkuuTests.reset();
    }

    @Test
    public void loginNeedsInitThenOpensTheLoginScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        KKUUSDKHelper.loginKKUUSDK(game);
        assertEquals("对不起，你还没有对KKUUSDK进行初始化！", KkuuTests.tip());
        assertNull(shadowOf(game).getNextStartedActivity());

        final boolean[] initDone = {false};
        KKUUSDKHelper.initSDK(game, new JyInitSDKCallback() {
            @Override
            public void initCallback() {
                initDone[0] = true;
            }
        });
        assertTrue(initDone[0]);
        KKUUSDKHelper.loginKKUUSDK(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ObleLioSDKAcitivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("fragment_type", 0));
        assertTrue(KkuuTests.shown(KkuuTests.screen(intent)) instanceof JyLoginRegFragment);
    }
}
