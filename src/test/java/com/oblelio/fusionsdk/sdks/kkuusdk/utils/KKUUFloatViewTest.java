package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.oblelio.fusionsdk.sdks.kkuusdk.KkuuTests;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.JyDynamicUrlInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.JyBindMobileFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.JyHelpFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.JyReceiverGiftFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.JyUsersFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KKUUFloatViewTest {
    private static final String HELP_URL = "http://sdk2.gamehub.example/help.html";

    private Activity game;

    @Before
    public void setUp() throws Exception {
        KkuuTests.reset();
        JyDynamicUrlInfo urlInfo = new JyDynamicUrlInfo();
        urlInfo.setUserHelp(HELP_URL);
        KKUULocalSaveHelper.getInstance().setJyDynamicUrlInfo(urlInfo);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        KKUUSDKHelper.exitKKUU();
    }

    @Test
    public void menuOpensUsersGiftBindMobileAndHelp() {
        KKUUFloatView.getInstance().jyCreateFloatView(game);
        View button = floatButton();
        assertFalse(button.isShown());
        KKUUFloatView.getInstance().jyShowFloatView(0, 0.5, true);
        assertTrue(button.isShown());

        String[] items = {"users", "gift", "switch", "customserver"};
        int[] types = {16, 15, 17, 14};
        Class<?>[] screens = {JyUsersFragment.class, JyReceiverGiftFragment.class, JyBindMobileFragment.class, JyHelpFragment.class};
        for (int i = 0; i < items.length; i++) {
            Dialog menu = tap(button);
            assertTrue(menu.isShowing());
            menu.getWindow().getDecorView().findViewWithTag("float_menu_" + items[i] + "_ly").performClick();
            assertFalse(menu.isShowing());
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(types[i], intent.getIntExtra("fragment_type", 0));
            ObleLioSDKAcitivity screen = KkuuTests.screen(intent);
            assertTrue(screens[i].isInstance(KkuuTests.shown(screen)));
            if (types[i] == 14) {
                WebView page = KkuuTests.view(screen, "help_fragment_wv");
                assertEquals(HELP_URL, shadowOf(page).getLastLoadedUrl());
            }
        }

        Dialog menu = tap(button);
        menu.getWindow().getDecorView().findViewWithTag("float_menu_del_im").performClick();
        assertFalse(menu.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** At the right edge: the button shows whole there, so a tap opens the menu. */
    @Test
    public void buttonAtRightEdgeOpensMenu() {
        KKUUFloatView.getInstance().jyCreateFloatView(game);
        KKUUFloatView.getInstance().jyShowFloatView(1, 0.5, true);
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        Dialog menu = tap(floatButton(), width - 10);
        assertTrue(menu != null && menu.isShowing());
    }

    /** Made again on a new game activity after the first is gone: the menu opens on the new one. */
    @Test
    public void menuOpensOnTheActivityGivenLast() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        KKUUFloatView.getInstance().jyCreateFloatView(first.get());
        first.pause().stop().destroy();
        KKUUFloatView.getInstance().jyCreateFloatView(game);
        KKUUFloatView.getInstance().jyShowFloatView(0, 0.5, true);
        assertSame(game, tap(floatButton()).getOwnerActivity());
    }

    private View floatButton() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View button = root.findViewWithTag("float_ib");
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private Dialog tap(View button) {
        return tap(button, 10);
    }

    private Dialog tap(View button, float x) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        return ShadowDialog.getLatestDialog();
    }
}
