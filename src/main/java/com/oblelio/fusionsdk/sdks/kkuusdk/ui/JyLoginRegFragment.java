/*
 * Login screen for the partner account. It fills in the most recently used saved account, lets the
 * user pick another from a drop-down, and offers account login, guest login and registration.
 * Saved accounts come from the local SQLite table jyid_game, where passwords are stored as hex of
 * encrypted bytes and decrypted for display. Login and guest requests go through the partner API
 * manager with a LoginCallback. On code 0 that callback saves the account, hands a login account
 * to the adapter helper and closes the activity. All clicks share one 500 ms debounce.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.adapter.LwAccountListAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 登录界面：账号登录（可从本机保存的账号中选择）、游客登录、注册入口
 */
public class JyLoginRegFragment extends JyBaseFragment implements View.OnClickListener {
    /** 已保存账号的下拉按钮 */
    private ImageView moreImageView;

    /**
     * Anchor and width source for the saved-account popup.
     */
    private LinearLayout accountLayout;

    private EditText accountEditText;

    private EditText psdEditText;

    private Button loginButton;

    private Button guestButton;

    private Button registerButton;

    /** 本机保存的账号，最近登录的在前 */
    private ArrayList<KkuuAccountInfo> accountList;

    /** 防抖动 */
    private long lastClickTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_login_reg_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(11);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);

        TextView titleTextView = (TextView) layoutView.findViewWithTag("login_fragment_title_tv");
        ImageView userImageView = (ImageView) layoutView.findViewWithTag("login_fragment_et_user_im");
        ImageView keyImageView = (ImageView) layoutView.findViewWithTag("login_fragment_et_key_im");
        moreImageView = (ImageView) layoutView.findViewWithTag("login_fragment_more_im");
        CheckBox eyeCheckBox = (CheckBox) layoutView.findViewWithTag("login_fragment_eye_ck");

        accountLayout = (LinearLayout) layoutView.findViewWithTag("login_fragment_account_ly");
        LinearLayout psdLayout = (LinearLayout) layoutView.findViewWithTag("login_fragment_password_ly");

        accountEditText = (EditText) layoutView.findViewWithTag("login_fragment_account_et");
        psdEditText = (EditText) layoutView.findViewWithTag("login_fragment_password_et");
        loginButton = (Button) layoutView.findViewWithTag("login_fragment_login_btn");
        guestButton = (Button) layoutView.findViewWithTag("login_fragment_guest_btn");
        registerButton = (Button) layoutView.findViewWithTag("login_fragment_register_btn");

        titleTextView.setText(ResourceString.getString("lw_account_login"));
        setImageViewSrc(userImageView, "jy_et_user");
        setImageViewSrc(keyImageView, "jy_et_key");
        setImageViewSrc(moreImageView, "lw_ar_right");
        // The first name is the unchecked image and the second the checked one, so the eye shows
        // gray when unchecked and light when checked.
        ResourceUtils.setCheckBoxBackground(eyeCheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));

        setViewBackgroundDRXML(accountLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psdLayout, "jy_dr_common_edittext_gray_bg");

        accountEditText.setHint(ResourceString.getString("lw_input_account"));
        psdEditText.setHint(ResourceString.getString("lw_input_pwd"));
        setCommonButtonStyle2(loginButton, ResourceString.getString("lw_enter_game"));
        setCommonButtonStyle(guestButton, ResourceString.getString("guset_login"));
        setCommonButtonStyle(registerButton, ResourceString.getString("oblelio_reg_account"));

        moreImageView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // The show-password toggle reuses a static helper from the password-change fragment.
        JyModifyPsdFragment.setIsShowPsdBoxState(eyeCheckBox, psdEditText);

        // 默认填入最近登录的账号
        accountList = getAccountList();
        // With no saved rows, both fields stay empty.
        if (accountList.size() > 0) {
            setAccount(accountList.get(0));
        }
    }

    /** 本机保存的账号（jyid_game），最近登录的在前 */
    private ArrayList<KkuuAccountInfo> getAccountList() {
        // Opens a new helper and database on each call and closes the cursor and database before
        // returning, so the list is a snapshot.
        ArrayList<KkuuAccountInfo> list = new ArrayList<KkuuAccountInfo>();
        LwSQLiteOpenHelper helper = new LwSQLiteOpenHelper(getActivity());
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // Reads every row sorted by last_login_time descending, so index 0 holds the largest
        // stored time.
        Cursor query = writableDatabase.query("jyid_game", null, null, null, null, null, "last_login_time desc");
        while (query.moveToNext()) {
            KkuuAccountInfo accountInfo = new KkuuAccountInfo();
            // getColumnIndex returns -1 for a missing column, and the getters reject -1, so the
            // table must have all four columns.
            accountInfo.setGameId(query.getInt(query.getColumnIndex("game_id")));
            accountInfo.setAccount(query.getString(query.getColumnIndex("account")));
            accountInfo.setAesPwd(query.getString(query.getColumnIndex("game_pwd")));
            accountInfo.setLastLoginTime(query.getString(query.getColumnIndex("last_login_time")));
            list.add(accountInfo);
        }
        query.close();
        writableDatabase.close();
        return list;
    }

    /** 填入保存的账号和解密后的密码 */
    private void setAccount(KkuuAccountInfo accountInfo) {
        accountEditText.setText(accountInfo.getAccount());
        // A failed step (blank value, unparsable hex or failed decrypt) leaves the password field
        // empty instead of throwing.
        String password = "";
        String gamePwd = accountInfo.getAesPwd();
        if (gamePwd != null && gamePwd.trim().length() > 0) {
            byte[] btPwd = JyUtil.parseHexStr2Byte(gamePwd);
            if (btPwd != null) {
                // The stored value is hex text of encrypted bytes; it is turned back into bytes
                // and decrypted with a fixed key string.
                byte[] decrypt = JyUtil.decrypt(btPwd, "jysdk");
                if (decrypt != null) {
                    // The bytes are decoded with the platform default charset.
                    password = new String(decrypt);
                }
            }
        }
        psdEditText.setText(password);
    }

    /** 已保存账号的下拉列表 */
    private void showAccountPopWindow() {
        // With no saved accounts, a tip shows instead of an empty popup.
        if (accountList.isEmpty()) {
            JyUtil.showTip(getActivity(), ResourceString.getString("lw_no_reg_account"));
            return;
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new LwAccountListAdapter(getActivity(), accountList));
        // The width follows the account row, which has been laid out by the time of a click.
        // Focusable, so taps and the back key go to the popup.
        final PopupWindow popupWindow = new PopupWindow(listView, accountLayout.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes accountList directly, the same list the adapter shows.
                setAccount(accountList.get(position));
                popupWindow.dismiss();
            }
        });
        // 有背景时点击外部才会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Opens directly below the account row.
        popupWindow.showAsDropDown(accountLayout);
    }

    /**
     * 账号和密码都须为6-16位数字或字母，否则提示并返回false
     */
    static boolean checkAccountAndPsd(Context context, String accountName, String psd) {
        // Checks stop at the first problem and show its tip. For "abc12" (5 characters), the
        // account-length tip shows and the password is not examined; lengths 6 and 16 pass.
        if (TextUtils.isEmpty(accountName)) {
            JyUtil.showTip(context, ResourceString.getString("lw_input_account"));
        } else if (accountName.length() < 6 || accountName.length() > 16 || !JyUtil.isAWPwdFormat(accountName)) {
            JyUtil.showTip(context, ResourceString.getString("jy_input_6_16_num_or_english_account"));
        } else if (TextUtils.isEmpty(psd)) {
            JyUtil.showTip(context, ResourceString.getString("lw_input_pwd"));
        } else if (psd.length() < 6 || psd.length() > 16 || !JyUtil.isAWPwdFormat(psd)) {
            JyUtil.showTip(context, ResourceString.getString("jy_input_6_16_num_or_english_pwd"));
        } else {
            return true;
        }
        return false;
    }

    private void loginLogic() {
        // Both fields are trimmed first, so " abc123 " is checked and sent as "abc123".
        String accountName = accountEditText.getText().toString().trim();
        String psd = psdEditText.getText().toString().trim();
        if (checkAccountAndPsd(getActivity(), accountName, psd)) {
            // 返回键取消登录时状态被置为10003，此状态下登录结果会被丢弃，再次登录时恢复为未登录
            KKUULocalSaveHelper.getInstance().setLoginState(1000);
            // Because the name and password passed here are non-null, the callback uses these
            // entered values rather than the answer's account_name and pwd.
            KKUUApiManager.getInstance().callSdkLoginOrRegister(getActivity(), accountName, psd,
                    KKUUApiManager.getInstance().ACTION_LOGIN_TYPE, new LoginCallback(this, accountName, psd));
        }
    }

    private void guestLogin() {
        // Guest login resets the state in the same way but skips the input check.
        KKUULocalSaveHelper.getInstance().setLoginState(1000);
        // A null name and password make LoginCallback take account_name and pwd from the answer.
        KKUUApiManager.getInstance().callSdkLoginGuest(getActivity(), new LoginCallback(this, null, null));
    }

    /** 注册界面盖在登录界面之上，返回时移除 */
    private void showRegister() {
        // Added on top in this fragment's own container (getId()) rather than replacing it, so
        // this screen keeps its state underneath.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(getId(), new JyRegisterFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        //防连点操作，2次点击时间间隔500ms
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        if (v == moreImageView) {
            showAccountPopWindow();
        } else if (v == loginButton) {
            loginLogic();
        } else if (v == guestButton) {
            guestLogin();
        } else if (v == registerButton) {
            showRegister();
        }
    }

    /**
     * 登录成功：记下账号，保存密码，交给调用方的适配器完成融合登录，关闭界面
     */
    static void onLoginSuccess(FragmentActivity activity, String accountName, String psd, String token) {
        // The account and password are saved before the adapter continues and the activity closes.
        KKUULocalSaveHelper.getInstance().setKkuuAccount(accountName);
        JyModifyPsdFragment.insertOrUpdate(activity, accountName, psd);
        KKUULocalSaveHelper.getInstance().getAdapterHelper()
                .afterLoginSDK(KKUUSDKHelper.getApiLoginAccount(accountName, token));
        // Closing the activity comes last, after the adapter has the login account.
        activity.finish();
    }

    /**
     * 账号登录、注册、游客登录的回调。游客登录时accountName、psd为null，取服务器返回的account_name、pwd
     * （与请求中的字段同名）。
     */
    static class LoginCallback implements IKKUUSDKRequestCallback {
        /**
         * Held so that the activity is looked up when the answer arrives, not when the request
         * starts.
         */
        private Fragment fragment;
        private String accountName;
        private String psd;

        LoginCallback(Fragment fragment, String accountName, String psd) {
            this.fragment = fragment;
            this.accountName = accountName;
            this.psd = psd;
        }

        @Override
        public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
            final FragmentActivity activity = fragment.getActivity();
            // A detached fragment has no activity, so the answer is dropped: no tip and nothing
            // saved.
            if (activity == null) {
                return;
            }
            // The tip, saving and finish run on the UI thread, whatever thread delivers the
            // answer.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // code must be present as an Integer; unboxing a missing one throws.
                    int codeInt = (Integer) mapForJson.get("code");
                    String msg = (String) mapForJson.get("msg");
                    // The server message is shown for success and failure alike.
                    JyUtil.showTip(activity, msg);
                    if (codeInt == 0) {
                        // For guest login both fields are null, so the answer's account_name and
                        // pwd become the saved account and password.
                        String name = accountName != null ? accountName : (String) mapForJson.get("account_name");
                        String password = psd != null ? psd : (String) mapForJson.get("pwd");
                        // The token from the answer goes into the login account built for the
                        // adapter.
                        onLoginSuccess(activity, name, password, (String) mapForJson.get("token"));
                    }
                }
            });
        }
    }
}
