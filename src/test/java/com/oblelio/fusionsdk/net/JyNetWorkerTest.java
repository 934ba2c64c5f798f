/*
 * Decodes the form body that JyNetWorker.getPostData builds for a KKUU request and checks its
 * fields: ver, data as JSON and an MD5 sign. The form helper splits pairs on & and = and
 * URL-decodes each value once. The data field is URL-decoded a second time before parsing, so the
 * body carries it encoded twice.
 */
package com.oblelio.fusionsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyMD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JyNetWorkerTest {

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            // Limit 2 keeps any = inside a value. Values are still encoded at this point, so an &
            // or = in the password can't split pairs.
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    /**
     * The server gets the data back from the form and checks the sign over it: the sign covers the
     * data's keys sorted, so the order they were put in doesn't matter, and every value counts.
     */
    @Test
    public void postDataCarriesTheDataAndASignOverItsSortedKeys() throws Exception {
        FsLocalSaveHelper.getInstance().setFsInitParams(new FsInitParams());
        JyJsonObject a = new JyJsonObject();
        // The password holds a space, an & and an =, the characters that form encoding must
        // protect.
        a.put("pwd", "a b&c=d");
        a.put("account_name", "player1");
        JyJsonObject b = new JyJsonObject();
        b.put("account_name", "player1");
        b.put("pwd", "a b&c=d");

        Map<String, String> sent = form(JyNetWorker.getPostData(a, JyNetWorker.KKUUSDK_REQUEST));
        assertEquals("1.0", sent.get("ver"));
        JSONObject data = new JSONObject(URLDecoder.decode(sent.get("data"), "UTF-8"));
        assertEquals("a b&c=d", data.getString("pwd"));
        // The expected sign is built from the key=value pairs joined with & in sorted key order
        // using raw values, followed by the app key and then the SDK secret, all hashed with MD5.
        assertEquals(JyMD5.stringToMD5("account_name=player1&pwd=a b&c=d" + "YOUR_KKUU_APP_KEY" + "YOUR_KKUU_SDK_SECRET"), sent.get("sign"));
        // b holds the same pairs put in the other order and must give the same sign.
        assertEquals(sent.get("sign"), form(JyNetWorker.getPostData(b, JyNetWorker.KKUUSDK_REQUEST)).get("sign"));

        // Changing a single character of one value must change the sign.
        b.put("pwd", "a b&c=e");
        assertNotEquals(sent.get("sign"), form(JyNetWorker.getPostData(b, JyNetWorker.KKUUSDK_REQUEST)).get("sign"));
    }
}
