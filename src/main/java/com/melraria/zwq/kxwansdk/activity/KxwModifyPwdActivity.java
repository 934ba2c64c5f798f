/*
 * Lets a signed-in user change their password. The three input fields are checked on the UI
 * thread, and the request is then sent on a background thread. That thread reads the stored uid,
 * app credentials, device values and login name from four preference files and takes the saved
 * account key that matches. It then signs and posts the request. On code "1" it saves the account
 * with the new key and posts message 0 to mHandler, which shows a toast and closes the screen; any
 * other result shows the server's message and keeps the screen open.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melraria.zwq.kxwansdk.utils.ToastUtils;
import com.melraria.zwq.kxwansdk.utils.UrlInfo;
import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwModifyPwdActivity extends KxwBaseActivity {
    private ImageView ivBack;

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirm;
    private Button btnCancel;
    private Button btnSure;

    /**
     * Supplies the password-change endpoint path read at the start of each commit.
     */
    private UrlInfo urlInfo = new UrlInfo();
    private Map<String, String> uidMap;
    private Map<String, String> loginInfoMap;
    private Map<String, String> phoneInfoMap;
    private Map<String, String> loginNameMap;
    /**
     * Both request and response maps are rebuilt on each commit on the worker thread; responseMap
     * is read again later from the UI thread inside the failure toast.
     */
    private Map<String, String> requestParams;
    private Map<String, String> responseMap;

    /**
     * These four names are the SharedPreferences files commit reads in private mode, each fetched
     * as a whole map with getAll.
     */
    private static final String UIDINFO = "uidInfo"; //用户信息
    private static final String LOGININFO = "loginInfo"; //登录信息
    private static final String PHONEINFORMATION = "phoneInformation"; //手机相关参数
    private static final String LOGINNAME = "loginName"; //登录名

    private UserInfo userInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, and every view in initView, is looked up by resource name in the host
        // package at run time; getIdentifier returns 0 when a name is absent.
        setContentView(getResources().getIdentifier("activity_modify_pwd_land", "layout", getPackageName()));

        initView();
        initListener();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));

        etOldPwd = (EditText) findViewById(getResources().getIdentifier("et_old_pwd", "id", getPackageName()));
        etNewPwd = (EditText) findViewById(getResources().getIdentifier("et_new_pwd", "id", getPackageName()));
        etConfirm = (EditText) findViewById(getResources().getIdentifier("et_confirm", "id", getPackageName()));
        btnCancel = (Button) findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
        btnSure = (Button) findViewById(getResources().getIdentifier("btn_sure", "id", getPackageName()));
    }

    /**
     * 初始化监听器
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checks run in order and only the first failure is shown, so an empty old password hides
        // any problem with the new one.
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = etOldPwd.getText().toString().trim();
                String newPwd = etNewPwd.getText().toString().trim();
                String confirm = etConfirm.getText().toString().trim();

                if(TextUtils.isEmpty(oldPwd)){
                    ToastUtils.showToast(KxwModifyPwdActivity.this, "请输入原始密码");
                }else if(TextUtils.isEmpty(newPwd)||newPwd.length()>20||newPwd.length()<6){
                    ToastUtils.showToast(KxwModifyPwdActivity.this, "请输入6-20位的新密码");
                }else if(TextUtils.isEmpty(confirm)||!confirm.equals(newPwd)){
                    ToastUtils.showToast(KxwModifyPwdActivity.this, "两次输入的密码不一致");
                }else{
                    commit(oldPwd, newPwd, confirm);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交请求，修改密码
     */
    public void commit(final String oldPwd, final String newPwd, final String confirmPwd){
        // Preference reads and the POST run off the UI thread; results return through
        // runOnUiThread or mHandler because toasts and finish must run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = urlInfo.getRESTPWDPATH();

                SharedPreferences uidPreferences = getSharedPreferences(UIDINFO, Context.MODE_PRIVATE);
                uidMap = new HashMap<String, String>();
                // The HashMap made just above is replaced by the map that getAll returns; a key
                // that was never stored yields null.
                uidMap = (Map<String, String>)uidPreferences.getAll();
                String uid = uidMap.get("uid");

                SharedPreferences loginPreferences = getSharedPreferences(LOGININFO, Context.MODE_PRIVATE);
                loginInfoMap = new HashMap<String, String>();
                loginInfoMap = (Map<String, String>)loginPreferences.getAll();
                String gid = loginInfoMap.get("gid");
                String api_key = loginInfoMap.get("api_key");
                String secret_key = loginInfoMap.get("secret_key");

                SharedPreferences phonePreferences = getSharedPreferences(PHONEINFORMATION,Context.MODE_PRIVATE);
                phoneInfoMap = new HashMap<String, String>();
                phoneInfoMap = (Map<String, String>)phonePreferences.getAll();
                String imei = phoneInfoMap.get("imei");
                String phone_sim = phoneInfoMap.get("phone_sim");
                String phone_id = phoneInfoMap.get("phone_id");

                SharedPreferences loginNamePreferences = getSharedPreferences(LOGINNAME,Context.MODE_PRIVATE);
                loginNameMap = new HashMap<String, String>();
                loginNameMap = (Map<String, String>)loginNamePreferences.getAll();
                String loginName = loginNameMap.get("loginName");

                List<UserInfo> userList = new ArrayList<UserInfo>();
                userList = getUserList(KxwModifyPwdActivity.this);
                // The key stays "" if no saved account matches both the login name and gid; if
                // several match, the last one in the list wins.
                String key = "";
                for(UserInfo user : userList){
                    if(user.getLoginName().equals(loginName) && user.getGid().equals(gid)){
                        key = user.getKey();
                    }
                }

                requestParams = new HashMap<String, String>();
                requestParams.put("uid", uid);
                requestParams.put("oldPass", oldPwd);
                requestParams.put("password", newPwd);
                requestParams.put("num", imei);
                requestParams.put("gid", gid);
                requestParams.put("key", key);
                requestParams.put("api_key", api_key);
                requestParams.put("attach","modify");
                // The inner md5 hashes the eight values joined in this fixed order, and the outer
                // md5 hashes that digest followed by secret_key. Reordering or adding a field
                // changes the signature. A null value, such as an absent imei, is joined as the
                // text "null".
                String sign = md5(md5(uid+oldPwd+newPwd+imei+gid+key+api_key+"modify")+secret_key);
                requestParams.put("sign", sign);
                requestParams.put("phone_sim", phone_sim);
                requestParams.put("phone_id", phone_id);
                requestParams.put("a","1");

                responseMap = new HashMap<String, String>();
                responseMap = sendPOSTRequestForChangePwd(path, requestParams, "UTF-8");
                // Success is only the string "1" under "code"; a missing code counts as failure
                // and shows whatever "mes" holds.
                if("1".equals(responseMap.get("code"))){
                    // The server returns a replacement key, and addUser stores it with the same
                    // gid, login name and uid, so the next lookup by loginName and gid finds the
                    // new key.
                    String newKey = responseMap.get("key");
                    userInfo.setGid(gid);
                    userInfo.setLoginName(loginName);
                    userInfo.setUid(uid);
                    userInfo.setKey(newKey);
                    addUser(KxwModifyPwdActivity.this, userInfo);

                    // what = 0 is the only case mHandler acts on.
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }else{
                    // The toast is shown on the UI thread, and this worker thread ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(KxwModifyPwdActivity.this, responseMap.get("mes"));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread's
     * looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // The success toast is shown before finish, and the screen closes only on this
                    // path.
                    ToastUtils.showToast(KxwModifyPwdActivity.this, "修改密码成功！");
                    finish();
                    break;

                default:
                    break;
            }
        }

    };
}
