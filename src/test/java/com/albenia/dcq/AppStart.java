/*
 * Starts the app from its launcher intent under Robolectric with the KxwServer running, then
 * follows each activity that the previous one starts. It prints the visible texts of the last
 * screen and saves that screen as a PNG. The start method runs the whole sequence, and printTexts
 * is its recursive helper that walks the view tree depth-first. Each activity is built with setup,
 * so it is created, started and resumed before the main looper is idled and its shadow is asked
 * for the next started intent.
 */
package com.albenia.dcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.KxwServer;

/**
 * The start command (README), not part of the test run: starts the app under Robolectric as Android does (the
 * manifest's launcher, in the application KxwApp), with the stand-in server running, follows the activities it
 * starts, lets it settle, prints the texts on the screen it reaches and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before any activity is built, so requests made during setup find
        // it running.
        KxwServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest through the package manager, so the first
        // screen is the one Android itself would open.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each pass builds the named activity, runs its posted work and takes the next intent it
        // started. The loop ends at the first activity that starts nothing, and screen is left
        // holding that one.
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the main looper's clock by three seconds, so posts delayed within that time
            // run now, for example a screen that starts its successor 2000 ms after opening.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // getNextStartedActivity also removes the intent from the shadow's queue, so each
            // started intent is read only once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // Thirty rounds of a 100 ms real sleep plus 100 ms of looper time give about three seconds
        // of both real and simulated time. Worker threads can answer in that time, and the results
        // they post to the main thread then run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View decor = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        printTexts(decor);

        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        // The decor view is measured and laid out with EXACTLY specs at the full display size in
        // pixels (xhdpi, from the Config qualifiers), so every child has a size before it is drawn
        // into the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path puts the file under the run's working directory, and mkdirs creates
        // target when it is missing.
        File out = new File("target", "start.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Prints the text of each non-empty TextView, indented two spaces, depth-first in child order.
     * Buttons and edit fields are TextViews, so they print too. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
