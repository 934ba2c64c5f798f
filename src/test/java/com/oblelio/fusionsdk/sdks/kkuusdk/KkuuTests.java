package com.oblelio.fusionsdk.sdks.kkuusdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the KKUU tests share. */
public class KkuuTests {

    /** The SDK keeps its state in singletons, which outlive a test: each test starts without them. */
    public static void reset() throws Exception {
        // Clears every static field whose type is the class itself, whatever its name, so no test
        // sees a singleton left by another.
        for (Class<?> c : new Class<?>[] {FsLocalSaveHelper.class, KKUULocalSaveHelper.class, KKUUFloatView.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The SDK screen as the library starts it (extra fragment_type). */
    public static ObleLioSDKAcitivity screen(int fragmentType) {
        // fragment_type picks the screen shown; these tests use 11 for login and 16 for the users
        // centre.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObleLioSDKAcitivity.class);
        return screen(intent.putExtra("fragment_type", fragmentType));
    }

    public static ObleLioSDKAcitivity screen(Intent intent) {
        ObleLioSDKAcitivity activity = Robolectric.buildActivity(ObleLioSDKAcitivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fragment on top in the screen's container. */
    public static Fragment shown(ObleLioSDKAcitivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment container is found through the view tagged "container", whose id is the
        // container's id.
        int container = activity.getWindow().getDecorView().findViewWithTag("container").getId();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(ObleLioSDKAcitivity activity, String tag) {
        return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** A click past the screens' 500 ms guard against double clicks (it reads the real clock). */
    public static void click(View view) throws InterruptedException {
        // 510 ms is 10 ms past the window. A shorter sleep lets the guard drop the click, so the
        // tip checked afterwards would be a stale one.
        Thread.sleep(510);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String tip() {
        return ShadowToast.getTextOfLatestToast();
    }
}
