/*
 * Adapter whose class name matches the SDK name "98wan" in any letter case. Login and pay open
 * kxwan SDK activities, and their outcomes come back as broadcasts caught by a receiver registered
 * in initSDK. On login, that receiver saves the server and sdk strings in the "log" preferences
 * and the scode in a static field. doSubmitData later reads them back and sends them with role
 * data, the login account and a device identifier. Init and logout report success right after
 * their local steps, without waiting on the SDK.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.melraria.zwq.kxwansdk.activity.KxwAccountInfoActivity;
import com.melraria.zwq.kxwansdk.activity.KxwGetRoleInfoActivity;
import com.melraria.zwq.kxwansdk.activity.KxwLoginOutActivity;
import com.melraria.zwq.kxwansdk.activity.NotificationStarterActivity;
import com.melraria.zwq.kxwansdk.ball.CustomServiceFloat;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDK98wanAdapter extends BaseAdapter {

    /**
     * Set in initSDK, so it stays null until init has run.
     */
    public static SDK98wanAdapter sdk98wanAdapter;

    private CustomServiceFloat customServiceFloat;

    @Override
    public void initSDK(Activity mainActivity) {
        sdk98wanAdapter = this;
        // The kxwan screens end with ordered broadcasts: "dcq"/"zwq" logged in (sdk is
        // "0???scode???loginName???..."), "zwq2" paid.
        IntentFilter filter = new IntentFilter("dcq");
        filter.addAction("zwq");
        filter.addAction("zwq2");
        // Registered on the application context, so it keeps receiving after the activity that
        // called initSDK is gone.
        mainActivity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("zwq2".equals(intent.getAction())) {
                    afterPaySDK();
                    return;
                }
                // Any action other than "zwq2" is handled as a login.
                scode = intent.getStringExtra("scode");
                String sdk = intent.getStringExtra("sdk");
                // commit writes synchronously, so a later doSubmitData reads these values back
                // from the same "log" file.
                context.getSharedPreferences("log", Context.MODE_PRIVATE).edit().putString("server", intent.getStringExtra("server")).putString("sdk", sdk).commit();
                // The account name is the third "???"-separated field: "0???s1???player1???x"
                // splits into ["0","s1","player1","x"], giving "player1". The broadcast must carry
                // an sdk extra with at least three fields.
                afterLoginSDK(new ApiLoginAccount(sdk.split("\\?\\?\\?")[2], Collections.singletonMap("token", scode)));
            }
        }, filter);
        // Init succeeds as soon as the receiver is registered, without any answer from the SDK.
        afterInitSDK();
    }

    @Override
    public void login(Activity mainActivity, String loginPlatform) {
        // Login is delegated to the SDK activity; its result comes back through initSDK's receiver
        // to afterLoginSDK.
        Intent intent = new Intent(mainActivity, NotificationStarterActivity.class);
        intent.putExtra("gid", getSdkParam("game_id"));
        intent.putExtra("api_key", getSdkParam("api_key"));
        intent.putExtra("secret_key", getSdkParam("secret_key"));
        // game_id, api_key and secret_key come from the SDK config; a missing key is passed as
        // null.
        mainActivity.startActivity(intent);
    }

    @Override
    public void logout(Activity mainActivity) {
        KxwLoginOutActivity loginOut = new KxwLoginOutActivity();
        loginOut.loginOut(mainActivity);
        // Success is reported as soon as loginOut returns; BaseAdapter notifies the listener 500
        // ms later.
        afterLogoutSDK();
    }

    @Override
    public void pay(Activity mainActivity, FsOrderInfo orderInfo, GameRoleInfo roleInfo, JSONObject jsPayArgs) {
        // Role data is submitted before the payment screen opens, on every pay.
        doSubmitData(mainActivity, roleInfo);// 提交角色信息

        Intent intent = new Intent(mainActivity, KxwAccountInfoActivity.class);
        intent.putExtra("gameName", JyUtil.getAppName(mainActivity, mainActivity.getPackageName()));
        intent.putExtra("orderOn", orderInfo.getFsBillNo());
        // The body is the gold amount, truncated to an int, followed by the goods name. For
        // example, payMoney 6 at rate 10 with goods "Gems" gives "60Gems".
        intent.putExtra("body", ((int) (orderInfo.getPayMoney() * orderInfo.getExchangeGoldRate())) + orderInfo.getGoodsName());
        intent.putExtra("roleId", roleInfo.getRoleID());// 角色id
        intent.putExtra("serverName", roleInfo.getServerName());// 区服
        intent.putExtra("amount", orderInfo.getPayMoneyString());// 充值金额
        intent.putExtra("goodsNum", "" + orderInfo.getGoodsCount());// 商品数量
        // The same bill number goes out both as orderOn and as attach.
        intent.putExtra("attach", orderInfo.getFsBillNo());// cp透传参数
        mainActivity.startActivity(intent);
    }

    @Override
    public void exit(Activity mainActivity) {
        try {
            // Only a long toast is shown and a stack trace logged; no exit result is reported to
            // the listener.
            Toast.makeText(mainActivity, "请注意,没有实现退出方法!!", Toast.LENGTH_LONG).show();
            throw new Exception("没有实现退出方法!!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitGameRoleInfo(Activity mainActivity, GameRoleInfo roleInfo) {
        // Only data types 1 to 3 are submitted; other types are ignored.
        if (roleInfo.getDataType() >= 1 && roleInfo.getDataType() <= 3) {// 提交角色信息
            doSubmitData(mainActivity, roleInfo);
        }
    }

    private void doSubmitData(Activity mainActivity, GameRoleInfo roleInfo) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String deviceId = getPhoneInfo(mainActivity); // 获取手机信息

        SharedPreferences logPrefs = mainActivity.getSharedPreferences("log", Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<String, String>();
        // All entries of the "log" preferences are read as strings. Keys never saved, such as
        // "receive" (which nothing here writes), come back as null.
        map = (Map) logPrefs.getAll();
        String server = map.get("server");
        String sdk = map.get("sdk");
        String receive = map.get("receive");
        // Four "???"-joined fields: login account, scode, device id, and the current time as
        // yyyy-MM-dd HH:mm:ss in the device's time zone.
        String send = FsLocalSaveHelper.getInstance().getLoginAccount() + "???" + scode + "???" + deviceId + "???" + formatter.format(date);
        KxwGetRoleInfoActivity info = new KxwGetRoleInfoActivity();
        info.getRoleInfo(mainActivity, roleInfo.getRoleName(), roleInfo.getRoleLevel() + "",
                roleInfo.getServerID() + "", roleInfo.getServerName(), server, sdk, receive, send);
    }

    @Override
    public void showFloatView(Activity mainActivity, boolean isShowFloat) {
        if (isShowFloat) {
            // Each show creates a new float, and only the latest one is kept for hiding.
            customServiceFloat = new CustomServiceFloat(mainActivity);
            customServiceFloat.showView();
        } else if (customServiceFloat != null) {
            customServiceFloat.hideView();
        }
    }

    @Override
    public void onDestroy(Activity mainActivity) {
        // These lifecycle overrides only call BaseAdapter, which forwards them to
        // ThirdComponentsUtil.
        super.onDestroy(mainActivity);
    }

    @Override
    public void onResume(Activity mainActivity) {
        super.onResume(mainActivity);
    }

    @Override
    public void onPause(Activity mainActivity) {
        super.onPause(mainActivity);
    }

    @Override
    public void onStop(Activity mainActivity) {
        super.onStop(mainActivity);
    }

    @Override
    public boolean isShowExitDialog() {
        // The exit dialog is turned off for this channel.
        return false;
    }

    /**
     * Sent in every role submission; set by the login broadcast.
     */
    public static String scode = "";

    // 依次尝试设备ID、ANDROID_ID和wlan0的MAC地址
    public String getPhoneInfo(Activity mainActivity) {
        TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE and throws SecurityException without it (and on recent
        // Android); then, as on a null result, the next source is tried.
        String deviceId = null;
        try {
            // getDeviceId needs READ_PHONE_STATE; when it is denied, the next source is tried just
            // as on a null result.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        if (deviceId == null) {
            // ANDROID_ID is used only when the telephony id is null.
            String android_id = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null) {
                String macSerial = null;
                String line = "";
                try {
                    // Reads the wlan0 hardware address file through a shell cat; only its first
                    // line is kept, trimmed.
                    Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    InputStreamReader ir = new InputStreamReader(process.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);
                    // line starts as "" so the loop runs at least once; it ends on the first line
                    // read or at end of stream.
                    while (null != line) {
                        line = input.readLine();
                        if (line != null) {
                            macSerial = line.trim();
                            break;
                        }
                    }
                    input.close();
                    process.destroy();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // If every source fails, or reading the file throws, the result is an empty
                // string, so this method never returns null.
                if (macSerial == null) {
                    deviceId = "";
                } else {
                    deviceId = macSerial;
                }
            } else {
                deviceId = android_id;
            }
        }
        return deviceId;
    }
}
