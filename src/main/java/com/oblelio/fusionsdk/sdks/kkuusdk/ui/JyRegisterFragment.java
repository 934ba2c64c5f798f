/*
 * Shows the registration form and sends a registration request. onCreate loads the layout by name
 * and then initView looks up the views by tag, sets their images, texts and hints, and makes this
 * fragment the click listener of the back image and the register button. onClick drops clicks that
 * come within 500 ms of the last accepted one, then either removes this fragment or runs
 * registerLogic. registerLogic trims both fields, checks them with the login screen's rule, sets
 * the login state and hands the request to the login screen's LoginCallback.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;

/**
 * 注册界面，注册成功后与登录成功相同
 */
public class JyRegisterFragment extends JyBaseFragment implements View.OnClickListener {

    private ImageView backImageView;

    private EditText accountEditText;

    private EditText psdEditText;

    private Button registerButton;

    /** 防抖动 */
    private long lastClickTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_register_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(13);
    }

    @Override
    public void initView(View layoutView) {
        super.initView(layoutView);

        // Views are found by tag, not by id, so each tag here must match the layout;
        // findViewWithTag gives null for a missing tag, and the later calls on that view would
        // then throw.
        backImageView = (ImageView) layoutView.findViewWithTag("register_fragment_back_im");
        TextView titleTextView = (TextView) layoutView.findViewWithTag("register_fragment_title_tv");
        ImageView userImageView = (ImageView) layoutView.findViewWithTag("register_fragment_et_user_im");
        ImageView keyImageView = (ImageView) layoutView.findViewWithTag("register_fragment_et_key_im");
        CheckBox eyeCheckBox = (CheckBox) layoutView.findViewWithTag("register_fragment_eye_ck");

        LinearLayout accountLayout = (LinearLayout) layoutView.findViewWithTag("register_fragment_account_ly");
        LinearLayout psdLayout = (LinearLayout) layoutView.findViewWithTag("register_fragment_password_ly");

        accountEditText = (EditText) layoutView.findViewWithTag("register_fragment_account_et");
        psdEditText = (EditText) layoutView.findViewWithTag("register_fragment_password_et");
        registerButton = (Button) layoutView.findViewWithTag("register_fragment_register_btn");

        setImageViewSrc(backImageView, "jy_title_back");
        titleTextView.setText(ResourceString.getString("jy_account_reg"));
        setImageViewSrc(userImageView, "jy_et_user");
        setImageViewSrc(keyImageView, "jy_et_key");
        ResourceUtils.setCheckBoxBackground(eyeCheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));

        setViewBackgroundDRXML(accountLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psdLayout, "jy_dr_common_edittext_gray_bg");

        accountEditText.setHint(ResourceString.getString("jy_input_6_16_num_or_english_account"));
        psdEditText.setHint(ResourceString.getString("jy_input_6_16_num_or_english_pwd"));
        setCommonButtonStyle2(registerButton, ResourceString.getString("oblelio_reg_account"));

        backImageView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // Links the eye checkbox to the password field with the same helper the modify-password
        // screen uses.
        JyModifyPsdFragment.setIsShowPsdBoxState(eyeCheckBox, psdEditText);
    }

    private void registerLogic() {
        String accountName = accountEditText.getText().toString().trim();
        String psd = psdEditText.getText().toString().trim();
        // Nothing is sent unless the check passes. Because both fields are trimmed first, "
        // abc123 " is checked and sent as "abc123".
        if (JyLoginRegFragment.checkAccountAndPsd(getActivity(), accountName, psd)) {
            // 注册与登录同为101请求，取消登录后的10003状态会丢弃其结果
            KKUULocalSaveHelper.getInstance().setLoginState(1000);
            // The callback gets the same trimmed account and password that are sent in the
            // request.
            KKUUApiManager.getInstance().callSdkLoginOrRegister(getActivity(), accountName, psd,
                    KKUUApiManager.getInstance().ACTION_REGISTER_TYPE,
                    new JyLoginRegFragment.LoginCallback(this, accountName, psd));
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
        if (v == backImageView) {
            // Removes only this fragment, so the screen it was added over shows again and the
            // activity stays open.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else if (v == registerButton) {
            registerLogic();
        }
    }
}
