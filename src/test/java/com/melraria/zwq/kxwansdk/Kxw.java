package com.melraria.zwq.kxwansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.activity.KxwAccountLoginActivity;
import com.melraria.zwq.kxwansdk.activity.KxwAutoLoginActivity;
import com.melraria.zwq.kxwansdk.activity.KxwAccountInfoActivity;
import com.melraria.zwq.kxwansdk.activity.KxwLoginActivity;
import com.melraria.zwq.kxwansdk.activity.KxwRechargeActivity;
import com.melraria.zwq.kxwansdk.activity.KxwRechargeWayActivity;
import com.melraria.zwq.kxwansdk.activity.NotificationStarterActivity;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.KxwServer;

/** Shared by the kxwan flow tests: the stand-in server, the entry as the game starts it, waiting. */
public final class Kxw {
    /**
     * This feeds the entry's extras: gid "1001", api_key "ak-1001", secret_key "sk-1001".
     */
    public static final String GID = "1001";

    private Kxw() {
    }

    /** Starts (once) and clears the stand-in server; phone permissions granted, a device id set. */
    public static KxwServer setUp() {
        KxwServer server = KxwServer.start();
        // start runs only once per process, so reset clears accounts, codes and paths left by
        // earlier tests.
        server.reset();
        // The paid flag is static, so it would otherwise carry over from one test to the next.
        WeChatStandIn.setPaid(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This fixed id is the same 860000000000001 that the tests put into role report strings.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        return server;
    }

    /** Runs the UI thread until cond holds; the screens' worker threads do the network. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // A 30 s deadline, measured with nanoTime so that changes to the wall clock do not move
        // it.
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            // Idling before each check lets results posted by worker threads land. Idling again
            // once cond holds runs the posts that follow, before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.nanoTime() > end) {
                // The latest toast goes into the failure message, so an error toast shown by the
                // screen appears there.
                fail("timed out waiting for " + what + "; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // This is real sleep for the worker threads. The looper clock is not advanced
                // here, so delayed posts run only through idleFor.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets time pass on the UI thread in small steps, so chained delayed posts keep their pace. */
    public static void idleFor(long millis) {
        // For example, 25 ms runs as steps of 10, 10 and 5.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - t)));
        }
    }

    public static Intent nextStarted(Activity from) {
        waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        // peek waits without consuming the intent. get then removes it, so the next call sees the
        // intent started after it.
        return shadowOf(from).getNextStartedActivity();
    }

    public static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = nextStarted(from);
        // Class names are compared, so an intent for the wrong screen fails here with both names
        // shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // This cast is unchecked: if the screen named by the intent is not a T, the
            // ClassCastException shows up at the caller.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idling lets work posted from onCreate and onResume run before the screen is
            // returned.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        return open(nextStarted(from, expected));
    }

    /** NotificationStarterActivity as SDK98wanAdapter.login starts it; returns the screen it opens. */
    public static Intent entry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationStarterActivity.class);
        intent.putExtra("gid", GID);
        intent.putExtra("api_key", "ak-" + GID);
        intent.putExtra("secret_key", "sk-" + GID);
        // The starter screen is used only to get the intent it starts; the starter itself is not
        // kept.
        return nextStarted(Robolectric.buildActivity(NotificationStarterActivity.class, intent).setup().get());
    }

    /** Waits until the screens have finished (some on a broadcast). */
    public static void finished(Activity... activities) {
        waitFor("screens finished", () -> {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Logs in by name and password through the entry (from the auto or saved-account screen through
     * their links, as a user would); returns the "dcq" broadcast.
     */
    public static Intent login(String name, String password) {
        Activity screen = open(entry());
        // Depending on saved state, the entry opens the auto, saved-account or login screen. Each
        // branch walks on until the login screen is reached.
        if (screen instanceof KxwAutoLoginActivity) {
            click(screen, "kxw_btn_change");
            screen = openNext(screen, KxwAccountLoginActivity.class);
        }
        if (screen instanceof KxwAccountLoginActivity) {
            click(screen, "kxw_tv_have");
            screen = openNext(screen, KxwLoginActivity.class);
        }
        Activity login = screen;
        // Counting first makes the wait below need a new "dcq" broadcast. One sent by an earlier
        // login in the same test does not count.
        int before = broadcasts("dcq").size();
        type(login, "kxw_et_number", name);
        type(login, "kxw_et_pwd", password);
        click(login, "kxw_btn_login");
        waitFor("dcq", () -> broadcasts("dcq").size() > before);
        return lastBroadcast("dcq");
    }

    /**
     * Logs in a new account with this coin balance (1/100 units) and opens the payment as
     * SDK98wanAdapter.pay does (6 yuan for "60金币"); returns the recharge screen it leads to.
     */
    public static KxwRechargeActivity recharge(KxwServer server, String name, int kxcoin) {
        // The password is always "pass" followed by the name, and the coins are set before the
        // login reads the account.
        server.addAccount(name, "pass" + name, "13800000100").kxcoin = kxcoin;
        login(name, "pass" + name);
        return openNext(open(pay(name)), KxwRechargeActivity.class);
    }

    /** The payment screen's intent as SDK98wanAdapter.pay makes it (6 yuan for "60金币"). */
    public static Intent pay(String name) {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), KxwAccountInfoActivity.class);
        pay.putExtra("gameName", "dcq");
        // orderOn and attach are both "FS" followed by the name, e.g. "FSpay01".
        pay.putExtra("orderOn", "FS" + name);
        pay.putExtra("body", "60金币");
        pay.putExtra("roleId", "role-1");
        pay.putExtra("serverName", "一区");
        pay.putExtra("amount", "6.0");
        pay.putExtra("goodsNum", "1");
        pay.putExtra("attach", "FS" + name);
        return pay;
    }

    /** Opens the way screen from the recharge screen; returns it with its rows laid out. */
    public static KxwRechargeWayActivity wayScreen(KxwRechargeActivity recharge) {
        click(recharge, "kxw_tv_change");
        return openNext(recharge, KxwRechargeWayActivity.class);
    }

    /** Hands the way screen's result back to the recharge screen. */
    public static void returnWay(KxwRechargeActivity recharge, KxwRechargeWayActivity way) {
        shadowOf(recharge).receiveResult(new Intent(recharge, KxwRechargeWayActivity.class),
                shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
    }

    /** Picks a plain row (0 Alipay, 1 bank, 2 WeChat Pay) as a tap on the list does. */
    public static void pickWay(KxwRechargeActivity recharge, int row) {
        KxwRechargeWayActivity way = wayScreen(recharge);
        ListView list = view(way, "kxw_lv_way");
        // The row's view, position and id are all the same index. getChildAt needs the rows
        // already laid out.
        list.performItemClick(list.getChildAt(row), row, row);
        returnWay(recharge, way);
    }

    public static <T extends View> T view(Activity activity, String id) {
        // Ids are looked up by name. An unknown name gives id 0, so findViewById returns null and
        // the AssertionError names the id.
        T view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id + " in " + activity.getClass().getSimpleName());
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String id) {
        T view = (T) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return view;
    }

    public static void type(Activity activity, String id, String text) {
        Kxw.<TextView>view(activity, id).setText(text);
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling lets work that the click handler posts to the UI thread finish before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, String id) {
        return Kxw.<TextView>view(activity, id).getText().toString();
    }

    /** Waits until no worker thread is left serving a Looper of its own: each request's thread ends. */
    public static void workersEnded() {
        waitFor("worker threads to end", () -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The main thread and HandlerThreads are skipped. Any other thread found inside
                // Looper.loop counts as a request thread still alive.
                if (thread.getKey() instanceof HandlerThread || thread.getKey() == Looper.getMainLooper().getThread()) {
                    continue;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().equals(Looper.class.getName()) && frame.getMethodName().equals("loop")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // The application records the broadcasts sent during the test in send order, so the last
        // match is the latest.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Waits for a broadcast of action and returns the latest. */
    public static Intent lastBroadcast(String action) {
        waitFor("broadcast " + action, () -> !broadcasts(action).isEmpty());
        List<Intent> found = broadcasts(action);
        return found.get(found.size() - 1);
    }

    public static String pref(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPref(String file, String key, String value) {
        // commit writes synchronously, so the value is stored before the screen under test reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }
}
