/*
 * Exercises ApiRequestCallback's handling of raw answers through an anonymous subclass that logs
 * each outcome into calls. It covers three cases: a parsed code and msg, the -1 server-error
 * answer for a body that isn't JSON, and for network failures the retry dialog whose buttons map
 * to the retry and cancel hooks. Work the callback posts is run by idling the main looper before
 * each check.
 */
package com.oblelio.fusionsdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.util.JyJsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The answer rules every fusion and KKUU request (login, order, ...) rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestCallbackTest {

    /**
     * Belongs to each test instance, and JUnit makes a new instance per test, so each test sees
     * only its own calls.
     */
    private final List<String> calls = new ArrayList<String>();

    private ApiRequestCallback callback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL only feeds the constructor; the tests call onRequestCallback themselves with
        // canned bodies.
        return new ApiRequestCallback(activity, "http://sdk2.gamehub.example/api/loginAccount.do") {
            public void onApiRequestCallback(int code, String msg, Map<String, Object> data) { calls.add(code + " " + msg); }
            public JyJsonObject getDataJson(FsInitParams params) { return null; }
            public void onNetworkErrOkCallback() { calls.add("retry"); }
            public void onNetworkErrCancelCallback() { calls.add("cancel"); }
        };
    }

    /** The code is read as an Integer; an answer that is no JSON becomes the server-error answer -1. */
    @Test
    public void answersGiveTheirCodeAndBadAnswersTheServerError() {
        ApiRequestCallback callback = callback();
        // Request 107 with success true and a JSON body passes code 3 and its msg on unchanged.
        callback.onRequestCallback(107, true, "{\"code\":3,\"msg\":\"账号不存在\"}");
        // The same request id with an HTML body fails to parse, and the callback reports -1 with
        // its fixed server-error message.
        callback.onRequestCallback(107, true, "<html>502 Bad Gateway</html>");
        ShadowLooper.idleMainLooper();
        assertEquals("[3 账号不存在, -1 API请求发生服务器错误！请联系GM解决]", calls.toString());
    }

    /** A network failure gets the retry dialog only for the requests that block the game (107/108). */
    @Test
    public void networkFailureOffersRetryOnlyForBlockingRequests() {
        FsLocalSaveHelper.getInstance().setFsInitParams(new FsInitParams());
        ApiRequestCallback callback = callback();
        // 104 is not a blocking request, so this failure shows no dialog.
        callback.onRequestCallback(104, false, "网络请求失败");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 108 blocks the game, so the same failure shows the retry dialog.
        callback.onRequestCallback(108, false, "网络请求失败");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button leads to onNetworkErrCancelCallback alone. The earlier 104 failure
        // logged nothing, so the list holds just "cancel".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[cancel]", calls.toString());
    }
}
