/*
 * Runs a password-change screen for the account saved in KKUULocalSaveHelper. initView binds views
 * by tag, and it prefills the old password by decrypting the hex value stored for that account in
 * the "jyid_game" table. Submitting checks the new password on the device and sends the change
 * through KKUUApiManager, with this fragment passed as the callback. When the callback reports
 * code 0, insertOrUpdate encrypts the new password and writes it to the external-storage database
 * (if that file exists) and to the app's own database, and then the fragment removes itself.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class JyModifyPsdFragment extends JyBaseFragment implements View.OnClickListener {

    private ImageView delImageView;

    private ImageView backImageView;

    private CheckBox eyeCheckBox;

    private CheckBox eye2CheckBox;

    private CheckBox eye3CheckBox;

    private TextView accountTextView;

    private Button cancelButton;

    private Button submitButton;

    private EditText originPsdEditText;

    private EditText newPsdEditText;

    private EditText againPsdEditText;

    /**
     * Time of the last accepted click, in milliseconds; it starts at 0, so the first click always
     * passes the 500 ms check in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Read once in initView; modifyPwdRequest refuses to send anything while this is null or
     * empty.
     */
    private String accountName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_modify_psd_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(18);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);

        // Every tag must exist in the inflated layout, because findViewWithTag returns null
        // otherwise and the listener and setText calls below would throw.
        delImageView = (ImageView) layoutView.findViewWithTag("modify_psd_fragment_delete_im");
        backImageView = (ImageView) layoutView.findViewWithTag("modify_psd_fragment_back_im");
        eyeCheckBox = (CheckBox) layoutView.findViewWithTag("modify_psd_fragment_eye1_ck");
        eye2CheckBox = (CheckBox) layoutView.findViewWithTag("modify_psd_fragment_eye2_ck");
        eye3CheckBox = (CheckBox) layoutView.findViewWithTag("modify_psd_fragment_eye3_ck");
        ImageView userImageView = (ImageView) layoutView.findViewWithTag("modify_psd_fragment_et_key_im");
        ImageView newKeyImageView = (ImageView) layoutView.findViewWithTag("modify_psd_fragment_et_new_key_im");
        ImageView newKey2ImageView = (ImageView) layoutView.findViewWithTag("modify_psd_fragment_et_new_key2_im");

        LinearLayout oldLayout = (LinearLayout) layoutView.findViewWithTag("modify_psd_fragment_password_old_ly");
        LinearLayout newLayout = (LinearLayout) layoutView.findViewWithTag("modify_psd_fragment_password_new_ly");
        LinearLayout againLayout = (LinearLayout) layoutView.findViewWithTag("modify_psd_fragment_password_again_ly");

        accountTextView = (TextView) layoutView.findViewWithTag("modify_psd_fragment_account_tv");
        cancelButton = (Button) layoutView.findViewWithTag("modify_fragment_cancel_btn");
        submitButton = (Button) layoutView.findViewWithTag("modify_fragment_none_btn");

        originPsdEditText = (EditText) layoutView.findViewWithTag("modify_psd_fragment_password_old_et");
        newPsdEditText = (EditText) layoutView.findViewWithTag("modify_psd_fragment_password_new_et");
        againPsdEditText = (EditText) layoutView.findViewWithTag("modify_psd_fragment_password_again_et");

        setImageViewSrc(delImageView, "jy_delete_bg");
        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(userImageView, "jy_et_user");
        setImageViewSrc(newKeyImageView, "jy_et_key");
        setImageViewSrc(newKey2ImageView, "jy_et_key");

        ResourceUtils.setCheckBoxBackground(eyeCheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));
        ResourceUtils.setCheckBoxBackground(eye2CheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));
        ResourceUtils.setCheckBoxBackground(eye3CheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));

        setViewBackgroundDRXML(oldLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(newLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(againLayout, "jy_dr_common_edittext_gray_bg");

        delImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each checkbox controls only its own field: checked shows plain text, unchecked masks it
        // again.
        setIsShowPsdBoxState(eyeCheckBox, originPsdEditText);
        setIsShowPsdBoxState(eye2CheckBox, newPsdEditText);
        setIsShowPsdBoxState(eye3CheckBox, againPsdEditText);

        accountName = KKUULocalSaveHelper.getInstance().getKkuuAccount();
        if (!TextUtils.isEmpty(accountName)) {
            accountTextView.setText(KKUULocalSaveHelper.getInstance().getKkuuAccount());
        }

        // getPassWord returns null when no account is saved or no usable row exists, and
        // setText(null) leaves the field empty.
        originPsdEditText.setText(getPassWord());
    }

    /**
     * The field's transformation changes only when the box changes, so until the first toggle the
     * field keeps whatever masking the layout gave it.
     */
    static void setIsShowPsdBoxState(CheckBox eyeBox, final EditText editText) {
        eyeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * The result does not come back here; KKUUApiManager reports it through
     * onKKUUSDKRequestCallback on this fragment.
     */
    private void modifyPwdRequest(String psd, String newPsd) {
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(getActivity(), "对不起，您还没有登录哦！", Toast.LENGTH_SHORT).show();
            return;
        }
        KKUUApiManager.getInstance().callSdkModifyPwd(getActivity(), accountName, psd, newPsd, this);
    }

    /**
     * Reads the first row for the saved account, turns the hex game_pwd into bytes and decrypts
     * them with a fixed key. If the value is blank, or if the parse or decrypt step returns null,
     * the method returns null.
     */
    private String getPassWord() {

        String password = null;

        String account = KKUULocalSaveHelper.getInstance().getKkuuAccount();
        if (account != null && account.length() > 0) {

            LwSQLiteOpenHelper helper = new LwSQLiteOpenHelper(getActivity());
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            String whereClause = "account=?";
            String[] whereArgs = {account};

            // A null column list returns every column, and game_pwd is then found by name.
            Cursor query = writableDatabase.query("jyid_game", null, whereClause, whereArgs, null, null, null);

            // Only the first matching row is read; any further rows for the same account are
            // ignored.
            if (query.moveToNext()) {
                String gamePwd = query.getString(query.getColumnIndex("game_pwd"));
                if (gamePwd != null && gamePwd.trim().length() > 0) {
                    byte[] btPwd = JyUtil.parseHexStr2Byte(gamePwd);
                    if (btPwd != null) {
                        byte[] decrypt = JyUtil.decrypt(btPwd, "jysdk");
                        if (decrypt != null) {
                            password = new String(decrypt);
                        }
                    }
                }
            }
            // The cursor is closed before its database; both are closed only on the path where an
            // account exists.
            query.close();
            writableDatabase.close();
        }
        return password;
    }

    /**
     * Upserts by account. An existing row gets a new game_id, last_login_time (the current epoch
     * in ms) and game_pwd. With no row, a new one is inserted that also sets account. A null or
     * closed database is skipped silently, and the caller opens and closes it.
     */
    private static void insertOrUpdateSub(SQLiteDatabase writableDatabase, String account, String password) {
        if (writableDatabase == null || !writableDatabase.isOpen()) {
            return;
        }

        String whereClause = "account=?";
        String[] whereArgs = {account};

        Cursor query = writableDatabase.query("jyid_game", null,
                whereClause, whereArgs, null, null, null);

        if (query.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
            cv.put("last_login_time", new Date().getTime());
            cv.put("game_pwd", password);
            writableDatabase.update("jyid_game", cv, whereClause, whereArgs);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
            cv.put("last_login_time", new Date().getTime());
            cv.put("account", account);
            cv.put("game_pwd", password);
            writableDatabase.insert("jyid_game", null, cv);
        }
        query.close();
    }

    static void insertOrUpdate(Context context, String account, String password) {
        // If encryption returns null, the empty string is stored as the password.
        byte[] enPwd = JyUtil.encrypt(password, "jysdk");

        String pwd = "";
        if (enPwd != null) {
            pwd = JyUtil.parseByte2HexStr(enPwd);
        }
        //同步至SD卡
        if (JyUtil.isSDMOUNTED()) {
            // 获得sd卡的跟目录
            File rootFile = Environment.getExternalStorageDirectory();
            File dbDir = new File(rootFile, "jygamesdk/db");
            File dbSqlFile = new File(dbDir, "jygame_sdk.db");
            if (dbSqlFile.exists()) {
                SQLiteDatabase writableDatabase = SQLiteDatabase.openOrCreateDatabase(dbSqlFile.getPath(), null);
                insertOrUpdateSub(writableDatabase, account, pwd);
                if (writableDatabase.isOpen()) {
                    writableDatabase.close();
                }
            }
        }
        //本地库更新
        LwSQLiteOpenHelper helper = new LwSQLiteOpenHelper(context);
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        insertOrUpdateSub(writableDatabase, account, pwd);
        if (writableDatabase.isOpen()) {
            writableDatabase.close();
        }
    }

    /**
     * Removes only this fragment through the activity's support fragment manager; commit is
     * asynchronous, so the removal runs on a later main-thread pass.
     */
    private void backJyUsersFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this).commit();
    }

    /**
     * Checks run in order and stop at the first failure with a tip: trimmed length under 6, then
     * JyUtil.isAWPwdFormat, then equality with the confirmation field. For example, "abc12" fails
     * on length, while "abc123" against "abc124" passes the first two checks and fails the third.
     * The old password gets no check here.
     */
    private void modifyPsdLogic() {
        String psd = originPsdEditText.getText().toString().trim();
        String newPsd = newPsdEditText.getText().toString().trim();
        String againPsd = againPsdEditText.getText().toString().trim();
        if (newPsd.length() < 6) {
            JyUtil.showTip(getActivity(), "密码不能少于6位");
            return;
        } else if (!JyUtil.isAWPwdFormat(newPsd)) {
            JyUtil.showTip(getActivity(), "密码只能为数字和字母");
            return;
        } else if (!newPsd.equals(againPsd)) {
            JyUtil.showTip(getActivity(), "前后密码不一致");
            return;
        } else {
            modifyPwdRequest(psd, newPsd);
        }
    }

    @Override
    public void onClick(View v) {
        //防连点操作，2次点击时间间隔500ms
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        // The delete image, the back image and the cancel button all close the screen the same
        // way.
        if (v == delImageView || v == backImageView) {
            backJyUsersFragment();
        } else if (v == cancelButton) {
            backJyUsersFragment();
        } else if (v == submitButton) {
            modifyPsdLogic();
        }
    }

    @Override
    public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
        super.onKKUUSDKRequestCallback(mapForJson);
        // The callback can arrive after the fragment has left its activity; in that case there are
        // no views or context to use.
        if (getActivity() == null) {
            return;
        }
        // The rest runs on the UI thread because it reads an EditText, removes the fragment and
        // shows a tip.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map must hold an Integer under "code", since the unboxing cast throws on
                // null or on another type. A nonzero code does nothing here.
                int code = (Integer) mapForJson.get("code");
                String msg = (String) mapForJson.get("msg");
                if (code == 0) {
                    KKUULocalSaveHelper.getInstance().setModifyPwd(true);
                    // The saved password is the trimmed text of the new-password field, written to
                    // both databases before the fragment is removed.
                    insertOrUpdate(getActivity(), KKUULocalSaveHelper.getInstance().getKkuuAccount(), newPsdEditText.getText().toString().trim());
                    backJyUsersFragment();
                    JyUtil.showTip(getActivity(), msg);
                }
            }
        });
    }
}
