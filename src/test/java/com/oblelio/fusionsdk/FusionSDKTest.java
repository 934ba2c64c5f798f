/*
 * Runs FusionSDK from cleared singletons and records its callbacks with
 * FusionTestSupport.Listener, whose event strings the asserts match by index and by pattern.
 */
package com.oblelio.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsInitParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusionSDKTest {

    /** The config can't be read here, so init fails; a login asked before it, or after, fails with it. */
    @Test
    public void initFromActivityReportsInitFailedAndFailsTheLoginsAround() throws Exception {
        // Clears the singletons so init runs from scratch instead of on state left by another
        // test.
        FusionTestSupport.freshProcess();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FusionTestSupport.Listener listener = new FusionTestSupport.Listener();

        // This login is asked before any listener is set, and its failure shows up only after
        // init, as the second event.
        FusionSDK.getInstance().login(game, "98wan");
        FusionSDK.getInstance().init(game, new FsInitParams(), listener);
        assertEquals(2, listener.events.size());
        // The message must mention fssdk_config. The event text is passed as the assertion
        // message, so a failure shows the actual text.
        assertTrue(listener.events.get(0), listener.events.get(0).matches("initFailed 1 10001 .*fssdk_config.*"));
        assertEquals("loginFailed 98wan 1 10002", listener.events.get(1));

        FusionSDK.getInstance().login(game, "98wan");
        assertEquals("loginFailed 98wan 1 10002", listener.events.get(2));
        // Neither of the two logins may open a screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
