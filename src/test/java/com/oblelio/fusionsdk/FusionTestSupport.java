/*
 * Nulls the static _instance fields of FusionSDK and FsLocalSaveHelper by reflection, and turns
 * each FsListener callback into a short string appended to a public list. Tests can then compare
 * both the order and the content of callbacks. Only some arguments survive into the strings, so
 * asserts can check only those.
 */
package com.oblelio.fusionsdk;

import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared by the fusion tests: a fresh process's singletons, and a game listener that records. */
public class FusionTestSupport {

    /** The fusion singletons outlive a test in Robolectric's sandbox; a new app process starts without them. */
    public static void freshProcess() throws Exception {
        // Only these two classes are reset here; other singletons keep their state across tests.
        for (Class<?> c : new Class<?>[]{FusionSDK.class, FsLocalSaveHelper.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
    }

    public static class Listener implements FsListener {
        /**
         * Filled in callback order; tests read it by index or compare its toString.
         */
        public final List<String> events = new ArrayList<String>();

        public void onInitSuccess() { events.add("initSuccess"); }
        /**
         * Init failure keeps its message. Login failure drops msg, so asserts on it end at the
         * code.
         */
        public void onInitFailed(int source, int code, String msg) { events.add("initFailed " + source + " " + code + " " + msg); }
        public void onLoginSuccess(String platform, LoginUserInfo user) { events.add("loginSuccess " + platform); }
        public void onLoginFailed(String platform, int source, int code, String msg) { events.add("loginFailed " + platform + " " + source + " " + code); }
        public void onLogoutSuccess() { events.add("logoutSuccess"); }
        public void onLogoutFailed(int source, int code, String msg) { events.add("logoutFailed"); }
        public void onPaySuccess() { events.add("paySuccess"); }
        /**
         * Pay failure keeps source and code but not the message; logout failure and extend keep
         * even less.
         */
        public void onPayFailed(int source, int code, String msg) { events.add("payFailed " + source + " " + code); }
        public void onExitSuccess() { events.add("exitSuccess"); }
        public void onExtendResult(int type, String data) { events.add("extend " + type); }
    }
}
