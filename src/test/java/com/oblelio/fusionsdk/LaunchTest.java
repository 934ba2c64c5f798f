/*
 * Covers the two launcher activities. The one without a splash starts the cocos AppActivity at
 * once and finishes. The splash one shows an image and starts AppActivity only when two seconds of
 * main-looper time have passed. The game activity's result TextView is read after idling, so text
 * posted to the main thread is included.
 */
package com.oblelio.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static String screenText(Activity activity) {
        // Idles first so that results posted to the main thread reach the TextView before it is
        // read.
        ShadowLooper.idleMainLooper();
        int id = activity.getResources().getIdentifier("tv_result", "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensGameWhichShowsInitAndLoginResults() {
        Activity launcher = Robolectric.buildActivity(SDKLaunchActivityNoSlpash.class).setup().get();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.cocos2dx.lua.AppActivity", game.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        // Without a readable config, the init result starts with the failure text. The screen text
        // is also the assertion message.
        assertTrue(screenText(activity), screenText(activity).startsWith("初始化失败"));

        activity.findViewById(activity.getResources().getIdentifier("btn_opengame", "id", activity.getPackageName())).performClick();
        // After the open-game button, the result text holds more than one line, meaning a further
        // result line below the init one.
        assertTrue(screenText(activity), screenText(activity).split("\n").length > 1);
    }

    @Test
    public void splashGivesWayToGameAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SDKLaunchActivityDelaySlpash.class).setup().get();
        // The first child of the content frame is the splash layout, and the first child of that
        // layout must be an ImageView with a drawable.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
        // At 1900 ms nothing has started yet. The next 100 ms reach the 2000 ms mark, where the
        // game intent must appear.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals("org.cocos2dx.lua.AppActivity", game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
