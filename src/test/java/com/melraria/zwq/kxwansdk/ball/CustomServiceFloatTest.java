/*
 * Drives the float ball on a plain Activity. Showing it adds a view with id "image". A tap on that
 * view opens a PopupWindow menu, and each menu item starts KxwServiceAccountActivity with its own
 * "tag" extra. The tap helper sends a raw down/up pair through dispatchTouchEvent, so any touch
 * listener on the ball sees the gesture. The main looper is idled after each step so that work
 * posted to the main thread has run before anything is checked.
 */
package com.melraria.zwq.kxwansdk.ball;

import static com.melraria.zwq.kxwansdk.Kxw.nextStarted;
import static com.melraria.zwq.kxwansdk.Kxw.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melraria.zwq.kxwansdk.activity.KxwServiceAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The float ball, its side menu and the account centre tabs it opens. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceFloatTest {

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same time and the same point (10,10), so there is no movement
        // between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the touch handling posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ballOpensTheMenuWhoseItemsOpenServiceAndAccountTabs() {
        Activity game = Robolectric.setupActivity(Activity.class);
        new CustomServiceFloat(game).showView();
        shadowOf(Looper.getMainLooper()).idle();
        View ball = view(game, "image");
        assertTrue(ball.isShown());

        tap(ball);
        // Robolectric keeps the most recent PopupWindow shown anywhere in the app, and the menu
        // must be that one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View items = menu.getContentView();
        // Item ids are resolved by name at runtime: "layout_kefu_right" must start the screen with
        // tag "1" and "layout_zhanghao_right" with tag "2".
        items.findViewById(game.getResources().getIdentifier("layout_kefu_right", "id", game.getPackageName())).performClick();
        assertEquals("1", nextStarted(game, KxwServiceAccountActivity.class).getStringExtra("tag"));
        items.findViewById(game.getResources().getIdentifier("layout_zhanghao_right", "id", game.getPackageName())).performClick();
        assertEquals("2", nextStarted(game, KxwServiceAccountActivity.class).getStringExtra("tag"));
    }
}
